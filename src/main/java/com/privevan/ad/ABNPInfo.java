/*
 * A Parcelable record of one banner campaign. It holds the inherited campaign fields plus the
 * repeat flag, duration and banner size, and it writes and reads them in one fixed order.
 */
package com.privevan.ad;

import android.os.Parcel;
import android.os.Parcelable;

class ABNPInfo extends BaseAmazeAdInfo implements Parcelable {

    public boolean isRepeat;
    public int bannerDuration;
    public int bannerWidth;
    public int bannerHeight;

    /**
     * Required by Android to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<ABNPInfo> CREATOR = new Creator<ABNPInfo>() {

        @Override
        public ABNPInfo createFromParcel(Parcel source) {
            return new ABNPInfo(source);
        }

        @Override
        public ABNPInfo[] newArray(int size) {
            return new ABNPInfo[size];
        }
    };

    public ABNPInfo() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, so any new field has to be added in the
     * same position in both.
     */
    private ABNPInfo(Parcel src) {
        this();
        campaignId = src.readString();
        executionType = src.readInt();
        displayStyle = src.readInt();
        imgURL = src.readString();
        tapThroughLink = src.readString();
        alertMsg = src.readString();
        alertMsgLanguage = src.readString();
        bannerDuration = src.readInt();
        // The boolean is stored as a byte, 1 for true and 0 for false.
        isRepeat = src.readByte() == 1;
        bannerWidth = src.readInt();
        bannerHeight = src.readInt();
    }

    @Override
    public int describeContents() {
        // 0 because the record holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(campaignId);
        dest.writeInt(executionType);
        dest.writeInt(displayStyle);
        dest.writeString(imgURL);
        dest.writeString(tapThroughLink);
        dest.writeString(alertMsg);
        dest.writeString(alertMsgLanguage);
        dest.writeInt(bannerDuration);
        dest.writeByte((byte) (isRepeat ? 1 : 0));
        dest.writeInt(bannerWidth);
        dest.writeInt(bannerHeight);
    }

}
