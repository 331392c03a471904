package com.brasaza.videoframes.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StorageUtils {
	/**
	 * True when external storage is mounted and writable.
	 */
	public static boolean checkExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * A new path in external storage's DCIM folder named by the current time: .m4a for audio,
	 * .mp4 for video.
	 */
	public static String getFileName(boolean isAudio) {
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		folder.mkdirs();
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
		return new File(folder, name + (isAudio ? ".m4a" : ".mp4")).getAbsolutePath();
	}
}
