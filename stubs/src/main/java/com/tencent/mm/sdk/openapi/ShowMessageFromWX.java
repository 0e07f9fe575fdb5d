// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: the request WeChat sends to show a shared message in the app.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class ShowMessageFromWX {
	private ShowMessageFromWX() {
	}

	public static class Req extends BaseReq {
		public WXMediaMessage message;

		@Override
		public int getType() {
			return 4;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putAll(WXMediaMessage.Builder.toBundle(message));
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			message = WXMediaMessage.Builder.fromBundle(bundle);
		}
	}
}
