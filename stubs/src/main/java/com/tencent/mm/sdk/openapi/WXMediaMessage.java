// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: a message shared to WeChat.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public interface IMediaObject {
	}
}
