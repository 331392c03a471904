// Stand-in in stubs/ for the old JavaCV (com.googlecode.javacv) Frame, handing on to org.bytedeco's JavaCV/FFmpeg.
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core;

public class Frame {

	// the video picture, null for an audio frame
	public opencv_core.IplImage image;

	// the org.bytedeco audio frame whose samples the recorder writes
	org.bytedeco.javacv.Frame audio;
}
