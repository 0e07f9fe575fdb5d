// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: the request that shares a message to WeChat, and WeChat's response to it.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		public WXMediaMessage message;

		@Override
		public int getType() {
			return 2;
		}
	}

	public static class Resp extends BaseResp {
		@Override
		public int getType() {
			return 2;
		}
	}
}
