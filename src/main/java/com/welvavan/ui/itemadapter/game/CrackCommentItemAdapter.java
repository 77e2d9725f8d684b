/*
 * Binds each game comment into a list row: the author's avatar, nick, identity badge, time and
 * text, plus a quote of an earlier comment when there is one. Clicking a row opens the reply
 * screen for that comment, unless the current user wrote it. Clicking the avatar or the nick opens
 * the author's profile. Colors come from two places: applyTheme registers theme attributes for
 * each view id with a Colorful setter, and setThemeColors stores explicit colors that getView
 * paints on every row it binds.
 */
package com.welvavan.ui.itemadapter.game;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.game.GameCommentItem;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.utils.StringUtils;
import com.welvavan.utils.TimeUtils;
import com.welvavan.widget.textview.EmojiTextView;
import com.simple.colorful.Themeable;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.ArrayList;

/**
 * Items are held as Object, but getView casts each one to GameCommentItem, so the list must hold
 * only comment items.
 */
public class CrackCommentItemAdapter extends
		ArrayAdapter<Object> implements Themeable {
    /**
     * id and title are never shown in a row; they are only passed on to the reply screen.
     */
    private long id;
    private String title;
    /**
     * Stays false until setThemeColors runs, and while it is false getView leaves the layout's own
     * colors untouched.
     */
    private boolean themeApplied = false;
    private Activity activity;

    private int pressColor;
    private int primaryColor;
    private int secondaryColor;
    private int splitColor;
    private int quoteColor;

	public CrackCommentItemAdapter(Activity context, ArrayList<Object> objects, long id, String title) {
	    // ArrayAdapter inflates or recycles the row layout and writes the item's toString into the
	    // nick view; getView then overwrites that text with the real nick.
	    super(context, R.layout.listitem_crack_comment, R.id.nick, objects);
        this.activity = context;
        this.id = id;
        this.title = title;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = super.getView(position, convertView, parent);
		final GameCommentItem data = (GameCommentItem) getItem(position);

		View itemView = v.findViewById(R.id.rly_comment);
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(data != null) {
                    // When the logged-in user id equals the author's id, a toast is shown instead
                    // of opening a reply to one's own comment.
                    if(AccountManager.getInstance().getUserid() == data.getUserInfo().getUserID()){
                        Toast.makeText(activity,"亲，不能回复自己！", Toast.LENGTH_SHORT).show();
                    }else{
                        UiHelper.startCommentReply(activity,id,title,data);
                    }
                }
            }
        });
        PaintView avatar = (PaintView) v.findViewById(R.id.avatar);
        // Loads the avatar in the 80 format with a corner radius of 6. The placeholder is the day
        // or night one, picked from the current mode.
        avatar.setUri(ImageUrlUtils.getImageUrl(data.getUserInfo().getAvatar()), Config.NetFormat.FORMAT_80).radius(6.0F).
                placeHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal :
                        R.drawable.place_holder_night_normal)
                .load();
        avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UiHelper.startProfile(activity, data.getUserInfo().getUserID());
				
				EventTracker.getInstance().trackEvent("click_app_detail_tab_comment_user_avatar");
			}
		});

		EmojiTextView title = (EmojiTextView) v.findViewById(R.id.nick);
		// The nick goes through StringUtils.truncate with a limit of 12.
		title.setText(StringUtils.truncate(data.getUserInfo().nick,12));
		title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UiHelper.startProfile(activity, data.getUserInfo().getUserID());
			}
		});
		
		bindHonor(v, data.getUserInfo());
		
		//显示时间
		TextView publish_time = (TextView) v.findViewById(R.id.publish_time);
		publish_time.setText(TimeUtils.formatTime(data.getCreateTime()));
		
		TextView detail = (TextView) v.findViewById(R.id.detail);
		detail.setText(data.getDetail());

		EmojiTextView retcontent = (EmojiTextView) v.findViewById(R.id.retcontent);
		
		View split = v.findViewById(R.id.split_item);
		
		// The quote view is hidden when there is no referenced comment, so a recycled row does not
		// keep an earlier row's quote.
		if(data.getRefComment() != null){
			String szRetText =  data.getRefComment().getText(); 
			//状态，2：已删除
			if(data.getRefComment().getState() == 2)
				szRetText = "此评论已经删除";
			
			// The quoted nick is limited to 10 and the whole "reply nick, newline, text" string to
			// 50, so a long quoted text is cut while the header stays.
			retcontent.setText(StringUtils.truncate("回复 " +
					StringUtils.truncate(data.getRefComment().getNick(), 10) + "\n" + szRetText,50));
			retcontent.setVisibility(View.VISIBLE);
		}
		else
			retcontent.setVisibility(View.GONE);
		
		// The colors are set on every bind, not once per view, so each row, new or recycled, shows
		// the colors from the latest setThemeColors call.
		if (themeApplied) {
            title.setTextColor(primaryColor);
            publish_time.setTextColor(secondaryColor);
            detail.setTextColor(secondaryColor);

            retcontent.setBackgroundColor(quoteColor);
            retcontent.setTextColor(secondaryColor);

            split.setBackgroundColor(splitColor);

            StateListDrawable stateListDrawable = new StateListDrawable();
            // The pressed entry must come before the empty state set. A StateListDrawable uses the
            // first entry that matches, and an empty set matches every state, so in the other
            // order the press color would never show.
            stateListDrawable.addState(new int[]{ android.R.attr.state_pressed }, new ColorDrawable(pressColor));
            stateListDrawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
            itemView.setBackgroundDrawable(stateListDrawable);
		}
		
		return v;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void bindHonor(View v, UserBaseInfo user)
	{
		TextView tv_honor = (TextView) v.findViewById(R.id.tv_honor);
		// An identity color of 0 means the user has no badge, so the badge view is hidden.
		if(user.getIdentityColor() != 0){
			tv_honor.setText(user.getIdentityTitle());
			tv_honor.setVisibility(View.VISIBLE);
			// mutate keeps this row's background state separate, so setting the color does not
			// also recolor the badges of other rows that share the drawable resource.
			GradientDrawable bgShape = (GradientDrawable)tv_honor.getBackground().mutate();
			bgShape.setColor(user.getIdentityColor());
		}
		else{
			tv_honor.setVisibility(View.GONE);
		}
	}

	@Override
	public void applyTheme(ColorfulSetter setter) {
		if(setter != null) {
			setter.setBackgroundDrawable(R.id.rly_comment, R.attr.listSelector).
					setBackgroundColor(R.id.split_item,R.attr.splitColor).
					setTextColor(R.id.publish_time,android.R.attr.textColorSecondary).setTextColor(R.id.detail,android.R.attr.textColorSecondary).
					setBackgroundDrawable(R.id.retcontent,R.attr.backgroundTopicReply).setTextColor(R.id.retcontent,android.R.attr.textColorTertiary).
					setBrightness(R.id.avatar,R.attr.valBrightness).
					setTextColor(R.id.nick,android.R.attr.textColorPrimary);
		}
	}

	/**
	 * Applies the given colors and redraws the list.
	 *
	 * @param colorBgPress color for cell press
	 * @param colorPrimary color for nick
	 * @param colorSecondary color for time, detail and quote text
	 * @param colorSplit split color
	 * @param colorQuote quote color
	 */
	public void setThemeColors(int colorBgPress, int colorPrimary, int colorSecondary, int colorSplit, int colorQuote) {
		this.pressColor = colorBgPress;
		this.primaryColor = colorPrimary;
		this.secondaryColor = colorSecondary;
		this.splitColor = colorSplit;
		this.quoteColor = colorQuote;

		this.themeApplied = true;

		// notifyDataSetChanged makes the list rebind its visible rows, so the new colors appear at
		// once.
		this.notifyDataSetChanged();
	}
}
