/*
 * Builds a share sheet from ITEMS and ICON, which are paired by index and so must keep the same
 * length and order. It hides the last one or two entries based on share type and ownership, and
 * lays the entries out five per row through a GridSupportAdapter wrapping AdapterSNS inside a
 * ListView. A tap is routed by the item's real position to a share target, to copyUrl or to the
 * caller's callback. It then records a custom task and dismisses the popup, and the dismissal in
 * turn reports OnDismiss. setMark toggles the favorite entry's label and selected state.
 */
package com.telratec.m.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterSNS;
import com.telratec.m.adapter.GridSupportAdapter;
import com.telratec.m.data.TaskData;
import com.telratec.m.model.ModeSNS;

import java.util.ArrayList;
import java.util.List;

public class SNSSharePopwindow extends BaseSharePopWindow{
	private int mWidthPixels;
	private View mContentView;
	private AdapterSNS mAdapterSNS;
	private GridSupportAdapter<AdapterSNS> mSupportAdapter;
	public OnSNSSharePopwindowCallBack callBack;
	
	public static final int[] ICON = {R.drawable.umeng_socialize_wechat,
										R.drawable.umeng_socialize_wxcircle,
										R.drawable.umeng_socialize_sina_on,
										R.drawable.umeng_socialize_qq_on,
										R.drawable.umeng_socialize_qzone_on,
										R.drawable.umeng_socialize_sms,
										R.drawable.umeng_socialize_url,
										R.drawable.xsj_selector_share_icon_favorite,
										R.drawable.share_icon_report,
										R.drawable.share_icon_delete
	};
	public static final String[] ITEMS = {"微信好友","朋友圈","微博","QQ好友","QQ空间","短信","复制链接","收藏","举报","删除帖子"};
	
	public SNSSharePopwindow(ShareType shareType,Activity context,boolean isMyTopic,OnSNSSharePopwindowCallBack listener) {
		super(shareType,context);
		callBack=listener;
		mWidthPixels = context.getResources().getDisplayMetrics().widthPixels;
		
		mContentView = LayoutInflater.from(context).inflate(R.layout.layout_sns, null);
		
		mContentView.findViewById(R.id.cancel).setOnClickListener(this);
		
		// Item height is 16% of the screen width; for example, 1080 px gives round(172.8) = 173.
		int ItemH = Math.round(mWidthPixels * 0.16f);
		
		List<ModeSNS> modeList = new ArrayList<ModeSNS>();
		
		for (int i = 0; i < ITEMS.length; i++) {
			ModeSNS mode = new ModeSNS();
			mode.name = ITEMS[i];
			mode.id = ICON[i];
			modeList.add(mode);
		}
		// The last two entries are report and delete. CHANNLE hides both; for other types, a topic
		// that is not the user's own hides delete, and the user's own topic hides report.
		if(shareType==ShareType.CHANNLE){
			modeList.get(modeList.size()-1).isShow=false;
			modeList.get(modeList.size()-2).isShow=false;
		}else{
			if(!isMyTopic){
				modeList.get(modeList.size()-1).isShow=false;
			}
			else{
				modeList.get(modeList.size()-2).isShow=false;
			}
		}
		
		mAdapterSNS = new AdapterSNS(mContext,modeList,ItemH);
		mSupportAdapter = new GridSupportAdapter<AdapterSNS>(mContext,mAdapterSNS);
		mSupportAdapter.setNumColumns(5);
		mSupportAdapter.setOnItemClickListener(new GridSupportAdapter.OnGridItemClickListener() {
			@Override
			public void onItemClick(int pos, int realPos) {
				// Switches on realPos, whose cases line up with the indices of ITEMS and ICON.
				switch(realPos){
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
				case 7:
					// Favorite, report and delete are left to the caller through the callback.
					callBack.OnFavorite();
					break;
				case 8:
					callBack.OnReport();
					break;
				case 9:
					callBack.OnDelete();
					break;
				}
				// Runs after every tap, whatever the position, just before the popup closes.
				TaskData.doCustomTask(1, "custom_share", null);
				if(mPopupWindow != null){
					mPopupWindow.dismiss();
				}
			}
		});
		
		ListView lsit = (ListView) mContentView.findViewById(R.id.listview);
		
		// Measures one item with unspecified specs (0,0) to fit the list to two rows plus one
		// divider and its paddings; for example, 100 px rows, a 1 px divider and no padding give
		// 201.
		View listItem = mAdapterSNS.getView(0, null, lsit);
		   //测量
        listItem.measure(0,0);
        int listH = lsit.getPaddingBottom() + lsit.getPaddingTop() 
        		+ lsit.getDividerHeight() + listItem.getMeasuredHeight() * 2;
        lsit.getLayoutParams().height = listH;
		lsit.setAdapter(mSupportAdapter);
		
		// The popup height is 80% of the screen width, and the width spans the parent.
		mPopupWindow = new PopupWindow(mContentView,ViewGroup.LayoutParams.MATCH_PARENT,Math.round(mWidthPixels * 0.8f));
		// A non-null background together with outside touchability lets a tap outside close the
		// popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(callBack!=null){
					callBack.OnDismiss();
				}
			}
		});
	}
	/**
	 * Expects adapter item 7 to be the favorite entry, as in ITEMS. Any Throwable is printed and
	 * swallowed, so a failure leaves the label unchanged.
	 */
	public void setMark(boolean isMark){
		try {
			((ModeSNS)mAdapterSNS.getItem(7)).isSelected=isMark;
			if(isMark){
				((ModeSNS)mAdapterSNS.getItem(7)).name="取消收藏";
			}else{
				((ModeSNS)mAdapterSNS.getItem(7)).name="收藏";
			}
			mAdapterSNS.notifyDataSetChanged();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * The caller handles these entries and is told when the sheet closes.
	 */
	public interface OnSNSSharePopwindowCallBack{
		public void OnFavorite();
		public void OnReport();
		public void OnDelete();
		public void OnDismiss();
	}
}
