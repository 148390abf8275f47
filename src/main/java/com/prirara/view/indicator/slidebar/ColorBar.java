/*
 * Supplies a solid-colour View as the sliding bar. The indicator asks it for its size: a stored
 * width or height above zero is used as is, and otherwise the tab's size is used. The indicator
 * then measures, places and draws the view itself at the stored gravity.
 */
package com.prirara.view.indicator.slidebar;

import android.content.Context;
import android.view.View;

/**
 * A plain colour bar, as wide as the tab unless a width is given.
 */
public class ColorBar implements ScrollBar {
    protected Gravity gravity;
    protected View view;
    protected int color;
    /**
     * Zero or less means the bar takes the full tab height. The same rule applies to width, which
     * is zero until setWidth is called.
     */
    protected int height;
    protected int width;

    public ColorBar(Context context, int color, int height) {
        this(context, color, height, Gravity.BOTTOM);
    }

    public ColorBar(Context context, int color, int height, Gravity gravity) {
        this.view = new View(context);
        this.color = color;
        view.setBackgroundColor(color);
        this.height = height;
        this.gravity = gravity;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight(int tabHeight) {
        return height > 0 ? height : tabHeight;
    }

    @Override
    public int getWidth(int tabWidth) {
        return width > 0 ? width : tabWidth;
    }

    @Override
    public View getSlideView() {
        return view;
    }

    /**
     * Scrolling is ignored here; the indicator moves and resizes the bar itself.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }
}
