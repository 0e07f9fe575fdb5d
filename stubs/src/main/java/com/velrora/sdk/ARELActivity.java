// Stand-in for the Velrora AR SDK (com.velrora.sdk), which no registry serves: shows an AR scene's HTML in a WebView with the screen's own layout over it; no camera tracking.
package com.velrora.sdk;

import java.io.File;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Shows an AREL scene: its HTML in a WebView, with the GUI layout of the subclass over it.
 * The scene file comes in the extra <package>.AREL_SCENE.
 */
public abstract class ARELActivity extends Activity {
	protected WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout flRoot = new FrameLayout(this);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		flRoot.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getLayoutInflater().inflate(getGUILayout(), flRoot, true);
		setContentView(flRoot);

		File fleScene = (File) getIntent().getSerializableExtra(getPackageName() + ".AREL_SCENE");
		if (VelroraDebug.bnLogging) Log.d(getClass().getName(), "AREL scene: " + fleScene);
		if (fleScene != null) mWebView.loadUrl(Uri.fromFile(fleScene).toString());
	}

	/**
	 * @return the layout shown over the scene
	 */
	protected abstract int getGUILayout();
}
