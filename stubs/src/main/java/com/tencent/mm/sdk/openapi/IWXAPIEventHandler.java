// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: the callbacks for requests and responses from WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
