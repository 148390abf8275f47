/*
 * Wraps a carousel inflated from a layout: a ViewFlow fed by the given adapter, plus a circle
 * indicator, exposed through getView for the caller to attach. replaceData swaps the adapter's
 * data, resets the flow's selection and size, links the indicator and starts auto-scrolling. An
 * empty list is ignored and leaves the old data showing.
 */
package com.telratec.m.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;

import java.util.List;

public class ViewBanner<T> {
	private ViewFlow viewFlow;
	private CircleFlowIndicator indic;
	private FrameLayout recommendGallery;
	private ViewFlow.ViewTouchListener listener;

	private BasicAdapter<T> adapter;

	public ViewBanner(Context context, BasicAdapter<T> adapter,
			ViewFlow.ViewTouchListener listener) {
		super();
		this.adapter = adapter;
		this.listener = listener;
		init(context);
	}

	private void init(Context context) {
		recommendGallery = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.layout_home_gallery, null);
		viewFlow = ((ViewFlow) recommendGallery.findViewById(R.id.viewflow));
		viewFlow.setAdapter(adapter);
		// Sets a side buffer of one view.
		viewFlow.setmSideBuffer(1);
		viewFlow.setOnViewTouchListener(listener);
		indic = ((CircleFlowIndicator) recommendGallery
				.findViewById(R.id.viewflowindic));
	}

	public void startAutoFlow() {
		// The timer starts only when the adapter has items, with a time span of 4000.
		if (adapter.getCount() > 0) {
			viewFlow.setTimeSpan(4000l);
			viewFlow.startAutoFlowTimer();
		}
	}

	public void replaceData(List<T> list) {
		if (list.size() > 0) {
			adapter.replace(list);
			// Selection and screen size both take the list size, and the indicator is linked only
			// after the new data is in place.
			viewFlow.setSelection(list.size());
			viewFlow.setScreenSize(list.size());
			viewFlow.setFlowIndicator(indic);
			indic.requestLayout();
			startAutoFlow();
		}
	}

	public View getView() {
		return recommendGallery;

	}
}
