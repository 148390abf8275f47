/*
 * Shows a caller-supplied list of channel categories in a full-screen grid popup. Tapping a
 * category other than the current one reports its id and title to the listener, moves the selected
 * flag to it, records it as current and redraws the grid. Tapping the current category only
 * dismisses. Every dismiss resets the activity window's alpha to 1.
 */
package com.telratec.m.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.telratec.m.R;
import com.telratec.m.adapter.AdapterChannelCategory4Grid;
import com.telratec.m.model.ModelSNSChannelCategory;

import java.util.List;

public class ChannleCategoryGridPopup extends PopupWindow implements
		AdapterView.OnItemClickListener {

	private GridView listview;
	private LinearLayout popwind_ll;
	private Activity mContext;
	private String categoryID;
	private View conentView;
	/**
	 * This listener is not null-checked. A null listener throws inside onItemClick, where the
	 * catch swallows it and leaves the popup open with the selection unchanged.
	 */
	OnSelectedListener mOnSelectedListener;
	private AdapterChannelCategory4Grid mAdapterChannelCategory;

	public ChannleCategoryGridPopup(Activity context, String categoryID,
			List<ModelSNSChannelCategory> datas,
			OnSelectedListener onSelectedListener) {
		super();
		this.categoryID = categoryID;
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.layout_popup_channle_category_grid, null);

		popwind_ll = (LinearLayout) conentView.findViewById(R.id.popwindow_ll);
		setContentView(conentView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// A transparent background drawable is set alongside focusable and outside-touchable so
		// that touches outside the popup and the back key can dismiss it.
		ColorDrawable dw = new ColorDrawable(0x00);
		setBackgroundDrawable(dw);

		listview = (GridView) conentView.findViewById(R.id.gridview);

		mAdapterChannelCategory = new AdapterChannelCategory4Grid(context,
				datas);
		listview.setOnItemClickListener(this);
		listview.setAdapter(mAdapterChannelCategory);
		mOnSelectedListener = onSelectedListener;
	}

	/**
	 * Toggles the popup: if it is not showing, it drops down under parent with no offset; if it is
	 * showing, it is dismissed.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}
	
	public void showAtBottom() {
		if (this != null) {
			this.showAtLocation(mContext.getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			
		}
	}

	@Override
	public void dismiss() {
		// The alpha reset runs on every dismiss, including the toggle in showPopupWindow and item
		// clicks.
		super.dismiss();
		WindowManager.LayoutParams params = mContext.getWindow()
				.getAttributes();
		params.alpha = 1f;
		mContext.getWindow().setAttributes(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// categoryID must be non-null, or equals throws and the catch hides it. For example, with
		// current "3", tapping an item whose id is "5" notifies "5" and makes "5" current.
		try {
			List<ModelSNSChannelCategory> datas = mAdapterChannelCategory
					.getDataList();
			ModelSNSChannelCategory data = datas.get(position);
			if (!categoryID.equals(data.category_id)) {
				mOnSelectedListener.onSelected(data.category_id, data.title);
				for (ModelSNSChannelCategory c : datas) {
					c.isSelected = false;
				}
				data.isSelected = true;
				categoryID = data.category_id;
				mAdapterChannelCategory.notifyDataSetChanged();
			}
			// Runs whether or not the selection changed, so a tap on the current category simply
			// closes the grid.
			dismiss();
		} catch (Throwable e) {
		}
	}

	public interface OnSelectedListener {
		void onSelected(String categoryId, String title);
	}

}
