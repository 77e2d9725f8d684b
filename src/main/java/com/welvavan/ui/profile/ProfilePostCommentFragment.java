/*
 * Loads the user's first 20 forum comments through a CommentList request and shows each comment's
 * text. Each comment's post id is stored at the same index as its line, so a tapped row opens its
 * topic. Any status other than 1, and any failure, ends in the failure state.
 */
package com.welvavan.ui.profile;

import com.welvavan.UiHelper;
import com.welvavan.data.TableList;
import com.welvavan.data.topic.CommentItem;
import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.profile.CommentList;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's comments on forum topics (CommentList); a row opens its topic.
 */
public class ProfilePostCommentFragment extends CommentPageFragment {

    /**
     * Parallel to the base class's lines: index i holds the post of line i, and both are rebuilt
     * from the same response.
     */
    private final List<Long> postIds = new ArrayList<>();

    public static ProfilePostCommentFragment newInstance(long userId) {
        ProfilePostCommentFragment fragment = new ProfilePostCommentFragment();
        fragment.setArguments(args(userId));
        return fragment;
    }

    @Override
    protected void load() {
        CommentList request = new CommentList();
        request.setUserId(userId);
        request.setStart("0");
        request.setCount(20);
        request.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                // Only status 1 counts as a success.
                if (response.getStatus() != 1) {
                    showLoadFailed();
                    return;
                }
                List<String> texts = new ArrayList<>();
                postIds.clear();
                // The data is cast to TableList and each item to CommentItem, so a response of any
                // other shape throws a ClassCastException here.
                for (Object item : (TableList) response.getData()) {
                    texts.add(((CommentItem) item).text);
                    postIds.add(((CommentItem) item).postID);
                }
                show(texts);
            }

            @Override
            public void onFailure(HttpResponse response) {
                showLoadFailed();
            }
        });
        request.execute();
    }

    @Override
    protected void onCommentClick(int position) {
        // position indexes postIds, which lines up with the list only because both were filled
        // from the same response.
        UiHelper.startTopicDetail(getActivity(), postIds.get(position), false);
    }
}
