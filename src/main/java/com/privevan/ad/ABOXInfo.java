/*
 * Makes the ABOX campaign fields Parcelable, writing seven values and reading them back in one
 * fixed order.
 */
package com.privevan.ad;

import android.os.Parcel;
import android.os.Parcelable;

class ABOXInfo extends BaseAmazeAdInfo implements Parcelable {

	/**
	 * Android uses this CREATOR to rebuild single instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<ABOXInfo> CREATOR = new Parcelable.Creator<ABOXInfo>() {
		public ABOXInfo createFromParcel(Parcel in) {
			return new ABOXInfo(in);
		}

		public ABOXInfo[] newArray(int size) {
			return new ABOXInfo[size];
		}
	};

	public ABOXInfo() {
	}

	private ABOXInfo(Parcel in) {
		this();

		campaignId = in.readString();
		executionType = in.readInt();
		displayStyle = in.readInt();
		imgURL = in.readString();
		tapThroughLink = in.readString();
		alertMsg = in.readString();
		alertMsgLanguage = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order must match the private Parcel constructor exactly, or values are read into the
		// wrong fields.
		out.writeString(campaignId);
		out.writeInt(executionType);
		out.writeInt(displayStyle);
		out.writeString(imgURL);
		out.writeString(tapThroughLink);
		out.writeString(alertMsg);
		out.writeString(alertMsgLanguage);
	}
}
