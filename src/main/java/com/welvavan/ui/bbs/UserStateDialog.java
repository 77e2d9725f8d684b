/*
 * Shows a dialog for a restricted account state, choosing its form from the state value. A locked
 * account gets a two-button dialog whose right button opens the account appeal. The
 * banned-from-posting and appealing states each get a message with a single confirm button. In
 * each case the caller's msg is shown when non-empty, otherwise a built-in string.
 */
package com.welvavan.ui.bbs;

import com.welvavan.bbs.R;
import android.app.Activity;

import com.welvavan.UiHelper;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.widget.Constants;
import com.welvavan.widget.dialog.standard.ChoiceDialog;
import com.welvavan.widget.dialog.standard.MessageConfirmDialog;
import com.simple.colorful.ThemeUtils;

/**
 * 用户状态对话框
 */
public class UserStateDialog {

    /**
     * dialogPrimary is built before the state is checked but is shown only in the two confirm-only
     * branches. A state value matching none of the three branches shows nothing.
     */
    public static void showUserStateDialog(final Activity context, int userState, String msg) {
        final MessageConfirmDialog dialogPrimary = new MessageConfirmDialog(context);
        dialogPrimary.setCallback(new MessageConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialogPrimary.dismiss();
            }
        });

        // For a locked account the appeal choice is coloured from the theme; the centre choice
        // does nothing.
        if (userState == Constants.UserState.LOCK.Value()) {
            String s = msg;
            if (CollectionUtils.isEmpty(msg)) {
                s = context.getString(R.string.user_account_locked);
            }

            final ChoiceDialog dialog = new ChoiceDialog(context);
            dialog.setTitleVisible(false);
            dialog.setMessage(s);
            dialog.setLeftChoiceText(context.getString(R.string.cancel));
            dialog.setRightChoiceText(context.getString(R.string.go_appeal));
            dialog.setRightChoiceColor(ThemeUtils
                    .getColor(context, R.attr.textColorGreen));
            dialog.setCallback(new ChoiceDialog.ChoiceListener() {
                @Override
                public void onLeftChoice() {
                    dialog.dismiss();
                }

                @Override
                public void onCenterChoice() {

                }

                @Override
                public void onRightChoice() {
                    // Opens the appeal screen first, then closes the dialog.
                    UiHelper.startAccountAppeal(context);
                    dialog.dismiss();
                }
            });

            dialog.showDialog();
        } else if (userState == Constants.UserState.BANNED_SAY.Value()) {
            // For a ban on posting, the confirm button only dismisses the message.
            String expiredInfo = msg;
            if (CollectionUtils.isEmpty(msg)) {
                expiredInfo = context.getString(R.string.user_account_banned_say);
            }

            dialogPrimary.setMessage(expiredInfo);
            dialogPrimary.setConfirmText(context.getString(R.string.confirm));
            dialogPrimary.showDialog();
        } else if (userState == Constants.UserState.ACCOUNT_APPEALING.Value()) {
            // For an account under appeal, the message is shown with the same single confirm
            // button.
            String s = msg;
            if (CollectionUtils.isEmpty(msg)) {
                s = context.getString(R.string.user_account_appealing);
            }

            dialogPrimary.setMessage(s);
            dialogPrimary.setConfirmText(context.getString(R.string.confirm));
            dialogPrimary.showDialog();
        }
    }

}
