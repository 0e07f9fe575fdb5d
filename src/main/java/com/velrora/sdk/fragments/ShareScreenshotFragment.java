package com.velrora.sdk.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationCompat;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.velrora.R;
import com.velrora.cloud.plugin.util.VelroraCloudUtils;

import java.io.File;

/**
 * Fragment class that enables sending a screenshot via a sharing app or saving
 * a screenshot
 */
public class ShareScreenshotFragment extends DialogFragment
{

	private static final String DIALOG_TITLE = "DIALOG_TITLE";

	private static final String DIALOG_SAVE = "DIALOG_SAVE";

	private static final String DIALOG_SHARE = "DIALOG_SHARE";

	private static final String SHOW_AS_DIALOG = "SHOW_AS_DIALOG";

	private static final String IMAGE_PATH = "PATH";

	/**
	 * Dialog title
	 */
	private String mDialogTitle;

	/**
	 * Dialog save button text
	 */
	private String mDialogSaveText;

	/**
	 * Dialog share button text(Positive button)
	 */
	private String mDialogShareText;

	/**
	 * Path of the image that will be saved/shared.
	 */
	private String mImagePath;

	private String mNotificationTitle;

	private String mNotificationMessage;

	/**
	 * Stays -1 until setNotification is called.
	 */
	private int mSmallIconResource = -1;

	private Bitmap myBitmap;

	private Intent mSharingIntent = null;

	private boolean hasNotification = false;

	/**
	 * 
	 * @param imagePath
	 *            path of the image that will be saved/shared
	 * @param dialogTitle
	 *            dialog title
	 * @param dialogSaveText
	 *            text of Dialog save button
	 * @param dialogShareText
	 *            text of Dialog share button(Positive button)
	 * @return the new fragment
	 */
	public static ShareScreenshotFragment newInstance(
			String imagePath,
			String dialogTitle,
			String dialogSaveText,
			String dialogShareText)
	{
		ShareScreenshotFragment fragment = new ShareScreenshotFragment();

		Bundle args = new Bundle();
		args.putString(IMAGE_PATH, imagePath);
		args.putString(DIALOG_TITLE, dialogTitle);
		args.putString(DIALOG_SAVE, dialogSaveText);
		args.putString(DIALOG_SHARE, dialogShareText);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getArguments() != null)
		{
			mImagePath = getArguments().getString(IMAGE_PATH);
			mDialogTitle = getArguments().getString(DIALOG_TITLE);
			mDialogSaveText = getArguments().getString(DIALOG_SAVE);
			mDialogShareText = getArguments().getString(DIALOG_SHARE);
			// newInstance never puts SHOW_AS_DIALOG, so the fragment shows as a dialog unless a
			// caller adds it.
			setShowsDialog(getArguments().getBoolean(SHOW_AS_DIALOG, true));
		}
	}

	/**
	 * Defines the sharing intent
	 * 
	 * @param intent
	 */
	public void setSharingIntent(Intent intent)
	{
		// This is held only in a field, not in the arguments. Set it before the share button is
		// pressed.
		this.mSharingIntent = intent;
	}

	/**
	 * Defines a notification message. If this is set, a notification is
	 * generated after a screenshot is saved that if clicked opens the saved
	 * screenshot
	 * 
	 * @param smallIconResource
	 *            icon resource, for example R.drawable.my_icon
	 * @param notificationTitle
	 * @param notificationMessage
	 */
	public void setNotification(int smallIconResource, String notificationTitle, String notificationMessage)
	{
		// These are fields only, like the sharing intent. The notification is built only when
		// hasNotification is set here.
		this.mSmallIconResource = smallIconResource;
		this.mNotificationTitle = notificationTitle;
		this.mNotificationMessage = notificationMessage;
		this.hasNotification = true;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Create the image that is displayed in the dialog
		ImageView myView = new ImageView(getActivity());
		myView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		myView.setLayoutParams(lparams);

		// imagePath must not be null. If the file is missing, the dialog still opens with an empty
		// image and myBitmap stays null.
		File f = new File(mImagePath);
		if (f.exists())
		{
			myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			if (myBitmap != null)
			{
				myView.setImageBitmap(myBitmap);
			}
			else
			{
				dismiss();
			}
		}

		// Define the sharing button
		DialogInterface.OnClickListener mySharingListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// A caller's intent keeps its own extras, but its action, type and stream are
				// overwritten here.
				if (mSharingIntent == null)
				{
					mSharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				}
				else
				{
					mSharingIntent.setAction(android.content.Intent.ACTION_SEND);
				}
				mSharingIntent.setType("image/jpeg");
				// The original file at mImagePath is shared, not the decoded bitmap.
				mSharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mImagePath)));
				startActivity(Intent.createChooser(mSharingIntent, mDialogShareText));
			}
		};

		DialogInterface.OnClickListener mySaveListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// Saves the decoded bitmap, which is null when the file did not exist.
				saveScreenShot(myBitmap, getActivity(), hasNotification, mSmallIconResource, mNotificationTitle, mNotificationMessage);
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(myView);
		// A button appears only when its text is non-null. Save goes in the negative slot and
		// share in the positive one.
		if (mDialogSaveText != null)
		{
			builder.setNegativeButton(mDialogSaveText, mySaveListener);
		}
		if (mDialogShareText != null)
		{
			builder.setPositiveButton(mDialogShareText, mySharingListener);
		}
		if (mDialogTitle != null)
		{
			builder.setTitle(mDialogTitle);
		}

		return builder.create();
	}

	/**
	 * Function that saves a provided image and, if requested, shows a
	 * notification that opens the saved image. Shows a toast if saving fails
	 * 
	 * @param image
	 *            image to be saved
	 * @param context
	 *            context used for notifications and messages
	 * @param hasNotification
	 *            Indicates if a notification message has to be generated
	 * @param smallIconResource
	 *            icon resource displayed in the notification bar (for example
	 *            R.drawable.my_icon)
	 * @param notificationTitle
	 *            notification title format, receives the saved path
	 * @param notificationMessage
	 *            notification text format, receives the saved path
	 * */
	public static void saveScreenShot(Bitmap image, Context context, boolean hasNotification, int smallIconResource, String notificationTitle, String notificationMessage)
	{
		// Any exception, including one from building the notification, shows the same failure
		// toast as a null path.
		String path = null;
		try
		{
			path = VelroraCloudUtils.saveScreenshot(image, context);
			if (path != null)
			{
				if (hasNotification)
				{
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setDataAndType(Uri.fromFile(new File(path)), "image/jpeg");

					// Request code 100 and notification id 1 are fixed. A later save therefore
					// replaces the earlier notification, and FLAG_UPDATE_CURRENT points the tap at
					// the newest file.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					// Title and message are format strings that receive the path as their only
					// argument. For example, "Saved to %s" becomes "Saved to " plus the path.
					android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(smallIconResource).setContentTitle(String.format(notificationTitle, path)).setContentText(String.format(notificationMessage, path)).setLargeIcon(image).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));
					builder.setAutoCancel(true);
					builder.setContentIntent(pendingIntent);

					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(1, builder.build());
				}
			}
			else
			{
				Toast.makeText(context, context.getString(R.string.MSGE_IMAGE_SAVE_FAILED), Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception e)
		{

			Toast.makeText(context, context.getString(R.string.MSGE_IMAGE_SAVE_FAILED), Toast.LENGTH_LONG).show();

		}

	}
}
