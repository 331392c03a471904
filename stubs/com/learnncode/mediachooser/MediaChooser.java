// Stand-in (stubs/) for the media chooser library: the picker it configures is
// activity.HomeFragmentActivity.
package com.learnncode.mediachooser;

public class MediaChooser {
	static int selectionLimit = 1;

	public static void setSelectionLimit(int limit) {
		selectionLimit = limit;
	}
}
