/*
 * Supplies the emotion pages to a pager from a fixed list of prebuilt views, with all behaviour
 * inherited from BasicPagerAdapter.
 */
package com.telratec.m.adapter;

import android.view.View;

import com.telratec.basic.BasicPagerAdapter;

import java.util.List;

public class AdapterEmotionPager extends BasicPagerAdapter {

	public AdapterEmotionPager(List<View> views) {
		super(views);
	}

}
