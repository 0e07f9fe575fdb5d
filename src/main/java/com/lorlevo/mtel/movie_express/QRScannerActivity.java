package com.lorlevo.mtel.movie_express;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;

/**
 * Reads a QR code from the camera's preview and shows it in QRResultActivity
 */
public class QRScannerActivity extends _AbstractActivity implements Camera.PreviewCallback {
	private CameraPreview preview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenOrientation.wrap(this).requestSensorPortrait();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_qrscanner);

		preview = new CameraPreview((SurfaceView) findViewById(R.id.svPreview));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (preview.open()) {
			preview.camera.setOneShotPreviewCallback(this);
		} else {
			showError("", rs.getString(R.string.error_no_camera), new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		preview.release();
		super.onPause();
	}

	/**
	 * A frame: decoded off the UI thread, then the next frame is asked for until a code is read
	 */
	public void onPreviewFrame(final byte[] data, Camera camera) {
		final Camera.Size size = camera.getParameters().getPreviewSize();
		new Thread() {
			public void run() {
				final Result result = decode(data, size.width, size.height);
				_Handler.post(new Runnable() {
					public void run() {
						if (preview.camera == null) return;
						if (result == null) {
							preview.camera.setOneShotPreviewCallback(QRScannerActivity.this);
							return;
						}
						Intent in = new Intent(_self, QRResultActivity.class);
						in.putExtra(QRResultActivity.EXTRA_BARCODEFORMAT, result.getBarcodeFormat().toString());
						in.putExtra(QRResultActivity.EXTRA_CONTENT, result.getText());
						startActivity(in);
						finish();
					}
				});
			}
		}.start();
	}

	private static Result decode(byte[] data, int intWidth, int intHeight) {
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, intWidth, intHeight, 0, 0, intWidth, intHeight, false);
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (Exception ex) {
			// no code in this frame
			return null;
		}
	}
}
