package com.welvavan.widget;

/**
 * Shared constants. The enums that travel to or from the servers carry their wire value, read
 * with Value().
 */
public class Constants {

    /**
     * Product of the build: the floor (forum) app or the tool app.
     */
    public enum AppType {
        FLOOR(1),
        TOOL(2);

        private final int value;

        AppType(int value) {
            this.value = value;
        }

        public int Value() {
            return value;
        }
    }

    /**
     * What a forum action (ActionInfo.type) opens; it decides what its jump_mode holds.
     */
    public enum ActionType {
        GAME(1),
        NEWS(2),
        TOPIC(3),
        ACTION_DETAIL(4),
        ADVERT(5);

        private final int value;

        ActionType(int value) {
            this.value = value;
        }

        public int Value() {
            return value;
        }
    }

    /**
     * A user's account state, as UserStatus.state carries it.
     */
    public enum UserState {
        NORMAL(0),
        LOCK(1),
        BANNED_SAY(2),
        ACCOUNT_APPEALING(3);

        private final int value;

        UserState(int value) {
            this.value = value;
        }

        public int Value() {
            return value;
        }
    }

    /**
     * Where a share went, reported after a successful share.
     */
    public enum ShareType {
        WECHAT(1),
        WECHATMOMENT(2);

        private final int value;

        ShareType(int value) {
            this.value = value;
        }

        public int Value() {
            return value;
        }
    }

    /**
     * Kind of content a push message leads to, reported with a push click.
     */
    public enum PushMsgType {
        NEWS(3);

        private final int value;

        PushMsgType(int value) {
            this.value = value;
        }

        public int Value() {
            return value;
        }
    }

    /**
     * The push client the device uses; the value is sent when binding the device.
     */
    public enum PushWay {
        XIAOMI(1),
        HUAWEI(2);

        private final int value;

        PushWay(int value) {
            this.value = value;
        }

        public int Value() {
            return value;
        }
    }

    /**
     * Kind of a feedback report.
     */
    public enum FeedBackType {
        OTHER_BUG(4);

        private final int value;

        FeedBackType(int value) {
            this.value = value;
        }

        public int Value() {
            return value;
        }
    }

    /**
     * MIUI version of the device: not MIUI, MIUI v5, MIUI v6.
     */
    public enum MiVer {
        nomi,
        miv5,
        miv6
    }

    /**
     * Colour of a download button.
     */
    public enum BtnColor {
        Green,
        Red,
        Gray,
        GrayFull
    }

    /**
     * The profile fields the edit screen opens a chooser for; Value() is the chooser's request
     * code.
     */
    public enum ProfileEditType {
        Nick(1),
        Gender(2),
        Birthday(3),
        Signature(4),
        Hometown(5),
        Career(6),
        School(7),
        Label(8);

        private final int value;

        ProfileEditType(int value) {
            this.value = value;
        }

        public int Value() {
            return value;
        }
    }
}
