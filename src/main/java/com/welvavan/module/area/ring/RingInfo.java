package com.welvavan.module.area.ring;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A ringtone as the server lists it: id, name, short introduction, length in seconds, play count,
 * whether the signed-in user favours it (1) and the url of its audio file. flag, playing and
 * everClick are the list's own state: the set-as action waiting for the download (1 call, 16 SMS,
 * 256 alarm, 4096 contact, 0 none), whether it plays, and whether its row was tapped.
 */
public class RingInfo implements Parcelable {
    public int id;
    public String name;
    public String intro;
    public int seconds;
    public long playCount;
    public int isfavorite;
    public String downUrl;

    public transient int flag;
    public transient boolean playing;
    public transient boolean everClick;

    public RingInfo() {
    }

    protected RingInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        intro = in.readString();
        seconds = in.readInt();
        playCount = in.readLong();
        isfavorite = in.readInt();
        downUrl = in.readString();
        flag = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(intro);
        dest.writeInt(seconds);
        dest.writeLong(playCount);
        dest.writeInt(isfavorite);
        dest.writeString(downUrl);
        dest.writeInt(flag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RingInfo> CREATOR = new Creator<RingInfo>() {
        @Override
        public RingInfo createFromParcel(Parcel in) {
            return new RingInfo(in);
        }

        @Override
        public RingInfo[] newArray(int size) {
            return new RingInfo[size];
        }
    };
}
