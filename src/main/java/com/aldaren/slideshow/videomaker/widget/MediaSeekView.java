/*
 * Draws a horizontal trim bar with two draggable thumbs and turns their pixel positions into a
 * start and end time within [0, duration]. Geometry is built in onSizeChanged, which loads the
 * thumb bitmap and puts the thumbs at the track ends. onDraw then paints either a filled rounded
 * track or stroked lines, chosen by isRounded. onTouchEvent moves one thumb at a time, clamped so
 * the end thumb stays at least one thumb width right of the start. It reports live positions
 * through OnTrimListener and commits the times on release; subclasses choose the style and thumb
 * image by overriding isRounded and getThumbResId.
 */
package com.aldaren.slideshow.videomaker.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.aldaren.slideshow.videomaker.R;

public class MediaSeekView extends View {

    private Paint paint;
    private Bitmap thumb;

    private int secondaryColor;//background color
    private int primaryColor;//progress color

    private float thumbWidth;
    private float thumbHeight;

    private float cornerRadius;
    private float trackWidth;

    /**
     * Start thumb bounds: startMinX is fixed at 0 on each size change, and startMaxX is set on
     * each grab to the end thumb's x minus one thumb width, so the thumbs never overlap.
     */
    private float startMinX;
    private float startMaxX;

    /**
     * End thumb bounds: endMinX is set on each grab to the start thumb's x plus one thumb width,
     * and endMaxX is fixed on each size change at the width minus one thumb width.
     */
    private float endMinX;
    private float endMaxX;

    /**
     * Last touch x, reset after every move step so each ACTION_MOVE applies only the distance
     * since the previous event.
     */
    private float touchDownX;

    private boolean startDragging;
    private boolean endDragging;

    /**
     * Committed times: durationStart and durationEnd change only on release or through the
     * setters, never mid-drag, so the getters return the last settled range.
     */
    private float duration;
    private float durationStart;
    private float durationEnd;

    /**
     * Top-left corners of the two thumb bitmaps in view pixels; they are created in onSizeChanged,
     * so they are null before the first layout.
     */
    private PointF startPoint;
    private PointF endPoint;

    private Path path;

    private OnTrimListener trimListener;

    public MediaSeekView(Context context) {
        this(context, null);
    }

    public MediaSeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaSeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOnTrimListener(OnTrimListener listener) {
        this.trimListener = listener;
    }

    public MediaSeekView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        path = new Path();

        // Corner radius in dp, scaled to pixels below; on a density-2 screen 4 becomes 8 px. In
        // linear style the same value is the stroke width of the lines.
        cornerRadius = 4;

        duration = 100;
        durationStart = 0;
        durationEnd = 100;

        //CACULATE DP TO PIXEL
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.cornerRadius = cornerRadius * metrics.density;

        secondaryColor = ContextCompat.getColor(context, R.color.colorSecond);
        primaryColor = ContextCompat.getColor(context, R.color.colorPrimary);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);

        // isRounded is called from the constructor, so overrides must not depend on subclass
        // fields; rounded style keeps the default fill paint for the path and rectangle.
        if (!isRounded()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(cornerRadius);
        }

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isRounded()) {
            drawRoundedTrack(canvas, getWidth(), getHeight());
        } else {
            drawLinearTrack(canvas, getWidth(), getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            // The thumb is loaded once, at the first size change, and its pixel size drives all
            // geometry; if loading fails the sizes stay 0 and no thumbs are drawn.
            if (thumb == null) {
                thumb = loadThumb(getContext(), getThumbResId());
                if (thumb != null) {
                    //TAKE THE THUMB SIZE
                    this.thumbWidth = thumb.getWidth();
                    this.thumbHeight = thumb.getHeight();
                }
            }
        } catch (Throwable e) {
        }

        // Every size change recreates both points at the track ends, vertically centered, so
        // earlier thumb placement is reset while the stored times keep their values.
        startPoint = new PointF(0, (h - thumbHeight) / 2);
        endPoint = new PointF((w - thumbWidth), (h - thumbHeight) / 2);

        //CALCULATE THE TOUCH AREA
        startMinX = startPoint.x;
        // endMaxX is the width minus the thumb width, and trackWidth excludes both thumbs: with w
        // 300 and a 20 px thumb it is 260, the pixel span mapped onto the whole duration.
        endMaxX = endPoint.x;

        //CACULATE the track width
        trackWidth = (w - (thumbWidth * 2));

        //CALCULATE THE DRAWABLE RECT
        float top = (h - thumbHeight) / 2;
        // The rounded background covers the thumb's height band from x 1 to the full width; it is
        // rebuilt here because it depends on the view size.
        float bottom = (h - top);
        if (isRounded()) {
            path.reset();
            path.addRoundRect(new RectF(1, top, w, bottom), cornerRadius, cornerRadius, Path.Direction.CW);
        }
    }

    /**
     * Reuses a BitmapDrawable's own bitmap, and rasterizes any other drawable into a new ARGB_8888
     * bitmap at its intrinsic size. A missing drawable, or one without an intrinsic size, falls
     * back to decoding the 24dp thumb resource, and any throwable yields null.
     */
    private Bitmap loadThumb(Context context, int thumbResId) {
        try {
            final Drawable backing = ContextCompat.getDrawable(context, thumbResId);
            if (backing != null && backing.getIntrinsicWidth() > 0 && backing.getIntrinsicHeight() > 0) {
                if (backing instanceof BitmapDrawable && ((BitmapDrawable) backing).getBitmap() != null) {
                    return ((BitmapDrawable) backing).getBitmap();
                } else {
                    Bitmap bitmap = Bitmap.createBitmap(
                            backing.getIntrinsicWidth(),
                            backing.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);

                    backing.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    backing.draw(canvas);
                    return bitmap;
                }
            } else {
                return BitmapFactory.decodeResource(getResources(), R.drawable.ic_rect_drag_mp3_24dp);
            }
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Paints the full-width background line at mid height, then the selected line between the two
     * thumb centers, then the thumbs on top; right and bottom are the view's width and height.
     */
    private void drawLinearTrack(Canvas canvas, float right, float bottom) {
        float startX = this.startPoint.x + (thumbWidth / 2);
        float endX = this.endPoint.x + (thumbWidth / 2);

        paint.setColor(secondaryColor);
        canvas.drawLine(0, bottom / 2, right, bottom / 2, paint);

        paint.setColor(primaryColor);
        canvas.drawLine(startX, bottom / 2, endX, bottom / 2, paint);

        if (thumb != null && !thumb.isRecycled()) {
            canvas.drawBitmap(thumb, startPoint.x, startPoint.y, null);
            canvas.drawBitmap(thumb, endPoint.x, endPoint.y, null);
        }
    }

    /**
     * Fills the rounded background path, then a primary rectangle between the thumb centers within
     * the thumb's height band, then the thumbs over it; bottom is reused as the band's lower edge.
     */
    private void drawRoundedTrack(Canvas canvas, float right, float bottom) {
        float startX = this.startPoint.x + (thumbWidth / 2);
        float endX = this.endPoint.x + (thumbWidth / 2);
        float top = (bottom - thumbHeight) / 2;
        bottom = bottom - top;

        paint.setColor(secondaryColor);
        if (path != null) {
            canvas.drawPath(path, paint);
        }

        paint.setColor(primaryColor);
        canvas.drawRect(startX, top, endX, bottom, paint);

        if (thumb != null && !thumb.isRecycled()) {
            canvas.drawBitmap(thumb, startPoint.x, startPoint.y, null);
            canvas.drawBitmap(thumb, endPoint.x, endPoint.y, null);
        }
    }

    /**
     * A hit must fall strictly inside the thumb's width, but vertically it gets 20 px of slack
     * above and below for easier grabbing.
     */
    private boolean isTouchingHandle(float x, float y, PointF handle) {
        return x < (handle.x + thumbWidth) && x > handle.x && y < (handle.y + thumbHeight + 20) && y > (handle.y - 20);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = event.getX();

                // On grab, the start thumb's right limit is taken from the current end thumb and
                // onTrimStart reports its time; x 130 on a 260 px track with duration 100 gives
                // 50.
                if (isTouchingHandle(event.getX(), event.getY(), startPoint)) {
                    startDragging = true;

                    startMaxX = endPoint.x - thumbWidth;

                    //CACULATE CURRENT POINT
                    float target = this.startPoint.x / trackWidth * 100F;

                    //DISPATCH TRACKING EVENT
                    dispatchTrimEvent(
                            true,
                            (int) this.startPoint.x,
                            scaleToRange(target, 0, duration),
                            true);
                }

                // The end thumb's time subtracts one thumb width because its left edge sits at
                // least that far right of the start thumb: with a 20 px thumb, x 280 on a 260 px
                // track maps to 100%.
                if (isTouchingHandle(event.getX(), event.getY(), endPoint)) {
                    endDragging = true;

                    //UPDATE THE MINX
                    endMinX = startPoint.x + thumbWidth;

                    //CACULATE CURRENT POINT
                    float target = (endPoint.x - thumbWidth) / trackWidth * 100F;

                    //DISPATCH TRACKING EVENT
                    dispatchTrimEvent(
                            true,
                            (int) endPoint.x,
                            scaleToRange(target, 0, duration),
                            false);
                }
                // The parent is asked not to intercept only when a thumb was grabbed, so a
                // scrolling container can't take over the drag. Returning false when no thumb is
                // hit means this view doesn't get the rest of the gesture.
                disallowParentIntercept();
                if (!(startDragging || endDragging)) {
                    return false;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Times are recomputed from the final positions and committed only if a drag was
                // active; onTrimChanged's third argument tells whether the start thumb was the one
                // moved.
                float durationStart = scaleToRange(this.startPoint.x / trackWidth * 100F, 0, duration);
                float durationEnd = scaleToRange((this.endPoint.x - thumbWidth) / trackWidth * 100F, 0, duration);
                if (startDragging || endDragging) {
                    this.durationStart = durationStart;
                    this.durationEnd = durationEnd;
                    if (trimListener != null) {
                        trimListener.onTrimChanged(durationStart, durationEnd, startDragging);
                    }
                }

                startDragging = false;
                endDragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // dx is measured from the previous event, not from the original press, because
                // touchDownX is reset after each applied step.
                float dx = event.getX() - touchDownX;

                // If both flags are set, the first horizontal movement picks one: rightward keeps
                // the end thumb, leftward keeps the start thumb, and zero leaves both.
                if (startDragging && endDragging) {
                    if (dx > 0) {
                        endDragging = true;
                        startDragging = false;
                    } else if (dx < 0) {
                        startDragging = true;
                        endDragging = false;
                    }
                }

                if (startDragging) {
                    startPoint.x += dx;

                    // Clamped to [0, startMaxX]; with the end thumb at 200 and a 20 px thumb, the
                    // start stops at 180.
                    if (startPoint.x <= startMinX) {
                        startPoint.x = startMinX;
                    }

                    if (startPoint.x >= startMaxX) {
                        startPoint.x = startMaxX;
                    }

                    touchDownX = event.getX();

                    notifyTrimChanged((int) startPoint.x, scaleToRange(startPoint.x / trackWidth * 100F, 0, duration), true);
                }

                if (endDragging) {
                    endPoint.x += dx;
                    // Clamped to [endMinX, endMaxX]; live positions go out through
                    // notifyTrimChanged, which fires onTrimEnd on every step.
                    if (endPoint.x <= endMinX) {
                        endPoint.x = endMinX;
                    } else if (endPoint.x >= endMaxX) {
                        endPoint.x = endMaxX;
                    }

                    touchDownX = event.getX();

                    notifyTrimChanged((int) endPoint.x, scaleToRange((endPoint.x - thumbWidth) / trackWidth * 100F, 0, duration), false);
                }

                break;
            }
        }

        // Every event that reaches here redraws the view and is consumed.
        invalidate();
        return true;
    }

    private void disallowParentIntercept() {
        if ((startDragging || endDragging) && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * A changed duration resets the selection to the full range and, once laid out, moves the
     * thumbs back to the ends; an equal value is ignored, so the current selection stays.
     */
    public void setDuration(float duration) {
        if (duration != this.duration) {
            this.duration = duration;
            this.durationStart = 0;
            this.durationEnd = duration;
            if (startPoint != null) {
                this.startPoint.x = 0;
                this.startPoint.y = (getHeight() - thumbHeight) / 2;
            }

            if (endPoint != null) {
                this.endPoint.x = getWidth() - thumbWidth;
                this.endPoint.y = (getHeight() - thumbHeight) / 2;
            }
            if (startPoint != null || endPoint != null) {
                invalidate();
            }
        }
    }

    /**
     * Inverse of the touch mapping: start x is startTime / duration × trackWidth, and end x adds
     * one thumb width. So 25 of 100 on a 260 px track puts the start at 65. Duration must be
     * non-zero, and before layout only the times are stored.
     */
    public void setTime(float startTime, float endTime) {
        this.durationStart = startTime;
        this.durationEnd = endTime;
        if (this.startPoint != null) {
            this.startPoint.x = startTime / duration * trackWidth;
        }

        if (this.endPoint != null) {
            this.endPoint.x = endTime / duration * trackWidth + thumbWidth;
        }

        if (startPoint != null || endPoint != null) {
            invalidate();
        }
    }

    /**
     * Single-thumb form of setTime with the same mapping; before layout it stores the time and
     * skips the redraw.
     */
    public void setDurationStart(float startTime) {
        this.durationStart = startTime;
        if (this.startPoint != null) {
            this.startPoint.x = startTime / duration * trackWidth;
            invalidate();
        }
    }

    /**
     * End-thumb counterpart, adding one thumb width like setTime.
     */
    public void setDurationEnd(float endTime) {
        this.durationEnd = endTime;
        if (this.endPoint != null) {
            this.endPoint.x = endTime / duration * trackWidth + thumbWidth;
            invalidate();
        }
    }

    public float getDurationStart() {
        return durationStart;
    }

    public float getDurationEnd() {
        return durationEnd;
    }

    public float getDuration() {
        return this.duration;
    }

    /**
     * Live update during a drag: false as the first argument routes it to onTrimEnd.
     */
    public void notifyTrimChanged(int x, float duration, boolean start) {
        //TRIGGER THE SEEK EVENT
        dispatchTrimEvent(false, x, duration, start);
    }

    /**
     * Converts the thumb's view-local left edge to a window x at the thumb center: a thumb at 100,
     * in a view at window x 40, with a 20 px thumb, reports 150. y is the view's top in the
     * window. start picks onTrimStart over onTrimEnd, and the last argument says which thumb.
     */
    public void dispatchTrimEvent(boolean start, int x, float duration, boolean startPoint) {
        int[] point = new int[2];
        getLocationInWindow(point);

        if (trimListener != null) {
            x = x + point[0] + (((int) thumbWidth) / 2);
            if (start) {
                trimListener.onTrimStart(this,
                        x, point[1], duration, startPoint);
            } else {
                trimListener.onTrimEnd(this,
                        x, point[1], duration, startPoint);
            }
        }
    }

    /**
     * Maps a 0–100 percentage linearly onto [from, to], so 50 on [0, 100] gives 50; every caller
     * passes from 0, so the result equals x / trackWidth × duration.
     */
    private float scaleToRange(float percentage, float from, float to) {
        return (((to - from) * percentage) / 100F) + from;
    }

    //QUERIES METHOD
    public boolean isRounded() {
        return true;
    }

    public int getThumbResId() {
        return R.drawable.ic_rect_drag_mp3_24dp;
    }

    /**
     * onTrimStart fires when a thumb is grabbed, onTrimEnd on each move step, and onTrimChanged
     * once on release with the committed times; left and startMoved are true for the start thumb.
     */
    public interface OnTrimListener {
        void onTrimChanged(float startTime, float endTime, boolean startMoved);

        void onTrimStart(View view, int x, int y, float time, boolean left);

        void onTrimEnd(View view, int x, int y, float time, boolean left);
    }
}
