package com.telratec.m.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 让ListView以网格显示：把被包装的适配器的项按numColumns个一行排成行。
 * Items the wrapped adapter reports as disabled are left out. A click on a cell reports its place
 * among the shown items and its position in the wrapped adapter. Changes of the wrapped adapter
 * are passed on.
 */
public class GridSupportAdapter<T extends BaseAdapter> extends BaseAdapter {

    private Context mContext;
    private T mAdapter;
    private int mNumColumns = 1;
    private OnGridItemClickListener mOnItemClickListener;
    // Positions in the wrapped adapter of the items shown, in order.
    private final List<Integer> mShown = new ArrayList<Integer>();

    public GridSupportAdapter(Context context, T adapter) {
        mContext = context;
        mAdapter = adapter;
        collectShown();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                collectShown();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                collectShown();
                notifyDataSetInvalidated();
            }
        });
    }

    private void collectShown() {
        mShown.clear();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.areAllItemsEnabled() || mAdapter.isEnabled(i)) {
                mShown.add(i);
            }
        }
    }

    public void setNumColumns(int numColumns) {
        mNumColumns = Math.max(1, numColumns);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnGridItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public T getAdapter() {
        return mAdapter;
    }

    @Override
    public int getCount() {
        return (mShown.size() + mNumColumns - 1) / mNumColumns;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == mNumColumns) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < mNumColumns; i++) {
                row.addView(new View(mContext), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        for (int column = 0; column < mNumColumns; column++) {
            final int pos = position * mNumColumns + column;
            View old = row.getChildAt(column);
            if (pos >= mShown.size()) {
                // An empty cell keeps the row's columns even.
                old.setVisibility(View.INVISIBLE);
                old.setOnClickListener(null);
                old.setClickable(false);
                continue;
            }
            final int realPos = mShown.get(pos);
            View cell = mAdapter.getView(realPos, old.getClass() == View.class ? null : old, row);
            if (cell != old) {
                ViewGroup.LayoutParams lp = cell.getLayoutParams();
                row.removeViewAt(column);
                row.addView(cell, column, new LinearLayout.LayoutParams(0,
                        lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            cell.setVisibility(View.VISIBLE);
            if (mOnItemClickListener != null) {
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(pos, realPos);
                    }
                });
            }
        }
        return row;
    }

    public interface OnGridItemClickListener {
        /**
         * pos: place among the shown items; realPos: position in the wrapped adapter.
         */
        void onItemClick(int pos, int realPos);
    }
}
