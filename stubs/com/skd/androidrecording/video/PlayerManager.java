// Stand-in (stubs/) for the playback library's player manager: Android's MediaPlayer, as the
// controller's MediaPlayerControl.
package com.skd.androidrecording.video;

import android.media.MediaPlayer;
import android.widget.MediaController;

/**
 * Passes each control call straight to one MediaPlayer, except buffering, which always reads 100,
 * and pausing and seeking, which are always allowed.
 */
public class PlayerManager implements MediaController.MediaPlayerControl {
	private final MediaPlayer player = new MediaPlayer();

	public MediaPlayer getPlayer() {
		return player;
	}

	@Override
	public void start() {
		player.start();
	}

	@Override
	public void pause() {
		player.pause();
	}

	@Override
	public int getDuration() {
		return player.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		player.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return 100;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return player.getAudioSessionId();
	}
}
