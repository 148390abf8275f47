/*
 * Keeps an Indicator tab strip and an AutoScrollViewFlow in step. The constructor registers a
 * listener on each view. setAdapter gives the content adapter to the flow and the tab adapter to
 * the indicator. When the flow switches or scrolls, its position is reduced modulo the tab count
 * before it reaches the indicator, because the flow can report positions beyond that count. When a
 * tab is selected, the flow jumps to that index. The optional page-change listener is told about
 * changes from either side.
 */
package com.prirara.view.indicator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prirara.view.indicator.slidebar.ScrollBar;
import com.prirara.view.viewflow.AutoScrollViewFlow;

public class IndicatorViewFlow {

    private IndicatorPagerAdapter adapter;
    private Indicator indicatorView;
    private AutoScrollViewFlow viewFlow;
    private OnIndicatorPageChangeListener onIndicatorPageChangeListener;

    public IndicatorViewFlow(Indicator indicatorView, AutoScrollViewFlow viewFlow) {
        this.indicatorView = indicatorView;
        this.viewFlow = viewFlow;

        // The listener fields are set by their initializers before this constructor body runs, so
        // they are already non-null here.
        viewFlow.setOnViewSwitchListener(onScrollListener);
        indicatorView.setOnItemSelectListener(onItemSelectedListener);
    }


    /**
     * Call this before the flow can switch or scroll. Both flow callbacks reach the tab count
     * through getAdapter(), and that count must be nonzero for the modulo.
     */
    public void setAdapter(IndicatorPagerAdapter adapter) {
        this.adapter = adapter;
        viewFlow.setAdapter(adapter.getAdapter());
        indicatorView.setAdapter(adapter.getIndicatorAdapter());
    }


    /**
     * The item is passed unchanged to both views, unlike the flow callbacks, which reduce it
     * modulo the tab count.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        viewFlow.setSelection(item);
        indicatorView.setCurrentItem(item, smoothScroll);
    }


    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener onIndicatorPageChangeListener) {
        this.onIndicatorPageChangeListener = onIndicatorPageChangeListener;
    }

    public void setIndicatorOnTransitionListener(Indicator.OnTransitionListener onTransitionListener) {
        indicatorView.setOnTransitionListener(onTransitionListener);
    }

    public void setIndicatorScrollBar(ScrollBar scrollBar) {
        indicatorView.setScrollBar(scrollBar);
    }

    public int getPreSelectItem() {
        return indicatorView.getPreSelectItem();
    }

    /**
     * This is read from the flow, so it can be the raw flow position rather than a tab index.
     */
    public int getCurrentItem() {
        return viewFlow.getSelectedItemPosition();
    }

    public IndicatorPagerAdapter getAdapter() {
        return adapter;
    }

    public OnIndicatorPageChangeListener getOnIndicatorPageChangeListener() {
        return onIndicatorPageChangeListener;
    }

    public Indicator getIndicatorView() {
        return indicatorView;
    }

    public AutoScrollViewFlow getViewFlow() {
        return viewFlow;
    }

    public void notifyDataSetChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * A tab selection drives the flow to the same index, then reports (preSelect, select) to the
     * page-change listener.
     */
    private Indicator.OnItemSelectedListener onItemSelectedListener = new Indicator.OnItemSelectedListener() {
        @Override
        public void onItemSelected(View selectItemView, int select, int preSelect) {
            viewFlow.setSelection(select);
            if (onIndicatorPageChangeListener != null)
                onIndicatorPageChangeListener.onIndicatorPageChange(preSelect, select);
        }
    };

    private AutoScrollViewFlow.ViewScrollListener onScrollListener = new AutoScrollViewFlow.ViewScrollListener() {

        @Override
        public void onSelected(View view, int position) {
            System.out.println("position=====================" + position);
            // With 3 tabs and flow position 7, the indicator is animated to 7 % 3 = 1, while the
            // listener below gets the unreduced 7 as the current item.
            indicatorView.setCurrentItem(position % getAdapter().getIndicatorAdapter().getCount(), true);
            //这里直接主动通知页面切换
            if (onIndicatorPageChangeListener != null)
                onIndicatorPageChangeListener.onIndicatorPageChange(indicatorView.getPreSelectItem(), position);

        }

        @Override
        public void onScrolled(int position, float offset, int offsetPixels) {
            //监听的当前position可能大于indicator的count,这里主动取余一下
            System.out.println("onScrolled==========wzz1====" + offset);
            System.out.println("onScrolled==========wzz2====" + offsetPixels);
            // Scroll progress is forwarded with the same modulo, so the indicator's slider tracks
            // a tab index within its range.
            indicatorView.onPageScrolled(position % getAdapter().getIndicatorAdapter().getCount(), offset, offsetPixels);
        }
    };

    /**
     * Pairs the tab adapter with the content adapter so one object can refresh both.
     */
    public interface IndicatorPagerAdapter {
        Indicator.IndicatorAdapter getIndicatorAdapter();

        BaseAdapter getAdapter();

        void notifyDataSetChanged();
    }

    /**
     * Builds the tab adapter from the subclass's getViewForTab and getCount. Subclasses still
     * supply the content adapter.
     */
    public static abstract class IndicatorViewFlowAdapter implements IndicatorPagerAdapter {

        /**
         * Tab views and the tab count are always taken from the outer adapter, so the indicator
         * follows whatever the subclass returns.
         */
        private Indicator.IndicatorAdapter indicatorAdapter = new Indicator.IndicatorAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getViewForTab(position, convertView, parent);
            }

            @Override
            public int getCount() {
                return IndicatorViewFlowAdapter.this.getCount();
            }
        };

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract int getCount();

        /**
         * Default hooks return -1 for any object and a page ratio of 1.0 for every position.
         */
        public int getItemPosition(Object object) {
            return -1;
        }

        public float getPageRatio(int position) {
            return 1.0f;
        }


        @Override
        public void notifyDataSetChanged() {
            // The tab adapter is refreshed first, then the content adapter, so the indicator's
            // count is updated alongside the pages.
            indicatorAdapter.notifyDataSetChanged();
            getAdapter().notifyDataSetChanged();
        }

        @Override
        public Indicator.IndicatorAdapter getIndicatorAdapter() {
            return indicatorAdapter;
        }

        @Override
        public abstract BaseAdapter getAdapter();
    }

    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int preItem, int currentItem);
    }
}
