/*
 * Builds the header block of a channel page: icon, title, description, click and post counts, a
 * favorite button, and two tabs above a list fed by the given adapter. The constructor inflates
 * and wires the views, then stores the context and callback, and refresh fills them from a
 * ModeSNSChannel. Taps on the favorite button or either tab, and tabChanged calls made from code,
 * are reported through ChannleDetaileCallBack. The tab selection and the list visibility are kept
 * in step here. The favorite label follows isMark, which refresh sets and toggleLoveIcon flips.
 */
package com.telratec.m.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.m.R;
import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.LogUtils;

/**
 * 频道详情信息
 */
public class ViewChannelDetailed implements View.OnClickListener {

    /**
     * Root of the inflated layout; getView hands it to the host, and every other view field is
     * looked up inside it.
     */
    private LinearLayout mianLL;

    private SimpleDraweeView icon;

    private TextView title_desc, title_text, love_icon;

    private TextView hot_count, note_count;

    private View look_tab, hot_tab, tab_LL;//最新最热
    private ListLinearLayout mListLinearLayout;//列表

    private View det_des_ll;//描述层
    // 描述层高度
    private int desH = 0;

    private Context context;
    private ChannleDetaileCallBack callBack;

    public ViewChannelDetailed(Context context, BaseAdapter adapter,
                               ChannleDetaileCallBack l) {
        // init must run first so mListLinearLayout exists before setAdapter; the listeners it
        // registers read callBack at click time and check it for null.
        init(context);
        this.context = context;
        mListLinearLayout.setAdapter(adapter);
        this.callBack = l;
    }

    private void init(Context context) {
        mianLL = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.layout_channel_detailed, null);

        mListLinearLayout = (ListLinearLayout) mianLL.findViewById(R.id.list_ll);
        mListLinearLayout.margin = 0;

        det_des_ll = mianLL.findViewById(R.id.det_des_ll);
        tab_LL = mianLL.findViewById(R.id.tab_LL);

        icon = (SimpleDraweeView) mianLL.findViewById(R.id.icon);
        title_text = (TextView) mianLL.findViewById(R.id.title_text);
        title_desc = (TextView) mianLL.findViewById(R.id.title_desc);
        hot_count = (TextView) mianLL.findViewById(R.id.hot_count);
        note_count = (TextView) mianLL.findViewById(R.id.note_count);

        love_icon = (TextView) mianLL.findViewById(R.id.love_icon);


        look_tab = (View) mianLL.findViewById(R.id.look_tab);
        look_tab.setOnClickListener(this);
        // The latest tab starts selected, which matches index 0, where the list is visible.
        look_tab.setSelected(true);

        hot_tab = (View) mianLL.findViewById(R.id.hot_tab);
        hot_tab.setOnClickListener(this);

        // The favorite button is clickable from the start; toggleLoveIcon removes this listener
        // and onLoveIconClickable puts it back.
        love_icon.setOnClickListener(this);

    }

    public View getView() {
        return mianLL;
    }

    private boolean isMark;
    private String channelId;


    /**
     * Expects a non-null info; the thumb is loaded only when non-empty, so a refresh without one
     * keeps whatever image the icon already shows.
     */
    public void refresh(ModeSNSChannel info) {
        title_text.setText(info.title);
        title_desc.setText(info.description);
        // Concatenating with "" hands setText a string, so a numeric count is shown as text rather
        // than going to the overload that takes a resource id.
        hot_count.setText("" + info.clicks);
        note_count.setText("" + info.feed_num);
        channelId = info.channel_id;
        // Only is_mark equal to 1 counts as marked; 0 or any other value shows the unmarked label.
        isMark = (info.is_mark == 1 ? true : false);
        showLoveIcon(isMark);
        LogUtils.d("info:" + info);

        if (!TextUtils.isEmpty(info.thumb)) {
            FrescoUtils.showImage(icon, info.thumb);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) det_des_ll
                .getLayoutParams();
        // getHeight is 0 until the view has been laid out, so getDesH returns 0 unless refresh
        // runs after the layout pass.
        desH = det_des_ll.getHeight();

    }

    public int getDesH() {
        return desH;
    }

    /**
     * 隐藏 tab
     */
    public void hideTab() {
        // INVISIBLE keeps the tab row's space in the layout, while hideTabGone removes it.
        tab_LL.setVisibility(View.INVISIBLE);
    }

    public void hideTabGone() {
        tab_LL.setVisibility(View.GONE);
    }

    /**
     * 显示 tab
     */
    public void showTab() {
        tab_LL.setVisibility(View.VISIBLE);

    }

    //通过代码切换显示标签
    public void tabChanged(int index) {
        // Unlike a tap handled in onClick, this notifies the callback even when index is already
        // the selected tab.
        if(callBack != null){
            callBack.onTabChanged(index);
        }
        // Only 0 and 1 change the views; any other index still reaches the callback but leaves the
        // tabs untouched.
        switch (index) {
            case 0:
                mListLinearLayout.setVisibility(View.VISIBLE);
                look_tab.setSelected(true);
                hot_tab.setSelected(false);
                hot_tab.findViewById(R.id.hot_tab_tag).setVisibility(View.GONE);
                look_tab.findViewById(R.id.look_tab_tag).setVisibility(View.VISIBLE);
                break;
            case 1:
                // Index 1 hides the list without showing anything in its place.
                mListLinearLayout.setVisibility(View.GONE);
                hot_tab.findViewById(R.id.hot_tab_tag).setVisibility(View.VISIBLE);
                look_tab.findViewById(R.id.look_tab_tag).setVisibility(View.GONE);
                hot_tab.setSelected(true);
                look_tab.setSelected(false);
                break;
        }
    }

    /**
     * 显示收藏图标
     */
    public synchronized void showLoveIcon(boolean isLove) {

        // True gives the grey background with the collected label, false the theme background with
        // the add label; the text is white in both cases.
        if (isLove) {
            love_icon.setBackgroundResource(R.drawable.xsj_bg_round_grey);
            love_icon.setText("已收藏");
            love_icon.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            love_icon.setBackgroundResource(R.drawable.xsj_bg_round_theme);
            love_icon.setText("+收藏");
            love_icon.setTextColor(Color.parseColor("#FFFFFF"));

        }

    }

    /**
     * 切换收藏图标
     */
    public synchronized void toggleLoveIcon() {
        // Until onLoveIconClickable is called, taps on the button no longer reach onMark.
        love_icon.setOnClickListener(null);
        // Flips the local state without notifying the callback, so the label shows the opposite of
        // what refresh last set.
        isMark = !isMark;
        showLoveIcon(isMark);

    }

    public void onLoveIconClickable() {
        love_icon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only notifies the host; the label changes when the host calls toggleLoveIcon or
            // refresh.
            case R.id.love_icon:
                if (callBack != null) {
                    callBack.onMark();
                }
                break;
            case R.id.look_tab:
                // The callback fires only when this tab was not already selected, so tapping the
                // active tab sends nothing, but the view state is reapplied either way.
                if (!look_tab.isSelected()) {
                    if (callBack != null) {
                        callBack.onTabChanged(0);
                    }
                }
                mListLinearLayout.setVisibility(View.VISIBLE);
                hot_tab.setSelected(false);
                hot_tab.findViewById(R.id.hot_tab_tag).setVisibility(View.GONE);
                look_tab.setSelected(true);
                look_tab.findViewById(R.id.look_tab_tag).setVisibility(View.VISIBLE);
                break;
            case R.id.hot_tab:
                if (!hot_tab.isSelected()) {
                    if (callBack != null) {
                        callBack.onTabChanged(1);
                    }
                }
                mListLinearLayout.setVisibility(View.GONE);
                hot_tab.setSelected(true);
                hot_tab.findViewById(R.id.hot_tab_tag).setVisibility(View.VISIBLE);
                look_tab.setSelected(false);
                look_tab.findViewById(R.id.look_tab_tag).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Implemented by the host; onTabChanged receives 0 for the latest tab and 1 for the hot tab.
     */
    public interface ChannleDetaileCallBack {
        public void onMark();

        public void onTabChanged(int index);
    }
}
