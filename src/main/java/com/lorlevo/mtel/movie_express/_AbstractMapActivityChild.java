package com.lorlevo.mtel.movie_express;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.maps.MapActivity;

/**
 * Base of the map screen, reached from the menu: the ResourceTaker, loading / error dialogs, the slide-out menu
 */
abstract public class _AbstractMapActivityChild extends MapActivity {
	protected _AbstractMapActivityChild _self = null;
	protected _AbstractMapActivityChild(){
		_self = this;
	}

	protected ResourceTaker rat = null;

	protected final Handler _Handler = new Handler();
	private final DialogHelper dialogs = new DialogHelper(this, _Handler);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		rat = ResourceTaker.getInstance(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		dialogs.findLoadingView();
	}

	/**
	 * The Activity to build dialogs and intents on
	 */
	public Activity getParentActivity() {
		return getParent() != null ? getParent() : this;
	}

	public void showMenu() {
		MenuActivity.show(this);
	}

	public void runIntent(Intent in) {
		startActivity(in);
	}

	/**
	 * Back to a screen under this one (map to list): brings it to the top and leaves
	 */
	public void runIntentTopView(Intent in) {
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(in);
		finish();
	}

	/**
	 * Convenience function, takes title & desc resource ID
	 */
	public void showLoading(int intTitleRes, int intDescRes, DialogInterface.OnCancelListener ocl) {
		dialogs.showLoading(getString(intTitleRes), getString(intDescRes), ocl);
	}

	/**
	 * Stop Loading
	 */
	public void dismissLoading() {
		dialogs.dismissLoading();
	}

	public void showError(String strTitle, String strDesc, DialogInterface.OnCancelListener ocl) {
		dialogs.showError(strTitle, strDesc, null, null, ocl);
	}
}
