/*
 * Renders news reply comments as rows of the include_message_item layout, one NewsCommentItem per
 * row. Rows come from a list that appendComments fills, either by adding to the end or by
 * replacing the whole list, and then tells the list view to redraw. getView reuses the recycled
 * row or inflates a new one, then fills it: avatar, time, nick, age badge, honor badge, role icon,
 * comment text or a deleted notice, a quoted reply and the news title. The private bind helpers
 * each take the row and the possibly null user, and clear or hide their view when the user is
 * null. applyTheme maps the row's view ids to theme attributes so the colourful theme switcher can
 * recolour rows.
 */
package com.welvavan.ui.itemadapter.news;

import com.welvavan.bbs.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.module.news.NewsCommentItem;
import com.welvavan.ui.itemadapter.topic.TopicDetailItemAdapter;
import com.welvavan.utils.RoleUtils;
import com.welvavan.utils.StringUtils;
import com.welvavan.utils.TimeUtils;
import com.welvavan.widget.emoInput.EmojiManager;
import com.welvavan.widget.photowall.PhotoWall;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.textview.movement.TextLinkBinder;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.ArrayList;
import java.util.List;

public class NewsReplyCommentAdapter extends BaseAdapter implements Themeable {

    /**
     * Backing list. It starts empty and changes only through appendComments, and getItem indexes
     * into it by position.
     */
    private List<NewsCommentItem> comments = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Corner radius in pixels for every avatar load, converted from 5 dp once in the constructor
     * rather than on each getView.
     */
    private int avatarRadius = 0;

    public NewsReplyCommentAdapter(Context context_) {
        this.mContext = context_;
        this.mInflater = LayoutInflater.from(context_);
        this.avatarRadius = DisplayUtils.dipToPx(context_, 5);
    }

    /**
     * With isClean_ true the list is replaced by comments_, otherwise comments_ goes on the end. A
     * null comments_ makes ArrayList.addAll throw NullPointerException. notifyDataSetChanged must
     * follow the change, or the list view keeps drawing the old count and rows.
     */
    public void appendComments(List<NewsCommentItem> comments_, boolean isClean_) {
        if (isClean_) {
            comments.clear();
        }
        this.comments.addAll(comments_);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(comments) ? 0 : comments.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null only when the list is empty. Otherwise the index goes straight to List.get,
        // so a position outside the list throws.
        return CollectionUtils.isEmpty(comments) ? null : comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift whenever appendComments clears or the list is
        // rebuilt.
        return i;
    }

    @Override
    public View getView(int i_, View view, ViewGroup parent) {
        View retView = view;
        if (retView == null) {
            retView = mInflater.inflate(R.layout.include_message_item, null);
        }

        // No null check here, because the list view only asks for positions below getCount, which
        // are always backed by a comment.
        NewsCommentItem data = (NewsCommentItem)getItem(i_);

        PaintView avatar = (PaintView)retView.findViewById(R.id.avatar);
        // INVISIBLE rather than GONE keeps the avatar's space, so rows without a user stay aligned
        // with the others.
        if (data.user != null) {
            avatar.setVisibility(View.VISIBLE);
            UiHelper.displayImage(avatar, data.user.getAvatar(), avatarRadius);
        } else {
            avatar.setVisibility(View.INVISIBLE);
        }

        TextView floor = (TextView)retView.findViewById(R.id.floor);
        // The floor label is filled from seq but hidden in every row this adapter builds.
        floor.setText(Long.toString(data.seq) + "楼");
        floor.setVisibility(View.GONE);

        TextView publish_time = (TextView)retView.findViewById(R.id.publish_time);

        String loctionTime = TimeUtils.formatTime(data.createTime);

        publish_time.setText(loctionTime);
        bindNickname(retView, data.user);
        bindUserAge(retView, data.user);

        retView.findViewById(R.id.moderator_flag).setVisibility(View.GONE);

        bindHonorBadge(retView, data.user);
        // A missing user is passed as role 0 so RoleUtils still gets a value to set the icon from.
        RoleUtils.setRoleIcon((ImageView) retView.findViewById(R.id.iv_role), data.user == null ? 0 : data.user.getRole());

        TextView content = (TextView)retView.findViewById(R.id.content);
        EmojiTextView retcontent = (EmojiTextView)retView.findViewById(R.id.retcontent);

        PhotoWall photoWall = (PhotoWall)retView.findViewById(R.id.photoWall);

        // Rows are recycled, so the quoted-reply box is hidden and the body shown before the
        // branch. Otherwise a quote from an earlier comment could linger in this row.
        retcontent.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);

        // state 2: the comment was deleted
        if (data.state == 2) {
            content.setText("此用户已经将评论删除");
            content.setBackgroundResource(R.drawable.ret_comment_bg);
            // A deleted comment shows a fixed notice on the ret_comment_bg background, with its
            // text drawn in the dark_background colour.
            int bgColor = retView.getContext().getResources().getColor(R.color.dark_background);
            content.setTextColor(bgColor);

            photoWall.setVisibility(View.GONE);
        } else {
            retcontent.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            // The layout's own look: no background and the secondary text colour.
            content.setBackgroundDrawable(null);
            // Resetting the background and colour is needed because a reused row may still carry
            // the deleted-state look from an earlier comment.
            content.setTextColor(ThemeUtils.getColorStateList(mContext, android.R.attr.textColorSecondary));
            // Emoji images are sized to the body's text size. A space is appended to the text
            // before parsing.
            float faceWidth = content.getTextSize();
            CharSequence sp = EmojiManager.getInstance().parseEmotions(mContext, data.text + " ", (int) faceWidth, 0);
            content.setText(sp);

            // Links in the body use the same click handling as topic detail rows.
            new TextLinkBinder().target(content)
                    .linkClickListener(TopicDetailItemAdapter.createLinkClickListener(mContext))
                    .bind();

            // For a reply, the quote shows the target's nick cut to 10 characters, then a line
            // break, then its text, or a fixed notice if that comment has state 2. The whole quote
            // is then cut to 100 characters.
            if (data.refComment != null) {
                String szRetText = data.refComment.text;
                if (data.refComment.state == 2) {
                    szRetText = "此评论已经删除";
                }

                String szRetContent = "回复 " + StringUtils.truncate(data.refComment.nick, 10) + "\n" + szRetText;
                retcontent.setText(StringUtils.truncate(szRetContent, 100));
                retcontent.setVisibility(View.VISIBLE);
            }
        }

        EmojiTextView credit = (EmojiTextView)retView.findViewById(R.id.credit);
        credit.setVisibility(View.GONE);

        EmojiTextView topic = (EmojiTextView)retView.findViewById(R.id.topic);
        // The title gets the "标题：" prefix before truncation, so the 25-character limit includes
        // the prefix.
        if (data.news != null) {
            topic.setVisibility(View.VISIBLE);
            topic.setText(StringUtils.truncate("标题：" + data.news.title, 25));
        } else {
            topic.setVisibility(View.GONE);
        }
        EmojiTextView category = (EmojiTextView)retView.findViewById(R.id.category);
        String cateTitle = "资讯评论";
        // The category label is the same constant for every row.
        category.setText(StringUtils.truncate(cateTitle, 25));

        return retView;
    }

    /**
     * Clears the nick for a null user.
     */
    private void bindNickname(View v, UserBaseInfo user_) {
        if (user_ == null) {
            ((TextView) v.findViewById(R.id.nick)).setText("");
            return;
        }
        EmojiTextView nick = (EmojiTextView) v.findViewById(R.id.nick);
        String nickname;
        // Users with at least one medal get their nick cut to 4 characters; others go through
        // StringUtils.formatNick. The nick colour comes from role and gender.
        if (user_.getMedalList() != null && user_.getMedalList().size() > 0) {
            nickname = StringUtils.truncate(user_.getNick(), 4);
        } else {
            nickname = StringUtils.formatNick(user_.getNick());
        }
        nick.setText(nickname);
        nick.setTextColor(RoleUtils.getNickColor(v.getContext(), user_.getRole(), user_.getGender()));
    }

    /**
     * Shows the user's age as a badge whose background and left icon depend on gender. It hides
     * the badge when there is no user.
     */
    private void bindUserAge(View view, UserBaseInfo user_) {
        if (user_ == null) {
            view.findViewById(R.id.user_age).setVisibility(View.GONE);
            return;
        }
        TextView user_age = (TextView) view.findViewById(R.id.user_age);

        // Integer.toString is needed because TextView.setText(int) would treat the age as a string
        // resource id.
        user_age.setText(Integer.toString(user_.getAge()));
        user_age.setVisibility(View.VISIBLE);
        // gender 1: female
        if (user_.getGender() == 1) {
            user_age.setBackgroundResource(R.drawable.bg_gender_female);
            user_age.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.user_female), null, null, null);
        } else {
            user_age.setBackgroundResource(R.drawable.bg_gender_male);
            user_age.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.user_male), null, null, null);
        }
    }

    /**
     * Shows the user's identity title as a coloured badge when the user has an identity colour,
     * and hides it otherwise.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindHonorBadge(View v, UserBaseInfo user) {
        if (user == null) {
            v.findViewById(R.id.tv_honor).setVisibility(View.GONE);
            return;
        }
        TextView tv_honor = (TextView) v.findViewById(R.id.tv_honor);
        // An identity colour of 0 means the user has no identity badge.
        if (user.getIdentityColor() != 0) {//处理有identity信息
            tv_honor.setText(user.getIdentityTitle());
            tv_honor.setVisibility(View.VISIBLE);
            // mutate() gives this view its own copy of the background state, so setting the colour
            // does not spread to other badges sharing the same drawable. The cast requires the
            // badge background to be a GradientDrawable.
            GradientDrawable bgShape = (GradientDrawable) tv_honor.getBackground().mutate();
            bgShape.setColor(user.getIdentityColor());
        } else {
            tv_honor.setVisibility(View.GONE);
        }

    }

    /**
     * Used by the theme switcher. Several ids here, such as topic_other, cately and item_split,
     * are only themed here and are not set in getView.
     */
    @Override
    public void applyTheme(ColorfulSetter setter) {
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
                .setBrightness(R.id.avatar, R.attr.valBrightness);
    }
}
