package com.aldaren.slideshow.videomaker.widget;

/**
 * Interface for navigation view
 */
public interface OnNavigationItemListener {
    /**
     * The callback for item selection
     *
     * @param buttonType The type of item
     * @param index The selected position, or the id of the selected tool item
     */
    void onItemSelected(int buttonType, int index);
}
