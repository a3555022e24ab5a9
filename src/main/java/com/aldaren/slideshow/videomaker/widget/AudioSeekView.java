/*
 * Audio variant of the trim bar: it keeps all of MediaSeekView's dragging and time mapping, but
 * draws the track as stroked lines instead of a filled rounded shape and uses the smaller 18dp
 * thumb.
 */
package com.aldaren.slideshow.videomaker.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.aldaren.slideshow.videomaker.R;

public class AudioSeekView extends MediaSeekView {

    public AudioSeekView(Context context) {
        this(context, null);
    }

    public AudioSeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioSeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AudioSeekView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning false makes the parent stroke its track lines with the dp-scaled corner radius as
     * width; the parent reads this during construction, so it must stay a constant.
     */
    @Override
    public boolean isRounded() {
        return false;
    }

    @Override
    public int getThumbResId() {
        return R.drawable.ic_rect_drag_mp3_18dp;
    }
}
