// Stand-in for the Google Play services client API (com.google.android.gms.common.api), which no registry serves: connect() always succeeds and calls onConnected from a new thread (never the caller's, so a caller may wait on a lock for it).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {

	public abstract void connect();

	public abstract void disconnect();

	// used by the stand-in's LocationServices
	public abstract Context getContext();

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context mContext;
		private final List<ConnectionCallbacks> lsCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> lsFailedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addApi(Api<?> api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			lsCallbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			lsFailedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new LocalClient(mContext, new ArrayList<ConnectionCallbacks>(lsCallbacks));
		}
	}

	private static final class LocalClient extends GoogleApiClient {
		private final Context mContext;
		private final List<ConnectionCallbacks> lsCallbacks;
		private boolean bnConnecting = false;

		LocalClient(Context context, List<ConnectionCallbacks> lsCallbacks) {
			this.mContext = context;
			this.lsCallbacks = lsCallbacks;
		}

		@Override
		public synchronized void connect() {
			// one connection at a time, as the real client ignores connect() while connecting
			if (bnConnecting) {
				return;
			}
			bnConnecting = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (LocalClient.this) {
						bnConnecting = false;
					}
					for (ConnectionCallbacks callback : lsCallbacks) {
						callback.onConnected(null);
					}
				}
			}, "GoogleApiClient-connect").start();
		}

		@Override
		public void disconnect() {
		}

		@Override
		public Context getContext() {
			return mContext;
		}
	}
}
