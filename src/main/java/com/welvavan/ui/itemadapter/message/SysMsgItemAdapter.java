/*
 * Renders system-message rows for a list: the sender's nickname, age and gender badge, identity
 * tag, up to six medals, role icon and avatar, then the time, text, images and an optional
 * copy-to-clipboard action. setMessages replaces the adapter's own list and notifies the view.
 * getView then inflates a row or reuses a recycled one through its tagged ItemHolder. bindItem
 * fills that holder from one SysMsgItem, calling the bind helpers in turn. Rows are recycled, so
 * every bind step sets both the shown and the hidden state and replaces any click listener left by
 * the previous row. applyTheme maps view ids in the row layout to theme attributes.
 */
package com.welvavan.ui.itemadapter.message;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.message.SysMsgItem;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.utils.RoleUtils;
import com.welvavan.utils.StringUtils;
import com.welvavan.utils.TimeUtils;
import com.welvavan.widget.photowall.PhotoWall;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.textview.movement.TextLinkBinder;
import com.welvavan.widget.textview.movement.TextLinkSpec;
import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.ArrayList;
import java.util.List;

public class SysMsgItemAdapter extends BaseAdapter implements Themeable {
    /**
     * Caches the row's child views once per inflated row, so recycled rows skip the findViewById
     * lookups; it is stored as the row's tag.
     */
    private static class ItemHolder {

        FrameLayout headerLayout; // 头部container
        PaintView avatarView; // 头像

        /**
         * Six fixed medal slots inside medalLayout; bindMedals fills them by index, so a user can
         * show at most six medals.
         */
        LinearLayout medalLayout;
        PaintView medalView0;
        PaintView medalView1;
        PaintView medalView2;
        PaintView medalView3;
        PaintView medalView4;
        PaintView medalView5;

        EmojiTextView nickText;
        TextView ageText;
        TextView honorText;
        ImageView roleIcon;

        TextView publishTimeText; // 发布时间

        TextView contentText; // 文本内容
        PhotoWall photoWall; // 图片容器

        View floorView; // 楼层
        View moderatorFlagView;
        View retContentView; // 带引用的内容
        View categoryView; // 分类图标
        View integralTitleView;
        View topicOtherView; // 帖子入口
        View rootView; // 根内容
    }

    /**
     * Opens the profile of the given user id and records a click-tracking event; bindItem builds a
     * fresh instance on every bind so the id matches the row's current user.
     */
    static class AvatarClickListener implements View.OnClickListener {
        Context context;
        long userID;
        UserBaseInfo userInfo;

        AvatarClickListener(Context context, long userID, UserBaseInfo info) {
            this.context = context;
            this.userID = userID;
            this.userInfo = info;
        }

        @Override
        public void onClick(View v) {
            UiHelper.startProfile(context, userID);
            EventTracker.getInstance().trackEvent("click_message_center_user_avatar");
        }
    }

    private Context context;

    /**
     * Owned by the adapter and only replaced through setMessages; list positions index straight
     * into it.
     */
    private List<SysMsgItem> items = new ArrayList<>();

    private int avatarSize = 0;

    public SysMsgItemAdapter(Context context) {
        this.context = context;
        // Converted from dip so the corner radius passed to displayImage scales with screen density.
        avatarSize = DisplayUtils.dipToPx(context, 5);
    }

    @Override
    public Object getItem(int position) {
        // Delegates to getMessage, so an out-of-range position throws IndexOutOfBoundsException
        // from the list.
        return getMessage(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        if (convertView == null) {
            itemHolder = new ItemHolder();
            // Runs only when there is no recycled view; the holder is filled once here and then
            // read back from the tag on reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.include_message_item, null);
            /**
             * 用户
             */
            itemHolder.nickText = (EmojiTextView) convertView.findViewById(R.id.nick);
            itemHolder.ageText = (TextView) convertView.findViewById(R.id.user_age);
            itemHolder.honorText = (TextView) convertView.findViewById(R.id.tv_honor);
            itemHolder.medalLayout = (LinearLayout) convertView.findViewById(R.id.ly_medal);
            itemHolder.medalView0 = (PaintView) convertView.findViewById(R.id.iv_medal0);
            itemHolder.medalView1 = (PaintView) convertView.findViewById(R.id.iv_medal1);
            itemHolder.medalView2 = (PaintView) convertView.findViewById(R.id.iv_medal2);
            itemHolder.medalView3 = (PaintView) convertView.findViewById(R.id.iv_medal3);
            itemHolder.medalView4 = (PaintView) convertView.findViewById(R.id.iv_medal4);
            itemHolder.medalView5 = (PaintView) convertView.findViewById(R.id.iv_medal5);
            itemHolder.roleIcon = (ImageView) convertView.findViewById(R.id.iv_role);
            itemHolder.headerLayout = (FrameLayout) convertView.findViewById(R.id.layout_header);
            itemHolder.avatarView = (PaintView) convertView.findViewById(R.id.avatar);
            /**
             * 帖子
             */
            itemHolder.publishTimeText = (TextView) convertView.findViewById(R.id.publish_time);
            itemHolder.contentText = (TextView) convertView.findViewById(R.id.content);
            itemHolder.photoWall = (PhotoWall) convertView.findViewById(R.id.photoWall);
            itemHolder.floorView = convertView.findViewById(R.id.floor);
            itemHolder.moderatorFlagView = convertView.findViewById(R.id.moderator_flag);
            itemHolder.retContentView = convertView.findViewById(R.id.retcontent);
            itemHolder.categoryView = convertView.findViewById(R.id.cately);
            itemHolder.integralTitleView = convertView.findViewById(R.id.integral_title);
            itemHolder.topicOtherView = convertView.findViewById(R.id.topic_other);

            // The whole row is kept as rootView so bindItem can attach or clear the copy handler
            // on it.
            itemHolder.rootView = convertView;
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        // Every call rebinds the full row from the item at this position, whether the view is new
        // or recycled.
        final SysMsgItem data = getMessage(position);
        bindItem(itemHolder, data);

        return convertView;
    }

    public void setMessages(List<SysMsgItem> msgItems) {
        items.clear();
        items.addAll(msgItems);
        notifyDataSetChanged();
    }

    private void bindNickname(ItemHolder holder, UserBaseInfo user) {
        // Passes a limit of 10 to StringUtils.truncate, and the nickname colour is chosen from the
        // user's role and gender.
        String nickname = StringUtils.truncate(user.getNick(), 10);
        holder.nickText.setText(nickname);
        holder.nickText.setTextColor(RoleUtils.getNickColor(context, user.getRole(), user.getGender()));
    }

    private void bindAgeAndGender(ItemHolder holder, UserBaseInfo user) {
        holder.ageText.setText(Integer.toString(user.getAge()));
        // Gender value 1 picks the female background and icon; any other value, including 0 or an
        // unrecognised code, falls to the male style.
        if (user.getGender() == 1) {
            holder.ageText.setBackgroundResource(R.drawable.bg_gender_female);
            holder.ageText.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                    .getDrawable(R.drawable.user_female), null, null, null);
        } else {
            holder.ageText.setBackgroundResource(R.drawable.bg_gender_male);
            holder.ageText.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                    .getDrawable(R.drawable.user_male), null, null, null);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindIdentity(ItemHolder holder, UserBaseInfo user) {
        // An identity colour of 0 means there is no identity tag, and the view is hidden. mutate()
        // gives this view its own drawable state, so tinting it does not change other views that
        // share the same background resource. The background must be a GradientDrawable or the
        // cast throws.
        if (user.getIdentityColor() != 0) {
            GradientDrawable bgShape = (GradientDrawable) holder.honorText.getBackground().mutate();
            bgShape.setColor(user.getIdentityColor());
            holder.honorText.setText(user.getIdentityTitle());
            holder.honorText.setVisibility(View.VISIBLE);
        } else {
            holder.honorText.setVisibility(View.GONE);
        }
    }

    private void bindMedals(ItemHolder holder, UserBaseInfo user) {
        // Runs only for a non-null, non-empty medal list; otherwise the whole medal row is hidden.
        if (user.getMedalList() != null && user.getMedalList().size() > 0) {
            holder.medalLayout.setVisibility(View.VISIBLE);
            // Every slot is hidden first because a recycled row may still show medals from a user
            // who had more.
            holder.medalView0.setVisibility(View.GONE);
            holder.medalView1.setVisibility(View.GONE);
            holder.medalView2.setVisibility(View.GONE);
            holder.medalView3.setVisibility(View.GONE);
            holder.medalView4.setVisibility(View.GONE);
            holder.medalView5.setVisibility(View.GONE);

            int medalNum = user.getMedalList().size();

            // Indexes above 5 match no case and are skipped; for example, 8 medals fill slots 0 to
            // 5, and medals 6 and 7 are not shown. Medal images load with radius 0.0f.
            for (int i = 0; i < medalNum; i++) {
                switch (i) {
                    case 0:
                        holder.medalView0.setVisibility(View.VISIBLE);
                        UiHelper.displayImage(holder.medalView0, user.getMedalList().get(i).getUrl(), 0.0f);
                        break;
                    case 1:
                        holder.medalView1.setVisibility(View.VISIBLE);
                        UiHelper.displayImage(holder.medalView1, user.getMedalList().get(i).getUrl(), 0.0f);
                        break;
                    case 2:
                        holder.medalView2.setVisibility(View.VISIBLE);
                        UiHelper.displayImage(holder.medalView2, user.getMedalList().get(i).getUrl(), 0.0f);
                        break;
                    case 3:
                        holder.medalView3.setVisibility(View.VISIBLE);
                        UiHelper.displayImage(holder.medalView3, user.getMedalList().get(i).getUrl(), 0.0f);
                        break;
                    case 4:
                        holder.medalView4.setVisibility(View.VISIBLE);
                        UiHelper.displayImage(holder.medalView4, user.getMedalList().get(i).getUrl(), 0.0f);
                        break;
                    case 5:
                        holder.medalView5.setVisibility(View.VISIBLE);
                        UiHelper.displayImage(holder.medalView5, user.getMedalList().get(i).getUrl(), 0.0f);
                        break;
                }
            }

            // Every medal row shares the single medalClickListener field.
            holder.medalLayout.setOnClickListener(medalClickListener);
        } else {
            holder.medalLayout.setVisibility(View.GONE);
        }
    }

    /*
     * 配置行
     */
    private void bindItem(final ItemHolder holder, final SysMsgItem data) {
        // These views are always hidden for this message type; resetting them here keeps a
        // recycled row from showing them.
        holder.floorView.setVisibility(View.GONE);
        holder.moderatorFlagView.setVisibility(View.GONE);
        holder.retContentView.setVisibility(View.GONE);
        holder.categoryView.setVisibility(View.GONE);
        holder.integralTitleView.setVisibility(View.GONE);

        // Replaced on each bind so the closure holds this row's data; it acts only for content
        // type 102 with non-null content and book info, and it opens the game detail page for that
        // book's appId.
        holder.topicOtherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.getContentType() == 102L && data.getContent() != null
                        && data.getContent().getBookInfo() != null) {
                    UiHelper.startGameDetail(context, data.getContent().getBookInfo().appId);
                }
            }
        });

        // Binding requires non-null content and user info; a null from either throws
        // NullPointerException in the helper calls below.
        UserBaseInfo userInfo = data.getContent().getUserInfo();

        bindNickname(holder, userInfo);

        bindAgeAndGender(holder, userInfo);

        bindIdentity(holder, userInfo);

        bindMedals(holder, userInfo);

        RoleUtils.setRoleIcon(holder.roleIcon, userInfo.getRole());

        // Unlike the medals, the avatar is loaded with avatarSize as its third argument.
        UiHelper.displayImage(holder.avatarView, userInfo.getAvatar(), avatarSize);

        holder.headerLayout.setOnClickListener(new AvatarClickListener(context, userInfo.getUserID(), userInfo));

        holder.publishTimeText.setText(TimeUtils.formatTime(data.getCreateTime()));

        // Made visible explicitly, so no row ever leaves the text hidden.
        holder.contentText.setVisibility(View.VISIBLE);
        holder.contentText.setText(data.getContent().getText());

        List<String> images = data.getContent().getImages();
        bindImages(holder.photoWall, images);

        // When copy text is present, it is bound as a link spec on the content text, and a tap
        // anywhere on the row copies it and shows a short confirmation toast.
        if (CollectionUtils.isNotEmpty(data.copyContent)) {
            TextLinkSpec spec = new TextLinkSpec().setText(data.copyContent);
            new TextLinkBinder().target(holder.contentText).addLink(spec).bind();

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardUtils.copyText(data.copyContent);
                    Toast.makeText(context, context.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Clears a copy handler left by a previous row, so rows without copy text do nothing
            // when tapped.
            holder.rootView.setOnClickListener(null);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the stored item without copying; callers see the same object the adapter binds.
     */
    public SysMsgItem getMessage(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private void bindImages(PhotoWall photoWall, List<String> images) {

        // The wall is always read-only here, since message images are only displayed.
        photoWall.setReadOnly(true);

        // The image list must be non-null; an empty list hides the wall.
        if (images.size() > 0) {
            // Units are cleared before new ones are added, so a recycled wall never keeps images
            // from an earlier row.
            photoWall.clearUnits();
            photoWall.setVisibility(View.VISIBLE);

            layoutPhotoWall(photoWall, images.size());

            for (String url : images) {
                PhotoWall.Unit un = new PhotoWall.Unit();
                un.setUrl(url);
                photoWall.addUnit(un);
            }
        } else {
            photoWall.setVisibility(View.GONE);
        }
    }

    private void layoutPhotoWall(PhotoWall photoWall, int size) {
        int scw = DisplayUtils.getScreenWidth(photoWall.getContext());
        // Each cell is a quarter of the screen width. For example, a 1080 px screen gives 270 px
        // cells: 3 images give width 810 and 3 columns, while 5 images give width 540 and 2
        // columns, with the item count set to 5.
        int nitemW = scw / 4;
        // Fewer than four images sit in one row. Four or more use a two-column grid, so four
        // images form a 2 by 2 block.
        if (size < 4) {
            photoWall.getLayoutParams().width = nitemW * size;
            photoWall.setItemCount(size);
            photoWall.setNumColumns(size);
        } else {
            photoWall.getLayoutParams().width = nitemW * 2;
            photoWall.setItemCount(size);
            photoWall.setNumColumns(2);
        }
    }

    /**
     * A single listener is shared by all rows; it always opens the medal page with argument 1 and
     * does not depend on which user was tapped.
     */
    private View.OnClickListener medalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            UiHelper.startMedalPage(context, 1);
        }
    };


    @Override
    public void applyTheme(ColorfulSetter setter) {
        // Each call maps row view ids to theme attributes on the given setter: list selector,
        // secondary and tertiary text colours, reply backgrounds, split colour and avatar
        // brightness.
        setter.setBackgroundDrawable(R.id.topic_other, R.attr.listSelector)
                .setTextColor(R.id.floor, android.R.attr.textColorSecondary)
                .setTextColor(R.id.publish_time, android.R.attr.textColorSecondary)
                .setTextColor(R.id.content, android.R.attr.textColorSecondary)
                .setBackgroundDrawable(R.id.retcontent, R.attr.backgroundTopicReply)
                .setTextColor(R.id.retcontent, android.R.attr.textColorTertiary)
                .setTextColor(R.id.content, android.R.attr.textColorSecondary)
                .setBackgroundDrawable(R.id.cately, R.attr.backgroundTopicReply)
                .setBackgroundColor(R.id.item_split, R.attr.splitColor)
                .setTextColor(R.id.credit, android.R.attr.textColorTertiary)
                .setTextColor(R.id.topic, android.R.attr.textColorTertiary)
                .setTextColor(R.id.category, android.R.attr.textColorTertiary)
                .setBrightness(R.id.avatar, R.attr.valBrightness)
        ;
    }
}
