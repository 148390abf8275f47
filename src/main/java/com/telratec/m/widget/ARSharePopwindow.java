/*
 * Builds a share panel of five social targets in a five-column grid, with its own dismiss callback
 * type. The constructor pairs each ITEMS label with the ICON entry at the same index and hands the
 * list to an AdapterSNS wrapped in a GridSupportAdapter. It then sizes the ListView from one
 * measured cell and creates the PopupWindow. A tap shares to the chosen target, reports the custom
 * share task and calls the inherited dismiss. The PopupWindow's own dismiss listener forwards to
 * the callback.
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

/**
 * 增强现实分享
 */
public class ARSharePopwindow extends BaseSharePopWindow {

    /**
     * Read by index alongside ITEMS, so it must be at least as long as ITEMS; here only the first
     * five icons are used.
     */
    public static final int[] ICON = {
            R.drawable.umeng_socialize_wechat,
            R.drawable.umeng_socialize_wxcircle,
            R.drawable.umeng_socialize_sina_on,
            R.drawable.umeng_socialize_qq_on,
            R.drawable.umeng_socialize_qzone_on,
            R.drawable.umeng_socialize_sms,
            R.drawable.umeng_socialize_url,
            R.drawable.xsj_selector_share_icon_favorite,
            R.drawable.share_icon_report,
            R.drawable.share_icon_delete,
    };
    public static final String[] ITEMS = {"微信好友", "朋友圈", "微博", "QQ好友", "QQ空间"};
    private GridSupportAdapter<AdapterSNS> mSupportAdapter;
    private AdapterSNS mAdapterSNS;
    private int mWidthPixels;
    private View mContentView;
    /**
     * Optional; null is checked before OnDismiss is called.
     */
    public OnARSharePopwindowCallBack callBack;

    public ARSharePopwindow(Activity context, OnARSharePopwindowCallBack listener){
        super(ShareType.OTHER, context);
        callBack = listener;
        mWidthPixels = context.getResources().getDisplayMetrics().widthPixels;
        mContentView = LayoutInflater.from(context).inflate(R.layout.layout_sns, null);
        mContentView.findViewById(R.id.cancel).setOnClickListener(this);
        // Cell height is 16% of screen width, rounded; for example, 1080 pixels gives 173.
        int itemH = (int) Math.round(mWidthPixels * 0.16f);
        List<ModeSNS> modeList = new ArrayList<>();
        for (int i = 0; i < ITEMS.length; i++) {
            ModeSNS mode = new ModeSNS();
            mode.name = ITEMS[i];
            mode.id = ICON[i];
            modeList.add(mode);
        }
        mAdapterSNS = new AdapterSNS(mContext, modeList, itemH);
        mSupportAdapter = new GridSupportAdapter<>(mContext, mAdapterSNS);
        mSupportAdapter.setNumColumns(5);
        mSupportAdapter.setOnItemClickListener(new GridSupportAdapter.OnGridItemClickListener() {

            @Override
            public void onItemClick(int pos, int realPos) {
                // ITEMS holds five entries, matching cases 0 to 4 in order. Whichever case runs,
                // the task report and dismissal follow.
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
                    case 7:
                    case 8:
                    case 9:
                    default:
                        break;
                }
                TaskData.doCustomTask(1, "custom_share",null);
                dismiss();
            }
        });
        ListView lsit = (ListView) mContentView.findViewById(R.id.listview);
        View listItem = mAdapterSNS.getView(0, null, lsit);
        listItem.measure(0, 0);
        // The height allows two cell rows plus one divider and vertical padding; the five items
        // fill one row of the five-column grid.
        int listH = lsit.getPaddingBottom() + lsit.getPaddingTop()
                + lsit.getDividerHeight() + (listItem.getMeasuredHeight() * 2);
        lsit.getLayoutParams().height = listH;
        lsit.setAdapter(mSupportAdapter);

        // The popup is full width, with a height of 80% of screen width.
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, (int) Math.round(mWidthPixels * 0.8f));
        // An empty BitmapDrawable gives the popup a non-null background, which older Android
        // versions need before outside touches and the back key dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(callBack != null){
                    callBack.OnDismiss();
                }
            }
        });
    }

    public interface OnARSharePopwindowCallBack{
        void OnDismiss();
    }
}
