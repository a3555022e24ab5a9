/*
 * Keeps itself square by taking its height from the width it is given.
 */
package com.aldaren.slideshow.videomaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareLayoutView extends FrameLayout {

    public SquareLayoutView(Context context) {
        this(context, null);
    }

    public SquareLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height spec too, so children are measured against a
        // square; an exact width of 300 px measures the view at 300 by 300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        final int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }
}
