package com.brasaza.videoframes.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows a two-finger gesture on a view, in the coordinates of the events it is given. The span
 * and focus at the gesture's start stay the reference until onScale returns true, so a listener
 * that moves the view under the fingers measures each step against the start.
 */
public class ScaleGestureDetector {

	public interface OnScaleGestureListener {
		boolean onScale(View view, ScaleGestureDetector detector);

		boolean onScaleBegin(View view, ScaleGestureDetector detector);

		void onScaleEnd(View view, ScaleGestureDetector detector);
	}

	public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
		@Override
		public boolean onScale(View view, ScaleGestureDetector detector) {
			return false;
		}

		@Override
		public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(View view, ScaleGestureDetector detector) {
		}
	}

	private final OnScaleGestureListener mListener;
	private boolean mInProgress;
	private final Vector2D mPrevSpanVector = new Vector2D();
	private final Vector2D mCurrSpanVector = new Vector2D();
	private float mFocusX;
	private float mFocusY;

	public ScaleGestureDetector(OnScaleGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger starts the gesture; a third one is ignored.
			if (event.getPointerCount() == 2) {
				readPointers(event);
				mPrevSpanVector.set(mCurrSpanVector);
				mInProgress = mListener.onScaleBegin(view, this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mInProgress && event.getPointerCount() >= 2) {
				readPointers(event);
				if (mListener.onScale(view, this)) {
					mPrevSpanVector.set(mCurrSpanVector);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The lifting finger is still counted, so two means one is left.
			if (event.getPointerCount() > 2) {
				break;
			}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mInProgress) {
				mInProgress = false;
				mListener.onScaleEnd(view, this);
			}
			break;
		}
		return true;
	}

	private void readPointers(MotionEvent event) {
		float x0 = event.getX(0), y0 = event.getY(0), x1 = event.getX(1), y1 = event.getY(1);
		mCurrSpanVector.set(x1 - x0, y1 - y0);
		mFocusX = (x0 + x1) / 2;
		mFocusY = (y0 + y1) / 2;
	}

	public boolean isInProgress() {
		return mInProgress;
	}

	public float getFocusX() {
		return mFocusX;
	}

	public float getFocusY() {
		return mFocusY;
	}

	public Vector2D getCurrentSpanVector() {
		return mCurrSpanVector;
	}

	/**
	 * The current span's length over the reference span's length.
	 */
	public float getScaleFactor() {
		return mCurrSpanVector.length() / mPrevSpanVector.length();
	}
}
