// Stand-in in stubs/ for the old JavaCV (com.googlecode.javacv) FFmpegFrameRecorder, handing on to org.bytedeco's JavaCV/FFmpeg.
package com.googlecode.javacv;

import org.bytedeco.ffmpeg.global.avutil;

public class FFmpegFrameRecorder extends FrameRecorder {

	private org.bytedeco.javacv.FFmpegFrameRecorder recorder;

	public FFmpegFrameRecorder(String file, int width, int height, int audioChannels) {
		recorder = new org.bytedeco.javacv.FFmpegFrameRecorder(file, width, height, audioChannels);
	}

	public void setFrameRate(double frameRate) {
		recorder.setFrameRate(frameRate);
	}

	public void setVideoCodec(int codec) {
		// the old enum had MPEG2VIDEO_XVMC at 3, so its ids above 3 are today's plus one
		recorder.setVideoCodec(codec > 3 ? codec - 1 : codec);
	}

	public void setVideoBitrate(int bitrate) {
		recorder.setVideoBitrate(bitrate);
	}

	public void setSampleFormat(int format) {
		recorder.setSampleFormat(format);
	}

	public void setSampleRate(int rate) {
		recorder.setSampleRate(rate);
	}

	public void setAudioBitrate(int bitrate) {
		recorder.setAudioBitrate(bitrate);
	}

	public void start() throws Exception {
		try {
			recorder.start();
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}

	// an image is 8-bit RGBA of the recorder's size, written as the next frame; otherwise the
	// frame's audio samples are written
	public void record(Frame frame) throws Exception {
		try {
			if (frame.image != null) {
				int w = frame.image.width();
				recorder.recordImage(w, frame.image.height(), org.bytedeco.javacv.Frame.DEPTH_UBYTE,
						4, w * 4, avutil.AV_PIX_FMT_RGBA, frame.image.getByteBuffer());
			} else {
				recorder.recordSamples(frame.audio.sampleRate, frame.audio.audioChannels, frame.audio.samples);
			}
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}

	public void stop() throws Exception {
		try {
			recorder.stop();
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}
}
