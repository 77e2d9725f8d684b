/*
 * Lists the users returned by a nick search; each row has a follow button and opens the user's
 * profile when tapped. setData appends or replaces rows, while markFollowed and markUnfollowed set
 * the isFollow flag of matching users and redraw. The follow button only sends a request through
 * ProfileManager and leaves the row as it is. Its label therefore changes only once the caller
 * reports the outcome through markFollowed or markUnfollowed.
 */
package com.welvavan.ui.itemadapter.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.profile.UserSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Users found by nick: each row shows the nick and a follow button that follows or unfollows the
 * user; a tap on the row opens the user's profile.
 */
public class UserSearchAdapter extends BaseAdapter {

    private final Context context;
    private final List<UserSearchInfo.SearchUser> users = new ArrayList<>();

    public UserSearchAdapter(Context context) {
        this.context = context;
    }

    /**
     * With refresh the rows are replaced, otherwise the users are added to the end. A null list
     * adds nothing.
     */
    public void setData(List<UserSearchInfo.SearchUser> data, boolean refresh) {
        if (refresh) {
            users.clear();
        }
        if (data != null) {
            users.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void markFollowed(long userId) {
        setFollow(userId, true);
    }

    public void markUnfollowed(long userId) {
        setFollow(userId, false);
    }

    /**
     * Every row carrying that user id is updated, so a user listed twice stays consistent; an id
     * not in the list changes nothing but still triggers a redraw.
     */
    private void setFollow(long userId, boolean follow) {
        for (UserSearchInfo.SearchUser user : users) {
            if (user.userID == userId) {
                user.isFollow = follow;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public UserSearchInfo.SearchUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the users' ids rather than positions.
        return users.get(position).userID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_user_search, parent, false);
        }
        final UserSearchInfo.SearchUser user = users.get(position);
        ((TextView) convertView.findViewById(R.id.user_search_nick)).setText(user.nick);
        TextView follow = (TextView) convertView.findViewById(R.id.user_search_follow);
        follow.setText(user.isFollow ? R.string.user_search_followed : R.string.user_search_follow);
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request asks for the opposite of the flag as drawn: with isFollow true a tap
                // asks to unfollow, and with false it asks to follow.
                ProfileManager.getInstance().requestFollow(user.userID, !user.isFollow);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.startProfile(context, user.userID);
            }
        });
        return convertView;
    }
}
