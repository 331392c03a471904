// Stand-in (stubs/) for the playback library's callback to the player screen.
package com.skd.androidrecording.video;

public interface PlaybackHandler {
	// Called once the player is prepared.
	void onPreparePlayback();
}
