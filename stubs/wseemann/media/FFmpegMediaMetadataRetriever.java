// Stand-in in stubs/ for the wseemann FFmpegMediaMetadataRetriever (Android-native), handing on to org.bytedeco's JavaCV/FFmpeg.
package wseemann.media;

import java.nio.ByteBuffer;
import java.util.Map;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

public class FFmpegMediaMetadataRetriever {

	public static final int OPTION_CLOSEST = 3;

	private String path;
	private long duration;
	private int rotate;

	public void setDataSource(String path) {
		try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path)) {
			grabber.start();
			duration = grabber.getLengthInTime() / 1000;
			// FFmpeg's display matrix turns counter-clockwise, the old "rotate" tag clockwise
			rotate = (((int) Math.round(-grabber.getDisplayRotation())) % 360 + 360) % 360;
		} catch (FrameGrabber.Exception e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		this.path = path;
	}

	public void setDataSource(String path, Map<String, String> headers) {
		setDataSource(path);
	}

	// the first frame at or after timeUs, as an ARGB_8888 bitmap of the coded size
	public Bitmap getFrameAtTime(long timeUs, int option) {
		try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path)) {
			grabber.setPixelFormat(avutil.AV_PIX_FMT_BGR24);
			grabber.start();
			grabber.setTimestamp(timeUs);
			Frame f = grabber.grabImage();
			if (f == null) {
				return null;
			}
			int w = f.imageWidth, h = f.imageHeight;
			ByteBuffer buf = (ByteBuffer) f.image[0];
			int[] colors = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int i = y * f.imageStride + x * 3;
					colors[y * w + x] = 0xff000000 | (buf.get(i + 2) & 0xff) << 16
							| (buf.get(i + 1) & 0xff) << 8 | (buf.get(i) & 0xff);
				}
			}
			return Bitmap.createBitmap(colors, w, h, Config.ARGB_8888);
		} catch (FrameGrabber.Exception e) {
			return null;
		}
	}

	// each call above opens and closes its own grabber, so only the source is dropped
	public void release() {
		path = null;
	}

	public String extractMetadata(String key) {
		if ("duration".equals(key)) {
			return String.valueOf(duration);
		}
		if ("rotate".equals(key) && rotate != 0) {
			return String.valueOf(rotate);
		}
		return null;
	}
}
