/*
 * Feeds camera preview frames to native code through a SurfaceView, using preallocated callback
 * buffers. The camera is opened when the surface is created; preview starts on surfaceChanged, or
 * on open() once a camera exists; the camera is released when the surface is destroyed. Each frame
 * goes to processData and is then handed back to the camera's queue, so the same arrays are reused
 * rather than allocated per frame. Before preview starts, the size is set to 320x240 if supported
 * and to 640x480 otherwise, and an action or sports scene mode is picked when the camera offers
 * one.
 */
package com.talnelix;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class FroyoCamera implements SurfaceHolder.Callback, Camera.PreviewCallback {
    SurfaceView mCameraPreview;
    private Camera mCamera = null;
    /**
     * Equals 320*240*3/2 = 115200, the same formula the 640x480 branch uses.
     */
    private static final int BUFFER_SIZE = 115200;
    private static final int BUFFER_NUM = 2;
    byte[][] mBuffer;

    @SuppressLint("NewApi")
    public FroyoCamera(SurfaceView cameraPreview) {
        mCameraPreview = cameraPreview;
        // Push-buffer surfaces are needed for camera preview before API level 11; later platforms
        // set this type automatically.
        mCameraPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mCameraPreview.getHolder().addCallback(this);
    }

    void open() {
        // Until surfaceCreated has opened a camera, only visibility changes here and preview waits
        // for surfaceChanged.
        if (mCamera != null) {
            startPreview();
        }

        mCameraPreview.setVisibility(SurfaceView.VISIBLE);
    }

    void close() {
        if (mCamera != null) {
            // Only the preview stops; the camera stays open until the surface is destroyed.
            mCamera.stopPreview();
        }

        mCameraPreview.setVisibility(SurfaceView.INVISIBLE);
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
        processData(data);
        // Handing the buffer back keeps it in rotation; without this the camera runs out of
        // buffers and stops delivering frames.
        camera.addCallbackBuffer(data);
    }

    @SuppressWarnings("UnusedParameters")
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("ASL", "SurfaceView surfaceChanged");

        startPreview();
    }

    @SuppressWarnings("deprecation")
    private void startPreview() {
        // Requires mCamera to be set, so surfaceCreated must have run first.
        Camera.Parameters p = mCamera.getParameters();

        List<Camera.Size> sizes = p.getSupportedPreviewSizes();
        // Camera.Size equality compares width and height, so contains finds a matching supported
        // size.
        if (sizes.contains(mCamera.new Size(320, 240))) {
            p.setPreviewSize(320, 240);
            setCameraDimensions(320, 240, Build.VERSION.SDK_INT);
            mBuffer = new byte[BUFFER_NUM][BUFFER_SIZE];
        } else {
            p.setPreviewSize(640, 480);
            setCameraDimensions(640, 480, Build.VERSION.SDK_INT);
            // 640*480*3/2 = 460800 bytes per buffer.
            mBuffer = new byte[BUFFER_NUM][640 * 480 * 3 / 2];
        }

        // Set when neither the action nor the sports scene mode is available, so exposure
        // compensation is tried instead.
        boolean setExposureCompensation = false;

        List<String> modes = p.getSupportedSceneModes();
        if (modes != null) {
            String sceneModes = "";
            // Every mode is scanned and a later match overwrites an earlier one, so if both action
            // and sports are offered, whichever is listed last is used.
            for (int i = 0; i < modes.size(); i++) {
                if (modes.get(i).equals(Camera.Parameters.SCENE_MODE_ACTION)) {
                    sceneModes = Camera.Parameters.SCENE_MODE_ACTION;
                } else if (modes.get(i).equals(Camera.Parameters.SCENE_MODE_SPORTS)) {
                    sceneModes = Camera.Parameters.SCENE_MODE_SPORTS;
                }
            }

            if (sceneModes.length() > 0) {
                p.setSceneMode(sceneModes);
            } else {
                setExposureCompensation = true;
            }
        } else {
            setExposureCompensation = true;
        }

        if (setExposureCompensation) {
            int max = p.getMaxExposureCompensation();
            int min = p.getMinExposureCompensation();

            if (min <= -1) {
            }
        }

        // Size and scene mode are applied together before buffers are queued and preview starts.
        mCamera.setParameters(p);

        // With two buffers queued, the camera can fill one while native code works on the other.
        for (int i = 0; i < mBuffer.length; i++) {
            mCamera.addCallbackBuffer(mBuffer[i]);
        }

        mCamera.setPreviewCallbackWithBuffer(this);
        mCamera.startPreview();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("ASL", "SurfaceView created");
        if (mCamera == null) {
            // Opens the default back-facing camera; a camera still held from before is reused.
            mCamera = Camera.open();
        }

        Log.e("ASG", "Surface Holder Created");

        try {
            // With the holder bound here, the surfaceChanged that follows can start preview
            // straight away.
            mCamera.setPreviewDisplay(mCameraPreview.getHolder());
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("ASG", "Surface Holder destroyed");
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            // Clearing the field makes the next surfaceCreated open a fresh camera, and makes open
            // and close skip camera calls in the meantime.
            mCamera = null;
        }
    }

    native private void processData(byte[] data);

    native private void setCameraDimensions(int width, int height, int version);
}
