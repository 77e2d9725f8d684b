package com.welvavan.data.profile;

import android.os.Parcel;

import com.welvavan.data.Medal;
import com.welvavan.data.profile.edit.Hometown;
import com.welvavan.data.profile.edit.PersonCareer;
import com.welvavan.data.profile.edit.School;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.module.BaseInfo;
import com.welvavan.module.profile.UserTagItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's profile with the counts the profile pages show. It goes into a Parcel as its JSON.
 */
public class ProfileInfo extends BaseInfo {
    public long userID;
    public String nick;
    public String avatar;
    public String signature;
    public long followingCount;
    public long followerCount;
    public long favoriteCount;
    public long postCount;
    public long commentCount;
    public int gender;
    public int age;
    public int level;
    /**
     * The in-app credits (葫芦).
     */
    public long credits;
    /**
     * The points (积分); integralNick, when set, is shown in their place.
     */
    public long integral;
    public String integralNick;
    public String identityTitle;
    public long identityColor;
    /**
     * When the user last logged in (ms since the epoch), 0 when unknown.
     */
    public long lastLoginTime;
    /**
     * Where the user is, as text, or null.
     */
    public String location;
    /**
     * How the profile page looks: 0 the default background, 1 the photo wall over the space
     * background.
     */
    public int model;
    public ArrayList<PhotoInfo> photos = new ArrayList<>();
    public ArrayList<Medal> medalList = new ArrayList<>();
    public ArrayList<UserTagItem> tags = new ArrayList<>();
    public Hometown hometown;
    public School schoolInfo;
    public PersonCareer profession;
    /**
     * The birthday (ms since the epoch), 0 when not set.
     */
    public long birthday;
    /**
     * The places the user has been, as city names.
     */
    public ArrayList<String> beenLocations = new ArrayList<>();
    /**
     * The user's space style, or null when none is chosen.
     */
    public Space space;

    public static class Space {
        /**
         * Id of the background picture.
         */
        public int id;
        /**
         * Address of the background picture.
         */
        public String imgurl;
    }

    public static final Creator<ProfileInfo> CREATOR = new Creator<ProfileInfo>() {
        @Override
        public ProfileInfo createFromParcel(Parcel in) {
            return JsonParser.fromJson(in.readString(), ProfileInfo.class);
        }

        @Override
        public ProfileInfo[] newArray(int size) {
            return new ProfileInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonParser.toJson(this));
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

    public String getSignature() {
        return signature;
    }

    public long getFollowingCount() {
        return followingCount;
    }

    public long getFollowerCount() {
        return followerCount;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getLevel() {
        return level;
    }

    public long getCredits() {
        return credits;
    }

    public long getIntegral() {
        return integral;
    }

    public String getIdentityTitle() {
        return identityTitle;
    }

    public long getIdentityColor() {
        return identityColor;
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public List<Medal> getMedalList() {
        return medalList;
    }

    public List<UserTagItem> getTags() {
        return tags;
    }

    public PersonCareer getProfession() {
        return profession;
    }

    public long getBirthday() {
        return birthday;
    }

    public Hometown getHometown() {
        return hometown;
    }

    public School getSchool() {
        return schoolInfo;
    }

    public ArrayList<String> getBeenLocations() {
        return beenLocations;
    }

    public void setPhoto(List<PhotoInfo> photos) {
        this.photos = new ArrayList<>(photos);
    }
}
