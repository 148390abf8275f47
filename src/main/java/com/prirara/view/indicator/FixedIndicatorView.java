/*
 * Shows one tab per adapter item in a horizontal row and draws a sliding bar that follows a pager.
 * setAdapter and the data-set observer both lead to buildTabs, which recreates every tab and
 * restores the selection through setCurrentItem. setCurrentItem handles selection at rest, while
 * onPageScrolled handles movement between tabs. Both store the position and offset that
 * drawSlideBar reads on the next draw. Both also report per-tab selection amounts to the
 * transition listener.
 */
package com.prirara.view.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.prirara.view.indicator.slidebar.ScrollBar;

/**
 * Tabs that share the width evenly; the scroll bar is drawn over (or under) them and follows the
 * pager's scroll offset.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {

    private IndicatorAdapter mAdapter;
    private OnItemSelectedListener onItemSelectedListener;
    private OnTransitionListener onTransitionListener;
    private ScrollBar scrollBar;
    /**
     * -1 means no tab is selected, which holds while there are no tabs.
     */
    private int mSelectedTabIndex = -1;
    /**
     * Index that was selected before the latest change of mSelectedTabIndex, or -1.
     */
    private int mPreSelectedTabIndex = -1;
    /**
     * Left tab of the bar's current spot; mPositionOffset (0..1) says how far the bar has moved
     * toward the tab at mPosition + 1.
     */
    private int mPosition;
    private float mPositionOffset;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Turns off the skip-drawing flag so this layout draws even without a background; the bar
        // is painted from dispatchDraw.
        setWillNotDraw(false);
    }

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any change in the adapter data throws away all tabs and rebuilds them.
            buildTabs();
        }
    };

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        if (mAdapter != null) {
            // Detaches from the old adapter so its later notifications no longer rebuild this
            // view.
            mAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // Runs for a null adapter too, so the old tabs are removed.
        buildTabs();
    }

    private void buildTabs() {
        // Tabs are always created fresh (convertView is null), so nothing from the previous set is
        // reused.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab = mAdapter.getView(i, null, this);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab that is already selected does nothing, and the listener is
                    // not called.
                    if (position != mSelectedTabIndex) {
                        // Captured before setCurrentItem overwrites mSelectedTabIndex, so the
                        // listener receives the real previous index.
                        int pre = mSelectedTabIndex;
                        setCurrentItem(position, true);
                        if (onItemSelectedListener != null) {
                            onItemSelectedListener.onItemSelected(v, position, pre);
                        }
                    }
                }
            });
            // Zero width with weight 1 makes every tab take an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (count == 0) {
            mSelectedTabIndex = -1;
        } else {
            // Keeps the old selection where possible and clamps it to the new count; for example,
            // old index 4 with 3 new tabs gives 2, and no earlier selection gives 0.
            int item = mSelectedTabIndex < 0 ? 0 : Math.min(mSelectedTabIndex, count - 1);
            // Reset so setCurrentItem sees a change and marks the new children as selected; as a
            // side effect, the pre-selected index becomes -1.
            mSelectedTabIndex = -1;
            setCurrentItem(item, false);
        }
    }

    @Override
    public IndicatorAdapter getIndicatorAdapter() {
        return mAdapter;
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener onTransitionListener) {
        this.onTransitionListener = onTransitionListener;
        // Applies the new listener at once, so the tabs get their rest state without waiting for a
        // scroll.
        updateTransition();
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        int count = getChildCount();
        // Out-of-range items are ignored, including every call made before any tabs exist.
        if (count == 0 || item < 0 || item >= count) {
            return;
        }
        // Selecting the current tab again leaves mPreSelectedTabIndex unchanged.
        if (item != mSelectedTabIndex) {
            mPreSelectedTabIndex = mSelectedTabIndex;
            mSelectedTabIndex = item;
        }
        mPosition = item;
        // Puts the bar at rest exactly under the chosen tab.
        mPositionOffset = 0;
        for (int i = 0; i < count; i++) {
            getChildAt(i).setSelected(i == item);
        }
        updateTransition();
        invalidate();
    }

    private void updateTransition() {
        if (onTransitionListener == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            // At rest, the selected tab gets 1 and every other tab gets 0.
            onTransitionListener.onTransition(getChildAt(i), i, i == mSelectedTabIndex ? 1 : 0);
        }
    }

    @Override
    public int getCurrentItem() {
        return mSelectedTabIndex;
    }

    @Override
    public int getPreSelectItem() {
        return mPreSelectedTabIndex;
    }

    @Override
    public View getItemView(int item) {
        return item >= 0 && item < getChildCount() ? getChildAt(item) : null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mPositionOffset = positionOffset;
        if (scrollBar != null) {
            scrollBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        // Offset 0 means the pager is at rest, and that state is set through setCurrentItem. For
        // example, at offset 0.3 the left tab gets 0.7 and the tab to its right gets 0.3.
        if (onTransitionListener != null && positionOffset != 0) {
            View current = getItemView(position);
            View next = getItemView(position + 1);
            if (current != null) {
                onTransitionListener.onTransition(current, position, 1 - positionOffset);
            }
            if (next != null) {
                onTransitionListener.onTransition(next, position + 1, positionOffset);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A background bar is painted before the children so the tabs cover it; every other
        // gravity paints it on top of them.
        boolean background = scrollBar != null && scrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND;
        if (background) {
            drawSlideBar(canvas);
        }
        super.dispatchDraw(canvas);
        if (scrollBar != null && !background) {
            drawSlideBar(canvas);
        }
    }

    private void drawSlideBar(Canvas canvas) {
        View tab = getItemView(mPosition);
        // Skips drawing until the tab has been laid out.
        if (tab == null || tab.getWidth() == 0) {
            return;
        }
        View next = getItemView(mPosition + 1);
        float left = tab.getLeft();
        float tabWidth = tab.getWidth();
        if (next != null) {
            // Interpolates the bar between the two tabs. For example, tab left 0 and width 200,
            // next tab left 200 and width 300, offset 0.5, gives left 100 and width 250.
            left += (next.getLeft() - tab.getLeft()) * mPositionOffset;
            tabWidth += (next.getWidth() - tab.getWidth()) * mPositionOffset;
        }
        // The scroll bar decides its own size from the tab size.
        int width = scrollBar.getWidth((int) tabWidth);
        int height = scrollBar.getHeight(getHeight());
        View slideView = scrollBar.getSlideView();
        // The slide view is not a child of this layout, so it is measured and laid out here at the
        // exact size before each draw.
        slideView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        slideView.layout(0, 0, width, height);
        float top;
        // TOP and TOP_FLOAT place the bar at the top, the two CENTENT gravities centre it
        // vertically, and any other gravity places it at the bottom.
        switch (scrollBar.getGravity()) {
            case TOP:
            case TOP_FLOAT:
                top = 0;
                break;
            case CENTENT:
            case CENTENT_BACKGROUND:
                top = (getHeight() - height) / 2f;
                break;
            default:
                top = getHeight() - height;
                break;
        }
        // The canvas state is saved and restored so the translation does not affect anything drawn
        // later.
        int saveCount = canvas.save();
        // Centres the bar within the interpolated tab; for example, a tab width of 250 and a bar
        // width of 100 shift it right by 75.
        canvas.translate(left + (tabWidth - width) / 2f, top);
        slideView.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
