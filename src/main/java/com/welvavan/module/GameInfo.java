package com.welvavan.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.game.DownloadOriginStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * A game, tool or other resource as the game host describes it, plus a few fields the client
 * fills in while the user browses (marked below).
 */
public class GameInfo implements Parcelable {
    public long appid;
    public String apptitle;
    public String applogo;
    /**
     * Description text; shortdesc is the one-line form and appcrackdesc the notes on the modded
     * build.
     */
    public String appdesc;
    public String shortdesc;
    public String appcrackdesc;
    /**
     * Size in MB, as text.
     */
    public String appsize;
    public String appversion;
    public String packname;
    public int versionCode;
    /**
     * What the download is (see DownFileType); 0 and 5 are installable packages.
     */
    public int downFileType;
    /**
     * Business kind, one of UtilsEnumBiz's indexes (movie, online …).
     */
    public int businessType;
    public String categoryname;
    /**
     * Systems it runs on, shown for movies instead of the size.
     */
    public String system;
    public List<String> tags;
    public String shareurl;
    /**
     * 1 when the item was recommended by the server's learning model.
     */
    public int isMLRecommend;
    /**
     * The app's own download link, and the links on cloud disks.
     */
    public GameDownloadUrl localurl;
    public List<GameDownloadUrl> clouddownlist = new ArrayList<>();
    /**
     * The shell app a virtual app runs in; null for apps installed on the device.
     */
    public GameInfo gameShell;
    /**
     * 1: the game opens in the parallel space without a shell app.
     */
    public int openMode;

    // Filled in by the client.
    public String extract360;
    public String searchGameKey;
    public String tongjiPage;
    public String gamePage;
    public DownloadOriginStatistics originSta;
    /**
     * Set by a download request: true when it paused the game's running download.
     */
    public boolean resume;

    public GameInfo() {
    }

    public String getAppTitle() {
        return apptitle;
    }

    public List<String> getTagList() {
        return tags;
    }

    /**
     * A virtual app runs inside the parallel space and needs its shell app on the device.
     */
    public static boolean isVirtualApp(GameInfo info) {
        return info != null && info.gameShell != null;
    }

    /**
     * Where a download link points: the cloud disk whose address it starts with, or the app's own
     * server.
     */
    public enum DownloadType {
        LOCAL(""),
        BAIDU_CLOUD("http://pan.baidu.com"),
        QIHU_CLOUD("http://yunpan.cn");

        private final String location;

        DownloadType(String location) {
            this.location = location;
        }

        public String getLocation() {
            return this == BAIDU_CLOUD ? ServerUrls.PanHost : location;
        }
    }

    protected GameInfo(Parcel in) {
        appid = in.readLong();
        apptitle = in.readString();
        applogo = in.readString();
        appdesc = in.readString();
        shortdesc = in.readString();
        appcrackdesc = in.readString();
        appsize = in.readString();
        appversion = in.readString();
        packname = in.readString();
        versionCode = in.readInt();
        downFileType = in.readInt();
        businessType = in.readInt();
        categoryname = in.readString();
        system = in.readString();
        tags = in.createStringArrayList();
        shareurl = in.readString();
        isMLRecommend = in.readInt();
        localurl = in.readParcelable(GameDownloadUrl.class.getClassLoader());
        clouddownlist = in.createTypedArrayList(GameDownloadUrl.CREATOR);
        gameShell = in.readParcelable(GameInfo.class.getClassLoader());
        openMode = in.readInt();
        extract360 = in.readString();
        searchGameKey = in.readString();
        tongjiPage = in.readString();
        gamePage = in.readString();
    }

    /**
     * originSta is not written, so it comes back null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(appid);
        dest.writeString(apptitle);
        dest.writeString(applogo);
        dest.writeString(appdesc);
        dest.writeString(shortdesc);
        dest.writeString(appcrackdesc);
        dest.writeString(appsize);
        dest.writeString(appversion);
        dest.writeString(packname);
        dest.writeInt(versionCode);
        dest.writeInt(downFileType);
        dest.writeInt(businessType);
        dest.writeString(categoryname);
        dest.writeString(system);
        dest.writeStringList(tags);
        dest.writeString(shareurl);
        dest.writeInt(isMLRecommend);
        dest.writeParcelable(localurl, flags);
        dest.writeTypedList(clouddownlist);
        dest.writeParcelable(gameShell, flags);
        dest.writeInt(openMode);
        dest.writeString(extract360);
        dest.writeString(searchGameKey);
        dest.writeString(tongjiPage);
        dest.writeString(gamePage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GameInfo> CREATOR = new Parcelable.Creator<GameInfo>() {
        @Override
        public GameInfo createFromParcel(Parcel source) {
            return new GameInfo(source);
        }

        @Override
        public GameInfo[] newArray(int size) {
            return new GameInfo[size];
        }
    };
}
