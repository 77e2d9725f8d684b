/*
 * Shows a sign-in leaderboard: each row gives a rank, the user's avatar, nick, age and gender
 * badge, an optional identity badge, a role icon and a highlighted count of sign-in days. getView
 * inflates a row once, caches its child views in a ViewHolder stored as the view tag, then runs
 * the bind helpers on the SignInRanking at that position. The backing list is held by reference;
 * updateData either adopts a new list or clears and appends into the existing one, then notifies
 * the list view.
 */
package com.welvavan.ui.itemadapter.category;

import com.welvavan.bbs.R;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.data.UserBaseInfo;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.module.topic.SignInRanking;
import com.welvavan.utils.RoleUtils;
import com.welvavan.utils.StringUtils;
import com.welvavan.widget.textview.EmojiTextView;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.List;

public class SignInRankItemAdapter extends BaseAdapter implements Themeable {

	/**
	 * May be null until updateData supplies a list; getCount treats null as zero rows.
	 */
	private List<SignInRanking> items;
	private Context mContext;
	private LayoutInflater mInflater;
	
	public SignInRankItemAdapter(Context context, List<SignInRanking> items) {
		this.items = items;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds check of its own; getCount keeps positions within the list.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row caches its views in a ViewHolder tag; a recycled row reads that tag back, so
		// each child is looked up once per inflated view.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_sign_in_ranking, parent, false);
			
			holder = new ViewHolder();
			holder.seqText = (TextView) convertView.findViewById(R.id.tv_seq);
			holder.seqImage = (ImageView) convertView.findViewById(R.id.iv_seq);
			holder.nickView = (EmojiTextView) convertView.findViewById(R.id.nick);
			holder.avatarView = (PaintView) convertView.findViewById(R.id.avatar);
			holder.userAge = (TextView) convertView.findViewById(R.id.user_age);
			holder.sexAgeLayout = convertView.findViewById(R.id.rl_sex_age);
			holder.honorFlag = convertView.findViewById(R.id.honor_flag);
			holder.roleIcon = (ImageView) convertView.findViewById(R.id.iv_role);
			holder.weekTotalText = (TextView) convertView.findViewById(R.id.weektotal);
			holder.genderMark = (ImageView) convertView.findViewById(R.id.userlist_gender_mark);
			holder.honorText = (TextView) convertView.findViewById(R.id.tv_honor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SignInRanking signInRanking = (SignInRanking) getItem(position);
		// Every ranking must carry a non-null user, since all the bind helpers below read from it.
		UserBaseInfo userBaseInfo = signInRanking.user;
		
		// rank
		bindRank(holder, signInRanking.seq);
		
		// user
		bindUser(holder, userBaseInfo);
		
		// gender
		bindGender(holder, userBaseInfo);
		
		// honor
		bindIdentity(holder, userBaseInfo);
		
		// role
		RoleUtils.setRoleIcon(holder.roleIcon, userBaseInfo.getRole());
		
		// sign in total
		bindSignDays(holder.weekTotalText, signInRanking.weektotal);
		
		return convertView;
	}

	private void bindRank(ViewHolder holder, long rank) {
		// Ranks 1 to 3 show an icon: rank 2 gives index 1, ic_sign_in_ranking_2. Rank 7 shows the
		// text "7" with the image INVISIBLE, keeping its space. Zero or negative shows the
		// no_ranking string.
		if (rank > 0) {
			if (rank <= 3) {
				holder.seqText.setText("");
				holder.seqImage.setVisibility(View.VISIBLE);
				// The cast to int is safe here because rank is already limited to 1..3.
				int index = (int) (rank - 1);
				holder.seqImage.setImageResource(rankIcons[index]);
			} else {
				holder.seqText.setText(String.valueOf(rank));
				holder.seqImage.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.seqText.setText(mContext.getString(R.string.no_ranking));
			holder.seqImage.setVisibility(View.INVISIBLE);
		}
	}
	
	private void bindUser(ViewHolder holder,UserBaseInfo userBaseInfo){
		String nickName = StringUtils.formatNick(userBaseInfo.nick);
		holder.nickView.setText(nickName);
		holder.nickView.setTextColor(RoleUtils.getNickColor(mContext, userBaseInfo.role, userBaseInfo.gender));
        holder.avatarView.setUri(ImageUrlUtils.getImageUrl(userBaseInfo.avatar), Config.NetFormat.FORMAT_80)
                .circle()
                .placeholder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
                        : R.drawable.place_holder_night_normal)
                .display();
	}
	
	private void bindGender(ViewHolder holder, UserBaseInfo user){
		holder.userAge.setText(String.valueOf(user.getAge()));
		// Only gender 1 selects the female background and mark; every other value gets the male
		// ones.
		if (user.getGender() == 1) {
			holder.sexAgeLayout.setBackgroundResource(R.drawable.bg_gender_female);
			holder.genderMark.setImageResource(R.drawable.user_female);
		} else {
			holder.sexAgeLayout.setBackgroundResource(R.drawable.bg_gender_male);
			holder.genderMark.setImageResource(R.drawable.user_male);
		}
	}
	
	private void bindIdentity(ViewHolder holder, UserBaseInfo user){
		// An identity color of 0 means no badge, so the flag is hidden and its title is left
		// untouched.
		if(user.getIdentityColor() != 0){
			holder.honorText.setText(user.getIdentityTitle());
			holder.honorFlag.setVisibility(View.VISIBLE);
			// mutate() gives this row its own drawable state, so recoloring it does not change
			// other rows that share the same background resource.
			GradientDrawable bgShape = (GradientDrawable) holder.honorFlag.getBackground().mutate();
			bgShape.setColor(user.getIdentityColor());
		}else{
			holder.honorFlag.setVisibility(View.GONE);
		}
	}

	private void bindSignDays(TextView tvDays, long days) {
		int color = ThemeUtils.getColor(mContext, R.attr.textColorGreen);
		String day = String.valueOf(days);
		// The span covers only the digits: for 15 days, start is 2 after the two prefix characters
		// and end is 4, so only "15" takes the green color and the trailing "天" stays plain.
		SpannableStringBuilder style = new SpannableStringBuilder("签到");  
		int start = style.length(); 
		int end = start + day.length();
		style.append(day).append("天");
        style.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        tvDays.setText(style);
	}
	
	/**
	 * With no current list the given list is adopted as is; otherwise it is appended, after
	 * clearing when clear is true. Appending writes into whatever list the adapter holds,
	 * including one passed to the constructor.
	 */
	public void updateData(List<SignInRanking> rankings, boolean clear){
		if (items == null) {
			items = rankings;
			notifyDataSetChanged();
		}else{
			if (clear) {
				items.clear();
			}
			items.addAll(rankings);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Plain field cache tied to one inflated row; recycled rows reuse it through the view tag.
	 */
	static class ViewHolder{
		TextView seqText;
		ImageView seqImage;
		EmojiTextView nickView;
		PaintView avatarView;
		TextView userAge;
		View sexAgeLayout;
		View honorFlag;
		ImageView roleIcon;
		TextView weekTotalText;
		ImageView genderMark;
		TextView honorText;
	}

    /**
     * Ordered by rank, so rank n uses element n - 1; bindRank only indexes it for ranks 1 to 3.
     */
    public final static int rankIcons[] = new int[] {
            R.drawable.ic_sign_in_ranking_1,
            R.drawable.ic_sign_in_ranking_2,
            R.drawable.ic_sign_in_ranking_3
    };
    
	@Override
	public void applyTheme(ColorfulSetter setter) {
		// Registers the row's ids with theme attributes for recoloring on theme change;
		// weektotal's compound drawable is registered at index 2.
		setter
			 .setBackgroundDrawable(R.id.ly_sign_in, R.attr.listSelector)
             .setTextColor(R.id.weektotal, R.attr.textColorGreen)
             .setTextColor(R.id.tv_seq, android.R.attr.textColorPrimary)
			 .setCompoundDrawable(R.id.weektotal, R.attr.drawableHuluDaren, 2)
             .setBackgroundColor(R.id.split, R.attr.splitColor)
			 .setBrightness(R.id.avatar,R.attr.valBrightness);
	}

}
