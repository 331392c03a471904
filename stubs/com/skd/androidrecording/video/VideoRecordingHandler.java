// Stand-in (stubs/) for the recording library's callbacks to the recording screen.
package com.skd.androidrecording.video;

import android.hardware.Camera;

public interface VideoRecordingHandler {
	// Called once the camera is open, before the preview starts.
	boolean onPrepareRecording();

	Camera.Size getVideoSize();

	// Surface.ROTATION_* of the display.
	int getDisplayRotation();
}
