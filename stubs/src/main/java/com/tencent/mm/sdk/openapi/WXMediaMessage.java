// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: a message shared to WeChat; its Builder writes it to the extras of an Intent under the SDK's keys, with the class of its media object, and reads it back.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public interface IMediaObject {
		void serialize(Bundle bundle);

		void unserialize(Bundle bundle);
	}

	public static class Builder {
		public static Bundle toBundle(WXMediaMessage message) {
			Bundle bundle = new Bundle();
			bundle.putString("_wxobject_title", message.title);
			bundle.putString("_wxobject_description", message.description);
			bundle.putByteArray("_wxobject_thumbdata", message.thumbData);
			if (message.mediaObject != null) {
				bundle.putString("_wxobject_identifier_", message.mediaObject.getClass().getName());
				message.mediaObject.serialize(bundle);
			}
			return bundle;
		}

		public static WXMediaMessage fromBundle(Bundle bundle) {
			WXMediaMessage message = new WXMediaMessage();
			message.title = bundle.getString("_wxobject_title");
			message.description = bundle.getString("_wxobject_description");
			message.thumbData = bundle.getByteArray("_wxobject_thumbdata");
			String strIdentifier = bundle.getString("_wxobject_identifier_");
			if (strIdentifier != null) {
				try {
					message.mediaObject = (IMediaObject) Class.forName(strIdentifier).newInstance();
					message.mediaObject.unserialize(bundle);
				} catch (ReflectiveOperationException e) {
					// a media object this SDK does not know: the message comes without it, as in the SDK
				}
			}
			return message;
		}
	}
}
