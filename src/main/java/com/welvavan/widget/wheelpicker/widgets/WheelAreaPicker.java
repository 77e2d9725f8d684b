package com.welvavan.widget.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.welvavan.widget.wheelpicker.module.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * Two wheels side by side: the province and, next to it, the cities of the chosen province.
 */
public class WheelAreaPicker extends LinearLayout {
    private final NumberPicker provinceWheel;
    private final NumberPicker cityWheel;
    private List<Province> provinces = new ArrayList<>();

    public WheelAreaPicker(Context context) {
        this(context, null);
    }

    public WheelAreaPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        provinceWheel = new NumberPicker(context);
        cityWheel = new NumberPicker(context);
        provinceWheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        cityWheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(provinceWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(cityWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities();
            }
        });
        setData(provinces);
    }

    /**
     * Offers the provinces, starting at the first one and its first city.
     */
    public void setData(List<Province> provinces) {
        this.provinces = provinces;
        List<String> names = new ArrayList<>();
        for (Province province : provinces) {
            names.add(province.name);
        }
        fill(provinceWheel, names);
        showCities();
    }

    /**
     * The chosen province's name, or "" when there is none.
     */
    public String getProvince() {
        Province province = selectedProvince();
        return province == null ? "" : province.name;
    }

    /**
     * The chosen city's name, or "" when there is none.
     */
    public String getCity() {
        Province province = selectedProvince();
        if (province == null || province.city.isEmpty()) {
            return "";
        }
        return province.city.get(cityWheel.getValue());
    }

    private Province selectedProvince() {
        return provinces.isEmpty() ? null : provinces.get(provinceWheel.getValue());
    }

    private void showCities() {
        Province province = selectedProvince();
        fill(cityWheel, province == null ? new ArrayList<String>() : province.city);
    }

    /**
     * Puts the names on the wheel and turns it to the first; an empty wheel shows one blank entry.
     */
    private static void fill(NumberPicker wheel, List<String> names) {
        String[] values = names.isEmpty() ? new String[]{""} : names.toArray(new String[0]);
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(0);
        wheel.setWrapSelectorWheel(false);
    }
}
