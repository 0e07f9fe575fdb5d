/*
 * Base fragment that wires up an image loader and the loading and error UI for its subclasses. On
 * attach it borrows the host activity's image loader when the host implements
 * _InterfaceFragmentImageLoader, or else builds its own ImageFetcher with caches. Later lifecycle
 * callbacks pause, flush and close only a loader the fragment owns. Loading requests go first to
 * an inline loading view found in onStart, then to the host activity, and otherwise to a dialog
 * posted on _Handler; error requests skip the inline view.
 */
package com.lorlevo.mtel.movie_express;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlevo.mtel.movie_express.imageloader.ImageFetcher;
import com.lorlevo.mtel.movie_express.imageloader.ImageWorker;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.util.ArrayList;

abstract public class _AbstractFragment extends Fragment {
	public static final String EXTRA_FIRSTTIME = "FIRSTTIME";

	protected Activity _activity = null;
	protected _InterfaceFragmentImageLoader parentActivity = null;

	/**
	 * Holds this instance and is used in its place for getResources and getView calls.
	 */
	protected _AbstractFragment _self = null;
	protected _AbstractFragment(){
		_self = this;
	}

	protected ResourceTaker rat = null;
	protected Resources rs = null;

	protected final Handler _Handler = new Handler();

	protected ProgressDialog topPd = null;
	protected View vwTopLoading = null;
	protected TextView  txtTopLoadingTitle = null,
						txtTopLoadingDesc = null;

	// Image stuff
	protected ImageWorker imageLoader;
	/**
	 * True when imageLoader came from the host activity; every pause, flush and close below is
	 * skipped in that case, so the host's loader is left alone.
	 */
	private boolean bnUsingGlobalLoader = false;

	/**
	 * Subclasses add views here; onDestroy cancels their pending image work, clears their
	 * drawables and empties the list.
	 */
	protected ArrayList<ImageView> alImageViewNeedRecycle = new ArrayList<ImageView>();

	/**
	 * Stays false unless the host activity's intent carries EXTRA_FIRSTTIME set to true.
	 */
	public boolean bnFirstTime = false;

	@Override
	public void onAttach(Activity act){
		super.onAttach(act);

		// rat and rs are filled here first; onCreate only refills them if they are still null.
		rat = ResourceTaker.getInstance(act);
		rs = _self.getResources();
		_activity = act;

		if (act instanceof _InterfaceFragmentImageLoader) {
			parentActivity = (_InterfaceFragmentImageLoader) act;
		}

		if (parentActivity != null) {
			imageLoader = parentActivity.getImageLoader();
			bnUsingGlobalLoader = true;
		} else {
			// Own loader, built from the HTTP and image cache parameters that ResourceTaker
			// supplies.
			imageLoader = new ImageFetcher(getActivity(), 120, rat.getHTTPCacheParams());
			imageLoader.addImageCache(getFragmentManager(), rat.getImageCacheParams());
			bnUsingGlobalLoader = false;
		}

		if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "bnUsingGlobalLoader: " + bnUsingGlobalLoader);
	}

	public void onCreate(Bundle InstanceState){
		super.onCreate(InstanceState);

		// Depends on _activity having been set by onAttach, which runs before onCreate.
		if (rat == null) rat = ResourceTaker.getInstance(_activity);
		if (rs == null) rs = _self.getResources();
	}

	@Override
	public void onActivityCreated(Bundle BnState){
		super.onActivityCreated(BnState);

		// Reads the host activity's intent extras, not the fragment's arguments.
		Bundle Bn = _activity.getIntent().getExtras();
		if (Bn != null) {
			bnFirstTime = Bn.getBoolean(EXTRA_FIRSTTIME);
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		// Looked up in onStart because getView is null before the view exists; a layout without
		// llLoadingView leaves this null, so loading calls go to the host or to a dialog.
		vwTopLoading  	  = _self.getView() != null ? _self.getView().findViewById(R.id.llLoadingView) : null;

		if (vwTopLoading != null){
			txtTopLoadingTitle = (TextView)vwTopLoading.findViewById(R.id.txtLoadingTitle);
			txtTopLoadingDesc = (TextView)vwTopLoading.findViewById(R.id.txtLoadingDesc);
			// Consuming taps on the overlay keeps them from reaching the views beneath it while it
			// is visible.
			vwTopLoading.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// eat clicks
				}
			});
		}

		if (!bnUsingGlobalLoader) {
			imageLoader.setExitTasksEarly(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!bnUsingGlobalLoader) {
			imageLoader.setExitTasksEarly(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!bnUsingGlobalLoader) {
			imageLoader.setExitTasksEarly(true);
			imageLoader.flushCache();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each registered view has its image work cancelled and its drawable cleared before the
		// list is emptied.
		if (alImageViewNeedRecycle != null && alImageViewNeedRecycle.size() > 0) {
			for (ImageView vwImage : alImageViewNeedRecycle){
				ImageWorker.cancelWork(vwImage);
				vwImage.setImageDrawable(null);
			}
		}
		alImageViewNeedRecycle.clear();
		// Closing the cache and clearing the loading image are done only for a loader this
		// fragment built itself.
		if (!bnUsingGlobalLoader) {
			imageLoader.closeCache();
			imageLoader.setLoadingImage(null);
		}
	}

	/**
	 * Convenience function, takes title & desc resource ID
	 */
	public void showLoading(int intTitleRes, int intDescRes, DialogInterface.OnCancelListener ocl){
		// Only the host activity receives raw resource IDs; in the other two branches the IDs are
		// resolved through rs and passed to the String overload.
		if (vwTopLoading != null) {
			showLoading(
					rs.getString(intTitleRes),
					rs.getString(intDescRes),
					ocl);
		} else if (parentActivity != null) {
			parentActivity.showLoading(intTitleRes, intDescRes, ocl);
		} else {
			showLoading(
					rs.getString(intTitleRes),
					rs.getString(intDescRes),
					ocl);
		}
	}

	public void showLoading(final String strTitle, final String strDesc, final DialogInterface.OnCancelListener ocl){

		if (vwTopLoading != null){
			// Work is posted to _Handler so views and dialogs are touched on the Handler's thread,
			// whichever thread calls this method.
			_Handler.post(new Runnable(){
				public void run() {
					vwTopLoading.setVisibility(View.VISIBLE);
					if (txtTopLoadingTitle != null) {
						txtTopLoadingTitle.setText(strTitle);
					}
					if (txtTopLoadingDesc != null) {
						txtTopLoadingDesc.setText(strDesc);
					}
				}
			});
		} else if (parentActivity != null) {
			parentActivity.showLoading(strTitle, strDesc, ocl);
		} else {
			// The fallback dialog is kept in topPd, so dismissLoading and isLoading can reach it
			// later.
			_Handler.post(new _LoadingDialog(strTitle, strDesc, ocl));
		}
	}

	/**
	 * Stop Loading
	 */
	public void dismissLoading(){
		if (vwTopLoading != null){
			_Handler.post(new Runnable(){
				public void run() {
					vwTopLoading.setVisibility(View.GONE);
				}
			});
		} else if (parentActivity != null) {
			parentActivity.dismissLoading();
		} else {
			_Handler.post(new _LoadingDialogStopper());
		}
	}

	/**
	 * Uses the same order as showLoading. Because showing and hiding are posted, a call made right
	 * after showLoading can still return false until the posted runnable has run.
	 */
	public boolean isLoading(){
		boolean bn = false;

		if (vwTopLoading != null){
			bn = vwTopLoading.getVisibility() == View.VISIBLE;
		} else if (parentActivity != null) {
			bn = parentActivity.isLoading();
		} else if (topPd != null){
			bn = topPd.isShowing();
		}

		return bn;
	}

	/**
	 * Convenience function, receives strings from resources
	 */
	public void showError(int intTitleRes, int intDescRes) {
		// Error requests check the host activity first and never use the inline loading view.
		if (parentActivity != null){
			parentActivity.showError(intTitleRes, intDescRes);
		} else {
			showError(
					rs.getString(intTitleRes),
					rs.getString(intDescRes), null);
		}
	}

	/**
	 * Convenience function, receives strings from resources
	 */
	public void showError(int intTitleRes, int intDescRes, DialogInterface.OnCancelListener ocl){
		if (parentActivity != null){
			parentActivity.showError(intTitleRes, intDescRes, ocl);
		} else {
			showError(
					rs.getString(intTitleRes),
					rs.getString(intDescRes), ocl);
		}
	}

	public void showError(String strTitle, String strDesc){
		if (parentActivity != null){
			parentActivity.showError(strTitle, strDesc);
		} else {
			showError(strTitle, strDesc, (DialogInterface.OnCancelListener)null);
		}
	}

	public void showError(String strTitle, String strDesc, DialogInterface.OnCancelListener ocl){
		if (parentActivity != null){
			parentActivity.showError(strTitle, strDesc, ocl);
		} else {
			_Handler.post(new _ErrorDialog(strTitle, strDesc, ocl));
		}
	}

	/**
	 * Display ErrorDialog with an OK button, plus a Cancel button when ocl is set
	 */
	public void showError(String strTitle, String strDesc, String strOk, DialogInterface.OnClickListener oclOK, DialogInterface.OnCancelListener ocl){
		if (parentActivity != null){
			parentActivity.showError(strTitle, strDesc, strOk, oclOK, ocl);
		} else {
			_Handler.post(new _ErrorDialog(strTitle, strDesc, strOk, oclOK, ocl));
		}
	}

	/**
	 * Dismiss failures are logged and swallowed. topPd is nulled so the next _LoadingDialog builds
	 * a fresh ProgressDialog.
	 */
	protected class _LoadingDialogStopper implements Runnable {
		public void run() {
			if (topPd != null) {
				if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Dismissing Loading Dialog");
				try {
					topPd.dismiss();
				} catch (Exception ex) {
					if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Error while Loading Dialog", ex);
				}
				topPd = null;
			}
		}
	}

	/**
	 * Reuses topPd when one exists, replacing its title and message. The dialog can be cancelled
	 * only when a cancel listener is given.
	 */
	protected class _LoadingDialog implements Runnable {

		DialogInterface.OnCancelListener ocl = null;
		DialogInterface.OnClickListener oclOK = null;

		String strTitle, strDesc, strOk;

		protected _LoadingDialog(String strTitle, String strDesc){
			this.strTitle = strTitle;
			this.strDesc = strDesc;
		}

		protected _LoadingDialog(String strTitle, String strDesc, DialogInterface.OnCancelListener ocl) {
			this.strTitle = strTitle;
			this.strDesc = strDesc;
			this.ocl = ocl;
		}

		public void setOnCancelListener(DialogInterface.OnCancelListener ocl) {
			this.ocl = ocl;
		}

		public void run() {
			// For example, two showLoading calls before a dismiss produce one dialog: the second
			// call updates its text and skips show because isShowing is already true.
			if (topPd == null){
				topPd = new ProgressDialog(_activity);
			}

			topPd.setTitle(strTitle);
			topPd.setMessage(strDesc);
			topPd.setIndeterminate(true);

			if (ocl == null){
				topPd.setCancelable(false);
			} else {
				topPd.setCancelable(true);
				topPd.setOnCancelListener(ocl);
			}

			if (!topPd.isShowing()) {
				if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Loading Dialog showing");
				topPd.show();
			} else {
				if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Loading Dialog already show");
			}
		}
	}

	protected class _ErrorDialog implements Runnable {
		DialogInterface.OnCancelListener ocl = null;
		DialogInterface.OnClickListener oclOK = null;

		boolean bnDisplayed = false;

		String strTitle, strDesc, strCancel, strOk;

		protected _ErrorDialog(String strTitle, String strDesc){
			this.strTitle = strTitle;
			this.strDesc = strDesc;

			// The Cancel label is resolved when the runnable is built, so the fragment must be
			// attached at construction time.
			strCancel = getResources().getString(R.string.btnCancel);
		}

		protected _ErrorDialog(String strTitle, String strDesc, DialogInterface.OnCancelListener ocl){
			this.strTitle = strTitle;
			this.strDesc = strDesc;
			this.ocl = ocl;

			strCancel = getResources().getString(R.string.btnCancel);
		}

		protected _ErrorDialog(String strTitle, String strDesc, String strOk, DialogInterface.OnClickListener oclOK, DialogInterface.OnCancelListener ocl){
			this.strTitle = strTitle;
			this.strDesc = strDesc;
			this.strOk = strOk;
			this.oclOK = oclOK;

			strCancel = getResources().getString(R.string.btnCancel);
			this.ocl = ocl;
		}

		public void setOnCancelListener(DialogInterface.OnCancelListener ocl) {
			this.ocl = ocl;
		}

		public void run() {
			// The flag is reset in finally, so it only blocks a nested run during the same call;
			// the same runnable can display again if run later.
			if (! bnDisplayed) {
				try {
					bnDisplayed = true;

					AlertDialog.Builder alertBldr = new AlertDialog.Builder(_activity);

					alertBldr.setMessage(strDesc);
					alertBldr.setTitle(strTitle);
					if (ocl != null){
						alertBldr.setOnCancelListener(ocl);

						// The button forwards to ocl. The else branch is reached only if ocl was
						// set to null through setOnCancelListener after the dialog was built.
						alertBldr.setNeutralButton(strCancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								if (ocl != null){
									ocl.onCancel(arg0);
								} else {
									arg0.dismiss();
								}
							}
						});
					}
					// The positive button is added only when both a label and a click listener
					// were given.
					if (oclOK != null && strOk != null){
						alertBldr.setPositiveButton(strOk, oclOK);
					}
					try {
						alertBldr.show();
					} catch (Exception ex) {
						// failures to show the dialog are ignored
					}
				} finally {
					bnDisplayed = false;
				}
			}

		}
	}

}
