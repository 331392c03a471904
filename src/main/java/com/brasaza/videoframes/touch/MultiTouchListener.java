/*
 * Turns touches on a view into dragging, pinch-scaling and two-finger rotation by changing its
 * translation, scale and rotation through ViewHelper. onTouch first passes each event to the scale
 * detector, whose ScaleGestureListener packs one step's changes into a TransformInfo and applies
 * them through move. One-finger drags go through adjustTranslation. Before Honeycomb, a drag is
 * tracked in the static mNewX and mNewY and written into layout margins on release. A touched view
 * is brought to the front and given the border image; on release the sticker, text and edit panels
 * are hidden and the sticker control panel is shown.
 */
package com.brasaza.videoframes.touch;

import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;

public class MultiTouchListener implements View.OnTouchListener {
	/**
	 * Panels and images supplied by the full constructor and used on ACTION_DOWN and ACTION_UP.
	 */
	public RelativeLayout stick, text, controlsticker;
	public ImageView imBoder;
	public RelativeLayout imEdit;

    private static final int INVALID_POINTER_ID = -1;

    public boolean isRotateEnabled = true;
    public boolean isTranslateEnabled = true;
    public boolean isScaleEnabled = true;
    /**
     * Scale limits copied into each TransformInfo, so the pinch result is clamped to 0.5 through
     * 10 by default.
     */
    public float minimumScale = 0.5f;
    public float maximumScale = 10.0f;

    private ScaleGestureDetector mScaleGestureDetector;
    
    /**
     * These fields are static, so every listener instance shares one drag record. mOldx and mOldy
     * hold the translation at touch-down. mNewX and mNewY hold the margin position before
     * Honeycomb, and a pair of zeros means it has not been seeded yet.
     */
    private static int 
    	mOldx, mOldy, 
    	mNewX = 0, mNewY = 0; 
    /**
     * Id of the finger that drives dragging, or -1 while no finger is tracked.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    private float mPrevX;
    private float mPrevY;
    private GestureDetector mGestureDetector;

    /**
     * Leaves the panel views and the gesture detector unset.
     */
    public MultiTouchListener() {
        mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());
    }

    /**
     * Wires the editing panels and a gesture detector built from the given listener. That detector
     * receives events after the drag handling.
     */
    public MultiTouchListener(GestureDetector.SimpleOnGestureListener listener, RelativeLayout st, RelativeLayout rltext, RelativeLayout rlstickercontrol, ImageView ib, RelativeLayout ie) {
    	stick = st;
    	text = rltext;
    	controlsticker = rlstickercontrol;
    	imBoder = ib;
    	imEdit = ie;
        mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());
        mGestureDetector = new GestureDetector(listener);
    }

	@Override
    public boolean onTouch(View view, MotionEvent event) {
        // The scale detector sees every event first, even when translation is disabled.
        mScaleGestureDetector.onTouchEvent(view, event);
        
        // With translation off, this return also skips the drag bookkeeping and the gesture
        // detector.
        if (!isTranslateEnabled) {
            return true;
        }

        final int action = event.getAction();
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            {
                // Records the down point in view-local coordinates and the current translation as
                // the drag starting state.
                mPrevX = event.getX();
                mPrevY = event.getY();
                mOldx = (int) ViewHelper.getTranslationX(view);
                mOldy = (int) ViewHelper.getTranslationY(view);
                // Before Honeycomb, the drag position starts from this view's own margins.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                	RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                	mNewX = lParams.leftMargin;
                	mNewY = lParams.topMargin;
                }
                // The first finger becomes the active pointer for dragging.
                mActivePointerId = event.getPointerId(0);
                
                try {
					view.bringToFront();
					
					// The border is attached only if this view has no child yet. Siblings that are
					// not PhotoView throw on the cast and are skipped by the inner catch.
					if (((PhotoView)view).getChildCount() == 0) {
						// Take the border off every sibling before attaching it to this view
						RelativeLayout parent = (RelativeLayout) view.getParent();
						for (int i = 0; i < parent.getChildCount(); i++) {
							try {
								((PhotoView) parent.getChildAt(i)).removeAllViews();
							} catch (Exception e) {
							}
						}
						
						((PhotoView)view).addView(imBoder);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                {
                    // Extracts the index of the finger that lifted from the action bits. For
                    // example, an action of 0x0106 gives index 1.
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == mActivePointerId) {
                        // When the active finger lifts, tracking moves to the other of the first
                        // two pointers, and the anchor resets to that finger's position so the
                        // view does not jump.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mPrevX = event.getX(newPointerIndex);
                        mPrevY = event.getY(newPointerIndex);
                        mActivePointerId = event.getPointerId(newPointerIndex);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                {
                    // findPointerIndex returns -1 if the tracked finger is no longer in this
                    // event; the move is then ignored.
                    final int pointerIndex = event.findPointerIndex(mActivePointerId);
                    if (pointerIndex != -1) {
                        final float currX = event.getX(pointerIndex);
                        final float currY = event.getY(pointerIndex);

                        // Drag moves are ignored while a pinch is in progress, so the pinch's own
                        // translation is not applied twice.
                        if (!mScaleGestureDetector.isInProgress()) {
                            adjustTranslation(view, currX - mPrevX, currY - mPrevY);
                            // Before Honeycomb the anchor advances with each move. Later, the
                            // anchor stays at the down point, because the view moves under the
                            // finger and the view-local delta is what remains to move.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            	mPrevX = currX;
                                mPrevY = currY;
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            	if(event.getAction() == MotionEvent.ACTION_UP) {
            		stick.setVisibility(View.GONE);
            		text.setVisibility(View.GONE);
            		imEdit.setVisibility(View.GONE);
            		controlsticker.setVisibility(View.VISIBLE);
            	}
            	
                // Clears the active pointer so a later move without a new down is ignored.
                mActivePointerId = INVALID_POINTER_ID;
                
                // Before Honeycomb, the drag is committed on release: the translation goes back to
                // its value at touch-down and the accumulated mNewX and mNewY become margins. The
                // right and bottom margins mirror the left and top ones with opposite sign.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                	if (!mScaleGestureDetector.isInProgress()) {
	                	ViewHelper.setTranslationX(view, mOldx);
	            		ViewHelper.setTranslationY(view, mOldy);
	                	RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
	            		lParams.leftMargin = mNewX;
	            		lParams.topMargin = mNewY;
	            		lParams.rightMargin = -mNewX;
	            		lParams.bottomMargin = -mNewY;
	    				view.setLayoutParams(lParams);
                	}
            	}
                break;

            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER_ID;
                break;
        }
        
    	// The gesture detector gets the event last, and only when translation is enabled.
    	if (mGestureDetector != null) {
          mGestureDetector.onTouchEvent(event);
    	}

        return true;
    }

	/**
	 * Wraps an angle into the range -180 to 180 with a single step, so 190 becomes -170 and -200
	 * becomes 160.
	 */
	private static float adjustAngle(float degrees) {
        if (degrees > 180.0f) {
            degrees -= 360.0f;
        } else if (degrees < -180.0f) {
            degrees += 360.0f;
        }

        return degrees;
    }

    /**
     * Applies one pinch step in this order: re-pivot without a visible jump, translate, scale,
     * then rotate. The scale is clamped, so 9 times a factor of 1.2 gives 10.8, which is limited
     * to 10.
     */
    private static void move(View view, TransformInfo info) {
        computeRenderOffset(view, info.pivotX, info.pivotY);
        adjustTranslation(view, info.deltaX, info.deltaY);

        // Assume that scaling still maintains aspect ratio.
        float scale = ViewHelper.getScaleX(view) * info.deltaScale;
        scale = Math.max(info.minimumScale, Math.min(info.maximumScale, scale));
        ViewHelper.setScaleX(view, scale);
        ViewHelper.setScaleY(view, scale);

        float rotation = adjustAngle(ViewHelper.getRotation(view) + info.deltaAngle);
        ViewHelper.setRotation(view, rotation);
    }

    /**
     * Maps the finger delta from view-local space through the view's scale and rotation into a
     * translation change. For example, at scale 2 a 10 px local move translates 20 px. mapVectors
     * ignores the matrix's translation part, so only the scale and rotation affect the delta.
     */
    private static void adjustTranslation(View view, float deltaX, float deltaY) {
        float[] deltaVector = {deltaX, deltaY};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	view.getMatrix().mapVectors(deltaVector);	
		} else {
			// Before Honeycomb the view matrix is rebuilt by hand from scale and rotation about
			// the pivot.
			android.graphics.Matrix matrix = new android.graphics.Matrix();
			matrix.setScale(ViewHelper.getScaleX(view), ViewHelper.getScaleY(view), ViewHelper.getPivotX(view), ViewHelper.getPivotY(view));
			matrix.postRotate(ViewHelper.getRotation(view), ViewHelper.getPivotX(view), ViewHelper.getPivotY(view));
			matrix.mapVectors(deltaVector);	
		}
        
        ViewHelper.setTranslationX(view, ViewHelper.getTranslationX(view) + deltaVector[0]);
        ViewHelper.setTranslationY(view, ViewHelper.getTranslationY(view) + deltaVector[1]);
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        	// A pair of zeros means this drag has not been seeded, so the position starts from the
        	// current margins; later deltas accumulate onto it.
        	if (mNewX == 0 && mNewY == 0) {
        		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        		mNewX = (int) (lParams.leftMargin + deltaVector[0]);
        		mNewY = (int) (lParams.topMargin + deltaVector[1]);
        	} else {
        		mNewX = (int) (mNewX + deltaVector[0]);
        		mNewY = (int) (mNewY + deltaVector[1]);
        	}
        }
    }

    /**
     * Moves the pivot while keeping the view visually in place. It maps the local origin before
     * and after the pivot change and subtracts the shift from the translation. It returns early
     * when the pivot is unchanged.
     */
    private static void computeRenderOffset(View view, float pivotX, float pivotY) {
        if (ViewHelper.getPivotX(view) == pivotX && ViewHelper.getPivotY(view) == pivotY) {
            return;
        }

        float[] prevPoint = {0.0f, 0.0f};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	view.getMatrix().mapPoints(prevPoint);	
		} else {
			android.graphics.Matrix matrix = new android.graphics.Matrix();
			matrix.setScale(ViewHelper.getScaleX(view), ViewHelper.getScaleY(view), ViewHelper.getPivotX(view), ViewHelper.getPivotY(view));
			matrix.postRotate(ViewHelper.getRotation(view), ViewHelper.getPivotX(view), ViewHelper.getPivotY(view));
			matrix.mapPoints(prevPoint);	
		}

        ViewHelper.setPivotX(view, pivotX);
        ViewHelper.setPivotY(view, pivotY);

        float[] currPoint = {0.0f, 0.0f};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	view.getMatrix().mapPoints(currPoint);	
		} else {
			android.graphics.Matrix matrix = new android.graphics.Matrix();
			matrix.setScale(ViewHelper.getScaleX(view), ViewHelper.getScaleY(view), ViewHelper.getPivotX(view), ViewHelper.getPivotY(view));
			matrix.postRotate(ViewHelper.getRotation(view), ViewHelper.getPivotX(view), ViewHelper.getPivotY(view));
			matrix.mapPoints(currPoint);
		}

        float offsetX = currPoint[0] - prevPoint[0];
        float offsetY = currPoint[1] - prevPoint[1];

        ViewHelper.setTranslationX(view, ViewHelper.getTranslationX(view) - offsetX);
        ViewHelper.setTranslationY(view, ViewHelper.getTranslationY(view) - offsetY);
    }

    /**
     * Measures each pinch step against the focus point and span vector captured in onScaleBegin.
     * onScale never updates them, so deltaX, deltaY and the angle are all taken from that starting
     * state.
     */
    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float mPivotX;
        private float mPivotY;
        private Vector2D mPrevSpanVector = new Vector2D();

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            mPivotX = detector.getFocusX();
            mPivotY = detector.getFocusY();
            mPrevSpanVector.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            TransformInfo info = new TransformInfo();
            info.deltaScale = isScaleEnabled ? detector.getScaleFactor() : 1.0f;
            // The angle between the starting and current span vectors becomes the rotation step.
            info.deltaAngle = isRotateEnabled ? Vector2D.getAngle(mPrevSpanVector, detector.getCurrentSpanVector()) : 0.0f;
            info.deltaX = isTranslateEnabled ? detector.getFocusX() - mPivotX : 0.0f;
            info.deltaY = isTranslateEnabled ? detector.getFocusY() - mPivotY : 0.0f;
            info.pivotX = mPivotX;
            info.pivotY = mPivotY;
            info.minimumScale = minimumScale;
            info.maximumScale = maximumScale;
            // Pinch transforms are applied only on Honeycomb and later; below that, the
            // TransformInfo is built and then discarded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                move(view, info);	
            }
            return false;
        }
    }

    /**
     * Carries one pinch step's translation, scale factor, rotation, pivot and scale limits to
     * move.
     */
    private class TransformInfo {
        public float deltaX;
        public float deltaY;
        public float deltaScale;
        public float deltaAngle;
        public float pivotX;
        public float pivotY;
        public float minimumScale;
        public float maximumScale;
    }
}
