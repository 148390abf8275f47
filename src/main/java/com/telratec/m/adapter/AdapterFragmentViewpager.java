package com.telratec.m.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.prirara.view.indicator.FragmentListPageAdapter;

import java.util.List;

/**
 * ViewPager的页面适配器：每页是列表中的一个Fragment。
 */
public class AdapterFragmentViewpager extends FragmentListPageAdapter {

    private List<Fragment> mFragments;

    public AdapterFragmentViewpager(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is kept by reference, so changing it needs notifyDataSetChanged on this
        // adapter.
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return mFragments == null ? 0 : mFragments.size();
    }
}
