package com.telratec.m.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.telratec.m.event.EventConfigData;

import de.greenrobot.event.EventBus;

/**
 * 发现页的“活动”标签：显示服务器配置中的活动列表页（app_op_activity_list_page_url）。
 * The configuration comes as the sticky EventConfigData that MainActivity posts; until it has
 * come the tab shows the error view, and it loads the page as soon as it arrives.
 */
public class FragmentActivityWebView extends FragmentGameDetailWeb {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A configuration posted before is delivered at once.
        EventBus.getDefault().registerSticky(this);
    }

    public void onEventMainThread(EventConfigData event) {
        // An event without configuration leaves the current page as it is.
        if (event.getConfigData() == null) {
            return;
        }
        String url = event.getConfigData().app_op_activity_list_page_url;
        // Reloads only when the address changes, so a repeated sticky event does not reload the
        // same page.
        if (!TextUtils.isEmpty(url) && !url.equals(mUrl)) {
            mUrl = url;
            onLoadData();
        }
    }

    @Override
    public void onDestroyView() {
        // Paired with registerSticky in onViewCreated, so a recreated view can register again
        // without being registered twice.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
