/*
 * Builds a bottom popup of share targets as a grid of four columns. Clicking a cell shares to the
 * matching SHARE_MEDIA channel or copies the link, records a "custom_share" task, and dismisses
 * the popup. The two constructors differ only in how many trailing targets they keep. Each one
 * sizes the inner list to two rows and forwards dismissal to the caller's listener.
 */
package com.telratec.m.component;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterSNS;
import com.telratec.m.adapter.GridSupportAdapter;
import com.telratec.m.data.TaskData;
import com.telratec.m.model.ModeSNS;
import com.telratec.m.widget.BaseSharePopWindow;

import java.util.ArrayList;
import java.util.List;

public class SharePopwindow extends BaseSharePopWindow {

	private int mWidthPixels;
	private View mContentView;
	/**
	 * ICON and ITEMS are parallel arrays, so index i gives one target's icon and label. The order
	 * must match the switch cases 0 to 6 in the click handlers.
	 */
	public static final int[] ICON = { R.drawable.umeng_socialize_wechat,
			R.drawable.umeng_socialize_wxcircle, R.drawable.umeng_socialize_sina_on,
			R.drawable.umeng_socialize_qq_on, R.drawable.umeng_socialize_qzone_on,
			R.drawable.umeng_socialize_sms, R.drawable.umeng_socialize_url };
	public static final String[] ITEMS = { "微信好友", "朋友圈", "新浪微博",
			"QQ好友", "QQ空间", "短信", "复制链接" };

	public SharePopwindow(BaseSharePopWindow.ShareType shareType, Activity context,
			final PopupWindow.OnDismissListener listener) {
		super(shareType, context);
		mWidthPixels = context.getResources().getDisplayMetrics().widthPixels;
		mContentView = LayoutInflater.from(context).inflate(
				R.layout.layout_sns, null);
		mContentView.findViewById(R.id.cancel).setOnClickListener(this);
		// Cell height is 16% of screen width; a 1080 px screen gives 172.8, rounded to 173.
		int itemH = Math.round(mWidthPixels*0.16f);
		List<ModeSNS> modeList = new ArrayList<ModeSNS>();
		for (int i = 0; i < SharePopwindow.ITEMS.length; i++) {
			ModeSNS mode = new ModeSNS();
			mode.name = ITEMS[i];
			mode.id = ICON[i];
			modeList.add(mode);
		}
		AdapterSNS mAdapterSNS = new AdapterSNS(mContext, modeList, itemH);
		GridSupportAdapter<AdapterSNS> mSupportAdapter = new GridSupportAdapter<AdapterSNS>(
				mContext, mAdapterSNS);
		// Seven targets in four columns fill two rows, which is why the list height below counts
		// two item heights.
		mSupportAdapter.setNumColumns(4);
		mSupportAdapter
				.setOnItemClickListener(new GridSupportAdapter.OnGridItemClickListener() {
					@Override
					public void onItemClick(int pos, int realPos) {
						// realPos indexes the model list; any other value skips sharing but still
						// records the task and dismisses.
						switch (realPos) {
						case 0:
							share(SHARE_MEDIA.WEIXIN);
							break;
						case 1:
							share(SHARE_MEDIA.WEIXIN_CIRCLE);
							break;
						case 2:
							share(SHARE_MEDIA.SINA);
							break;
						case 3:
							share(SHARE_MEDIA.QQ);
							break;
						case 4:
							share(SHARE_MEDIA.QZONE);
							break;	
						case 5:
							share(SHARE_MEDIA.SMS);
							break;
						case 6:
							copyUrl();
							break;
						}
						TaskData.doCustomTask(1, "custom_share", null);
						if(mPopupWindow!=null){
							mPopupWindow.dismiss();
						}
					}
				});
		ListView lsit = (ListView) mContentView.findViewById(R.id.listview);
		View listItem= mAdapterSNS.getView(0, null, lsit);
		// measure(0,0) uses UNSPECIFIED in both directions, giving the item's natural height.
		listItem.measure(0,0);
		// Height is both paddings plus one divider plus two item heights.
		int listH=lsit.getPaddingBottom()+lsit.getPaddingTop()+lsit.getDividerHeight()+listItem.getMeasuredHeight()*2;
		lsit.getLayoutParams().height=listH;
		lsit.setAdapter(mSupportAdapter);
		// Full width, with a height of 80% of screen width; 1080 px gives 864.
		mPopupWindow = new PopupWindow(mContentView, LayoutParams.FILL_PARENT,
				Math.round(mWidthPixels * 0.8f));
		// A background drawable is set so that, with outside touch enabled, a tap outside can
		// dismiss the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// The caller's listener may be null.
				if(listener!=null){
					listener.onDismiss();
				}
				
			}
		});
	
	}
		
		/**
		 * Same as the first constructor, but the last offsize targets are left out. Example: 1
		 * drops the copy-link target and leaves six. offsize must be 0 to 7, because a negative
		 * value runs the loop past the arrays' end.
		 */
		public SharePopwindow(BaseSharePopWindow.ShareType shareType, Activity context,
				final PopupWindow.OnDismissListener listener,int offsize) {
			super(shareType, context);
			mWidthPixels = context.getResources().getDisplayMetrics().widthPixels;
			mContentView = LayoutInflater.from(context).inflate(
					R.layout.layout_sns, null);
			mContentView.findViewById(R.id.cancel).setOnClickListener(this);
			int itemH = Math.round(mWidthPixels*0.16f);
			List<ModeSNS> modeList = new ArrayList<ModeSNS>();
			for (int i = 0; i < SharePopwindow.ITEMS.length-offsize; i++) {
				ModeSNS mode = new ModeSNS();
				mode.name = ITEMS[i];
				mode.id = ICON[i];
				modeList.add(mode);
			}
			AdapterSNS mAdapterSNS = new AdapterSNS(mContext, modeList, itemH);
			GridSupportAdapter<AdapterSNS> mSupportAdapter = new GridSupportAdapter<AdapterSNS>(
					mContext, mAdapterSNS);
			mSupportAdapter.setNumColumns(4);
			mSupportAdapter
					.setOnItemClickListener(new GridSupportAdapter.OnGridItemClickListener() {
						@Override
						public void onItemClick(int pos, int realPos) {
							// The shortened list keeps the original order, so the same
							// position-to-channel mapping still holds.
							switch (realPos) {
							case 0:
								share(SHARE_MEDIA.WEIXIN);
								break;
							case 1:
								share(SHARE_MEDIA.WEIXIN_CIRCLE);
								break;
							case 2:
								share(SHARE_MEDIA.SINA);
								break;
							case 3:
								share(SHARE_MEDIA.QQ);
								break;
							case 4:
								share(SHARE_MEDIA.QZONE);
								break;	
							case 5:
								share(SHARE_MEDIA.SMS);
								break;
							case 6:
								copyUrl();
								break;
							}
							TaskData.doCustomTask(1, "custom_share", null);
							if(mPopupWindow!=null){
								mPopupWindow.dismiss();
							}
						}
					});
			ListView lsit = (ListView) mContentView.findViewById(R.id.listview);
			View listItem= mAdapterSNS.getView(0, null, lsit);
			listItem.measure(0,0);
			// Still reserves two rows however many targets remain.
			int listH=lsit.getPaddingBottom()+lsit.getPaddingTop()+lsit.getDividerHeight()+listItem.getMeasuredHeight()*2;
			lsit.getLayoutParams().height=listH;
			lsit.setAdapter(mSupportAdapter);
			mPopupWindow = new PopupWindow(mContentView, LayoutParams.FILL_PARENT,
					Math.round(mWidthPixels * 0.8f));
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if(listener!=null){
						listener.onDismiss();
					}
					
				}
			});
		
	}
}
