// Stand-in in stubs/ for the old JavaCV (com.googlecode.javacv) FrameRecorder, handing on to org.bytedeco's JavaCV/FFmpeg.
package com.googlecode.javacv;

public abstract class FrameRecorder {

	public static class Exception extends java.lang.Exception {
		public Exception(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
