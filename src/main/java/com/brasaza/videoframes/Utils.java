package com.brasaza.videoframes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * State shared by the screens and the bitmap helpers they use.
 */
public class Utils {
	// Name of the folder that rendered videos are saved in.
	public static String FolderSaved = "VideoFrames";
	public static String targetPath;
	public static int width;
	public static int height;
	// Which home tile was pressed: 1 album, 2 gallery, 3 camera, 4 about.
	public static int kindPress;
	// True once a render has saved a video.
	public static boolean isSave;
	// The video being edited.
	public static String mOriginalVideoPath;
	// The video being saved or played.
	public static String fileSave;

	/**
	 * Sets the typeface on every TextView in the tree under v.
	 */
	public static void overrideFonts(Context context, View v, Typeface tf) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				overrideFonts(context, vg.getChildAt(i), tf);
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(tf);
		}
	}

	public static int convertDpToPixel(float dp, Context context) {
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Returns the bitmap turned clockwise by degrees.
	 */
	public static Bitmap rotate3(Bitmap src, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * Returns the bitmap scaled by scaleX and scaleY, then turned clockwise by degrees.
	 */
	public static Bitmap rotate4(Bitmap src, int degrees, float scaleX, float scaleY) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * Draws the text in the colour and typeface on a transparent bitmap just its size.
	 */
	public static Bitmap convertStringtoBitmap(String text, int color, Typeface tf) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(tf);
		paint.setColor(color);
		paint.setTextSize(60);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		int w = (int) Math.ceil(paint.measureText(text));
		Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), fm.bottom - fm.top, Config.ARGB_8888);
		new Canvas(bitmap).drawText(text, 0, -fm.top, paint);
		return bitmap;
	}

	/**
	 * Removes the children of vg whose tag equals tag.
	 */
	public static void recycleImagesFromView(ViewGroup vg, String tag) {
		for (int i = vg.getChildCount() - 1; i >= 0; i--) {
			if (tag.equals(vg.getChildAt(i).getTag())) {
				vg.removeViewAt(i);
			}
		}
	}

	/**
	 * Returns the largest centred circle of the bitmap, transparent outside it.
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2, top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * Returns the bitmap stretched to w by h in the given config, with bitmap filtering when
	 * filter is true.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h, Config config, boolean filter) {
		Bitmap output = Bitmap.createBitmap(w, h, config);
		new Canvas(output).drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new Rect(0, 0, w, h), filter ? new Paint(Paint.FILTER_BITMAP_FLAG) : null);
		return output;
	}
}
