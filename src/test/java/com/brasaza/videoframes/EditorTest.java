/*
 * Robolectric tests of the ConvertVideo editor, each built on a generated clip whose size, length
 * and rotation are chosen per test. open writes the clip and publishes its path through the static
 * Utils.mOriginalVideoPath before building the activity. The helpers then read the preview box,
 * background bitmaps and tool rows, and drive seek bars by calling their listener directly. The
 * touch tests feed hand-built MotionEvents to the sticker views and compare rotation, scale and
 * position before and after. Expected sizes and pixels are tied to the test display, layout and
 * bundled assets.
 */
package com.brasaza.videoframes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brasaza.videoframes.touch.PhotoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ConvertVideo a;

	/**
	 * The file name encodes every parameter, so repeated calls in one test get separate files. A
	 * zero width also passes true as Videos.make's last argument. The activity is built with a
	 * bare intent, so the static field is its only source path.
	 */
	private void open(int w, int h, int seconds, int rotate) throws Exception {
		File f = Videos.make(new File(tmp.getRoot(), w + "x" + h + "_" + seconds + "_" + rotate + ".mp4"), w, h, seconds, rotate, w == 0);
		Utils.mOriginalVideoPath = f.getPath();
		a = Robolectric.buildActivity(ConvertVideo.class).setup().get();
	}

	/**
	 * The generic return lets callers assign to any view type without a cast. A wrong type fails
	 * with ClassCastException at the assignment.
	 */
	private <T extends View> T v(int id) {
		return a.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	/**
	 * Formats the preview container as "WxH@left,top" from its RelativeLayout params, for example
	 * "320x327@0,16".
	 */
	private String box() {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v(R.id.rlVideo).getLayoutParams();
		return p.width + "x" + p.height + "@" + p.leftMargin + "," + p.topMargin;
	}

	/**
	 * Returns null when there is no background and otherwise assumes a BitmapDrawable.
	 */
	private static Bitmap bg(View view) {
		return view.getBackground() == null ? null : ((BitmapDrawable) view.getBackground()).getBitmap();
	}

	private void drag(int id, int progress) {
		SeekBar bar = v(id);
		bar.setProgress(progress);
		// Calling the listener by hand with fromUser true makes the step look like a user drag,
		// whatever setProgress itself reports.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
	}

	// the tool's list, laid out
	private ViewGroup list(int button) {
		v(button).performClick();
		// The click's work is posted, so the looper is idled before the row is read as the first
		// child of rootlayout.
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewGroup) ((ViewGroup) v(R.id.rootlayout)).getChildAt(0);
	}

	private static boolean wide(View item) {
		Bitmap b = ((BitmapDrawable) ((ImageView) item.findViewById(R.id.image)).getDrawable()).getBitmap();
		// A square bitmap counts as not wide.
		return b.getWidth() > b.getHeight();
	}

	@Test
	public void opensVideo() throws Exception {
		open(64, 48, 5, 0);
		assertEquals("320x327@0,16", box());
		SeekBar start = v(R.id.sbstarttime), end = v(R.id.sbendtime);
		// A five-second clip gives both bars a maximum of 5, with the end bar starting at the
		// clip's end.
		assertEquals("5 5 5", start.getMax() + " " + end.getMax() + " " + end.getProgress());
		assertEquals("Start: 0", text(R.id.tvstarttime));
		assertEquals("End: 5", text(R.id.tvendtime));
		assertEquals(0xff00ff00, bg(v(R.id.imgtop)).getPixel(2, 2));
		// A zero-size source makes the editor finish at once with a toast instead of showing a
		// preview.
		open(0, 0, 1, 0);
		assertTrue(a.isFinishing());
		assertEquals("Couldn't read this video", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void previewFollowsOrientation() throws Exception {
		open(48, 48, 1, 0);
		assertEquals("320x320@0,20", box());
		open(48, 64, 1, 0);
		// A portrait clip is fitted by height and centred horizontally, giving 270 wide with a 25
		// margin, while the square one above is centred vertically.
		assertEquals("270x360@25,0", box());
		open(64, 48, 1, 90);
		// A 64x48 clip rotated 90 gives the same box as the portrait one, so rotation is applied
		// before the shape is chosen.
		assertEquals("270x360@25,0", box());
	}

	@Test
	public void longClipEndsAtThirty() throws Exception {
		open(16, 16, 31, 0);
		SeekBar end = v(R.id.sbendtime);
		// A 31-second clip keeps a maximum of 31, but the end bar starts capped at 30.
		assertEquals("31 30 End: 30", end.getMax() + " " + end.getProgress() + " " + text(R.id.tvendtime));
	}

	@Test
	public void trim() throws Exception {
		open(64, 48, 5, 0);
		drag(R.id.sbstarttime, 2);
		drag(R.id.sbendtime, 4);
		assertEquals("Start: 2", text(R.id.tvstarttime));
		assertEquals("End: 4", text(R.id.tvendtime));
		// Start and end now both equal 4, and equality is enough for the render to be refused,
		// with a toast and no progress dialog.
		drag(R.id.sbstarttime, 4);
		v(R.id.btnRender).performClick();
		assertEquals("Start time can't large than end time", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void frames() throws Exception {
		open(64, 48, 1, 0);
		View top = v(R.id.imgtop);
		ViewGroup row = list(R.id.btnFrame);
		assertEquals(3, row.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertTrue(wide(row.getChildAt(i)));
		}
		// indexOf in a.itemList maps an asset path to its row position, so the test doesn't rely
		// on list order.
		row.getChildAt(a.itemList.indexOf("frame/hoframe_00001.png")).performClick();
		Bitmap framed = bg(top);
		assertEquals(0xffff00ff, framed.getPixel(2, 2));
		drag(R.id.sbhue, 270);
		// Turning the hue by 270 must change the framed pixel.
		assertNotEquals(framed.getPixel(2, 2), bg(top).getPixel(2, 2));
		row.getChildAt(a.itemList.indexOf("frame/hoframe_00000.png")).performClick();
		// This entry removes the frame, and a later hue change must not bring one back.
		assertNull(top.getBackground());
		drag(R.id.sbhue, 90);
		assertNull(top.getBackground());
	}

	@Test
	public void framesFollowOrientation() throws Exception {
		open(48, 64, 1, 0);
		ViewGroup row = list(R.id.btnFrame);
		// A portrait clip gets two upright frames, while a square one gets the three-entry
		// landscape set.
		assertEquals(2, row.getChildCount());
		assertFalse(wide(row.getChildAt(0)) || wide(row.getChildAt(1)));
		open(48, 48, 1, 0);
		row = list(R.id.btnFrame);
		assertEquals(3, row.getChildCount());
		assertTrue(wide(row.getChildAt(0)));
	}

	@Test
	public void stickers() throws Exception {
		open(64, 48, 1, 0);
		ViewGroup top = v(R.id.imgtop), row = list(R.id.btnLoadFullSticker);
		assertEquals(2, row.getChildCount());
		row.getChildAt(a.itemList.indexOf("stickertext/sticker_02.png")).performClick();
		PhotoView p = (PhotoView) top.getChildAt(top.getChildCount() - 1);
		// Expected size of a new sticker over a 64x48 clip.
		assertEquals("160x120", p.getLayoutParams().width + "x" + p.getLayoutParams().height);
		assertNotNull(bg(p));
	}

	@Test
	public void text() throws Exception {
		open(64, 48, 1, 0);
		ViewGroup top = v(R.id.imgtop);
		EditText edit = v(R.id.edttext);
		v(R.id.btnLoadTextFont).performClick();
		assertEquals(View.VISIBLE, v(R.id.rltext).getVisibility());
		edit.setText("Hi");
		v(R.id.imgok).performClick();
		PhotoView t = top.findViewWithTag("text");
		Bitmap b = bg(t);
		assertNotNull(b);
		v(R.id.btnLoadTextFont).performClick();
		edit.setText("Hello");
		v(R.id.imgok).performClick();
		// Editing again reuses the same tagged view rather than adding one, and the longer text
		// makes a wider bitmap.
		assertSame(t, top.findViewWithTag("text"));
		assertTrue(bg(t).getWidth() > b.getWidth());
		b = bg(t);
		((ViewGroup) v(R.id.llcolor)).getChildAt(2).performClick();
		assertFalse(b.sameAs(bg(t)));
		b = bg(t);
		((ViewGroup) v(R.id.llfont)).findViewWithTag("font/DejaVuSerif-Bold.ttf").performClick();
		assertFalse(b.sameAs(bg(t)));
		v(R.id.btnLoadTextFont).performClick();
		// Whitespace-only text removes the text view altogether.
		edit.setText(" ");
		v(R.id.imgok).performClick();
		assertNull(top.findViewWithTag("text"));
	}

	private static MotionEvent ev(int action, float... xy) {
		// Each (x,y) pair becomes one finger with id equal to its index, and both timestamps are
		// now.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
			pc[i].pressure = pc[i].size = 1;
		}
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Puts pointer index 1 into the action bits, so POINTER_DOWN|P2 reports that the second finger
	 * went down.
	 */
	private static final int P2 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	// two fingers from (10,50),(x0,y0) to (10,50),(x1,y1)
	private static void twoFingers(View p, float x0, float y0, float x1, float y1) {
		// The first finger stays at (10,50), so the span runs from (x0-10, y0-50) to (x1-10,
		// y1-50).
		p.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 10, 50));
		p.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | P2, 10, 50, x0, y0));
		p.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 10, 50, x1, y1));
		p.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_UP | P2, 10, 50, x1, y1));
		p.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 10, 50));
	}

	@Test
	public void stickerControls() throws Exception {
		open(64, 48, 1, 0);
		ViewGroup top = v(R.id.imgtop), row = list(R.id.btnLoadFullSticker);
		row.getChildAt(0).performClick();
		row.getChildAt(1).performClick();
		PhotoView p = (PhotoView) top.getChildAt(top.getChildCount() - 2), q = (PhotoView) top.getChildAt(top.getChildCount() - 1);
		q.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 20, 20));
		p.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 20, 20));
		// Touching p after q moves the control child to p and leaves q with none.
		assertEquals(0, q.getChildCount());
		assertTrue(p.getChildAt(0) instanceof ImageView);
		float x = p.getX(), y = p.getY();
		p.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, 40));
		p.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 50, 40));
		// Dragging one finger from (20,20) to (50,40) must move the sticker by exactly 30 and 20.
		assertEquals(x + 30, p.getX(), .01);
		assertEquals(y + 20, p.getY(), .01);
		assertEquals(View.VISIBLE, v(R.id.rlstickercontrol).getVisibility());
		// The span grows from (50,0) to (100,0), so the scale becomes 100/50 = 2.
		twoFingers(p, 60, 50, 110, 50);
		assertEquals(2, p.getScaleX(), .01);
		// The span turns from (50,0) to (0,50) at the same length. The cross product is 2500 and
		// the dot product is 0, so the angle is 90 and the scale stays 2.
		twoFingers(p, 60, 50, 10, 100);
		assertEquals(90, p.getRotation(), .01);
		assertEquals(2, p.getScaleX(), .01);
		int[] ids = {R.id.btnrotateleft, R.id.btnrotateright, R.id.btnzoomout, R.id.btnzoomin, R.id.btnleft, R.id.btnright, R.id.btnup, R.id.btndown};
		for (int i = 0; i < ids.length; i++) {
			float[] d = state(p), want = new float[4];
			v(ids[i]).performClick();
			float[] now = state(p);
			for (int k = 0; k < 4; k++) {
				d[k] = now[k] - d[k];
			}
			// i/2 picks the field (rotation, scale, x, y) and i%2*2-1 gives -1 for the first
			// button of a pair and +1 for the second. The step is 0.1 for scale and 10 otherwise;
			// for example i=3 (zoom in) expects +0.1 scale and i=6 (up) expects -10 y.
			want[i / 2] = (i % 2 * 2 - 1) * (i / 2 == 1 ? .1f : 10);
			assertArrayEquals("button " + i, want, d, .01f);
		}
		// The unselected sticker must be untouched by every button, exactly.
		assertArrayEquals(new float[] {0, 1}, new float[] {q.getRotation(), q.getScaleX()}, 0);
		v(R.id.btndeleteSticker).performClick();
		assertEquals(-1, top.indexOfChild(p));
		assertNotEquals(-1, top.indexOfChild(q));
	}

	private static float[] state(View p) {
		return new float[] {p.getRotation(), p.getScaleX(), p.getX(), p.getY()};
	}
}
