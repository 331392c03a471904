/*
 * Robolectric tests of VideoRecoderActivity, the camera screen. Before each test, setUp mounts
 * external storage and registers two shadow cameras: id 0 facing back and id 1 facing front, both
 * with orientation 90. Tests that depend on preview sizes call sizes before open, because sizes
 * seeds the shadow size list that the new activity reads. open builds the activity through setup
 * and can fire the fake preview surface's creation callbacks. Each test then clicks buttons and
 * checks the outcome: recorder state, chosen preview size, view height, button tag and icon, and
 * the next started activity.
 */
package com.brasaza.videoframes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.*;
import android.widget.ImageView;
import com.learnncode.mediachooser.activity.HomeFragmentActivity;
import java.io.File;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	ActivityController<VideoRecoderActivity> c;
	VideoRecoderActivity a;

	@Before
	public void setUp() {
		// Every test starts with storage mounted; withoutExternalStorageOnlyTheDialogShows sets it
		// to removed before it opens the activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	private void camera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(id, info);
	}

	/**
	 * wh holds width,height pairs, so its length must be even or wh[i + 1] runs past the end. For
	 * example, sizes(0, 176, 144, 720, 480) leaves camera 0 offering 176x144 and then 720x480, in
	 * that order. The camera is released afterwards so the activity can open it.
	 */
	private void sizes(int id, int... wh) {
		Camera cam = Camera.open(id);
		ShadowCamera.ShadowParameters p = shadowOf(cam.getParameters());
		// Resets the list, so sizes seeded by an earlier call or pass do not carry over.
		p.initSupportedPreviewSizes();
		for (int i = 0; i < wh.length; i += 2) p.addSupportedPreviewSize(wh[i], wh[i + 1]);
		cam.release();
	}

	private void open(boolean surface) {
		c = Robolectric.buildActivity(VideoRecoderActivity.class).setup();
		a = c.get();
		// With surface false no surfaceCreated call is made, and
		// recordBeforeTheCameraIsOpenShowsError depends on that.
		if (surface) {
			ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) a.findViewById(R.id.videoView)).getFakeSurfaceHolder();
			// Iterates over a copy because a callback may register or remove callbacks while the
			// list is being walked.
			for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) cb.surfaceCreated(h);
		}
	}

	private void assertSize(int id, int w, int h) {
		Camera.Size s = Camera.open(id).getParameters().getPreviewSize();
		assertEquals(w + "x" + h, s.width + "x" + s.height);
		View v = a.findViewById(R.id.videoView);
		// The view height is the screen width scaled by w/h using integer division. For example, a
		// 320 px wide screen with 720x480 gives 320 * 720 / 480 = 480.
		assertEquals(a.getResources().getDisplayMetrics().widthPixels * w / h, v.getLayoutParams().height);
	}

	private void assertButton(String tag, int icon) {
		View b = a.findViewById(R.id.recordBtn);
		assertEquals(tag, b.getTag());
		// The tag is "1" while recording and "0" when idle. The icon is identified by the resource
		// id the shadow bitmap was decoded from, so the background must be a BitmapDrawable.
		assertEquals(icon, shadowOf(((BitmapDrawable) b.getBackground()).getBitmap()).getCreatedFromResId());
	}

	private Intent next() {
		// Each call consumes one started intent and returns null when none is left.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void recordThenStopOpensEditorWithTheNewFile() {
		open(true);
		// Cleared so that a non-null path afterwards can only have been set by the click.
		Utils.mOriginalVideoPath = null;
		View rec = a.findViewById(R.id.recordBtn);
		rec.performClick();
		// Reads the private recorder by reflection: first the activity's recordingManager field,
		// then that object's recorder field.
		MediaRecorder r = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "recordingManager"), "recorder");
		ShadowMediaRecorder sr = shadowOf(r);
		String path = Utils.mOriginalVideoPath;
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, sr.getState());
		assertEquals(path, sr.getOutputPath());
		assertTrue(path.endsWith(".mp4") && new File(path).getParentFile().isDirectory());
		assertEquals("640x480", sr.getVideoWidth() + "x" + sr.getVideoHeight());
		assertButton("1", R.drawable.icon_pause);
		// The second click stops recording. The test expects a released recorder, the editor
		// started, and an unchanged path.
		rec.performClick();
		assertButton("0", R.drawable.icon_capture);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, sr.getState());
		assertEquals(ConvertVideo.class.getName(), next().getComponent().getClassName());
		assertEquals(path, Utils.mOriginalVideoPath);
	}

	@Test
	public void recordBeforeTheCameraIsOpenShowsError() {
		open(false);
		a.findViewById(R.id.recordBtn).performClick();
		assertEquals(a.getString(R.string.videoRecordingError), ShadowToast.getTextOfLatestToast());
		assertButton("0", R.drawable.icon_capture);
	}

	@Test
	public void sizeIs720x480Or640x480WhereOfferedElseSecondLast() {
		// The expected size is whichever of 720x480 or 640x480 comes first in the list. The second
		// list offers both and expects 640x480, which comes first there. The third list offers
		// neither and expects its second-last entry, 320x240.
		int[][] lists = { { 176, 144, 720, 480, 1280, 720 }, { 320, 240, 640, 480, 720, 480 },
				{ 176, 144, 320, 240, 1280, 720 } };
		int[][] want = { { 720, 480 }, { 640, 480 }, { 320, 240 } };
		for (int i = 0; i < 3; i++) {
			sizes(0, lists[i]);
			open(true);
			assertSize(0, want[i][0], want[i][1]);
			// Tears each activity down so that every pass starts from a fresh one.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void switchChangesCameraAndSizeAndIsHiddenWithOneCamera() {
		// Camera 0 lists 720x480 before 640x480, so the first size it expects is 720x480.
		sizes(0, 176, 144, 720, 480, 640, 480);
		open(true);
		View sw = a.findViewById(R.id.switchBtn);
		assertEquals(View.VISIBLE, sw.getVisibility());
		assertSize(0, 720, 480);
		sw.performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertSize(1, 640, 480);
		sw.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertSize(0, 720, 480);
		// With only one camera registered, the count drops to 1 and the switch button is expected
		// to be GONE.
		ShadowCamera.clearCameraInfo();
		camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		open(false);
		assertEquals(View.GONE, a.findViewById(R.id.switchBtn).getVisibility());
	}

	@Test
	public void albumButtonOpensAlbumAndShowsNewestThumbnailOnResume() throws Exception {
		open(false);
		File old = Videos.make(new File(Utils.targetPath, "old.mp4"), 48, 64, 1, 0, false);
		Videos.make(new File(Utils.targetPath, "new.mp4"), 64, 48, 1, 0, false);
		// Backdates old.mp4 so new.mp4 is the newest file. The two clips have swapped dimensions,
		// so a 64x48 thumbnail can only have come from new.mp4.
		old.setLastModified(1_000_000_000_000L);
		// Pauses and resumes so the thumbnail is loaded after both files exist.
		c.pause().resume();
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.btnAlbum)).getDrawable()).getBitmap();
		assertEquals("64x48", b.getWidth() + "x" + b.getHeight());
		a.findViewById(R.id.btnAlbum).performClick();
		assertEquals(AlbumActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void videoButtonPicksAVideoForTheEditor() {
		open(false);
		a.findViewById(R.id.btnVideo).performClick();
		Intent i = next();
		assertEquals(HomeFragmentActivity.class.getName(), i.getComponent().getClassName());
		Intent result = new Intent().putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("/x.mp4")));
		// Simulates the picker returning one path in its "list" extra.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, result);
		assertEquals(ConvertVideo.class.getName(), next().getComponent().getClassName());
		assertEquals("/x.mp4", Utils.mOriginalVideoPath);
	}

	@Test
	public void withoutExternalStorageOnlyTheDialogShows() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		open(false);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(a.getString(R.string.noExtStorageAvailable), shadowOf(d).getMessage());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// performClick returns false when no click listener is attached, so the record button must
		// be left unwired.
		assertFalse(a.findViewById(R.id.recordBtn).performClick());
		c.pause().stop().destroy();
	}
}
