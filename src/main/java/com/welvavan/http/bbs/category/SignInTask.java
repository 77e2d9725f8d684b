/*
 * Asks the sign-in check URL, with the board id and user id as query items, whether the user
 * signed in today. onReply turns the reply's signin into a flag that callers read in
 * onRequestComplete.
 */
package com.welvavan.http.bbs.category;

import com.welvavan.http.HttpRequestFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.SimpleBaseInfo;

/**
 * Asks whether the user has signed in today (in a board).
 */
public class SignInTask extends BoardTask<SignInTask.Reply> {
    private long catId;
    private long userId;
    /**
     * False until a reply arrives; only a signin of exactly 1 makes it true, and it keeps the last
     * reply's value.
     */
    private boolean signedToday;

    public static class Reply extends SimpleBaseInfo {
        /** 1 when the user has signed in today. */
        public int signin;
    }

    public void setCatId(long catId) {
        this.catId = catId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isSignedToday() {
        return signedToday;
    }

    @Override
    protected HttpRequest buildRequest() {
        return HttpRequestFactory.getInstance().newBuilder(ServerUrls.SigninCheckUrl)
                .addParam("cat_id", String.valueOf(catId))
                .addParam("user_id", String.valueOf(userId)).build();
    }

    @Override
    protected Class<Reply> replyClass() {
        return Reply.class;
    }

    @Override
    protected void onReply(Reply reply) {
        signedToday = reply.signin == 1;
    }
}
