package com.aldaren.slideshow.videomaker.widget;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback: the view shrinks to 90% while pressed, and the click fires on release.
 */
public class TouchFeedback {
    public static void setupTouchFeedback(final View view, final View.OnClickListener listener) {
        view.setFocusable(true);
        view.setOnTouchListener(new View.OnTouchListener() {
            private Rect touchBounds;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // With no listener, returns false so the touch reaches the view's normal handling.
                if (listener == null) {
                    return false;
                }

                int pointerCount = event.getPointerCount();
                // Events with more than one pointer are consumed with no scaling and no click.
                if (pointerCount == 1) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // Bounds are in parent coordinates, matching the x and y built in
                            // ACTION_MOVE by adding left and top.
                            touchBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                            setScale(view, .9f);
                            return true;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                            // Falls through so the scale is restored after the click. A press
                            // that left the view gives no click.
                            if (touchBounds != null) {
                                listener.onClick(view);
                            }
                        case MotionEvent.ACTION_CANCEL:
                        default: {
                            touchBounds = null;
                            setScale(view, 1.f);
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            int x = ((int) event.getX()) + view.getLeft();
                            int y = ((int) event.getY()) + view.getTop();
                            // Leaving the original bounds restores the scale, drops the bounds so
                            // the release gives no click, and returns false for this event.
                            if (touchBounds != null && !touchBounds.contains(x, y)) {
                                touchBounds = null;
                                setScale(view, 1.f);
                                return false;
                            }
                            return true;
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Set scale for the given view
     *
     * @param view    The given view
     * @param scale   The new value for view scaling
     */
    private static void setScale(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
