/*
 * Builds a ListView of named choices for a bottom popup and reports the tapped item to a listener.
 * The constructor inflates the list and attaches its adapter at once, so getView returns a ready
 * view that the caller places into its own container. The adapter reads the list passed in at
 * construction, shows each entry's name and hands the whole entry back when its text is clicked.
 * The list is never copied here, so the adapter reads whatever that list holds when it draws.
 */
package com.telratec.m.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telratec.m.R;

import java.util.List;

public class BottomPopupView {

	private Context mContext;
	private ListView mContent;
	private List<ContentObject> mContentLis;
	private PopupItemClickListener mListener;

	public BottomPopupView(Context context, List<ContentObject> contentList,
			PopupItemClickListener l) {
		mContext = context;
		mContentLis = contentList;
		mListener = l;
		init();
	}

	private void init() {
		mContent = (ListView) LayoutInflater.from(mContext).inflate(
				R.layout.popup_listview, null);
		mContent.setAdapter(new ListViewAdapter());
	}

	public View getView() {
		return mContent;
	}

	public interface PopupItemClickListener {
		public void onPopupItemClick(ContentObject conObj);
	}

	/**
	 * Only name is displayed, and the listener gets the whole object, including id.
	 */
	public static class ContentObject {
		public String name;
		public int id;
	}

	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list shows as zero rows instead of failing.
			return mContentLis != null ? mContentLis.size() : 0;
		}

		@Override
		public ContentObject getItem(int position) {
			return mContentLis != null ? mContentLis.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, not the entries' id fields.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ContentObject contentObject = getItem(position);
			ListViewHolder viewHolder = null;
			// New rows cache their TextView in a holder tag, and recycled rows reuse that holder
			// instead of searching again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.popup_item, null);
				viewHolder = getListViewHolder(convertView);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}

			viewHolder.mDescTextView.setText(contentObject.name);
			// The click listener is reset on every bind, because a recycled row must report its
			// current entry, not the one it first showed.
			viewHolder.mDescTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no listener, taps are ignored.
					if (mListener != null) {
						mListener.onPopupItemClick(contentObject);
					}
				}
			});
			return convertView;
		}

		private ListViewHolder getListViewHolder(View convertView) {
			ListViewHolder viewHolder = new ListViewHolder();
			viewHolder.mDescTextView = (TextView) convertView
					.findViewById(R.id.text);
			return viewHolder;
		}

		public class ListViewHolder {
			public TextView mDescTextView;
		}
	}
}
