/*
 * Builds a one-time alert from the sign-in result when show is called. The streak line is always
 * there, and today's experience is added only when it is positive. A make-up line and a 补签 button
 * are added only when there are missed days, so the make-up screen can be reached only from that
 * case.
 */
package com.welvavan.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welvavan.UiHelper;
import com.welvavan.data.topic.UserSignIn;
import com.welvavan.data.topic.UserSignInInfo;

import java.util.Locale;

/**
 * The sign-in streak: the days in a row and the experience gained today. With missed days to make
 * up (signInInfo), its 补签 opens the make-up sign-in screen (SignInRuleActivity). catId is the
 * board signed in.
 */
public class SignInDialog {
    private final Activity activity;
    private final UserSignIn signIn;
    private final UserSignInInfo signInInfo;

    public SignInDialog(Activity activity, String tag, long catId, UserSignIn signIn, UserSignInInfo signInInfo) {
        this.activity = activity;
        this.signIn = signIn;
        this.signInInfo = signInInfo;
    }

    public void show() {
        // The numbers are formatted with the default locale, so continueDays 5 with experienceVal
        // 0 leaves the message as just 已连续签到5天.
        StringBuilder msg = new StringBuilder(String.format(Locale.getDefault(), "已连续签到%d天", signIn.continueDays));
        if (signIn.experienceVal > 0) {
            msg.append(String.format(Locale.getDefault(), "，今天增加%d经验值", signIn.experienceVal));
        }
        // OK has no listener, so it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("签到")
                .setPositiveButton(android.R.string.ok, null);
        // A null info or zero cut days leaves the dialog with the OK button only.
        if (signInInfo != null && signInInfo.cutDays > 0) {
            msg.append(String.format(Locale.getDefault(), "\n断签%d天，花%d葫芦补签后连续%d天",
                    signInInfo.cutDays, signInInfo.payCredits, signInInfo.afterComplete));
            builder.setNeutralButton("补签", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UiHelper.startSignInRule(activity);
                }
            });
        }
        builder.setMessage(msg.toString()).show();
    }
}
