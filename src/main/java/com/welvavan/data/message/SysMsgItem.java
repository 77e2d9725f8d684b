package com.welvavan.data.message;

import com.welvavan.data.UserBaseInfo;

import java.util.List;

/**
 * One row of the message center (a reply, a mention or a system message), as the server sends it.
 */
public class SysMsgItem {

    /**
     * What the message is about; 102 is a message about an app (content.bookInfo).
     */
    public long contentType;
    public long createTime;
    public Content content;
    /**
     * Text the user may copy from the message; empty when there is none.
     */
    public String copyContent;

    public long getContentType() {
        return contentType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Content getContent() {
        return content;
    }

    public static class Content {
        public UserBaseInfo userInfo;
        public String text;
        public List<String> images;
        public BookInfo bookInfo;

        public UserBaseInfo getUserInfo() {
            return userInfo;
        }

        public String getText() {
            return text;
        }

        public List<String> getImages() {
            return images;
        }

        public BookInfo getBookInfo() {
            return bookInfo;
        }
    }

    /**
     * The app a message of content type 102 names.
     */
    public static class BookInfo {
        public long appId;
    }
}
