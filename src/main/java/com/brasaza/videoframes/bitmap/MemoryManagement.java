/*
 * Returns the device's per-app memory class in megabytes minus 24, but never below 1, so a class
 * of 32 gives 8 and 16 gives 1.
 */
package com.brasaza.videoframes.bitmap;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryManagement {
	public static float free(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int mc = am.getMemoryClass() - 24;
		return mc < 1 ? 1 :mc;
	}
}
