/*
 * The contract for an indicator's slider: its view, its size based on the tab size, its placement
 * via Gravity, and its per-scroll position updates.
 */
package com.prirara.view.indicator.slidebar;

import android.view.View;

public interface ScrollBar {
    /**
     * You must implemented getGravity method
     */
    public static enum Gravity {
        TOP, TOP_FLOAT, BOTTOM, BOTTOM_FLOAT, CENTENT, CENTENT_BACKGROUND
    }

    public int getHeight(int tabHeight);

    public int getWidth(int tabWidth);

    public View getSlideView();

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    public Gravity getGravity();
}
