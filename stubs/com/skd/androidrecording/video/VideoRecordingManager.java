// Stand-in (stubs/) for the recording library's recording manager, on Android's Camera and
// MediaRecorder: opens the camera when the surface is created, runs the preview and records.
package com.skd.androidrecording.video;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

public class VideoRecordingManager {
	private final CameraManager cameraManager = new CameraManager();
	private final AdaptiveSurfaceView videoView;
	private final VideoRecordingHandler handler;
	private MediaRecorder recorder;

	public VideoRecordingManager(AdaptiveSurfaceView videoView, VideoRecordingHandler handler) {
		this.videoView = videoView;
		this.handler = handler;
		videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				cameraManager.openCamera();
				handler.onPrepareRecording();
				startPreview();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				dispose();
			}
		});
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	private void startPreview() {
		try {
			cameraManager.startPreview(videoView.getHolder(), handler.getDisplayRotation());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPreviewSize(Camera.Size size) {
		Camera camera = cameraManager.getCamera();
		camera.stopPreview();
		Camera.Parameters params = camera.getParameters();
		params.setPreviewSize(size.width, size.height);
		camera.setParameters(params);
		startPreview();
	}

	/**
	 * Records the camera into fileName at videoSize. False when the recorder can't start, for
	 * example with no open camera.
	 */
	public boolean startRecording(String fileName, Camera.Size videoSize) {
		recorder = new MediaRecorder();
		try {
			Camera camera = cameraManager.getCamera();
			camera.unlock();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoSize(videoSize.width, videoSize.height);
			recorder.setOrientationHint(cameraManager.getOrientation(handler.getDisplayRotation(), false));
			recorder.setOutputFile(fileName);
			recorder.setPreviewDisplay(videoView.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			releaseRecorder();
			return false;
		}
	}

	/**
	 * False when the recording couldn't be finished, as when it is stopped before any data came.
	 */
	public boolean stopRecording() {
		if (recorder == null) {
			return false;
		}
		try {
			recorder.stop();
			return true;
		} catch (RuntimeException e) {
			return false;
		} finally {
			releaseRecorder();
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (cameraManager.getCamera() != null) {
			cameraManager.getCamera().lock();
		}
	}

	public void dispose() {
		stopRecording();
		cameraManager.releaseCamera();
	}
}
