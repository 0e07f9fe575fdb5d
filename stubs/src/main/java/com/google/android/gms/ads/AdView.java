// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry serves: an empty banner that never loads an ad and tells its listener so.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdSize adSize;
	private String strAdUnitId;
	private AdListener adListener;
	private boolean bnDestroyed = false;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String strAdUnitId) {
		this.strAdUnitId = strAdUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!bnDestroyed && adListener != null) {
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		bnDestroyed = true;
		handler.removeCallbacksAndMessages(null);
	}
}
