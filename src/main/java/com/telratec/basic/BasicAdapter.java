/*
 * Generic ListView adapter base that keeps its items in one mutable list and leaves row rendering
 * to subclasses through getView. Every mutating method edits dataList and then notifies the view:
 * the add, delete and replaceWithOutInvalidated methods call notifyDataSetChanged, while replace
 * and clear call notifyDataSetInvalidated.
 */
package com.telratec.basic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于创建ListView的自定义适配器的基类
 */
public abstract class BasicAdapter<T> extends BaseAdapter {

    /**
     * Never null after construction, because a null list is swapped for an empty ArrayList; a
     * non-null list is stored directly, so the caller and the adapter share it.
     */
    protected List<T> dataList;
    protected Context mContext;

    public BasicAdapter(Context context, List<T> data) {
        dataList = data;
        mContext = context;
        if (dataList == null) {
            dataList = new ArrayList<T>();
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        // Positions at or past the end yield null instead of throwing; e.g. with 3 items, position
        // 3 returns null.
        if (dataList.size() == 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    public void delete(int location) {
        dataList.remove(location);
        notifyDataSetChanged();
    }

    public void delete(T data) {
        if (data != null) {
            dataList.remove(data);
            notifyDataSetChanged();
        }
    }

    /**
     * removeAll drops every element equal to one in dataArray, duplicates included.
     */
    public void delete(List<T> dataArray) {
        if (dataArray != null && !dataArray.isEmpty()) {
            dataList.removeAll(dataArray);
            notifyDataSetChanged();
        }
    }

    public void add(T data) {
        if (data != null) {
            dataList.add(data);
            notifyDataSetChanged();
        }
    }

    public void add(List<T> dataArray) {
        if (dataArray != null && !dataArray.isEmpty()) {
            dataList.addAll(dataArray);
            notifyDataSetChanged();
        }

    }

    public void add(T data, int location) {
        if (data != null) {
            // location follows List.add: from 0 to size(), with later items shifting right.
            dataList.add(location, data);
            notifyDataSetChanged();
        }
    }

    public void add(List<T> dataArray, int location) {
        if (dataArray != null && !dataArray.isEmpty()) {
            dataList.addAll(location, dataArray);
            notifyDataSetChanged();
        }
    }

    /**
     * A null list is ignored; an empty one clears the adapter. Invalidation tells the ListView the
     * old data is gone, whereas replaceWithOutInvalidated reports an ordinary change.
     */
    public void replace(List<T> dataArray) {
        if (dataArray != null) {
            dataList.clear();
            dataList.addAll(dataArray);
            notifyDataSetInvalidated();
        }

    }


    public void replaceWithOutInvalidated(List<T> dataArray) {
        if (dataArray != null) {
            dataList.clear();
            dataList.addAll(dataArray);
            notifyDataSetChanged();
        }

    }

    public void clear() {
        dataList.clear();
        notifyDataSetInvalidated();
    }

    /**
     * Returns the live backing list; changes made through it reach the view only after a notify
     * call.
     */
    public List<T> getDataList() {
        return dataList;
    }


}
