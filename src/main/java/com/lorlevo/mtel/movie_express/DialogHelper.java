package com.lorlevo.mtel.movie_express;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evnevo.AndroidApp._AbstractResourceTaker;

/**
 * Loading and error dialogs of the Activity bases, as _AbstractFragment has them:
 * the loading overlay R.id.llLoadingView when the layout has one, else a ProgressDialog.
 * Everything is posted to the UI thread (taker callbacks come from workers).
 */
class DialogHelper {
	private final Activity _activity;
	private final Handler _Handler;

	private ProgressDialog topPd = null;
	private View vwTopLoading = null;
	private TextView	txtTopLoadingTitle = null,
						txtTopLoadingDesc = null;

	DialogHelper(Activity act, Handler handler) {
		_activity = act;
		_Handler = handler;
	}

	/**
	 * Takes the loading overlay of the content just set, if it has one
	 */
	void findLoadingView() {
		vwTopLoading = _activity.findViewById(R.id.llLoadingView);

		if (vwTopLoading != null) {
			txtTopLoadingTitle = (TextView) vwTopLoading.findViewById(R.id.txtLoadingTitle);
			txtTopLoadingDesc = (TextView) vwTopLoading.findViewById(R.id.txtLoadingDesc);
			vwTopLoading.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// eat clicks
				}
			});
		}
	}

	void showLoading(final String strTitle, final String strDesc, final DialogInterface.OnCancelListener ocl) {
		_Handler.post(new Runnable() {
			public void run() {
				if (vwTopLoading != null) {
					vwTopLoading.setVisibility(View.VISIBLE);
					if (txtTopLoadingTitle != null) txtTopLoadingTitle.setText(strTitle);
					if (txtTopLoadingDesc != null) txtTopLoadingDesc.setText(strDesc);
					return;
				}

				if (topPd == null) {
					topPd = new ProgressDialog(_activity);
				}
				topPd.setTitle(strTitle);
				topPd.setMessage(strDesc);
				topPd.setIndeterminate(true);
				topPd.setCancelable(ocl != null);
				topPd.setOnCancelListener(ocl);

				if (!topPd.isShowing()) {
					try {
						topPd.show();
					} catch (Exception ex) {
						// the Activity is gone
						if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Loading Dialog not shown", ex);
					}
				}
			}
		});
	}

	void dismissLoading() {
		_Handler.post(new Runnable() {
			public void run() {
				if (vwTopLoading != null) {
					vwTopLoading.setVisibility(View.GONE);
				}
				if (topPd != null) {
					try {
						topPd.dismiss();
					} catch (Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Error while Loading Dialog", ex);
					}
					topPd = null;
				}
			}
		});
	}

	boolean isLoading() {
		if (vwTopLoading != null) {
			return vwTopLoading.getVisibility() == View.VISIBLE;
		}
		return topPd != null && topPd.isShowing();
	}

	/**
	 * Error dialog: a Cancel button calling ocl when ocl is set, an OK button when strOk and oclOK are set
	 */
	void showError(final String strTitle, final String strDesc, final String strOk, final DialogInterface.OnClickListener oclOK, final DialogInterface.OnCancelListener ocl) {
		_Handler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder alertBldr = new AlertDialog.Builder(_activity);

				alertBldr.setMessage(strDesc);
				alertBldr.setTitle(strTitle);
				if (ocl != null) {
					alertBldr.setOnCancelListener(ocl);
					alertBldr.setNeutralButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ocl.onCancel(dialog);
						}
					});
				}
				if (strOk != null && oclOK != null) {
					alertBldr.setPositiveButton(strOk, oclOK);
				}
				try {
					alertBldr.show();
				} catch (Exception ex) {
					// failures to show the dialog are ignored
				}
			}
		});
	}
}
