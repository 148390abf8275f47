/*
 * Sets the text colour of each tab from the selection fraction that the indicator reports,
 * blending each colour channel linearly from the unselected colour to the selected one.
 */
package com.prirara.view.indicator.transition;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirara.view.indicator.Indicator;

/**
 * Blends a tab's text colour from the unselected to the selected colour as the tab becomes
 * selected.
 */
public class OnTransitionTextListener implements Indicator.OnTransitionListener {
    /**
     * Both colours start as the same opaque black, so nothing visibly changes until setColor is
     * called.
     */
    private int selectColor = 0xff000000;
    private int unSelectColor = 0xff000000;

    public OnTransitionTextListener() {
    }

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    /**
     * The tab itself when it is a TextView; otherwise the first TextView found inside it.
     */
    public TextView getTextView(View tabItemView, int position) {
        return findTextView(tabItemView);
    }

    /**
     * Searches depth-first in child order and returns the first TextView found, or null when the
     * tree has none.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void onTransition(View view, int position, float selectPercent) {
        TextView textView = getTextView(view, position);
        // Tabs without any TextView are left untouched.
        if (textView != null) {
            textView.setTextColor(blend(unSelectColor, selectColor, selectPercent));
        }
    }

    private static int blend(int from, int to, float percent) {
        // Unsigned shift keeps the alpha byte from carrying the sign bit. Each channel moves by
        // (to - from) * percent and is truncated; for example, from 0 to 200 at 0.25 gives 50.
        int a = (int) (((from >>> 24) & 0xff) + ((((to >>> 24) & 0xff) - ((from >>> 24) & 0xff)) * percent));
        int r = (int) (((from >> 16) & 0xff) + ((((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * percent));
        int g = (int) (((from >> 8) & 0xff) + ((((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * percent));
        int b = (int) ((from & 0xff) + (((to & 0xff) - (from & 0xff)) * percent));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
