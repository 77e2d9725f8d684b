/*
 * Shows three tappable mode entries, pairing MODES[i] with the label LABELS[i] by index. The entry
 * whose value equals the mode passed in is coloured green. A tap stores that value, as the picture
 * or the video setting depending on type, tells the listener, then closes the dialog, which in
 * turn calls onDismiss. Closing without a tap calls only onDismiss.
 */
package com.welvavan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.simple.colorful.ThemeUtils;
import com.welvavan.bbs.R;
import com.welvavan.utils.AppPreferences;

/**
 * Picks when topic pictures (type LIST_MODE_A) or topic videos (type LIST_MODE_B) are loaded: on
 * any network, only on Wi-Fi, or never. The choice is stored and told to the listener; the
 * current mode is shown in green.
 */
public class NetModeDialog extends Dialog {

    /**
     * Must keep the same length and order as LABELS, since the loop reads both with one index.
     */
    private static final int[] MODES = {AppPreferences.TopicFilterConstants.ALL,
            AppPreferences.TopicFilterConstants.TOPIC_NONE, AppPreferences.TopicFilterConstants.TOPIC_VIDEO_ONLY};
    private static final int[] LABELS = {R.string.netmod_all, R.string.netmod_onlywifi, R.string.netmod_none};

    public NetModeDialog(Context context, int mode, final int type, final NetModeListener listener) {
        super(context, ThemeUtils.getDialogTheme());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        for (int i = 0; i < MODES.length; i++) {
            // Copied to a final local so that each entry's listener keeps its own value.
            final int value = MODES[i];
            TextView item = new TextView(context);
            item.setPadding(padding, padding, padding, padding);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setText(LABELS[i]);
            // If mode matches none of MODES, every entry keeps the primary text colour.
            item.setTextColor(ThemeUtils.getColor(context, value == mode ? R.attr.textColorGreen
                    : android.R.attr.textColorPrimary));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any type other than LIST_MODE_A stores the video setting.
                    if (type == AppPreferences.ListModeConstants.LIST_MODE_A) {
                        AppPreferences.getInstance().setTopicPic(value);
                    } else {
                        AppPreferences.getInstance().setTopicVideo(value);
                    }
                    listener.onModeSelected(value);
                    dismiss();
                }
            });
            root.addView(item);
        }
        setContentView(root);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
    }

    public interface NetModeListener {
        void onModeSelected(int val);

        void onDismiss();
    }
}
