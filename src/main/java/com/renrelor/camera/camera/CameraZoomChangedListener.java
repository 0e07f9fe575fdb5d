/*
 * Single-method callback that receives a new zoom value as an int.
 */
package com.renrelor.camera.camera;

public interface CameraZoomChangedListener {
    @SuppressWarnings("UnusedDeclaration")
    public void zoomChanged(int value);
}
