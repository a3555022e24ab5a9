/*
 * Lets the drawers open to the full width of the layout: every constructor chains to the
 * three-argument one, which zeroes DrawerLayout's private minimum drawer margin by reflection and
 * requests a new layout.
 */
package com.aldaren.slideshow.videomaker.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class FullDrawerLayout extends DrawerLayout {
    public FullDrawerLayout(Context context) {
        this(context, null);
    }

    public FullDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        clearDrawerMargin(this);
    }

    /**
     * If looking up or assigning the field throws, the trace is printed and the layout keeps its
     * default margin.
     */
    private static void clearDrawerMargin(DrawerLayout drawerLayout) {
        try {
            Field minMarginField = DrawerLayout.class.getDeclaredField("mMinDrawerMargin");
            minMarginField.setAccessible(true);
            minMarginField.set(drawerLayout, 0);
            drawerLayout.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
