package com.welvavan.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A user as lists and mentions show it.
 */
public class UserBaseInfo implements Parcelable, java.io.Serializable {
    public long userID;
    public String nick;
    public String avatar;
    /** 1 female, anything else male. */
    public int gender;
    public int age;
    /** 0 an ordinary user; other values a staff role (moderator, admin...). */
    public int role;
    /** The honor badge's text and colour; a colour of 0 means no badge. */
    public String identityTitle;
    public int identityColor;
    /** The medals the user wears; not kept when the user is parcelled. */
    public List<Medal> medalList;

    public UserBaseInfo() {
    }

    protected UserBaseInfo(Parcel in) {
        userID = in.readLong();
        nick = in.readString();
        avatar = in.readString();
        gender = in.readInt();
        age = in.readInt();
        role = in.readInt();
        identityTitle = in.readString();
        identityColor = in.readInt();
    }

    public long getUserID() {
        return userID;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<Medal> getMedalList() {
        return medalList;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getRole() {
        return role;
    }

    public String getIdentityTitle() {
        return identityTitle;
    }

    public int getIdentityColor() {
        return identityColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userID);
        dest.writeString(nick);
        dest.writeString(avatar);
        dest.writeInt(gender);
        dest.writeInt(age);
        dest.writeInt(role);
        dest.writeString(identityTitle);
        dest.writeInt(identityColor);
    }

    public static final Parcelable.Creator<UserBaseInfo> CREATOR = new Parcelable.Creator<UserBaseInfo>() {
        @Override
        public UserBaseInfo createFromParcel(Parcel source) {
            return new UserBaseInfo(source);
        }

        @Override
        public UserBaseInfo[] newArray(int size) {
            return new UserBaseInfo[size];
        }
    };
}
