/*
 * Runs a camera preview and recorder built on VideoRecordingManager, with recordingHandler
 * supplying the video size and display rotation. onCreate stops early without external storage;
 * otherwise it resolves Utils.targetPath as the launcher screen does, loads a banner and wires the
 * buttons. The record button keeps its state in its tag; starting names a new output file and a
 * successful stop opens ConvertVideo. The size is chosen on the first prepare and again after
 * every camera switch, and each resume shows a thumbnail of the newest file in the output folder.
 */
package com.brasaza.videoframes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.learnncode.mediachooser.MediaChooser;
import com.learnncode.mediachooser.activity.HomeFragmentActivity;
import com.skd.androidrecording.video.AdaptiveSurfaceView;
import com.skd.androidrecording.video.CameraHelper;
import com.skd.androidrecording.video.VideoRecordingHandler;
import com.skd.androidrecording.video.VideoRecordingManager;
import com.brasaza.videoframes.utils.NotificationUtils;
import com.brasaza.videoframes.utils.StorageUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Camera recording screen. A finished recording, or a video picked from the gallery, is handed to
 * ConvertVideo through Utils.mOriginalVideoPath.
 */
public class VideoRecoderActivity extends Activity {

	private AdaptiveSurfaceView videoView;
	private ImageView switchBtn, btnAlbum, btnVideo;
	private Button recordBtn;
	/**
	 * False until the first successful switchCamera, then toggled on each one.
	 */
	private boolean isFront = false;
	/**
	 * Size used for both preview and recording; null until initVideoSize runs, and on releases
	 * below Honeycomb it stays null.
	 */
	private Camera.Size videoSize = null;
	private VideoRecordingManager recordingManager;
	/**
	 * Set once by initVideoSize, so onPrepareRecording chooses the size only the first time.
	 */
	private Boolean videoSizeChosen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {// 异常会被吞噬
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videorecoder);
		if (!StorageUtils.checkExternalStorageAvailable()) {
			NotificationUtils.showInfoDialog(VideoRecoderActivity.this,
					getString(R.string.noExtStorageAvailable));
			// Without external storage only the info dialog is shown and none of the views below
			// are wired.
			return;
		}

		File tmpfile;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			try {
				tmpfile = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "Movies" + File.separator
						+ Utils.FolderSaved);
			} catch (Exception e) {
				tmpfile = new File(Environment.getExternalStorageDirectory()
						+ File.separator + Utils.FolderSaved);
			}
		} else {
			tmpfile = new File(getFilesDir() + File.separator
					+ Utils.FolderSaved);
		}

		Utils.targetPath = tmpfile.getAbsolutePath();
		try {
			if (!tmpfile.exists()) {
				tmpfile.mkdirs();
			}
		} catch (Exception e) {
			// ignore
		}

		bannerAds();
		videoView = (AdaptiveSurfaceView) findViewById(R.id.videoView);
		// The manager drives the camera on this surface and calls back into recordingHandler for
		// the size and rotation.
		recordingManager = new VideoRecordingManager(videoView,
				recordingHandler);

		recordBtn = (Button) findViewById(R.id.recordBtn);
		// Tag "0" means idle and "1" recording; startRecording and stopRecording set it and the
		// click handler reads it to choose which to call.
		recordBtn.setTag("0");
		recordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (recordBtn.getTag().toString() == "0") {
					recordBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.icon_pause));
					// A fresh output name from StorageUtils.getFileName is published before each
					// recording starts.
					Utils.mOriginalVideoPath = StorageUtils
							.getFileName(false);
					startRecording();
				} else {
					recordBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.icon_capture));
					stopRecording();
				}
			}
		});

		btnAlbum = (ImageView) findViewById(R.id.btnAlbum);
		btnAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentAlbum = new Intent().setClass(
						VideoRecoderActivity.this, AlbumActivity.class);
				VideoRecoderActivity.this.startActivity(intentAlbum);
			}
		});
		btnVideo = (ImageView) findViewById(R.id.btnVideo);
		btnVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MediaChooser.setSelectionLimit(100);
				Intent intent = new Intent(VideoRecoderActivity.this,
						HomeFragmentActivity.class);
				// Request code 6 is handled in onActivityResult, which takes the first chosen
				// path.
				startActivityForResult(intent, 6);
			}
		});

		switchBtn = (ImageView) findViewById(R.id.switchBtn);
		// Without a second camera the switch button is hidden and isFront never changes.
		if (recordingManager.getCameraManager().hasMultipleCameras()) {
			switchBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switchCamera();
				}
			});
		} else {
			switchBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows a thumbnail of the most recently modified file in Utils.targetPath on the album
	 * button, or clears it when the folder is empty or listFiles returns null.
	 */
	private void loadFirstImage() {
		File targetDirector = new File(Utils.targetPath);
		File[] files = targetDirector.listFiles();
		if (files == null || files.length == 0){
			btnAlbum.setImageBitmap(null);
			return;
		}
		Pair[] pairs = new Pair[files.length];
		for (int i = 0; i < files.length; i++) {
			pairs[i] = new Pair(files[i]);
		}
		
		// newest file first
		Arrays.sort(pairs);
		
		btnAlbum.setImageBitmap(getBitmapThumb(pairs[0].f.getAbsolutePath()));
	}

	/**
	 * Pairs a file with its lastModified time, read once at construction so the sort compares
	 * fixed keys.
	 */
	class Pair implements Comparable {
		public File f;
		public long t;

		public Pair(File file) {
			f = file;
			t = file.lastModified();
		}

		public int compareTo(Object o) {
			long u = ((Pair) o).t;
			// Orders by time descending: for t = 200 and u = 100, u < t gives -1, so the newer
			// file sorts ahead of the older one.
			return u < t ? -1 : t == u ? 0 : 1;
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Runs on every resume, so the thumbnail updates after returning from another screen;
			// any exception here is swallowed.
			loadFirstImage();
		} catch (Exception e) {

		}
	}

	/**
	 * Returns the frame closest to time 0 of the video, or null if opening or decoding throws; on
	 * Ice Cream Sandwich and later an empty header map is passed to setDataSource.
	 */
	public Bitmap getBitmapThumb(String videoFilePath) {
		Bitmap b = null;
		try {
			FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mmr.setDataSource(videoFilePath, new HashMap<String, String>());
			} else {
				mmr.setDataSource(videoFilePath);
			}

			b = mmr.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
			mmr.release();

			return b;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private VideoRecordingHandler recordingHandler = new VideoRecordingHandler() {

		// Returns true only on the first call, after initVideoSize has chosen the size; later
		// calls return false and keep the size already set.
		public boolean onPrepareRecording() {
			if (!videoSizeChosen) {
				initVideoSize();
				return true;
			} else {
				return false;
			}
		}

		public Camera.Size getVideoSize() {
			return videoSize;
		}

		public int getDisplayRotation() {
			return getWindowManager().getDefaultDisplay().getRotation();
		}
	};

	/**
	 * Takes the first supported size that is 720x480 or 640x480, whichever the list reaches first;
	 * videoSize is overwritten on each pass, so the break leaves the match in it. Without a match
	 * it uses the second-last listed size.
	 */
	private void initVideoSize() {
		videoSizeChosen = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			List<Camera.Size> listsize = CameraHelper
					.getCameraSupportedVideoSizes(recordingManager
							.getCameraManager().getCamera());
			Boolean check = false;
			for (Camera.Size size : listsize) {
				videoSize = size;
				if (size.width == 720 && size.height == 480) {
					check = true;
					break;
				} else if (size.width == 640 && size.height == 480) {
					check = true;
					break;
				}
			}
			if (!check)
				videoSize = listsize.get(listsize.size() - 2);
			recordingManager.setPreviewSize(videoSize);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The surface spans the screen width and its height scales by the size's width over
			// height, centred in the parent: on a 1080-pixel-wide screen, 720x480 gives
			// 1080*720/480 = 1620. Integer division drops any remainder.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					dm.widthPixels, (dm.widthPixels * videoSize.width / videoSize.height));
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			videoView.setLayoutParams(params);
		}
	}

	protected void onDestroy() {
		if (recordingManager != null) {
			recordingManager.dispose();
		}
		// Releases the manager's resources and drops the handler before the activity is destroyed.
		recordingHandler = null;
		super.onDestroy();
	}

	/**
	 * Reselects the size after a camera switch. It takes 720x480 while isFront is false and 640x480
	 * while it is true, falling back to the second-last listed size.
	 */
	@SuppressLint("NewApi")
	private void updateVideoSizes() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			List<Camera.Size> listsize = CameraHelper
					.getCameraSupportedVideoSizes(recordingManager
							.getCameraManager().getCamera());
			Boolean check = false;
			for (Camera.Size size : listsize) {
				videoSize = size;
				if (size.width == 720 && size.height == 480 && isFront == false) {
					check = true;
					recordingManager.setPreviewSize(videoSize);
					break;
				} else if (size.width == 640 && size.height == 480
						&& isFront == true) {
					check = true;
					recordingManager.setPreviewSize(videoSize);
					break;
				}
			}
			if (!check){
				videoSize = listsize.get(listsize.size() - 2);
				recordingManager.setPreviewSize(videoSize);
			}

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					dm.widthPixels, (dm.widthPixels * videoSize.width / videoSize.height));
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			videoView.setLayoutParams(params);
		}
	}

	private void switchCamera() {
		try {
			// isFront flips only after the camera switch succeeds. On an exception, both the camera
			// and the flag stay as they were.
			recordingManager.getCameraManager().switchCamera();

			if (isFront)
				isFront = false;
			else
				isFront = true;

			// Picks the size for the newly active camera and resizes the surface to match.
			updateVideoSizes();
		} catch (Exception e) {
		}
	}

	private void startRecording() {
		try {
			// The tag goes to "1" before the call; if startRecording reports failure, a toast is
			// shown and the tag and icon return to idle. While recording, the camera switch and
			// album buttons are disabled.
			recordBtn.setTag("1");
			if (recordingManager.startRecording(Utils.mOriginalVideoPath, videoSize)) {
				switchBtn.setEnabled(false);
				btnAlbum.setEnabled(false);
			} else {
				Toast.makeText(VideoRecoderActivity.this,
						getString(R.string.videoRecordingError),
						Toast.LENGTH_LONG).show();
				recordBtn.setTag("0");
				recordBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_capture));
			}
		} catch (Exception e) {
		}
	}

	private void stopRecording() {
		try {
			// Buttons and tag are reset before stopping, so the screen is idle again even if
			// stopRecording fails; ConvertVideo opens only when it reports success.
			switchBtn.setEnabled(true);
			btnAlbum.setEnabled(true);
			recordBtn.setTag("0");
			if (recordingManager.stopRecording()) {
				Intent intentConvert = new Intent().setClass(VideoRecoderActivity.this,
						ConvertVideo.class);
				VideoRecoderActivity.this.startActivity(intentConvert);
			}
		} catch (Exception e) {
		}
	}

	private void bannerAds() {
		try {
			// Makes the banner view visible and requests an ad for it; a missing view or a failed
			// request is ignored.
			AdView adView = (AdView) this.findViewById(R.id.adView);
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();

			adView.loadAd(adRequest);
		} catch (Exception e) {
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 6) {
				// Same hand-off as a finished recording: the first path from the chooser's "list"
				// extra becomes Utils.mOriginalVideoPath before ConvertVideo starts.
				Utils.mOriginalVideoPath = data.getStringArrayListExtra("list")
						.get(0);
				Intent intentConvert = new Intent().setClass(VideoRecoderActivity.this,
						ConvertVideo.class);
				VideoRecoderActivity.this.startActivity(intentConvert);
			}
		}
	}

}
