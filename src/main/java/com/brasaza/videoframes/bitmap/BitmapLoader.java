package com.brasaza.videoframes.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
	/**
	 * Decodes an asset, halved as often as it stays at least size[0] by size[1]. Returns null when
	 * the asset can't be read.
	 */
	public static Bitmap loadFromAsset(Context context, int[] size, String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getAssets().open(path);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= size[0]
					&& options.outHeight / (options.inSampleSize * 2) >= size[1]) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = context.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
