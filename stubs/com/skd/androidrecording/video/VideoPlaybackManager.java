// Stand-in (stubs/) for the playback library's playback manager, on Android's MediaPlayer and
// MediaController: plays a file on the surface, with the controller anchored to it.
package com.skd.androidrecording.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import java.io.IOException;

/**
 * Shares one PlayerManager between the controller, the prepared listener and the surface callback,
 * which gives the player the display once the surface exists; setupPlayback prints and swallows
 * IOException.
 */
public class VideoPlaybackManager {
	private final PlayerManager playerManager = new PlayerManager();
	private final MediaController controller;

	public VideoPlaybackManager(Context context, AdaptiveSurfaceView videoView, final PlaybackHandler handler) {
		controller = new MediaController(context);
		controller.setMediaPlayer(playerManager);
		controller.setAnchorView(videoView);
		playerManager.getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				handler.onPreparePlayback();
			}
		});
		videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				playerManager.getPlayer().setDisplay(holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
	}

	public PlayerManager getPlayerManager() {
		return playerManager;
	}

	/**
	 * Loads and prepares the file, so start can follow at once.
	 */
	public void setupPlayback(String path) {
		try {
			playerManager.getPlayer().setDataSource(path);
			playerManager.getPlayer().prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void start() {
		playerManager.start();
	}

	public void pause() {
		playerManager.pause();
	}

	public boolean isShowing() {
		return controller.isShowing();
	}

	public void showMediaController() {
		controller.show();
	}

	public void hideMediaController() {
		controller.hide();
	}

	public void dispose() {
		controller.hide();
		playerManager.getPlayer().release();
	}
}
