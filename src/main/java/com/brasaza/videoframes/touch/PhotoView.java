/*
 * A RelativeLayout that shows a bitmap as its background and can be dragged, pinched and rotated
 * through MultiTouchListener, or nudged in code. The constructor installs a listener without
 * panels, and setListener replaces it with one wired to the editing panels and a GestureListener;
 * a double-tap on that listener reports to OnPhotoListener. Position changes use ViewHelper on
 * Honeycomb and later, and layout margins below that. The constructor is package-private, and
 * ComponentFactory creates instances.
 */
package com.brasaza.videoframes.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;

public class PhotoView extends RelativeLayout implements BaseComponent {
    private OnPhotoListener listener;
	private MultiTouchListener multiListener;

    PhotoView(Context context) {
        super(context);
        multiListener = new MultiTouchListener();
        setOnTouchListener(multiListener);
    }

    public void setImage(Bitmap bitmap) {
    	setBackgroundDrawable(new BitmapDrawable(bitmap));
    }

    /**
     * Replaces the touch listener installed by the constructor, so panel handling and double-tap
     * only work after this call.
     */
    public void setListener(OnPhotoListener listener, RelativeLayout stick, RelativeLayout rltext, RelativeLayout rlstickercontrol,  ImageView btnborder, RelativeLayout btnedit) {
        this.listener = listener;
        multiListener = new MultiTouchListener(new GestureListener(), stick, rltext, rlstickercontrol, btnborder, btnedit);
        setOnTouchListener(multiListener);
    }

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setXY(int posx, int posy) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ViewHelper.setX(this, posx);
			ViewHelper.setY(this, posy);	
		} else {
			LayoutParams lParams = (LayoutParams) getLayoutParams(); 
			lParams.leftMargin = posx;
			lParams.rightMargin = -posx;
			lParams.topMargin = posy;
			lParams.bottomMargin = -posy;
			setLayoutParams(lParams);
		}
	}
	
    public interface OnPhotoListener {
        void onModifyPhoto(PhotoView photoView);
    }
    
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (listener != null) {
                listener.onModifyPhoto(PhotoView.this);
            }
            return true;
        }
    }
    
    /**
     * Adds the given amount to the current scale and clamps the result to 0.1 through 10, so 9.8
     * plus 0.5 gives 10. The lower limit differs from the listener's default of 0.5.
     */
    public void ZoomView(float scale){
    	float scaleFactor = ViewHelper.getScaleX(this);
    	scaleFactor += scale;
    	scaleFactor = Math.max(0.1f, Math.min(10.0f, scaleFactor));
    	ViewHelper.setScaleX(this, scaleFactor);
		ViewHelper.setScaleY(this, scaleFactor);
    }
    
    /**
     * Shifts the view by value pixels. Before Honeycomb, the left margin grows as the right margin
     * shrinks by the same amount.
     */
    public void MoveViewHorizontal(int value){
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		ViewHelper.setX(this, ViewHelper.getX(this) + value);	
		} else {
			LayoutParams lParams = (LayoutParams) getLayoutParams(); 
			lParams.leftMargin = lParams.leftMargin + value;
			lParams.rightMargin = lParams.rightMargin - value;
			setLayoutParams(lParams);
		}
    }
    
    public void MoveViewVertical(int value){
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		ViewHelper.setY(this, ViewHelper.getY(this) + value);	
    	} else {
			LayoutParams lParams = (LayoutParams) getLayoutParams(); 
			lParams.topMargin = lParams.topMargin + value;
			lParams.bottomMargin = lParams.bottomMargin - value;
			setLayoutParams(lParams);
    	}
    }
    
    /**
     * Rotates by the given angle and wraps the result into the range -180 to 180.
     */
    public void RotateView(float angle) {
		float rotation = adjustAngle(ViewHelper.getRotation(this) + angle);
		ViewHelper.setRotation(this, rotation);
	}
	
	private float adjustAngle(float degrees) {
        if (degrees > 180.0f) {
            degrees -= 360.0f;
        } else if (degrees < -180.0f) {
            degrees += 360.0f;
        }

        return degrees;
    }
}
