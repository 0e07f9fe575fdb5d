// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: gives an API for which the WeChat app is not installed, so nothing is sent; an Intent from WeChat is read as the SDK reads it, its command type naming the request or response its extras hold.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public final class WXAPIFactory {
	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String strAppId) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				switch (intent.getIntExtra("_wxapi_command_type", 0)) {
				case 2: // the response to SendMessageToWX
					SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
					resp.fromBundle(intent.getExtras());
					handler.onResp(resp);
					return true;
				case 4: // WeChat asks the app to show a message shared from it
					ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
					req.fromBundle(intent.getExtras());
					handler.onReq(req);
					return true;
				default:
					return false;
				}
			}
		};
	}
}
