// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: the base of requests to and from WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
