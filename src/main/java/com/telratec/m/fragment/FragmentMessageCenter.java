/*
 * Shows the message list screen: an adapter-backed ListView with an empty placeholder, a back
 * button, and, in debug builds, a top-right link to a server picker. The list is redrawn when the
 * fragment becomes visible again and on each non-null EventNewMessage. It receives events while
 * registered with EventBus, from onCreate to onDestroy. The adapter gets only the context and
 * ListView here, so the rows come from the adapter itself.
 */
package com.telratec.m.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.adapter.MessageCenterAdapter;
import com.telratec.m.controller.GameMsgController;
import com.telratec.m.event.EventNewMessage;
import com.telratec.m.utils.GlobalData;

import de.greenrobot.event.EventBus;

/**
 * 消息列表
 */
public class FragmentMessageCenter extends BasicFragment implements View.OnClickListener {
    /**
     * Created in initView; both onHiddenChanged and the event handler call notifyDataSetChanged on
     * it.
     */
    private MessageCenterAdapter mListViewAdapter;

    public static FragmentMessageCenter newInstance() {
        FragmentMessageCenter f = new FragmentMessageCenter();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Reconnects only when the fragment is restored from saved state and GameMsgController
        // reports no connection.
        if (savedInstanceState != null && !GameMsgController.newInstance().isConnected()) {
            GameMsgController.newInstance().connectServer();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_message_center;
    }

    @Override
    protected void initView() {
        parentView.findViewById(R.id.backview_id).setOnClickListener(this);

        TextView topTitle = (TextView) parentView.findViewById(R.id.top_title_text);
        topTitle.setText(getString(R.string.message));

        ListView listview = (ListView) parentView.findViewById(R.id.listview);
        mListViewAdapter = new MessageCenterAdapter(getActivity(), listview);
        listview.setAdapter(mListViewAdapter);
        listview.setEmptyView(parentView.findViewById(R.id.empty));

        onLoadData();

        // In debug builds the top-right text becomes a link to FragmentSelectServer, handled in
        // onClick.
        if (GlobalData.DEBUG) {
            TextView serverText = (TextView) parentView.findViewById(R.id.top_right_text);
            serverText.setText("测试服务器");
            serverText.setVisibility(View.VISIBLE);
            serverText.setOnClickListener(this);
        }
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes only when the fragment becomes visible.
        if (!hidden) {
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backview_id:
                getActivity().onBackPressed();
                break;
            case R.id.top_right_text:
                ContentActivity.Launcher(getActivity(), FragmentSelectServer.class, null);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(EventNewMessage event) {
        // Null events are ignored.
        if (event != null) {
            mListViewAdapter.notifyDataSetChanged();
        }
    }
}
