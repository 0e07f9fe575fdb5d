// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: the base of WeChat's responses and their error codes, written to and read from the Intent's extras under the SDK's keys.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_AUTH_DENIED = -4;
	}

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("_wxapi_command_type", getType());
		bundle.putInt("_wxapi_baseresp_errcode", errCode);
		bundle.putString("_wxapi_baseresp_errstr", errStr);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_wxapi_baseresp_errcode");
		errStr = bundle.getString("_wxapi_baseresp_errstr");
	}
}
