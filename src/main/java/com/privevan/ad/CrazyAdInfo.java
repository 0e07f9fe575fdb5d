/*
 * Carries a CrazyAd campaign between CrazyAd and AmazeAdActivity inside an Intent bundle. The
 * fields inherited from BaseAmazeAdInfo and those declared here are written and read in one fixed
 * order. Each boolean is sent as a byte, 1 for true and 0 for false.
 */
package com.privevan.ad;

import android.os.Parcel;
import android.os.Parcelable;

class CrazyAdInfo extends BaseAmazeAdInfo implements Parcelable {
	public boolean isRepeat;
	public int timeout;
	public int bannerDuration;
	public boolean isRandomDisplay;
	public int adType;
	public String addictiveLink;
	public int bannerWidth;
	public int bannerHeight;
	public int videoStyle;
	public boolean isVideoControlBar;
	public String videoAdURL;
	public String fullVideoURL;

	/**
	 * Android uses CREATOR to rebuild instances from the bundle, through the private Parcel
	 * constructor.
	 */
	public static final Creator<CrazyAdInfo> CREATOR = new Creator<CrazyAdInfo>() {
		public CrazyAdInfo createFromParcel(Parcel in) {
			return new CrazyAdInfo(in);
		}

		public CrazyAdInfo[] newArray(int size) {
			return new CrazyAdInfo[size];
		}
	};

	public CrazyAdInfo() {
		super();
	}

	/**
	 * Reads must follow writeToParcel's order exactly. Reordering or inserting one field would
	 * shift every later value, for example putting adType into a boolean.
	 */
	private CrazyAdInfo(Parcel in) {
		this();
		campaignId = in.readString();
		executionType = in.readInt();
		displayStyle = in.readInt();
		imgURL = in.readString();
		tapThroughLink = in.readString();
		alertMsg = in.readString();
		alertMsgLanguage = in.readString();
		bannerDuration = in.readInt();
		// Any byte other than 1 reads as false.
		isRepeat = (in.readByte() == 1);
		timeout = in.readInt();
		isRandomDisplay = (in.readByte() == 1);
		adType = in.readInt();
		addictiveLink = in.readString();
		bannerWidth = in.readInt();
		bannerHeight = in.readInt();
		videoStyle = in.readInt();
		isVideoControlBar = (in.readByte() == 1);
		videoAdURL = in.readString();
		fullVideoURL = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Every field is written regardless of adType, so unused video or link fields travel with
	 * their default values.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(campaignId);
		out.writeInt(executionType);
		out.writeInt(displayStyle);
		out.writeString(imgURL);
		out.writeString(tapThroughLink);
		out.writeString(alertMsg);
		out.writeString(alertMsgLanguage);
		out.writeInt(bannerDuration);
		out.writeByte((byte) (isRepeat ? 1 : 0));
		out.writeInt(timeout);
		out.writeByte((byte) (isRandomDisplay ? 1 : 0));
		out.writeInt(adType);
		out.writeString(addictiveLink);
		out.writeInt(bannerWidth);
		out.writeInt(bannerHeight);
		out.writeInt(videoStyle);
		out.writeByte((byte) (isVideoControlBar ? 1 : 0));
		out.writeString(videoAdURL);
		out.writeString(fullVideoURL);
	}
}
