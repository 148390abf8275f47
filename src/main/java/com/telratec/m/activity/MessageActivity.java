package com.telratec.m.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.adapter.MessageListViewAdapter;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.PushData;
import com.telratec.m.event.EventNewMessage;
import com.telratec.m.event.EventNotification;
import com.telratec.m.model.MessageData;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelMessageList;
import com.telratec.m.net.model.NetModelMessageState;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.SNSMessageUtil;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 系统消息：推送消息列表，点开一条按它的跳转类型打开页面（带礼包码的进礼包详情），登录时标为已读。
 * 未读状态写回 GlobalData.mEventNewMessage 并发出。
 * Extras: Bundle "arguments" → EventNewMessage（打开时的未读状态；列表以服务器为准）.
 */
public class MessageActivity extends BasicActivity implements View.OnClickListener, ListViewScrollUtil.LoadData,
        PullToRefreshView.OnRefreshListener, AdapterView.OnItemClickListener {

    private static final int REQUEST_LIST = 1;
    private static final int REQUEST_READ = 2;
    private static final int REQUEST_STATE = 3;
    private static final int PAGE_SIZE = 10;

    public static void launcher(Context context, EventNewMessage event) {
        Intent intent = new Intent(context, MessageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("arguments", event);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private int mPage = 1;
    private MessageListViewAdapter mListViewAdapter;
    private ListViewScrollUtil mListViewScrollUtil;
    private PullToRefreshView mPullRefreshLayout;

    @Override
    protected int getLayout() {
        return R.layout.activity_task_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.backview_id).setOnClickListener(this);
        ((TextView) findViewById(R.id.top_title_text)).setText(R.string.system_message);

        ListView listView = (ListView) findViewById(R.id.listview);
        mListViewAdapter = new MessageListViewAdapter(this, new ArrayList<MessageData>());
        mListViewScrollUtil = new ListViewScrollUtil(listView, mListViewAdapter, this);
        mListViewScrollUtil.setFootView(LayoutInflater.from(this).inflate(R.layout.item_loading_more, listView, false));
        listView.setOnItemClickListener(this);
        mPullRefreshLayout = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);

        showLoadingView();
        onLoadData();
    }

    private String getAccount() {
        return AccountHelper.isLogin() ? AccountHelper.getAccount() : "";
    }

    @Override
    protected void onLoadData() {
        PushData.getMessageList(REQUEST_LIST, NetModelMessageList.class, getAccount(), mPage, PAGE_SIZE, mNetResponseListener);
    }

    /** Sets the unread-notice flag and count that the message centre and the chat icon show. */
    static void showState(NetModelMessageState model) {
        if (model.data != null) {
            GlobalData.mEventNewMessage.setHasNewMessage(model.data.hasNew);
            GlobalData.mEventNewMessage.setNewMessageCount(model.data.count);
            EventBus.getDefault().post(GlobalData.mEventNewMessage);
        }
    }

    private void loadState() {
        PushData.hasNewMessages(REQUEST_STATE, NetModelMessageState.class, getAccount(), mNetResponseListener);
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        onLoadData();
    }

    @Override
    public void loadMore() {
        mPage++;
        onLoadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (!(item instanceof MessageData)) {
            return;
        }
        MessageData data = (MessageData) item;
        if (data.getMessageInfo() == null) {
            return;
        }
        String messageId = data.getMessageInfo().getMessageId();
        if (AccountHelper.isLogin() && data.getStatus() == 0 && !TextUtils.isEmpty(messageId)) {
            data.setStatus(1);
            mListViewAdapter.notifyDataSetChanged();
            PushData.updateMessageStatus(REQUEST_READ, BaseModel.class, AccountHelper.getAccount(), messageId, mNetResponseListener);
        }
        SNSMessageUtil.dispatchEvent(this, data.getMessageInfo());
    }

    private NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                case REQUEST_LIST: {
                    NetModelMessageList model = (NetModelMessageList) response;
                    if (mPage == 1) {
                        mListViewAdapter.clear();
                    }
                    if (model.data != null) {
                        mListViewAdapter.add(model.data);
                    }
                    mListViewScrollUtil.loadFinish(model.data != null && !model.data.isEmpty()
                            && mListViewAdapter.getCount() < model.total);
                    mPullRefreshLayout.setRefreshing(false);
                    hideLoadingView();
                    if (mPage == 1 && AccountHelper.isLogin()) {
                        loadState();
                    }
                    break;
                }
                case REQUEST_READ:
                    EventBus.getDefault().post(new EventNotification(EventNotification.UPDATE_MESSAGE_COUNT));
                    loadState();
                    break;
                case REQUEST_STATE:
                    showState((NetModelMessageState) response);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            if (requestId == REQUEST_LIST) {
                ToastUtil.showToastCenterShort(MessageActivity.this, error.getMessage());
                if (mPage > 1) {
                    mPage--;
                    mListViewScrollUtil.loadFinish(true);
                } else {
                    showErrorView();
                }
                mPullRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onCache(int requestId, String response) {
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backview_id) {
            finish();
        }
    }
}
