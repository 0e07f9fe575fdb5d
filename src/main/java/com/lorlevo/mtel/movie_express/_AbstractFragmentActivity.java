package com.lorlevo.mtel.movie_express;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.lorlevo.mtel.movie_express.imageloader.ImageFetcher;
import com.lorlevo.mtel.movie_express.imageloader.ImageWorker;

import java.util.ArrayList;

/**
 * Base of the fragment screens: as _AbstractActivity, and lends its image loader
 * and dialogs to its _AbstractFragments
 */
abstract public class _AbstractFragmentActivity extends FragmentActivity implements _InterfaceFragmentImageLoader {
	protected _AbstractFragmentActivity _self = null;
	protected _AbstractFragmentActivity(){
		_self = this;
	}

	protected ResourceTaker rat = null;
	protected Resources rs = null;

	protected final Handler _Handler = new Handler();
	private final DialogHelper dialogs = new DialogHelper(this, _Handler);

	// Image stuff
	protected ImageWorker imageLoader;
	protected ArrayList<ImageView> alImageViewNeedRecycle = new ArrayList<ImageView>();

	public boolean bnFirstTime = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		rat = ResourceTaker.getInstance(this);
		rs = getResources();
		bnFirstTime = getIntent().getBooleanExtra(_AbstractFragment.EXTRA_FIRSTTIME, false);
		super.onCreate(savedInstanceState);

		getImageLoader();
	}

	/**
	 * The loader shared with the fragments; made on first use, as restored fragments
	 * ask for it inside super.onCreate()
	 */
	public ImageWorker getImageLoader() {
		if (imageLoader == null) {
			ResourceTaker rt = ResourceTaker.getInstance(this);
			imageLoader = new ImageFetcher(this, 120, rt.getHTTPCacheParams());
			imageLoader.addImageCache(getSupportFragmentManager(), rt.getImageCacheParams());
		}
		return imageLoader;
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

	public boolean isLoading() {
		return dialogs.isLoading();
	}

	/**
	 * Convenience function, receives strings from resources
	 */
	public void showError(int intTitleRes, int intDescRes) {
		showError(rs.getString(intTitleRes), rs.getString(intDescRes), null);
	}

	public void showError(int intTitleRes, int intDescRes, DialogInterface.OnCancelListener ocl) {
		showError(rs.getString(intTitleRes), rs.getString(intDescRes), ocl);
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
