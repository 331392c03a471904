// Stand-in in stubs/ for the old JavaCV (com.googlecode.javacv) opencv_core, handing on to org.bytedeco's JavaCV/FFmpeg (JavaCPP memory).
package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;

import org.bytedeco.javacpp.BytePointer;

public class opencv_core {

	// an 8-bit image with packed rows in native memory
	public static class IplImage {
		private int width;
		private int height;
		private int channels;
		private BytePointer data;

		// depth 8 is 8-bit unsigned, the only one used
		public static IplImage create(int width, int height, int depth, int channels) {
			IplImage image = new IplImage();
			image.width = width;
			image.height = height;
			image.channels = channels;
			image.data = new BytePointer((long) width * height * channels);
			return image;
		}

		public int width() {
			return width;
		}

		public int height() {
			return height;
		}

		public int nChannels() {
			return channels;
		}

		// width*height*channels bytes, position 0
		public ByteBuffer getByteBuffer() {
			return data.asByteBuffer();
		}

		public void release() {
			data.deallocate();
		}
	}
}
