/*
 * Binds ranking entries to rows of listitem_daren. Each Daren supplies a rank, a user and a weekly
 * total. getView fills a cached ViewHolder with a medal or rank text, the nick coloured by role
 * and gender, a round avatar loaded through PaintView, an age badge styled by gender, an optional
 * identity tag and a role icon. The rows live in one list that the adapter holds by reference and
 * that setData adopts, clears or appends to.
 */
package com.welvavan.ui.itemadapter.category;

import com.welvavan.bbs.R;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.category.Daren;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.utils.RoleUtils;
import com.welvavan.utils.StringUtils;
import com.welvavan.widget.textview.EmojiTextView;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.List;

/**
 * Rows of the reward ranking (daren list) of a board: rank, user and the week's reward total.
 */
public class DarenItemAdapter extends BaseAdapter implements Themeable {

    /** The medal of ranks 1 to 3, index 0 being rank 1. */
    public static final int[] seqIcons = new int[] {
            R.drawable.ic_sign_in_ranking_1,
            R.drawable.ic_sign_in_ranking_2,
            R.drawable.ic_sign_in_ranking_3
    };

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Not final, because setData adopts the caller's list when none was given. Both the
     * constructor's list and an adopted one are the caller's own object, so clearing or appending
     * changes that same list.
     */
    private List<Daren> items;

    public DarenItemAdapter(Context context, List<Daren> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * clear true replaces the rows, false appends to them. Without a list yet the given one is
     * taken as it is.
     */
    public void setData(List<Daren> data, boolean clear) {
        if (items == null) {
            items = data;
        } else {
            if (clear) {
                items.clear();
            }
            // data must be non-null on this path, since addAll with a null collection throws.
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as no rows. ListView asks getItem and getView only for positions
        // below this count, so they need no null check.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is created once per inflated row and kept in the view tag, so recycled rows
        // skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_daren, parent, false);
            holder = new ViewHolder();
            holder.seqText = (TextView) convertView.findViewById(R.id.tv_seq);
            holder.seqImage = (ImageView) convertView.findViewById(R.id.iv_seq);
            holder.nick = (EmojiTextView) convertView.findViewById(R.id.nick);
            holder.avatar = (PaintView) convertView.findViewById(R.id.avatar);
            holder.age = (TextView) convertView.findViewById(R.id.user_age);
            holder.sexAgeLayout = convertView.findViewById(R.id.rl_sex_age);
            holder.genderMark = (ImageView) convertView.findViewById(R.id.userlist_gender_mark);
            holder.honorFlag = convertView.findViewById(R.id.honor_flag);
            holder.honorText = (TextView) convertView.findViewById(R.id.tv_honor);
            holder.roleIcon = (ImageView) convertView.findViewById(R.id.iv_role);
            holder.weekTotal = (TextView) convertView.findViewById(R.id.weektotal);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Daren daren = items.get(position);
        UserBaseInfo user = daren.getDaren();
        long seq = daren.getSeq();
        // Ranks 1 to 3 show a medal; for example, seq 2 picks seqIcons[1]. The rank text is
        // emptied so a recycled row shows no old number beside the medal.
        if (seq > 0 && seq <= 3) {
            holder.seqText.setText("");
            holder.seqImage.setVisibility(View.VISIBLE);
            holder.seqImage.setImageResource(seqIcons[(int) (seq - 1)]);
        } else {
            // A rank of 0 or below shows the no_ranking string, and rank 4 and above shows the
            // number. INVISIBLE hides the medal but keeps its space in the layout.
            holder.seqText.setText(seq > 0 ? String.valueOf(seq) : context.getString(R.string.no_ranking));
            holder.seqImage.setVisibility(View.INVISIBLE);
        }

        holder.nick.setText(StringUtils.formatNick(user.nick));
        holder.nick.setTextColor(RoleUtils.getNickColor(context, user.role, user.gender));
        // Requests the avatar in the FORMAT_80 network format as a circle, with a day or night
        // placeholder chosen by the current theme mode.
        holder.avatar.setUri(ImageUrlUtils.getImageUrl(user.avatar), Config.NetFormat.FORMAT_80)
                .circle()
                .placeHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
                        : R.drawable.place_holder_night_normal)
                .load();

        holder.age.setText(String.valueOf(user.age));
        // Gender 1 gets the female badge and mark; every other value, including 0, gets the male
        // ones.
        if (user.gender == 1) {
            holder.sexAgeLayout.setBackgroundResource(R.drawable.bg_gender_female);
            holder.genderMark.setImageResource(R.drawable.user_female);
        } else {
            holder.sexAgeLayout.setBackgroundResource(R.drawable.bg_gender_male);
            holder.genderMark.setImageResource(R.drawable.user_male);
        }

        // An identity colour of 0 means the user has no identity tag, so the flag is hidden.
        if (user.getIdentityColor() != 0) {
            holder.honorText.setText(user.getIdentityTitle());
            // The mutate() call below gives this row its own drawable state, so tinting the
            // background does not recolour the same drawable shown in other rows.
            holder.honorFlag.setVisibility(View.VISIBLE);
            ((GradientDrawable) holder.honorFlag.getBackground().mutate()).setColor(user.getIdentityColor());
        } else {
            holder.honorFlag.setVisibility(View.GONE);
        }

        RoleUtils.setRoleIcon(holder.roleIcon, user.role);
        holder.weekTotal.setText(String.valueOf(daren.getWeektotal()));
        return convertView;
    }

    @Override
    public void applyTheme(ColorfulSetter setter) {
        // Registers, per view id, the theme attributes for the row selector, the weekly total's
        // colour and icon, the rank text colour, the separator and the avatar brightness.
        setter.setBackgroundDrawable(R.id.ly_daren, R.attr.listSelector)
                .setTextColor(R.id.weektotal, R.attr.textColorGreen)
                .setTextColor(R.id.tv_seq, android.R.attr.textColorPrimary)
                .setCompoundDrawable(R.id.weektotal, R.attr.drawableHuluDaren, 2)
                .setBackgroundColor(R.id.split, R.attr.splitColor)
                .setBrightness(R.id.avatar, R.attr.valBrightness);
    }

    /**
     * Holds a row's views after the first lookup; the fields are set once in getView and only read
     * on later binds.
     */
    static class ViewHolder {
        TextView seqText;
        ImageView seqImage;
        EmojiTextView nick;
        PaintView avatar;
        TextView age;
        View sexAgeLayout;
        ImageView genderMark;
        View honorFlag;
        TextView honorText;
        ImageView roleIcon;
        TextView weekTotal;
    }
}
