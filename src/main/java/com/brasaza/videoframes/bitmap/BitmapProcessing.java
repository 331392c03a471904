package com.brasaza.videoframes.bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapProcessing {
	/**
	 * Returns a new bitmap with every pixel's hue turned by degrees, alpha kept. 0 gives a plain
	 * copy.
	 */
	public static Bitmap hue2(Bitmap src, int degrees) {
		if (degrees % 360 == 0) {
			return src.copy(Bitmap.Config.ARGB_8888, true);
		}
		int w = src.getWidth(), h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		float[] hsv = new float[3];
		for (int i = 0; i < pixels.length; i++) {
			Color.colorToHSV(pixels[i], hsv);
			hsv[0] = ((hsv[0] + degrees) % 360 + 360) % 360;
			pixels[i] = Color.HSVToColor(Color.alpha(pixels[i]), hsv);
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}
}
