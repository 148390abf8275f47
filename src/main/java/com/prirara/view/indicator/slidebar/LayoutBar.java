/*
 * A scroll bar whose slide view is inflated from a layout resource. The layout's declared width
 * and height become the bar's size. A non-positive value falls back to the tab's size, and that
 * size is also written into the view's layout params. Scroll updates are ignored, and gravity
 * defaults to BOTTOM.
 */
package com.prirara.view.indicator.slidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class LayoutBar implements ScrollBar {
    protected Gravity gravity;
    protected int height;
    protected int width;
    protected View view;
    protected int layoutId;
    protected Context context;
    private ViewGroup.LayoutParams layoutParams;

    public LayoutBar(Context context, int layoutId) {
        this(context, layoutId, Gravity.BOTTOM);
    }

    public LayoutBar(Context context, int layoutId, Gravity gravity) {
        this.context = context;
        this.layoutId = layoutId;
        // Inflating against a temporary LinearLayout without attaching keeps the root's layout
        // width and height as LayoutParams.
        view = LayoutInflater.from(context).inflate(layoutId, new LinearLayout(context), false);
        layoutParams = view.getLayoutParams();
        height = view.getLayoutParams().height;
        width = view.getLayoutParams().width;
        this.gravity = gravity;
    }

    @Override
    public int getHeight(int tabHeight) {
        // MATCH_PARENT (-1) or WRAP_CONTENT (-2) fall back to the tab height, for example 48. The
        // field itself is never overwritten, so every call re-reads the current tab height.
        if (height <= 0) {
            layoutParams.height = tabHeight;
            return tabHeight;
        } else
            return height;
    }

    @Override
    public int getWidth(int tabWidth) {
        if (width <= 0) {
            layoutParams.width = tabWidth;
            return tabWidth;
        } else
            return width;
    }

    @Override
    public View getSlideView() {
        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }


}
