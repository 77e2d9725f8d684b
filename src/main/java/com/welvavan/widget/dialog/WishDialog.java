/*
 * Shows a wish-list dialog as soon as it is constructed. It offers three buttons that each open a
 * category screen and a cancel button. Each button dismisses the dialog while the activity is
 * alive and logs its own tracking event. Cancel also notifies the optional WishListener.
 */
package com.welvavan.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.view.View;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.simple.colorful.ThemeUtils;

/**
 * 心愿单
 *
 */
public class WishDialog extends Dialog {

	private WishListener callback = null;
	private Activity activity = null;

	/**
	 * Holds this dialog so the anonymous click listener can dismiss it.
	 */
	private WishDialog self;

	public interface WishListener {

		void onCancel();
	}

	public WishDialog(Activity activity, @StyleRes int themeResId, WishListener callback) {
		super(activity, themeResId);
		this.activity = activity;
		this.callback = callback;
		this.self = this;

		// The dialog shows itself from the constructor when the activity is usable. onCreate then
		// runs on that first show and wires up the buttons.
		if (activity != null && !activity.isFinishing()) {
			show();
		}
	}

	public WishDialog(Activity activity, WishListener callback) {
		this(activity, ThemeUtils.getDialogTheme(), callback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_wish);

		findViewById(R.id.TextFree).setOnClickListener(clickListener);
		findViewById(R.id.TextFilm).setOnClickListener(clickListener);
		findViewById(R.id.TextCartoon).setOnClickListener(clickListener);
		findViewById(R.id.TextCancel).setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.TextFree) {
				if (activity != null && !activity.isFinishing()) {
					self.dismiss();
				}

				// Opens a category screen with fixed ids. This runs even when the dismiss above
				// was skipped.
				UiHelper.startCategory(activity, 64L, 6402L);
				EventTracker.getInstance().trackEvent("click_wish_dialog_crack");
			} else if (id == R.id.TextFilm) {
				if (activity != null && !activity.isFinishing()) {
					self.dismiss();
				}

				UiHelper.startCategory(activity, 64L, 6401L);
				EventTracker.getInstance().trackEvent("click_wish_dialog_movie");
			} else if (id == R.id.TextCartoon) {
				if (activity != null && !activity.isFinishing()) {
					self.dismiss();
				}

				UiHelper.startCategory(activity, 64L, 6403L);
				EventTracker.getInstance().trackEvent("click_wish_dialog_cartoon");
			} else if (id == R.id.TextCancel) {
				// 关闭对话框
				if (activity != null && !activity.isFinishing()) {
					self.dismiss();
				}

				// The listener is only told about cancel; the three category buttons never call
				// it.
				if (callback != null) {
					callback.onCancel();
				}

				EventTracker.getInstance().trackEvent("click_wish_dialog_cancel");
			}
		}
	};

	@Override
	public void show() {
		// Uses the dialog's own context rather than the stored activity. A non-Activity context is
		// shown whenever it is non-null.
		Context context = getContext();

		if (context == null || !(context instanceof Activity)) {
			if (null != context) {
				super.show();
			}
		} else {
			if (!((Activity) context).isFinishing()) {
				super.show();
			}
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

    public void showDialog() {}
}
