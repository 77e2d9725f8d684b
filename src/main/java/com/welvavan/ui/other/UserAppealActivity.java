/*
 * Runs an account-appeal form where the user enters a nickname, job, city, an optional range of
 * dates for the account problem, a cause picked from a menu, and a free-text reason, then submits
 * it through FeedbackManager. On creation it registers an event handler, wires the field
 * listeners, and asks ProfileManager for a profile refresh and for province and city data. The
 * data replies come back through event 572, and the submission result through event 1797. Picker
 * dialogs write into the form fields, and submitAppeal reads them back, checks them, and sends
 * them. The handler stays registered from onCreate until onDestroy.
 */
package com.welvavan.ui.other;

import com.welvavan.bbs.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.data.AccountManager;
import com.welvavan.data.profile.edit.ChinaAddress;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.widget.dialog.CommonMenuDialog;
import com.welvavan.framework.base.widget.dialog.DialogManager;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.feedback.FeedbackManager;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.utils.StatusBarUtils;
import com.welvavan.utils.TimeUtils;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.textview.ScrollEditText;
import com.welvavan.widget.wheelpicker.module.Province;
import com.welvavan.widget.wheelpicker.widgets.WheelAreaPicker;
import com.welvavan.widget.wheelpicker.widgets.WheelDatePicker;
import com.simple.colorful.ThemeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class UserAppealActivity extends HTBaseLoadingActivity implements View.OnClickListener {
    private static final String TAG = "UserAppealActivity";

    private static final int MAX_TEXT_LENGTH = 500;
    private static final int MIN_REASON_LENGTH = 10;
    private static final int MAX_FIELD_LENGTH = 30;

    /**
     * Set to the activity itself in onCreate, and used for toasts, dialogs and theme colours.
     */
    private Context mContext;
    private TextView tvNick, tvJob, tvCity, tvExceptionTime, tvExceptionReason, tvLeftInputCount;
    private EditText etNick, etJob;
    private EditText etCity, etExceptionStart, etExceptionEnd;
    private EditText etExceptionReason;
    private ScrollEditText etReason;
    /**
     * Stays null until event 572 delivers a successful, non-empty list, and is then read each time
     * the city picker opens.
     */
    private List<ChinaAddress.HometownProvinceItem> provinceList;
    private CommonMenuDialog menuDialog;
    /**
     * Index of the chosen appeal cause, matched against UtilsMenu.APPEAL_VALUE ordinals; -1 means
     * nothing has been picked yet.
     */
    private int selectedAppealIndex = -1;

    @SuppressLint("HandlerLeak")
    private CallbackHandler appealCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1797)
        public void onReceAppealResult(boolean succ, SimpleBaseInfo info) {
            // Success needs the event flag, a non-null info and info.isSucc() all at once; any
            // other mix goes to the error branch.
            if (succ && info != null && info.isSucc()) {
                // Shows the server's message when there is one, otherwise a fixed success text,
                // then closes the screen.
                UiHelper.showToast(mContext, CollectionUtils.isEmpty(info.msg) ? "提交成功" : info.msg);
                // The profile is refreshed only for a logged-in user, the one refreshProfile loads.
                if (AccountManager.getInstance().isLogin()) {
                    ProfileManager.getInstance().refreshProfile();
                }
                finish();
            } else {
                // A null info gets a fixed retry text, because there is no server message to show.
                if (info != null) {
                    UiHelper.showErrorToast(mContext, info.msg);
                } else {
                    UiHelper.showErrorToast(mContext, "提交失败，请重试");
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 572)
        public void onRecvProvinceCityInfo(boolean result, ChinaAddress chinaAddress) {
            // The content is shown only when the request succeeded and at least one province came
            // back; otherwise the screen switches to its load-failed state.
            if (result && chinaAddress.isSucc() && chinaAddress.homeTown.size() > 0) {
                showContent();
                // drop the leading "none" placeholder province
                Iterator<ChinaAddress.HometownProvinceItem> iterator = chinaAddress.homeTown.iterator();
                // Only the first province is checked, and only an exact match is removed, so the
                // picker never offers that entry.
                if ("无".equals(iterator.next().province)) {
                    iterator.remove();
                }

                provinceList = chinaAddress.homeTown;
            } else {
                showLoadFailed();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_appeal);
        mContext = this;

        // Registers the handler before the two requests below are sent, so it is already in place
        // when their replies arrive.
        EventNotifyCenter.add(ModuleEvents.class, appealCallback);

        initTitleBar();
        initViews();
        bindListeners();
        initInputCount();
        loadProfileData();
        requestCityData();
    }

    private void initTitleBar() {
        // Hides the left and extra header views and turns the right title button into the submit
        // action, which is the only way to send the form.
        headerLeftView.setVisibility(View.GONE);
        headerExtraView.setVisibility(View.GONE);
        setTitleText(mContext.getString(R.string.appeal));
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText(R.string.submit);
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAppeal();
            }
        });
    }

    private void initViews() {
        etNick = (EditText) findViewById(R.id.edt_nick);
        etJob = (EditText) findViewById(R.id.edt_job);
        etCity = (EditText) findViewById(R.id.et_city);
        etExceptionStart = (EditText) findViewById(R.id.et_exception_time_start);
        etExceptionEnd = (EditText) findViewById(R.id.et_exception_time_end);
        etExceptionReason = (EditText) findViewById(R.id.et_exception_reason);
        etReason = (ScrollEditText) findViewById(R.id.edt_reason);
        tvLeftInputCount = (TextView) findViewById(R.id.tv_left_input_count);

        tvNick = (TextView) findViewById(R.id.tv_nick);
        tvJob = (TextView) findViewById(R.id.tv_job);
        tvCity = (TextView) findViewById(R.id.tv_text_city);
        tvExceptionTime = (TextView) findViewById(R.id.tv_text_exception_time);
        tvExceptionReason = (TextView) findViewById(R.id.tv_text_exception_reason);
    }

    private void bindListeners() {
        // Tapping these four fields opens a picker or menu instead of typing, and onClick sorts
        // the taps by view id.
        etCity.setOnClickListener(this);
        etExceptionStart.setOnClickListener(this);
        etExceptionEnd.setOnClickListener(this);
        etExceptionReason.setOnClickListener(this);

        // Each watcher turns its label back to the normal colour once its field has text, undoing
        // the error colour submitAppeal may have set.
        etNick.addTextChangedListener(new TextHighlightWatcher(tvNick));
        etJob.addTextChangedListener(new TextHighlightWatcher(tvJob));
        etCity.addTextChangedListener(new TextHighlightWatcher(tvCity));
        // The start and end fields share one label, so text in either of them resets the colour of
        // that shared label.
        etExceptionStart.addTextChangedListener(new TextHighlightWatcher(tvExceptionTime));
        etExceptionEnd.addTextChangedListener(new TextHighlightWatcher(tvExceptionTime));
        etExceptionReason.addTextChangedListener(new TextHighlightWatcher(tvExceptionReason));
        etReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against the maximum; for example, 12 typed characters
                // read "12/500". The count is only shown here and does not limit the input.
                String text = String.valueOf(s.length()) + "/" + String.valueOf(MAX_TEXT_LENGTH);
                tvLeftInputCount.setText(text);

                // Once the reason has text, both the hint colour and the text colour go back to
                // normal, clearing the error marking from an earlier failed submit.
                if (CollectionUtils.isNotEmpty(s)) {
                    etReason.setHintTextColor(ThemeUtils.getColor(mContext, R.attr.appeal_edt_hint_color));
                    etReason.setTextColor(ThemeUtils.getColor(mContext, R.attr.appeal_edt_text_color));
                }
            }
        });
        StatusBarUtils.initStatusBar(this);
    }

    private void showCityPicker() {
        View dialogChooseCity = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_appeal_city_choose, null);

        // Each opening builds its own DialogManager, and the listeners below close that instance.
        final DialogManager dialogManager = new DialogManager(mContext);

        TextView cancel = (TextView) dialogChooseCity.findViewById(R.id.tv_cancel);
        TextView confirm = (TextView) dialogChooseCity.findViewById(R.id.tv_confirm);
        final WheelAreaPicker areaPicker = (WheelAreaPicker) dialogChooseCity.findViewById(R.id.wheel_picker_area);
        // Reads provinceList as it stands when the picker opens, so the picker shows the data from
        // the latest successful event 572.
        areaPicker.setData(Province.convertFormHomeTowns(provinceList));

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_confirm) {
                    String province = areaPicker.getProvince();
                    String city = areaPicker.getCity();
                    // Writes the city as "province-city", for example "A-B" for province A and
                    // city B, and submitAppeal sends this combined text unchanged.
                    etCity.setText(String.format("%s-%s", province, city));
                    dialogManager.dismiss();
                } else if (id == R.id.tv_cancel) {
                    dialogManager.dismiss();
                }
            }
        };

        cancel.setOnClickListener(listener);
        confirm.setOnClickListener(listener);

        dialogManager.show(dialogChooseCity);
    }

    private void showTimePicker(final TextView tv) {
        View dialogChooseTime = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_appeal_time_choose, null);

        final DialogManager dialogManager = new DialogManager(mContext);

        TextView cancel = (TextView) dialogChooseTime.findViewById(R.id.tv_cancel);
        TextView confirm = (TextView) dialogChooseTime.findViewById(R.id.tv_confirm);
        final WheelDatePicker datePicker = (WheelDatePicker) dialogChooseTime.findViewById(R.id.wheel_date_picker);
        // The selectable years run from 2014 to getCurrentYear(), and the wheel always starts at
        // 2014-01-01 rather than at the field's current value.
        datePicker.setYearRange(2014, getCurrentYear());
        datePicker.setDate(2014, 1, 1);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_confirm) {
                    // The written format must match the pattern that submitAppeal parses; if the
                    // two differ, every filled date fails with the time-selection error.
                    tv.setText(datePicker.formatDate("yyyy年MM月dd日"));
                    dialogManager.dismiss();
                } else if (id == R.id.tv_cancel) {
                    dialogManager.dismiss();
                }
            }
        };

        cancel.setOnClickListener(listener);
        confirm.setOnClickListener(listener);

        dialogManager.show(dialogChooseTime);
    }

    private void showReasonMenu() {
        // Builds a new menu only when none is showing, so repeated taps do not stack several
        // menus.
        if (menuDialog == null || !menuDialog.isShowing()) {
            CommonMenuDialog.CommonMenuDialogAdapter.ItemClickListener listener = new CommonMenuDialog.CommonMenuDialogAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int inIndex, Object object) {
                    setAppealReason(inIndex);
                    menuDialog.dismiss();
                }
            };

            // Passes the current choice, which is -1 before the first pick, along with the
            // listener that stores the tapped index.
            menuDialog = UtilsMenu.createAppealMenu(this, listener, selectedAppealIndex);
            menuDialog.show(null, null);
        }
    }

    /**
     * Maps the tapped index to its cause text by comparing it with the enum ordinals. An index
     * that matches none of them leaves the title empty, which clears the field and makes the
     * submit check fail on an empty cause.
     */
    private void setAppealReason(int index) {
        selectedAppealIndex = index;
        String title = "";
        if (index == UtilsMenu.APPEAL_VALUE.ACCOUNT_STOLEN.ordinal()) {
            title = getString(R.string.appeal_account_stolen);
        } else if (index == UtilsMenu.APPEAL_VALUE.ABOUT_BBS.ordinal()) {
            title = getString(R.string.appeal_about_bbs);
        } else if (index == UtilsMenu.APPEAL_VALUE.PROMOTION_CHEAT.ordinal()) {
            title = getString(R.string.appeal_promotion_cheat);
        } else if (index == UtilsMenu.APPEAL_VALUE.PORNOGRAPHIC.ordinal()) {
            title = getString(R.string.appeal_pornographic);
        } else if (index == UtilsMenu.APPEAL_VALUE.OTHER.ordinal()) {
            title = getString(R.string.appeal_other);
        }

        etExceptionReason.setText(title);
    }

    /**
     * Clamps the upper year to at least 2018; a clock that reports 2016, for example, still allows
     * picks up to 2018.
     */
    private int getCurrentYear() {
        int currentYear = TimeUtils.getYear(System.currentTimeMillis());
        if (currentYear < 2018) {
            currentYear = 2018;
        }

        return currentYear;
    }

    private void initInputCount() {
        String text = String.valueOf(0) + "/" + String.valueOf(500);
        tvLeftInputCount.setText(text);
    }

    private void loadProfileData() {
        ProfileManager.getInstance().refreshProfile();
    }

    /**
     * Loads the provinces and their cities for the city picker; event 572 brings them.
     */
    private void requestCityData() {
        ProfileManager.getInstance().requestProvinceCityInfo();
    }

    /**
     * Repeats the two startup requests, so a failed province load can be tried again.
     */
    @Override
    protected void onReload() {
        super.onReload();
        ProfileManager.getInstance().refreshProfile();
        requestCityData();
    }

    /**
     * Runs every check in turn and marks each failing label, but shows only the first message
     * collected, so the order of the checks decides which error the user sees. Nothing is sent
     * unless every check passes.
     */
    private void submitAppeal() {
        final String nick = etNick.getText().toString();
        final String job = etJob.getText().toString();
        final String city = etCity.getText().toString();
        String exStartTime = etExceptionStart.getText().toString();
        String exEndTime = etExceptionEnd.getText().toString();
        String cause = etExceptionReason.getText().toString();
        final String reason = etReason.getText().toString();

        List<String> errorTip = new ArrayList<>();

        boolean isPass = true;

        if (CollectionUtils.isEmpty(nick)) {
            isPass = false;
            tvNick.setTextColor(ThemeUtils.getColor(mContext, R.attr.topic_app_empty_text_tip));
            errorTip.add("昵称不能为空");
        }

        // Lengths are counted in Java chars: 30 passes and 31 fails. The same rule applies to the
        // job field below.
        if (!CollectionUtils.isEmpty(nick) && nick.length() > MAX_FIELD_LENGTH) {
            isPass = false;
            tvNick.setTextColor(ThemeUtils.getColor(mContext, R.attr.topic_app_empty_text_tip));
            errorTip.add("昵称长度不能超过" + MAX_FIELD_LENGTH + "个字");
        }

        if (CollectionUtils.isEmpty(job)) {
            isPass = false;
            tvJob.setTextColor(ThemeUtils.getColor(mContext, R.attr.topic_app_empty_text_tip));
            errorTip.add("职务不能为空");
        }

        if (!CollectionUtils.isEmpty(job) && job.length() > MAX_FIELD_LENGTH) {
            isPass = false;
            tvJob.setTextColor(ThemeUtils.getColor(mContext, R.attr.topic_app_empty_text_tip));
            errorTip.add("职务长度不能超过" + MAX_FIELD_LENGTH + "个字");
        }

        if (CollectionUtils.isEmpty(city)) {
            isPass = false;
            tvCity.setTextColor(ThemeUtils.getColor(mContext, R.attr.topic_app_empty_text_tip));
            errorTip.add("城市不能为空");
        }

        // The date range is checked only when at least one date is filled, and both dates are
        // parsed even if only one of them is set. When both are empty, the empty strings are sent
        // as they are.
        if (CollectionUtils.isNotEmpty(exStartTime) || CollectionUtils.isNotEmpty(exEndTime)) {
            try {
                Date start = TimeUtils.parse("yyyy年MM月dd日", exStartTime);
                Date end = TimeUtils.parse("yyyy年MM月dd日", exEndTime);
                // A start after the end is rejected; for example, 2015年03月01日 to 2015年02月01日 fails
                // here, while equal dates pass.
                if (start.getTime() > end.getTime()) {
                    isPass = false;
                    tvExceptionTime.setTextColor(ThemeUtils.getColor(mContext, R.attr.topic_app_empty_text_tip));
                    errorTip.add("异常的开始时间大于结束时间，请重新选择");
                } else {
                    // Valid dates are converted from the display pattern to yyyy-MM-dd before
                    // sending, so 2015年02月01日 is sent as 2015-02-01.
                    exStartTime = TimeUtils.format("yyyy-MM-dd", start);
                    exEndTime = TimeUtils.format("yyyy-MM-dd", end);
                }
            } catch (ParseException e) {
                isPass = false;
                tvExceptionTime.setTextColor(ThemeUtils.getColor(mContext, R.attr.topic_app_empty_text_tip));
                errorTip.add("时间选择异常，请重新选择");
            }
        }

        if (CollectionUtils.isEmpty(cause)) {
            isPass = false;
            tvExceptionReason.setTextColor(ThemeUtils.getColor(mContext, R.attr.topic_app_empty_text_tip));
            errorTip.add("账号异常原因不能为空");
        }

        // An empty reason has no text to colour, so the hint is coloured instead, and it gets the
        // same too-short message as a short reason.
        if (CollectionUtils.isEmpty(reason)) {
            isPass = false;
            etReason.setHintTextColor(ThemeUtils.getColor(mContext, R.attr.topic_app_empty_text_tip));
            errorTip.add("理由不能少于" + MIN_REASON_LENGTH + "个字");
        } else if (reason.length() < MIN_REASON_LENGTH) {
            isPass = false;
            etReason.setTextColor(ThemeUtils.getColor(mContext, R.attr.topic_app_empty_text_tip));
            errorTip.add("理由不能少于" + MIN_REASON_LENGTH + "个字");
        } else if (reason.length() > MAX_TEXT_LENGTH) {
            isPass = false;
            etReason.setTextColor(ThemeUtils.getColor(mContext, R.attr.topic_app_empty_text_tip));
            errorTip.add("理由不能多于" + MAX_TEXT_LENGTH + "个字");
        }

        if (!isPass) {
            if (!CollectionUtils.isEmpty(errorTip)) {
                UiHelper.showErrorToast(mContext, errorTip.get(0));
            }
        } else {
            // The result arrives later through event 1797, where the screen either closes on
            // success or shows an error toast.
            FeedbackManager.getInstance().submitAppeal(nick, job, city, cause, exStartTime, exEndTime, reason);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so that later events no longer reach this destroyed activity.
        EventNotifyCenter.remove(appealCallback);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.et_city) {
            showCityPicker();
        } else if (id == R.id.et_exception_time_start) {
            showTimePicker(etExceptionStart);
        } else if (id == R.id.et_exception_time_end) {
            showTimePicker(etExceptionEnd);
        } else if (id == R.id.et_exception_reason) {
            showReasonMenu();
        }
    }

    /**
     * Restores a label's normal colour whenever its watched field is non-empty. Clearing the field
     * again does not bring back the error colour; only a new failed submit does that.
     */
    private class TextHighlightWatcher implements TextWatcher {

        private TextView targetView;

        TextHighlightWatcher(TextView textView) {
            this.targetView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                targetView.setTextColor(ThemeUtils.getColor(mContext, R.attr.appeal_edt_text_color));
            }
        }
    }

}
