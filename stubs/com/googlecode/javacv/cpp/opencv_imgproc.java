// Stand-in in stubs/ for the old JavaCV (com.googlecode.javacv) opencv_imgproc, handing on to org.bytedeco's JavaCV/FFmpeg.
package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;

public class opencv_imgproc {

	public static final int CV_BGR2RGBA = 2;

	// only CV_BGR2RGBA: 3-channel BGR to 4-channel RGBA, alpha 255
	public static void cvCvtColor(opencv_core.IplImage src, opencv_core.IplImage dst, int code) {
		int n = src.width() * src.height();
		byte[] s = new byte[n * 3];
		byte[] d = new byte[n * 4];
		src.getByteBuffer().get(s);
		for (int i = 0; i < n; i++) {
			d[i * 4] = s[i * 3 + 2];
			d[i * 4 + 1] = s[i * 3 + 1];
			d[i * 4 + 2] = s[i * 3];
			d[i * 4 + 3] = (byte) 255;
		}
		dst.getByteBuffer().put(d);
	}
}
