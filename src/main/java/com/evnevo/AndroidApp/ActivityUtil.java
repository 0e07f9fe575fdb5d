/*
 * Gives one Activity helpers for a loading dialog, error dialogs and resetting view resources.
 * Every dialog action is wrapped in a Runnable and posted to the supplied Handler, so it runs
 * later on that handler's thread, in the order posted. The loading runnables share one
 * ProgressDialog held in topPd: _LoadingDialog creates or reuses it, _LoadingDialogStopper
 * dismisses and clears it, and isLoading reads it. Error dialogs are separate AlertDialogs built
 * fresh for each call.
 */
package com.evnevo.AndroidApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

public class ActivityUtil {
	/**
	 * Used to build dialogs and to look up views and resources.
	 */
	Activity ctx = null;
	Handler _Handler = null;
	
	/**
	 * Shared by the loading runnables; null until the first loading dialog is shown, and null
	 * again after it is dismissed.
	 */
	protected ProgressDialog topPd = null;
	private boolean bnOnLoading = false;
	
	public ActivityUtil(Activity ctx, Handler handler){
		this.ctx = ctx;
		this._Handler = handler;
	}
	
	/**
	 * Only posts the work, so isLoading can still return false right after this call until the
	 * handler runs it.
	 */
	public void showLoading(String strTitle, String strDesc, DialogInterface.OnCancelListener ocl){
		this._Handler.post(new _LoadingDialog(strTitle, strDesc, ocl));
	}
	
	public void dismissLoading(){
		this._Handler.post(new _LoadingDialogStopper());
	}
	
	/**
	 * Answers from the dialog's own showing state, not from bnOnLoading.
	 */
	public boolean isLoading(){
		if (topPd != null) {
			return topPd.isShowing();
		}
		
		return false;
	}

	/**
	 * 顯示錯誤訊息小視窗
	 * 
	 * @param strTitle
	 * @param strDesc
	 */
	public void showError(String strTitle, String strDesc){
		showError(strTitle, strDesc, null);
	}

	/**
	 * (不會顯示進度圈圈)顯示錯誤訊息小視窗, 在視窗被關閉時會執行onCancelListener的內容
	 * OnCancelListener可以是當使用者按返回鍵, 或按"OK"等情形發生時會被執行的內容
	 * @param strTitle
	 * @param strDesc
	 * @param onCancelListener
	 */
	public void showError(String strTitle, String strDesc, DialogInterface.OnCancelListener onCancelListener){
		this._Handler.post(new _ErrorDialog(strTitle, strDesc, onCancelListener));
	}
	
	/**
	 * The view for resId must be an ImageView, or the cast throws ClassCastException; a missing
	 * view gives a NullPointerException.
	 */
	public void resetImageResource(int resId, int imageId){
		((ImageView)ctx.findViewById(resId)).setImageDrawable(null);
		((ImageView)ctx.findViewById(resId)).setImageResource(imageId);
	}
	public void resetBackgroundResource(int resId, int imageId){
		ctx.findViewById(resId).setBackgroundDrawable(null);
		ctx.findViewById(resId).setBackgroundResource(imageId);
	}
	/**
	 * txtId is a string resource id, and the view for resId must be a TextView.
	 */
	public void resetTextResource(int resId, int txtId){
		String strTxt = ctx.getResources().getString(txtId);
		((TextView)ctx.findViewById(resId)).setText(strTxt);
	}
	
	protected class _ErrorDialog implements Runnable{
		DialogInterface.OnCancelListener ocl = null;
		boolean bnDisplayed = false;

		String strTitle;
		String strDesc;

		protected _ErrorDialog(String strTitle, String strDesc){
			this.strTitle = strTitle;
			this.strDesc = strDesc;
		}
		
		protected _ErrorDialog(String strTitle, String strDesc, DialogInterface.OnCancelListener onCancelListener){
			this.strTitle = strTitle;
			this.strDesc = strDesc;
			this.ocl = onCancelListener;
		}
		
		public void setOnCancelListener(DialogInterface.OnCancelListener ocl){
			this.ocl = ocl;
		}
		
		public void run(){
			// The flag blocks re-entry into this same runnable while the dialog is built; finally
			// clears it once show returns, so the object can be posted again.
			if(!bnDisplayed){
				bnDisplayed = true;
				
				try{
					AlertDialog.Builder alertBldr = new AlertDialog.Builder(ctx);
					
					alertBldr.setMessage(strDesc);
					alertBldr.setTitle(strTitle);
					// The OK handler calls the cancel listener itself, so the same listener runs
					// whether the user taps OK or cancels with the back key.
					alertBldr.setNeutralButton(ctx.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
							if(ocl!=null){
								ocl.onCancel(arg0);
							}
							
							arg0.dismiss();
						}
					});
					
					if(ocl!=null){
						alertBldr.setOnCancelListener(ocl);
					}
					
					// Any exception from show is swallowed, so a failed display leaves neither a
					// dialog nor an error.
					try{
						alertBldr.show();
					}catch(Exception ex){
					}
				}finally{
					bnDisplayed = false;
				}
			}
		}
	}
	
	
	/**
	 * Does nothing when no loading dialog exists, so extra dismissLoading calls have no effect.
	 */
	protected class _LoadingDialogStopper implements Runnable{

		public void run() {
			if(topPd!=null){
				if(_AbstractResourceTaker.ISDEBUG){
					Log.d(this.getClass().getName(), "Dismissing Loading Dialog");
				}
				
				try{
					topPd.dismiss();
				}catch(Exception ex){
					if(_AbstractResourceTaker.ISDEBUG){
						Log.d(this.getClass().getName(), "Error while Loading Dialog", ex);
					}
				}

				// Cleared even when dismiss threw, so the next showLoading builds a new dialog.
				topPd = null;
				bnOnLoading = false;
			}
		}
		
	}
	
	/**
	 * 顯示進度對話框, 沒有onCancelListener時不可取消
	 */
	protected class _LoadingDialog implements Runnable{
		DialogInterface.OnCancelListener ocl = null;
		
		String strTitle;
		String strDesc;
		
		protected _LoadingDialog(String strTitle, String strDesc){
			this.strTitle = strTitle;
			this.strDesc = strDesc;
		}
		
		protected _LoadingDialog(String strTitle, String strDesc, DialogInterface.OnCancelListener onCanelListener){
			this.strTitle = strTitle;
			this.strDesc = strDesc;
			this.ocl = onCanelListener;
		}
		
		public void setOnCancelListener(DialogInterface.OnCancelListener ocl){
			this.ocl = ocl;
		}
		
		public void run() {
			// Reuses the current dialog, so a second showLoading before dismissLoading only
			// updates its title, message and cancel setting.
			if(topPd==null){
				topPd = new ProgressDialog(ctx);
			}

			topPd.setTitle(strTitle);
			topPd.setMessage(strDesc);
			topPd.setIndeterminate(true);
			
			// Without a listener the user cannot cancel the dialog; only dismissLoading closes it.
			if (ocl == null) {
				topPd.setCancelable(false);
			}else{
				topPd.setCancelable(true);
				topPd.setOnCancelListener(ocl);
			}
			

			if(!topPd.isShowing()){
				if(_AbstractResourceTaker.ISDEBUG){
					Log.d(this.getClass().getName(), "Loading Dialog showing");
				}
				
				topPd.show();
			}else{
				if(_AbstractResourceTaker.ISDEBUG){
					Log.d(this.getClass().getName(), "Loading Dialog already show");
				}
			}
			
			bnOnLoading = true;
		}
		
	}
}
