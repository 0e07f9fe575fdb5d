/*
 * Declares the services a host offers to fragments: a loading dialog with show, dismiss and an
 * is-showing query, error dialogs in string or resource-id forms with optional button and cancel
 * listeners, and a shared ImageWorker for loading images.
 */
package com.lorlevo.mtel.movie_express;

import android.content.DialogInterface;

import com.lorlevo.mtel.movie_express.imageloader.ImageWorker;

public interface _InterfaceFragmentImageLoader {

	public void showLoading(int titleResId, int messageResId, DialogInterface.OnCancelListener onCancelListener);

	public void showLoading(String title, String message, DialogInterface.OnCancelListener onCancelListener);

	public void dismissLoading();

	public boolean isLoading();

	public void showError(String title, String message, String positiveText, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener);

	public void showError(String title, String message, DialogInterface.OnCancelListener onCancelListener);

	public void showError(String title, String message);

	public void showError(int titleResId, int messageResId, DialogInterface.OnCancelListener onCancelListener);

	public void showError(int titleResId, int messageResId);

	public ImageWorker getImageLoader();
}
