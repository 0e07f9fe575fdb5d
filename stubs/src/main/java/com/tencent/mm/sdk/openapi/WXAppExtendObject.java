// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: the app data carried in a WeChat message, under the SDK's keys.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
	public String filePath;
	public byte[] fileData;

	@Override
	public void serialize(Bundle bundle) {
		bundle.putString("_wxappextendobject_extInfo", extInfo);
		bundle.putString("_wxappextendobject_filePath", filePath);
		bundle.putByteArray("_wxappextendobject_fileData", fileData);
	}

	@Override
	public void unserialize(Bundle bundle) {
		extInfo = bundle.getString("_wxappextendobject_extInfo");
		filePath = bundle.getString("_wxappextendobject_filePath");
		fileData = bundle.getByteArray("_wxappextendobject_fileData");
	}
}
