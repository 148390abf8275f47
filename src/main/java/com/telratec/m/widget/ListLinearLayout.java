package com.telratec.m.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 把适配器的每一项都加进来的LinearLayout，可放进ScrollView或ListView的头部。
 * Items are spaced by margin pixels along the orientation; the rows are rebuilt whenever the
 * adapter reports a change, reusing the old rows as convert views.
 */
public class ListLinearLayout extends LinearLayout {

	/**
	 * Gap in pixels between two items.
	 */
	public int margin = 0;

	private BaseAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any change rebuilds every row.
			bindViews();
		}

		@Override
		public void onInvalidated() {
			bindViews();
		}
	};

	public ListLinearLayout(Context context) {
		super(context);
	}

	public ListLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		// A new adapter does not get the previous adapter's rows as convert views.
		removeAllViews();
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		bindViews();
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	private void bindViews() {
		if (mAdapter == null) {
			// A null adapter leaves the layout empty.
			removeAllViews();
			return;
		}
		int count = mAdapter.getCount();
		// The rows are copied before removeAllViews, so old row i becomes the convert view for
		// position i.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViews();
		for (int i = 0; i < count; i++) {
			View view = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			// Margins need LinearLayout.LayoutParams; other params are wrapped so their width and
			// height are kept.
			LayoutParams params = view.getLayoutParams() instanceof LayoutParams
					? (LayoutParams) view.getLayoutParams()
					: new LayoutParams(view.getLayoutParams() != null ? view.getLayoutParams()
							: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			if (getOrientation() == HORIZONTAL) {
				// Only gaps between items get the margin. Example: margin 6 and three items give
				// two 6 px gaps and no outer margin.
				params.leftMargin = i == 0 ? 0 : margin;
			} else {
				params.topMargin = i == 0 ? 0 : margin;
			}
			addView(view, params);
		}
	}
}
