/*
 * Creates components by key. Only COMPONENT_IMAGE produces an object, a new PhotoView; the
 * sticker, label and any other key return null.
 */
package com.brasaza.videoframes.touch;

import android.content.Context;

public class ComponentFactory {
    public static final int COMPONENT_IMAGE = 0;
    public static final int COMPONENT_STICKER = 1;
    public static final int COMPONENT_LABEL = 2;

    public static <T extends BaseComponent>T create(int key, Context context) {
    	switch (key) {
		case COMPONENT_IMAGE:
		{
			PhotoView view = new PhotoView(context);
	        return (T) view;
		}	
		default:
			break;
		}
		return null;
    }
}
