package com.lorlevo.mtel.movie_express;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.lorlevo.mtel.movie_express.imageloader.ImageFetcher;
import com.lorlevo.mtel.movie_express.imageloader.ImageWorker;

import java.util.ArrayList;

/**
 * Base of the plain screens: the ResourceTaker, loading / error dialogs and an image loader.
 * Sets no content: the screens ask for window features after super.onCreate().
 */
abstract public class _AbstractActivity extends Activity {
	protected _AbstractActivity _self = null;
	protected _AbstractActivity(){
		_self = this;
	}

	protected ResourceTaker rat = null;
	protected Resources rs = null;

	protected final Handler _Handler = new Handler();
	private final DialogHelper dialogs = new DialogHelper(this, _Handler);

	// Image stuff
	protected ImageWorker imageLoader;
	protected ArrayList<ImageView> alImageViewNeedRecycle = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		rat = ResourceTaker.getInstance(this);
		rs = getResources();
		super.onCreate(savedInstanceState);

		imageLoader = new ImageFetcher(this, 120, rat.getHTTPCacheParams());
		imageLoader.addImageCache(rat.getImageCacheParams());
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		dialogs.findLoadingView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageLoader.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageLoader.setExitTasksEarly(true);
		imageLoader.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (ImageView vwImage : alImageViewNeedRecycle) {
			ImageWorker.cancelWork(vwImage);
			vwImage.setImageDrawable(null);
		}
		alImageViewNeedRecycle.clear();
		imageLoader.closeCache();
	}

	/**
	 * The Activity to build dialogs and intents on
	 */
	public Activity getParentActivity() {
		return getParent() != null ? getParent() : this;
	}

	/**
	 * Convenience function, takes title & desc resource ID
	 */
	public void showLoading(int intTitleRes, int intDescRes, DialogInterface.OnCancelListener ocl) {
		showLoading(rs.getString(intTitleRes), rs.getString(intDescRes), ocl);
	}

	public void showLoading(String strTitle, String strDesc, DialogInterface.OnCancelListener ocl) {
		dialogs.showLoading(strTitle, strDesc, ocl);
	}

	/**
	 * Stop Loading
	 */
	public void dismissLoading() {
		dialogs.dismissLoading();
	}

	public void showError(String strTitle, String strDesc) {
		showError(strTitle, strDesc, null);
	}

	public void showError(String strTitle, String strDesc, DialogInterface.OnCancelListener ocl) {
		dialogs.showError(strTitle, strDesc, null, null, ocl);
	}

	/**
	 * Display ErrorDialog with an OK button, plus a Cancel button when ocl is set
	 */
	public void showError(String strTitle, String strDesc, String strOk, DialogInterface.OnClickListener oclOK, DialogInterface.OnCancelListener ocl) {
		dialogs.showError(strTitle, strDesc, strOk, oclOK, ocl);
	}
}
