package com.brasaza.videoframes;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * Makes test clips at run time with org.bytedeco: 25 fps, the left half green and the right half
 * magenta (colours that read the same in RGB and BGR order) but for a grey band across the middle
 * quarter whose level is twice the frame's number, and a mono tone when audio is asked for. A
 * width of 0 gives no picture.
 */
class Videos {
	static {
		avutil.av_log_set_level(avutil.AV_LOG_ERROR);
	}

	static File make(File file, int w, int h, int seconds, int rotate, boolean audio) throws Exception {
		file.getParentFile().mkdirs();
		FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, w, h, audio ? 1 : 0);
		recorder.setFormat("mp4");
		recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
		recorder.setFrameRate(25);
		recorder.setVideoBitrate(2000000);
		// FFmpeg's display matrix turns counter-clockwise, "rotate" clockwise.
		recorder.setDisplayRotation(-rotate);
		if (audio) {
			recorder.setSampleRate(44100);
		}
		recorder.start();
		Frame frame = new Frame(w, h, Frame.DEPTH_UBYTE, 3);
		ByteBuffer pixels = (ByteBuffer) frame.image[0];
		short[] tone = new short[44100 / 25];
		for (int i = 0; i < tone.length; i++) {
			tone[i] = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 44100));
		}
		for (int n = 0; n < seconds * 25; n++) {
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int i = y * frame.imageStride + x * 3;
					boolean band = y >= h * 3 / 8 && y < h * 5 / 8, left = x < w / 2;
					int g = band ? 2 * n : left ? 255 : 0, rb = band ? 2 * n : left ? 0 : 255;
					pixels.put(i, (byte) rb).put(i + 1, (byte) g).put(i + 2, (byte) rb);
				}
			}
			if (w > 0) {
				recorder.record(frame);
			}
			if (audio) {
				recorder.recordSamples(44100, 1, ShortBuffer.wrap(tone));
			}
		}
		recorder.stop();
		recorder.release();
		return file;
	}
}
