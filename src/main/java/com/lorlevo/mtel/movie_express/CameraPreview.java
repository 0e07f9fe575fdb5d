package com.lorlevo.mtel.movie_express;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.io.IOException;

/**
 * The back camera's preview on a SurfaceView of a portrait screen, for the QR scanner and the Sony camera:
 * open() in onResume, release() in onPause
 */
class CameraPreview implements SurfaceHolder.Callback {
	Camera camera = null;
	// degrees the camera's pictures turn to stand upright
	int intOrientation = 0;

	private final SurfaceView svPreview;
	private SurfaceHolder shPreview = null;

	@SuppressWarnings("deprecation")
	CameraPreview(SurfaceView svPreview) {
		this.svPreview = svPreview;
		svPreview.getHolder().addCallback(this);
		// needed before Android 3.0
		svPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * @return false when there is no camera to open
	 */
	boolean open() {
		try {
			camera = Camera.open();
		} catch (RuntimeException ex) {
			if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Camera not opened", ex);
			camera = null;
		}
		if (camera == null) return false;

		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				intOrientation = info.orientation;
				break;
			}
		}
		camera.setDisplayOrientation(intOrientation);

		Camera.Parameters params = camera.getParameters();
		if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(params);
		}

		// the view takes the preview's shape across the screen
		Camera.Size size = params.getPreviewSize();
		boolean bnTurned = intOrientation % 180 != 0;
		ViewGroup.LayoutParams lp = svPreview.getLayoutParams();
		lp.height = svPreview.getResources().getDisplayMetrics().widthPixels
				* (bnTurned ? size.width : size.height) / (bnTurned ? size.height : size.width);
		svPreview.setLayoutParams(lp);

		startPreview();
		return true;
	}

	void release() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		if (camera == null || shPreview == null) return;
		try {
			camera.setPreviewDisplay(shPreview);
			camera.startPreview();
		} catch (IOException ex) {
			if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Preview not started", ex);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		shPreview = holder;
		startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		shPreview = null;
		if (camera != null) camera.stopPreview();
	}
}
