// Stand-in in stubs/ for the old JavaCV (com.googlecode.javacv) FFmpegFrameGrabber, handing on to org.bytedeco's JavaCV/FFmpeg.
package com.googlecode.javacv;

import java.nio.ByteBuffer;

import org.bytedeco.ffmpeg.global.avutil;

import com.googlecode.javacv.cpp.opencv_core;

/**
 * Wraps org.bytedeco's grabber, decoding pictures as BGR24 and copying each into one reused
 * IplImage with packed rows; the next grab of the same size overwrites that image, stop frees it,
 * and audio frames come back with a null image.
 */
public class FFmpegFrameGrabber extends FrameGrabber {

	private org.bytedeco.javacv.FFmpegFrameGrabber grabber;
	private opencv_core.IplImage image;

	public FFmpegFrameGrabber(String file) {
		grabber = new org.bytedeco.javacv.FFmpegFrameGrabber(file);
		grabber.setPixelFormat(avutil.AV_PIX_FMT_BGR24);
	}

	public void start() throws Exception {
		try {
			grabber.start();
		} catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}

	public void stop() throws Exception {
		try {
			grabber.stop();
		} catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
			throw new Exception(e.getMessage(), e);
		}
		if (image != null) {
			image.release();
			image = null;
		}
	}

	// the next video or audio frame in file order, null at the end
	public Frame grabFrame() throws Exception {
		org.bytedeco.javacv.Frame f;
		try {
			f = grabber.grabFrame(true, true, true, false, false);
		} catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
			throw new Exception(e.getMessage(), e);
		}
		if (f == null) {
			return null;
		}
		Frame frame = new Frame();
		if (f.image == null) {
			frame.audio = f;
			return frame;
		}
		int w = f.imageWidth, h = f.imageHeight;
		if (image == null || image.width() != w || image.height() != h) {
			if (image != null) {
				image.release();
			}
			image = opencv_core.IplImage.create(w, h, 8, 3);
		}
		// packs the rows, FFmpeg's stride may be wider than w*3
		ByteBuffer src = (ByteBuffer) f.image[0];
		ByteBuffer dst = image.getByteBuffer();
		byte[] row = new byte[w * 3];
		for (int y = 0; y < h; y++) {
			src.get(y * f.imageStride, row);
			dst.put(row);
		}
		frame.image = image;
		return frame;
	}

	public long getTimestamp() {
		return grabber.getTimestamp();
	}

	public int getAudioChannels() {
		return grabber.getAudioChannels();
	}

	public double getFrameRate() {
		return grabber.getFrameRate();
	}
}
