/*
 * Plays the saved video in a loop, sizes the playback surface to the video's aspect ratio, and
 * offers share, back and controller-toggle buttons above a banner ad. onCreate does its work in
 * order: it resolves the save folder into Utils.targetPath, records the screen size in Utils.width
 * and Utils.height, and reads the first frame of Utils.fileSave to size the surface. It then
 * builds the VideoPlaybackManager with a handler that hides the controller once playback is
 * prepared. Utils.fileSave is the video path for playback and for both share buttons. onPause
 * pauses and hides the controller, and onDestroy disposes the manager.
 */
package com.brasaza.videoframes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.skd.androidrecording.video.AdaptiveSurfaceView;
import com.skd.androidrecording.video.PlaybackHandler;
import com.skd.androidrecording.video.VideoPlaybackManager;

import java.io.File;
import java.util.HashMap;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class ViewVideo extends Activity {
	private VideoPlaybackManager playbackManager;
	private AdaptiveSurfaceView videoView;
	/**
	 * Callback for the playback manager. The hide is posted through runOnUiThread, so the
	 * controller is changed on the UI thread whichever thread makes the callback.
	 */
	private PlaybackHandler playbackHandler = new PlaybackHandler() {
		@Override
		public void onPreparePlayback() {	
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					playbackManager.hideMediaController();
				}
			});
		}
	};
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loading AsyncTask here runs its static initialisation on the main thread before anything
		// else uses it, and any failure is ignored.
		try {
	        Class.forName("android.os.AsyncTask");
	    } catch(Throwable ignore) {}    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_video);
		
		try {
			System.gc();
		} catch (Exception e) {
		}
            //ad
            try {
		// Any failure while finding or loading the ad is swallowed, so the rest of the screen
		// still sets up.
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.setVisibility(View.VISIBLE);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
            } catch (Exception e) {
		}

		// Picks the save folder. With external storage mounted it is Movies/FolderSaved, falling
		// back to FolderSaved at the storage root if building that path throws. Without storage it
		// is FolderSaved under the app's internal files directory.
		File tmpfile = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			try {
				tmpfile = new File(Environment.getExternalStorageDirectory() + 
						File.separator + Environment.DIRECTORY_MOVIES + 
						File.separator + Utils.FolderSaved);	
			} catch (Exception e) {
				tmpfile = new File(Environment.getExternalStorageDirectory() + 
						File.separator + Utils.FolderSaved);
			}
		} else {
			tmpfile = new File(getFilesDir() + File.separator + Utils.FolderSaved);
		}
		Utils.targetPath = tmpfile.getAbsolutePath();
     
        videoView = (AdaptiveSurfaceView)findViewById(R.id.playvideo);
    	
    	DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams lParam = null;
		// The screen size is shared through Utils statics, and the layout code below relies on it.
		Utils.width = dm.widthPixels;
		Utils.height = dm.heightPixels;
		
		FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
		// On API 14 and up, the overload that takes a header map is used with an empty map.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mmr.setDataSource(Utils.fileSave, new HashMap<String, String>());
		} else {
			mmr.setDataSource(Utils.fileSave);
		}
		// This frame is only used to read the video's dimensions. It is recycled once the layout
		// is set. Without one, the surface keeps its layout size.
		Bitmap bitmap = mmr.getFrameAtTime(0,FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
		mmr.release();
		// Wide or square video fills the screen width, and its height is scaled by the aspect
		// ratio. For example, at 1080 px wide a 1920x1080 frame gives 1080x607. The top margin
		// centres the video in the height left after 120dp.
		if(bitmap != null && bitmap.getWidth() >= bitmap.getHeight())	{	
			lParam = new RelativeLayout.LayoutParams(
					Utils.width, 
					Utils.width * bitmap.getHeight() / bitmap.getWidth());	
			lParam.setMargins(0, (dm.heightPixels - Utils.convertDpToPixel(120, this) - lParam.height) / 2, 0, 0);
			lParam.addRule(RelativeLayout.BELOW, R.id.llTopFlip);
			videoView.setLayoutParams(lParam);
		} else if (bitmap != null) {
			// A tall frame takes the screen height minus 160dp, and its width is scaled by the
			// aspect ratio. For example, at 1080x1920 px and density 3, htmp is 1440, so a
			// 720x1280 frame gives 810x1440 and a left margin of 135.
			int htmp = (dm.heightPixels - Utils.convertDpToPixel(160, this));		
			lParam = new RelativeLayout.LayoutParams(
					htmp * bitmap.getWidth() / bitmap.getHeight(),
					htmp);
			lParam.setMargins((Utils.width - lParam.width) / 2, 0, 0, 0);
			lParam.addRule(RelativeLayout.BELOW, R.id.llTopFlip);
			videoView.setLayoutParams(lParam);
		}	
		// If no frame was read, bitmap is null, so recycle throws and the exception is swallowed.
		try {
			bitmap.recycle();
		} catch (Exception e) {
		}
        
        playbackManager = new VideoPlaybackManager(this, videoView, playbackHandler); 
        playbackManager.setupPlayback(Utils.fileSave);
        // Looping is set on the underlying player before start, so playback repeats from the first
        // pass.
        playbackManager.getPlayerManager().getPlayer().setLooping(true);
        playbackManager.start();
		
		ImageView btnshare = (ImageView) findViewById(R.id.btnshare);
        btnshare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Sends the saved file as a file Uri stream with a video MIME type, and lets
					// the user choose a target from the system chooser.
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("video/*");
					sharingIntent.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(new File(Utils.fileSave)));
					ViewVideo.this.startActivity(Intent.createChooser(
							sharingIntent, "Share photo"));
				} catch (Exception e) {
				}
			}	
		});
        
        ImageView btnfacebook = (ImageView) findViewById(R.id.btnfacebook);
        btnfacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		            sharingIntent.setType("video/*");
		            sharingIntent.putExtra(Intent.EXTRA_STREAM,
		                    Uri.fromFile(new File(Utils.fileSave)));
		            // setPackage limits this share to the single app package named here.
		            sharingIntent.setPackage("com.facebook.katana");
		            ViewVideo.this
		                    .startActivity(
		                            Intent.createChooser(sharingIntent, "Share to"));
				} catch (Exception e) {
				}
			}	
		});
             
		ImageView ivbackhome = (ImageView) findViewById(R.id.ivbackhome);
		ivbackhome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	
		ImageView btnoption = (ImageView) findViewById(R.id.btnoption);
		btnoption.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 // Toggles the media controller based on whether it is showing now.
				 if(playbackManager.isShowing()) {
			            playbackManager.hideMediaController();
			        } else {
			            playbackManager.showMediaController();
			        }
			}
		});
		
		RelativeLayout rlmainroot = (RelativeLayout) findViewById(R.id.rlmainroot);
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/Sweetness.ttf");
		Utils.overrideFonts(this, rlmainroot, tf);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // A finger going down anywhere on the screen hides a visible controller. Returning true
	    // consumes every touch event the activity receives.
	    switch(event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            if(playbackManager.isShowing()) {
	                playbackManager.hideMediaController();
	            }
	            break;
	    }
	    return true;
	}
	
	@Override
    protected void onPause() {
        super.onPause();

        // Pauses the video and hides the controller whenever the activity leaves the foreground.
        playbackManager.pause();
        playbackManager.hideMediaController();
    }

    @Override
    protected void onDestroy() {
        // The playback manager is disposed before super.onDestroy, and the handler reference is
        // dropped.
        playbackManager.dispose();
        playbackHandler = null;

        super.onDestroy();
    }
}
