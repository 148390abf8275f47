package com.prirara.view.indicator;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Ties an Indicator to a ViewPager: page scrolls move the tabs and their bar, a tapped tab turns
 * the pager. Both adapters are set on the views themselves.
 */
public class IndicatorViewPager {

    protected Indicator indicatorView;
    protected ViewPager viewPager;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        this.indicatorView = indicator;
        this.viewPager = viewPager;
        // A tap turns the pager. The pager's onPageSelected then sets the same item on the
        // indicator, which changes nothing, so the two do not loop.
        indicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                IndicatorViewPager.this.viewPager.setCurrentItem(select, true);
            }
        });
        // Replaces any earlier listener, so building a new IndicatorViewPager on the same pager
        // does not stack them.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forwards every scroll step so the bar and the tab transitions follow the finger.
                indicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Also covers page changes made in code or by swiping, not just taps.
                indicatorView.setCurrentItem(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public Indicator getIndicatorView() {
        return indicatorView;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}
