// Stand-in (stubs/) for the recording library's preview surface: a plain SurfaceView sized by its
// layout params.
package com.skd.androidrecording.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class AdaptiveSurfaceView extends SurfaceView {
	public AdaptiveSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
