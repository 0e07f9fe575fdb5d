package com.evnevo.AndroidApp.WeChat;

import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp._InterfaceRTPlugin;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Holds the WeChat API of the app
 */
public class WeChatRTPlugin implements _InterfaceRTPlugin {
	private IWXAPI api;

	public WeChatRTPlugin(_AbstractResourceTaker rt, String strAppId) {
		api = WXAPIFactory.createWXAPI(rt.getContext(), strAppId, true);
		api.registerApp(strAppId);
	}

	public IWXAPI getWeChatAPI() {
		return api;
	}

	public boolean isWeChatInstalled() {
		return api.isWXAppInstalled();
	}

	public String buildTransaction(String strType) {
		return strType + System.currentTimeMillis();
	}
}
