// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: the base of WeChat's responses and their error codes.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_AUTH_DENIED = -4;
	}
}
