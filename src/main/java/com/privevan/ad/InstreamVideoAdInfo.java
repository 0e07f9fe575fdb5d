package com.privevan.ad;

import android.os.Parcel;
import android.os.Parcelable;

class InstreamVideoAdInfo implements Parcelable {
	
	public String campaignId;
	public String video_ad_url;
	public int duration_to_skip;
	public boolean more_info;
	public String more_info_btn_text;
	public String more_info_url;
	
	public InstreamVideoAdInfo() {
		
	}
	
	private InstreamVideoAdInfo(Parcel in) {
		this();
		campaignId = in.readString();
		video_ad_url = in.readString();
		duration_to_skip = in.readInt();
		more_info = (in.readByte() == 1);
		more_info_btn_text = in.readString();
		more_info_url = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(campaignId);
		out.writeString(video_ad_url);
		out.writeInt(duration_to_skip);
		out.writeByte((byte) (more_info ? 1 : 0));
		out.writeString(more_info_btn_text);
		out.writeString(more_info_url);
	}
	
	public static final Parcelable.Creator<InstreamVideoAdInfo> CREATOR = new Parcelable.Creator<InstreamVideoAdInfo>() {
		public InstreamVideoAdInfo createFromParcel(Parcel in) {
			return new InstreamVideoAdInfo(in);
		}

		public InstreamVideoAdInfo[] newArray(int size) {
			return new InstreamVideoAdInfo[size];
		}
	};
}
