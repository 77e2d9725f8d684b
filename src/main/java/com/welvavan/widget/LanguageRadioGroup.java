package com.welvavan.widget;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * Keeps one of a set of radio buttons checked, wherever they sit in the layout, and tells the
 * listener which one the user chose.
 */
public class LanguageRadioGroup {

    public interface LanguageSelectListener {
        void onLanguageSelected(View view);
    }

    private final LanguageSelectListener listener;
    private RadioButton[] buttons = new RadioButton[0];

    public LanguageRadioGroup(LanguageSelectListener listener) {
        this.listener = listener;
    }

    public void setRadioButtons(RadioButton... radioButtons) {
        this.buttons = radioButtons;
        for (RadioButton button : buttons) {
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    if (isChecked) {
                        check(view);
                        if (listener != null) {
                            listener.onLanguageSelected(view);
                        }
                    }
                }
            });
        }
    }

    /** The checked button, or null when none is. */
    public View getCheckedButton() {
        for (RadioButton button : buttons) {
            if (button.isChecked()) {
                return button;
            }
        }
        return null;
    }

    /** Checks the button with this text; false when no button has it. */
    public boolean checkByText(String text) {
        for (RadioButton button : buttons) {
            if (button.getText().toString().equals(text)) {
                button.setChecked(true);
                return true;
            }
        }
        return false;
    }

    private void check(CompoundButton checked) {
        for (RadioButton button : buttons) {
            if (button != checked && button.isChecked()) {
                button.setChecked(false);
            }
        }
    }
}
