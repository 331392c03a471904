// Stand-in (stubs/) for the recording library's camera manager, on Android's Camera: opens,
// switches and releases the camera and runs its preview.
package com.skd.androidrecording.video;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
	private Camera camera;
	private int cameraId;

	public boolean hasMultipleCameras() {
		return Camera.getNumberOfCameras() > 1;
	}

	public Camera getCamera() {
		return camera;
	}

	public void openCamera() {
		camera = Camera.open(cameraId);
	}

	public void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Opens the next camera in place of the current one.
	 */
	public void switchCamera() {
		releaseCamera();
		cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
		openCamera();
	}

	/**
	 * Shows the preview on holder, turned upright for a display at the given Surface.ROTATION_*.
	 */
	public void startPreview(SurfaceHolder holder, int displayRotation) throws IOException {
		camera.setDisplayOrientation(getOrientation(displayRotation, true));
		camera.setPreviewDisplay(holder);
		camera.startPreview();
	}

	/**
	 * The clockwise turn that shows this camera's picture upright. The front camera's preview is
	 * mirrored, so its display turn is taken the other way round.
	 */
	int getOrientation(int displayRotation, boolean forDisplay) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = displayRotation * 90;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			int turn = (info.orientation + degrees) % 360;
			return forDisplay ? (360 - turn) % 360 : turn;
		}
		return (info.orientation - degrees + 360) % 360;
	}
}
