package com.welvavan.data.game;

import com.welvavan.data.UserBaseInfo;

import java.io.Serializable;

/**
 * A comment on a game: its author, text and time, and the comment it replies to, if any.
 */
public class GameCommentItem implements Serializable {
    public long commentID;
    public String detail;
    public long createTime;
    public UserBaseInfo user;
    public RefComment refComment;

    /**
     * The comment replied to; state 2 means it has been deleted.
     */
    public static class RefComment implements Serializable {
        public String nick;
        public String text;
        public int state;

        public String getNick() {
            return nick;
        }

        public String getText() {
            return text;
        }

        public int getState() {
            return state;
        }
    }

    public long getCommentID() {
        return commentID;
    }

    public String getDetail() {
        return detail;
    }

    public long getCreateTime() {
        return createTime;
    }

    public UserBaseInfo getUserInfo() {
        return user;
    }

    public RefComment getRefComment() {
        return refComment;
    }
}
