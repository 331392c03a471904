/*
 * Robolectric tests of the ViewVideo player. play writes a clip under the app's files folder,
 * publishes its path through Utils.fileSave, registers a one-second media entry with
 * ShadowMediaPlayer and captures the MediaPlayer the activity creates. The tests then check
 * looping playback, the share Intents, the surface size chosen from the clip's shape, and showing
 * and hiding the MediaController window.
 */
package com.brasaza.videoframes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.*;
import android.widget.*;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	Activity a;
	MediaPlayer player;

	private File play(String name, int w, int h) throws Exception {
		File f = Videos.make(new File(RuntimeEnvironment.getApplication().getFilesDir(),
				Utils.FolderSaved + "/" + name), w, h, 1, 0, w == 0);
		Utils.fileSave = f.getAbsolutePath();
		// MediaInfo(1000, 0) gives a 1000 ms duration with no preparation delay; the shadow player
		// needs this entry to play the source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Utils.fileSave), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Keeps the most recently created MediaPlayer so tests can inspect it.
		ShadowMediaPlayer.setCreateListener((mp, s) -> player = mp);
		a = Robolectric.buildActivity(ViewVideo.class).setup().get();
		return f;
	}

	private boolean controllerShown() {
		// Looks through the windows the window manager holds for one whose content's first child
		// is a MediaController, and reports that window's visibility. It returns false when there
		// is no such window.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews())
			if (v.findViewById(android.R.id.content) instanceof ViewGroup g && g.getChildAt(0) instanceof MediaController)
				return v.isShown();
		return false;
	}

	/**
	 * Each share button starts a chooser wrapping ACTION_SEND, with the saved file's URI as
	 * EXTRA_STREAM.
	 */
	private Intent shared(int button) {
		a.findViewById(button).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(Utils.fileSave)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		return send;
	}

	@Test
	public void playsOnALoopSharesAndGoesBack() throws Exception {
		play("v.mp4", 64, 48);
		assertEquals(DataSource.toDataSource(Utils.fileSave), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying() && player.isLooping());
		// Waiting 2.5 s, well past the one-second duration, and still playing shows the loop
		// restarts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(player.isPlaying());
		assertNull(shared(R.id.btnshare).getPackage());
		// The plain share leaves the package open, while this button targets one fixed app
		// package.
		assertEquals("com.facebook.katana", shared(R.id.btnfacebook).getPackage());
		a.findViewById(R.id.ivbackhome).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void surfaceIsSizedFromTheFirstFrame() throws Exception {
		DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		int w = dm.widthPixels, h = dm.heightPixels, ht = h - (int) (160 * dm.density);
		// Landscape fills the width, with height w*90/160, centred in the height less 120 dp; on a
		// 320-pixel-wide screen that is 320x180. Portrait takes the height less 160 dp and centres
		// horizontally. A zero-size clip leaves MATCH_PARENT by WRAP_CONTENT (-1, -2) with no
		// margins.
		int[][] want = { { w, w * 90 / 160, 0, (h - (int) (120 * dm.density) - w * 90 / 160) / 2 },
				{ ht * 90 / 160, ht, (w - ht * 90 / 160) / 2, 0 }, { -1, -2, 0, 0 } };
		int[][] sizes = { { 160, 90 }, { 90, 160 }, { 0, 0 } };
		for (int i = 0; i < 3; i++) {
			play("s" + i + ".mp4", sizes[i][0], sizes[i][1]);
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) a.findViewById(R.id.playvideo).getLayoutParams();
			assertArrayEquals(want[i], new int[] { p.width, p.height, p.leftMargin, p.topMargin });
		}
	}

	@Test
	public void controllerButtonTogglesControllerAndATouchHidesIt() throws Exception {
		play("v.mp4", 64, 48);
		View button = a.findViewById(R.id.btnoption);
		assertFalse(controllerShown());
		button.performClick();
		assertTrue(controllerShown());
		// A second click on the same button hides the controller again.
		button.performClick();
		assertFalse(controllerShown());
		button.performClick();
		// Once shown, any touch on the activity hides the controller.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 200, 0));
		assertFalse(controllerShown());
	}
}
