/*
 * Robolectric tests of ConvertVideo that render through real FFmpeg from org.bytedeco. setUp runs
 * AsyncTask work inline. open writes a 5 s test clip, passes it to the editor through
 * Utils.mOriginalVideoPath and builds the editor. render sets the start and end seek bars, clicks
 * render and idles the main looper so posted results arrive. The tests then decode Utils.fileSave
 * as BGR24 and compare sampled pixels, allowing 40 per channel.
 */
package com.brasaza.videoframes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {
	private ConvertVideo editor;

	@Before
	public void setUp() {
		// Runs each AsyncTask's background work on the calling thread. Idling the looper
		// afterwards then delivers the post-execute step.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void open(int w, int h, int rotate) throws Exception {
		File source = new File(Environment.getExternalStorageDirectory(), "DCIM/source.mp4");
		Utils.mOriginalVideoPath = Videos.make(source, w, h, 5, rotate, true).getAbsolutePath();
		editor = Robolectric.buildActivity(ConvertVideo.class).setup().get();
		// The unreadable-source test lists targetPath, and File.list returns null when the folder
		// is missing.
		new File(Utils.targetPath).mkdirs();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void render(int start, int end) {
		((SeekBar) editor.findViewById(R.id.sbstarttime)).setProgress(start);
		((SeekBar) editor.findViewById(R.id.sbendtime)).setProgress(end);
		editor.findViewById(R.id.btnRender).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rendersRangeWithFrameAndStickerThenOpensAlbum() throws Exception {
		open(640, 480, 0);
		editor.findViewById(R.id.btnLoadFullSticker).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Picks the first item of the first row that the sticker load added to rootlayout.
		ViewGroup row = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.rootlayout)).getChildAt(0);
		row.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		render(1, 3);

		File out = new File(Utils.fileSave);
		assertEquals(Utils.targetPath, out.getParent());
		// The name is 21 digits followed by .mp4.
		assertTrue(out.getName().matches("\\d{8}\\d{13}\\.mp4"));
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(shadowOf(editor.getContentResolver()).getInsertStatements().stream().anyMatch(s ->
				s.getUri().equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
						&& Utils.fileSave.equals(s.getContentValues().getAsString(MediaStore.Video.Media.DATA))));

		// Landscape 640x480 on a 320 px wide screen: the video is 320x240, 240/11 = 21 px down in a
		// 320x327 output, the frame's green border over it all and the sticker at 106,106.
		List<int[]> frames = new ArrayList<>();
		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(out);
		grabber.setPixelFormat(avutil.AV_PIX_FMT_BGR24);
		grabber.start();
		assertEquals(320, grabber.getImageWidth());
		assertEquals(327, grabber.getImageHeight());
		// The range 1 to 3 should yield 2 s, allowing 0.15 s either way.
		assertEquals(2.0, grabber.getLengthInTime() / 1e6, 0.15);
		Frame f;
		while ((f = grabber.grabImage()) != null) {
			// The five samples are: the border on the left, the grey band in the left half (the
			// band covers rows 111 to 170 once the picture is 21 px down), the magenta right half,
			// the sticker's inside, and the black area below row 261.
			frames.add(new int[] { pixel(f, 5, 160), pixel(f, 40, 141), pixel(f, 280, 250), pixel(f, 186, 186), pixel(f, 160, 280) });
		}
		grabber.stop();
		// 2 s at 25 fps is 50 frames, allowing 3 either way.
		assertEquals(50, frames.size(), 3);
		for (int[] p : frames) {
			assertColour(0x00ff00, p[0]);
			assertColour(0xff00ff, p[2]);
			assertColour(0x000000, p[4]); // below the picture
			int r = p[3] >> 16 & 0xff, g = p[3] >> 8 & 0xff, b = p[3] & 0xff;
			assertTrue("sticker", g > 150 && Math.abs(r - b) > 100);
		}
		// The grey band's level is twice the source frame's number: 25 at 1 s, 75 at 3 s.
		assertEquals(50, frames.get(0)[1] & 0xff, 8);
		// The first output frame is source frame 25, so its level is 50. The last is frame 74,
		// just before 3 s, so its level is 2 * 74 = 148.
		assertEquals(148, frames.get(frames.size() - 1)[1] & 0xff, 8);
	}

	@Test
	public void unreadableSourceShowsToastAndLeavesNoFile() throws Exception {
		open(320, 240, 0);
		new File(Utils.mOriginalVideoPath).delete();
		render(1, 3);
		assertEquals("Couldn't create video, your device don't support", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());
		// A failed render must leave the output folder empty.
		assertEquals(0, new File(Utils.targetPath).list().length);
		assertTrue(shadowOf(editor.getContentResolver()).getInsertStatements().isEmpty());
	}

	@Test
	public void turnedClipRendersUprightAtPortraitSize() throws Exception {
		// 320x240 tagged 90 shows as 240x320: 360 px high (470 - 110) and 270 wide; the source's
		// green left half turns to the top and its magenta right half to the bottom.
		open(320, 240, 90);
		// Renders only the first second and inspects just its first frame.
		render(0, 1);
		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(Utils.fileSave);
		grabber.setPixelFormat(avutil.AV_PIX_FMT_BGR24);
		grabber.start();
		Frame f = grabber.grabImage();
		assertEquals(270, f.imageWidth);
		assertEquals(360, f.imageHeight);
		assertColour(0x00ff00, pixel(f, 40, 60));
		assertColour(0xff00ff, pixel(f, 40, 300));
		grabber.stop();
	}

	private static int pixel(Frame f, int x, int y) {
		ByteBuffer b = (ByteBuffer) f.image[0];
		// Rows are imageStride bytes apart, which can exceed 3 * width, and each pixel is stored
		// as B, G, R.
		int i = y * f.imageStride + x * 3;
		// Repacks the bytes as 0xRRGGBB, so expected colours can be written as ordinary hex
		// values.
		return (b.get(i + 2) & 0xff) << 16 | (b.get(i + 1) & 0xff) << 8 | (b.get(i) & 0xff);
	}

	private static void assertColour(int expected, int actual) {
		// Checks blue, green and red in turn, each within 40. On failure the message gives the
		// actual colour in hex.
		for (int shift = 0; shift <= 16; shift += 8) {
			assertEquals(Integer.toHexString(actual), expected >> shift & 0xff, actual >> shift & 0xff, 40);
		}
	}
}
