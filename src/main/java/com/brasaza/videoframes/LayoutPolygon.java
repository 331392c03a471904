package com.brasaza.videoframes;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.brasaza.videoframes.touch.BaseComponent;
import com.nineoldandroids.view.ViewHelper;

/**
 * A transparent home-screen tile, placed by its top-left corner. The art under it shows what it
 * opens.
 */
public class LayoutPolygon extends RelativeLayout implements BaseComponent {

	public LayoutPolygon(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setXY(int posx, int posy) {
		ViewHelper.setX(this, posx);
		ViewHelper.setY(this, posy);
	}
}
