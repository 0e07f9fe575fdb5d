package com.lorlevo.mtel.movie_express;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.evnevo.AndroidApp.Cache.GetCacheDir;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.Net.NetUtil;
import com.renrelor.camera.utils.CameraConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Sony promotion camera: the camera's preview under the promotion's frame; the photo taken goes to
 * SonyCameraPreviewActivity, which puts the frame (cached as imgcache/temp.png) over it
 */
public class SonyCameraActivity extends _AbstractActivity {
	// long side of the pictures asked of the camera: the photo goes through the Intent
	private static final int PICTURE_SIZE = 1280;

	private CameraPreview preview;
	private ImageView imgFrame;
	private Bitmap bmpFrame = null;
	private boolean bnTaking = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenOrientation.wrap(this).requestSensorPortrait();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_sonycamera);

		imgFrame = (ImageView) findViewById(R.id.imgFrame);
		preview = new CameraPreview((SurfaceView) findViewById(R.id.svCamera));
		findViewById(R.id.btnTakePhoto).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				takePhoto();
			}
		});

		loadFrame();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!preview.open()) {
			showError("", rs.getString(R.string.error_no_camera), new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			return;
		}

		Camera.Parameters params = preview.camera.getParameters();
		Camera.Size sizeBest = null;
		for (Camera.Size size : params.getSupportedPictureSizes()) {
			if (sizeBest == null || Math.abs(Math.max(size.width, size.height) - PICTURE_SIZE) < Math.abs(Math.max(sizeBest.width, sizeBest.height) - PICTURE_SIZE)) {
				sizeBest = size;
			}
		}
		params.setPictureSize(sizeBest.width, sizeBest.height);
		params.setJpegQuality(CameraConstants.PHOTO_QUALITY);
		preview.camera.setParameters(params);
	}

	@Override
	protected void onPause() {
		preview.release();
		bnTaking = false;
		super.onPause();
	}

	/**
	 * Downloads the frame to the file SonyCameraPreviewActivity reads and shows it over the preview
	 */
	private void loadFrame() {
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		final String strUrl = getIntent().getStringExtra("bitmap");
		final File fleFrame = new File(GetCacheDir.wrap(_self).getExternalCacheDir(), "imgcache/temp.png");

		new Thread() {
			public void run() {
				Bitmap bmp = null;
				try {
					fleFrame.getParentFile().mkdirs();
					NetUtil.downloadFile(strUrl, fleFrame, _AbstractResourceTaker.HTTP_TIMEOUT);
					bmp = BitmapFactory.decodeFile(fleFrame.getAbsolutePath());
				} catch (Exception ex) {
					if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Frame not downloaded: " + strUrl, ex);
				}

				final Bitmap bmpLoaded = bmp;
				_Handler.post(new Runnable() {
					public void run() {
						dismissLoading();
						if (bmpLoaded == null) {
							showError("", rs.getString(R.string.error_unknown_loading), new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									finish();
								}
							});
							return;
						}
						bmpFrame = bmpLoaded;
						imgFrame.setImageBitmap(bmpFrame);
					}
				});
			}
		}.start();
	}

	private void takePhoto() {
		if (bmpFrame == null || preview.camera == null || bnTaking) return;
		bnTaking = true;

		final int intOrientation = preview.intOrientation;
		preview.camera.takePicture(null, null, new Camera.PictureCallback() {
			public void onPictureTaken(final byte[] data, Camera camera) {
				showLoading(R.string.loading, R.string.loading_msg_loading, null);
				new Thread() {
					public void run() {
						// the picture comes as the sensor sees it: turned upright
						Bitmap bmp = null;
						byte[] jpeg = data;
						try {
							bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
							if (bmp != null && intOrientation != 0) {
								Matrix matrix = new Matrix();
								matrix.postRotate(intOrientation);
								bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bmp.compress(Bitmap.CompressFormat.JPEG, CameraConstants.PHOTO_QUALITY, baos);
								jpeg = baos.toByteArray();
							}
						} catch (OutOfMemoryError e) {
							bmp = null;
						}

						final byte[] jpegTaken = jpeg;
						final int intWidth = bmp != null ? bmp.getWidth() : 0;
						final int intHeight = bmp != null ? bmp.getHeight() : 0;
						_Handler.post(new Runnable() {
							public void run() {
								dismissLoading();
								bnTaking = false;
								if (intWidth == 0) {
									showError("", rs.getString(R.string.error_unknown), null);
									if (preview.camera != null) preview.camera.startPreview();
									return;
								}
								openPreview(jpegTaken, intWidth, intHeight);
							}
						});
					}
				}.start();
			}
		});
	}

	/**
	 * Hands the photo to SonyCameraPreviewActivity with the part of it the frame leaves out:
	 * cut at top and bottom (EXTRA_BORDERMODEHOR) or left and right, EXTRA_BORDERSIZE pixels each
	 */
	private void openPreview(byte[] jpeg, int intWidth, int intHeight) {
		float ftFrameRatio = ((float) bmpFrame.getWidth()) / bmpFrame.getHeight();
		boolean bnBorderTopBottom = ((float) intWidth) / intHeight < ftFrameRatio;
		int intBorderSize = Math.round(bnBorderTopBottom
				? (intHeight - intWidth / ftFrameRatio) / 2
				: (intWidth - intHeight * ftFrameRatio) / 2);

		Intent in = new Intent(_self, SonyCameraPreviewActivity.class);
		in.putExtra("fbid", getIntent().getStringExtra("fbid"));
		in.putExtra("gameurl", getIntent().getStringExtra("gameurl"));
		in.putExtra("photoid", getIntent().getStringExtra("photoid"));
		in.putExtra(SonyCameraPreviewActivity.EXTRA_BORDERMODEHOR, bnBorderTopBottom);
		in.putExtra(SonyCameraPreviewActivity.EXTRA_BORDERSIZE, intBorderSize);
		Bundle bdl = new Bundle();
		bdl.putByteArray("pictureData", jpeg);
		in.putExtra("data", bdl);
		startActivity(in);
	}
}
