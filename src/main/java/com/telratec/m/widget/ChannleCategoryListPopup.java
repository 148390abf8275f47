/*
 * Loads channel categories from the network page by page into a list popup and reports the picked
 * category, much like the grid variant. The constructor dims the activity window to 0.6 alpha, and
 * dismiss restores it. showPopupWindow resets to page 1 and loads, and ListViewScrollUtil calls
 * loadMore to fetch the next page. Responses replace the list on page 1 or append later pages, and
 * ListViewScrollUtil is told whether more remain.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telratec.m.R;
import com.telratec.m.adapter.AdapterChannelCategory;
import com.telratec.m.data.SNSData;
import com.telratec.m.model.ModelSNSChannelCategory;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSChannelCategory;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.ToastUtil;

import java.util.List;

public class ChannleCategoryListPopup extends PopupWindow implements
		AdapterView.OnItemClickListener, ListViewScrollUtil.LoadData {

	private ListView listview;
	private LinearLayout popwind_ll;
	private Activity mContext;
	private String categoryID;
	private View conentView;
	OnSelectedListener mOnSelectedListener;
	private ListViewScrollUtil mListViewScrollUtil;
	private AdapterChannelCategory mAdapterChannelCategory;
	/**
	 * A 1-based page number, shared by loadData, loadMore and the response handler. The handler
	 * treats each page as 20 items.
	 */
	private int mStart = 1;

	public ChannleCategoryListPopup(Activity context, String categoryID,
			OnSelectedListener onSelectedListener) {
		super();
		this.categoryID = categoryID;
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.layout_popup_channle_category,
				null);

		popwind_ll = (LinearLayout) conentView.findViewById(R.id.popwindow_ll);
		setContentView(conentView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(0x00);
		setBackgroundDrawable(dw);
		// The dim is applied when the popup is built, not when it is shown, so the window stays
		// dimmed from construction until the first dismiss.
		WindowManager.LayoutParams params = context.getWindow()
				.getAttributes();
		params.alpha = 0.6f;
		context.getWindow().setAttributes(params);

		listview = (ListView) conentView.findViewById(R.id.listview);

		// The adapter starts with a null list, which the first page response fills through
		// replace.
		mAdapterChannelCategory = new AdapterChannelCategory(context,null);
		listview.setOnItemClickListener(this);
		// ListViewScrollUtil receives this popup as its LoadData and triggers loadMore when the
		// list needs the next page.
		mListViewScrollUtil = new ListViewScrollUtil(listview,
				mAdapterChannelCategory, this);
		mOnSelectedListener = onSelectedListener;
	}

	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// Resetting the page before loading makes a reopened popup replace its list from page
			// 1 instead of appending.
			mStart = 1;
			loadData();
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}
	
	public void showAtBottom() {
		if (this != null) {
			// Unlike showPopupWindow, this does not reset mStart, so it reloads whichever page
			// mStart currently holds.
			loadData();
			this.showAtLocation(mContext.getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		WindowManager.LayoutParams params = mContext.getWindow()
				.getAttributes();
		params.alpha = 1f;
		mContext.getWindow().setAttributes(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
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
			dismiss();
		} catch (Throwable e) {
		}
	}

	protected NetResponseListener netResponseListener = new NetResponseListener() {

		@Override
		public void onSuccess(int requestId, Object response) {
			// Request id 0 is the one that loadData passes to SNSData.
			switch (requestId) {
			case 0:
				try {
					NetModelSNSChannelCategory info = (NetModelSNSChannelCategory) response;
					// Page 1 gets a synthetic first entry titled "全部" with id "-1", so "-1" can be
					// passed as categoryID to preselect it.
					if (mStart == 1) {
						ModelSNSChannelCategory cat = new ModelSNSChannelCategory();
						cat.title = "全部";
						cat.category_id = "-1";
						info.data.list.add(0, cat);
					}

					if (info.data.list != null && info.data.list.size() > 0) {
						for (ModelSNSChannelCategory c : info.data.list) {
							// Only the first item whose id matches the current category is
							// flagged, because the loop breaks after one match.
							if (categoryID.equals(c.category_id)) {
								c.isSelected = true;
								break;
							}
						}
					}

					if (mStart == 1) {
						mAdapterChannelCategory.replace(info.data.list);
					} else {
						mAdapterChannelCategory.add(info.data.list);
					}
					// Reports that more data exists while pages fetched times 20 is not above
					// total. For example, with total 45, page 2 gives 40 and more is reported,
					// while page 3 gives 60 and none is.
					mListViewScrollUtil
							.loadFinish(mStart * 20 > info.data.total ? false
									: true);
				} catch (Throwable e) {
					// Any failure in handling the response, such as a cast or null error, ends
					// further loading.
					mListViewScrollUtil.loadFinish(false);
				}
				break;
			}
		}

		@Override
		public void onError(int requestId, XSJNetError e) {
			ToastUtil.showToastCenterShort(GlobalData.application,
					e.getMessage());
			// Rolls the page back so the next loadMore asks for the same page again; page 1 stays
			// at 1. The popup then closes and the window alpha is restored.
			if (mStart > 1) {
				mStart--;
			}
			dismiss();
		}

		@Override
		public void onCache(int requestId, String result) {
		}
	};

	private void loadData() {
		SNSData.showCategoryChannelList(0, mStart, netResponseListener);
	}

	@Override
	public void loadMore() {
		mStart++;
		loadData();
	}

	public interface OnSelectedListener {
		void onSelected(String categoryId, String title);
	}

}
