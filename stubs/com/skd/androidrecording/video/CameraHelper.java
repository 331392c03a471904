// Stand-in (stubs/) for the recording library's camera helper, on Android's Camera.
package com.skd.androidrecording.video;

import android.hardware.Camera;

import java.util.List;

public class CameraHelper {
	/**
	 * The camera's video sizes, or its preview sizes where it lists no separate video sizes.
	 */
	public static List<Camera.Size> getCameraSupportedVideoSizes(Camera camera) {
		Camera.Parameters params = camera.getParameters();
		List<Camera.Size> sizes = params.getSupportedVideoSizes();
		return sizes != null ? sizes : params.getSupportedPreviewSizes();
	}
}
