/*
 * Lays out an adapter's views left to right in rows, starting a new row when the next child would
 * pass the available width. setAdapter registers an observer, so every change to the adapter's
 * data rebuilds the children through bindViews, which offers the old children back to getView for
 * reuse by position. onMeasure counts rows to find the height, and onLayout repeats the same
 * row-breaking test against the laid-out width.
 */
package com.telratec.m.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 自动换行的标签布局：适配器的项从左到右排列，放不下时换到下一行。
 */
public class WordWrapView extends ViewGroup {

	/**
	 * Gap in pixels between neighbours in a row and between rows: 10dp, so 20 px at density 2.0.
	 */
	private final int mSpacing;
	private BaseAdapter mAdapter;

	/**
	 * Both a change and an invalidation of the adapter's data rebuild all children from scratch.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindViews();
		}

		@Override
		public void onInvalidated() {
			bindViews();
		}
	};

	public WordWrapView(Context context) {
		this(context, null);
	}

	public WordWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = Math.round(10 * context.getResources().getDisplayMetrics().density);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		// Clearing the children before bindViews means views made by the previous adapter are
		// never passed to the new adapter as convertView.
		removeAllViews();
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		bindViews();
	}

	private void bindViews() {
		// The current children are copied out first because removeAllViews detaches them; child i
		// is then offered as convertView for position i, and any surplus old views are dropped.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View view = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			// Items that come without layout params are added as WRAP_CONTENT in both directions.
			LayoutParams params = view.getLayoutParams() != null ? view.getLayoutParams()
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(view, params);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With an UNSPECIFIED width nothing wraps: all children share one row and the width
		// becomes the widest run.
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int maxWidth = widthSize - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int lineHeight = 0;
		int height = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = child.getLayoutParams();
			// Only a positive width is exact; MATCH_PARENT and WRAP_CONTENT both become at most
			// the inner width, so no child is measured wider than a row.
			int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: unbounded ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
					: MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
			int childHeightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			int w = child.getMeasuredWidth();
			// The x > 0 test puts an over-wide child alone on its own row instead of leaving an
			// empty row first. Example: inner width 300, spacing 20, children 120 wide: x goes
			// 140, then 280, and the third gives 400 > 300, so it wraps.
			if (x > 0 && !unbounded && x + w > maxWidth) {
				height += lineHeight + mSpacing;
				x = 0;
				lineHeight = 0;
			}
			// x carries a trailing gap after each child, which the widest run subtracts again.
			x += w + mSpacing;
			widest = Math.max(widest, x - mSpacing);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// The last row adds its height with no trailing gap.
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		int width = unbounded ? widest + getPaddingLeft() + getPaddingRight() : widthSize;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Same rule as onMeasure, but counted from the left padding, so the first child of
			// each row is never pushed down.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
