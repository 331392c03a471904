/*
 * Robolectric tests of the MainActivity home screen: tile layout, the first-launch shortcut, each
 * tile's destination, and the back-button rating overlay. setUp mounts external storage and runs
 * AsyncTasks inline, so any background work started during launch has finished before a test
 * looks. tap clicks a child of rlmain by index, drains the main looper and returns the next
 * started Intent. The album and gallery tests then build the target activity from that Intent and
 * follow the data back through the static Utils fields.
 */
package com.brasaza.videoframes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;
import com.learnncode.mediachooser.activity.HomeFragmentActivity;
import java.io.File;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	MainActivity a;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Runs each AsyncTask on the calling thread, so its work completes inside setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The index is a child position in rlmain; tiles are children 1 to 4.
	 */
	private Intent tap(int tile) {
		((ViewGroup) a.findViewById(R.id.rlmain)).getChildAt(tile).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	private void is(Class<?> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	@Test
	public void launchLaysOutTilesSendsShortcutOnceAndMakesFolder() {
		ViewGroup main = a.findViewById(R.id.rlmain);
		int w = main.getWidth(), h = main.getHeight();
		assertEquals(5, main.getChildCount());
		for (int i = 1; i < 5; i++) {
			View t = main.getChildAt(i);
			assertTrue(t instanceof LayoutPolygon);
			int[] at = new int[2];
			t.getLocationOnScreen(at);
			// Tiles split the width in quarters from the left and start at 85% of the height, e.g.
			// for w=320 tile 3 sits at x=160 and is 80 wide.
			assertEquals(w / 4 * (i - 1), at[0]);
			assertEquals(h * 85 / 100, at[1]);
			assertEquals(w / 4, t.getWidth());
			// Each tile reaches exactly to the bottom of the container.
			assertEquals(h, at[1] + t.getHeight());
		}
		assertEquals(h, Utils.height);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
		assertEquals("Video Frames", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		is(MainActivity.class, sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("isAppInstalled", false));
		// A second launch must not broadcast another shortcut once isAppInstalled is stored.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, sent.size());
		assertTrue(Utils.targetPath.endsWith(File.separator + Utils.FolderSaved));
		// Launch has created the save folder under targetPath.
		assertTrue(new File(Utils.targetPath).isDirectory());
	}

	@Test
	public void albumTileListsSavedVideosNewestFirstAndPlaysTheTappedOne() throws Exception {
		File old = Videos.make(new File(Utils.targetPath, "old.mp4"), 64, 48, 1, 0, false);
		File neu = Videos.make(new File(Utils.targetPath, "new.mp4"), 64, 48, 1, 0, false);
		// Giving the new file the later time, 1.1e12 against 1.0e12 ms, proves ordering is by
		// modification time.
		old.setLastModified(1_000_000_000_000L);
		neu.setLastModified(1_100_000_000_000L);
		Intent i = tap(1);
		is(AlbumActivity.class, i);
		// The album is built from the tap's own Intent.
		Activity album = Robolectric.buildActivity(AlbumActivity.class, i).setup().get();
		GridView g = album.findViewById(R.id.gvalbum);
		assertEquals(2, g.getCount());
		assertNotNull(((ImageView) g.getChildAt(0).findViewById(R.id.image)).getDrawable());
		String[] want = { neu.getAbsolutePath(), old.getAbsolutePath() };
		for (int p = 0; p < 2; p++) {
			g.performItemClick(g.getChildAt(p), p, p);
			is(ViewVideo.class, shadowOf(album).getNextStartedActivity());
			// Position 0 must be the newer file and position 1 the older.
			assertEquals(want[p], Utils.fileSave);
		}
	}

	@Test
	public void galleryTilePicksAVideoAndOpensTheEditor() throws Exception {
		// The clip goes in DCIM, the folder the picker lists.
		File clip = Videos.make(new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM), "clip.mp4"), 64, 48, 1, 0, false);
		Intent i = tap(2);
		is(HomeFragmentActivity.class, i);
		Activity picker = Robolectric.buildActivity(HomeFragmentActivity.class, i).setup().get();
		ListView l = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, l.getCount());
		l.performItemClick(l.getChildAt(0), 0, 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(clip.getAbsolutePath(), result.getStringArrayListExtra("list").get(0));
		// The picker's result is fed back to the home screen by hand; it then starts the editor
		// and stores the path in Utils.mOriginalVideoPath.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, result);
		is(ConvertVideo.class, shadowOf(a).getNextStartedActivity());
		assertEquals(clip.getAbsolutePath(), Utils.mOriginalVideoPath);
	}

	@Test
	public void cameraTileOpensRecorder() {
		is(VideoRecoderActivity.class, tap(3));
	}

	@Test
	public void aboutTileOpensAbout() {
		is(AboutActivity.class, tap(4));
	}

	@Test
	public void backShowsRatingOverlay() {
		View overlay = a.findViewById(R.id.rlrating);
		assertEquals(View.GONE, overlay.getVisibility());
		// Back shows the overlay instead of leaving.
		a.onBackPressed();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.btnrateus).performClick();
		// The rate button starts an ACTION_VIEW Intent for the app's store page.
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.brasaza.videoframes", market.getDataString());
		a.findViewById(R.id.btnCancel).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		a.onBackPressed();
		a.findViewById(R.id.btnExit).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void dontShowAgainMakesBackLeaveAtOnceUntilUnchecked() {
		View box = a.findViewById(R.id.cbagain);
		box.performClick();
		// Checking the box stores "1" under "nodisplay"; the next click unchecks it, so back still
		// shows the overlay.
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(a).getString("nodisplay", null));
		box.performClick();
		a.onBackPressed();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlrating).getVisibility());
		box.performClick();
		// After checking again, a fresh activity is built before back is pressed, so the choice is
		// read from the saved preference.
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.rlrating).getVisibility());
		assertTrue(a.isFinishing());
	}
}
