/*
 * Pager adapter whose pages are a fixed list of ready-made Views; each View serves as its own page
 * key, so it is added to the container when its page is created and removed when the page is
 * destroyed.
 */
package com.telratec.basic;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager的适配器基类：每页是一个现成的View。
 */
public class BasicPagerAdapter extends PagerAdapter {

    protected List<View> views;

    public BasicPagerAdapter(List<View> views) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.views = views == null ? new ArrayList<View>() : views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // Android refuses to add a View that still has a parent, so a View left attached elsewhere
        // is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
