/*
 * Shows the chat channels stored locally for one game role and keeps that list current. A loader
 * reads the channels from ChatChannelDBHelper on a background thread. Each finished load refills
 * the list the adapter shares, then asks GameMsgController for guild info if none is cached. Guild
 * sync and guild quit messages from the controller, and EventUpdateChatChannel events from
 * EventBus, mark the loader's content changed so the same load runs again. The role given to
 * newInstance must be present, since initView, the loader and the message handler all read
 * mRoleInfo.
 */
package com.telratec.m.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.ListView;

import com.telratec.basic.BasicFragment;
import com.telratec.basic.BasicLoader;
import com.telratec.m.R;
import com.telratec.m.adapter.RoleMessageAdapter;
import com.telratec.m.controller.ChatMsgReceiver;
import com.telratec.m.controller.GameMsgController;
import com.telratec.m.dao.ChatChannelDBHelper;
import com.telratec.m.dao.ChatChannelData;
import com.telratec.m.event.EventUpdateChatChannel;
import com.telratec.m.model.QuitTongModel;
import com.telratec.m.model.RoleInfo;
import com.telratec.m.model.TongInfo;
import com.telratec.m.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FragmentRoleMessage extends BasicFragment implements ChatMsgReceiver.OnReceiveMsgListener, LoaderManager.LoaderCallbacks<List<ChatChannelData>> {

    private List<ChatChannelData> mChatChannelList;
    private RoleMessageAdapter mListViewAdapter;
    private RoleInfo mRoleInfo;

    /**
     * Stores the role under the "arguments" key, which initView reads back to fill mRoleInfo.
     */
    public static FragmentRoleMessage newInstance(RoleInfo roleInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("arguments", roleInfo);
        FragmentRoleMessage fragmentChatChannel = new FragmentRoleMessage();
        fragmentChatChannel.setArguments(bundle);
        return fragmentChatChannel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These registrations are undone in onDestroy with the same keys, so the listener
        // lives as long as the fragment object, not its view.
        GameMsgController.newInstance().addOnReceiveMsgListener("sync_tong", this);
        GameMsgController.newInstance().addOnReceiveMsgListener("quit_tong", this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_role_message;
    }

    @Override
    protected void initView() {
        // Must be set before initLoader below, because the loader's background query reads
        // mRoleInfo.id and mRoleInfo.serverId.
        mRoleInfo = (RoleInfo) getArguments().getSerializable("arguments");

        ListView listview = (ListView) parentView.findViewById(R.id.listview);
        // The adapter keeps this list instance, so later loads must change its contents in place
        // rather than assign a new list.
        mChatChannelList = new ArrayList<>();
        mListViewAdapter = new RoleMessageAdapter(getActivity(), mChatChannelList, mRoleInfo);
        listview.setAdapter(mListViewAdapter);
        listview.setEmptyView(parentView.findViewById(R.id.empty));

        // Loader id 0 is the id that syncTong and onEventMainThread look up to trigger a reload.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onLoadData() {
        // Calls getTongInfo(mRoleInfo.id) only while the no-argument getTongInfo() still returns
        // null.
        if (GameMsgController.newInstance().getTongInfo() == null) GameMsgController.newInstance().getTongInfo(mRoleInfo.id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GameMsgController.newInstance().removeOnReceiveMsgListener("sync_tong", this);
        GameMsgController.newInstance().removeOnReceiveMsgListener("quit_tong", this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Loader<List<ChatChannelData>> onCreateLoader(int id, Bundle args) {
        return new BasicLoader<List<ChatChannelData>>(getActivity()) {
            @Override
            public List<ChatChannelData> loadInBackground() {
                LogUtils.d("loadInBackground()");
                return ChatChannelDBHelper.getInstance(getActivity()).getChatChannels(mRoleInfo.id, mRoleInfo.serverId);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<ChatChannelData>> loader, List<ChatChannelData> data) {
        LogUtils.d("onLoadFinished:" + data.size());
        // Clears and refills the shared list instead of replacing it, since the adapter holds this
        // same instance; notifyDataSetChanged then redraws from it.
        if (!mChatChannelList.isEmpty()) mChatChannelList.clear();
        mChatChannelList.addAll(data);
        mListViewAdapter.notifyDataSetChanged();
        // Each completed load, including reloads triggered by messages, checks again whether guild
        // info still needs fetching.
        onLoadData();
    }

    @Override
    public void onLoaderReset(Loader<List<ChatChannelData>> loader) {
        LogUtils.d("onLoaderReset()");
        // Only the list is cleared here; the adapter is not notified.
        mChatChannelList.clear();
    }

    @Override
    public boolean onReceiveMessage(String action, Object msg, long seqid) {
        boolean result = true;

        switch (action) {
            case "sync_tong":
                TongInfo tongInfo = (TongInfo) msg;
                // A sync with an empty name and channel id 0 is treated as no guild, so the guild
                // entry is dropped from the adapter directly without a reload; any other sync
                // reloads the channels.
                if (TextUtils.isEmpty(tongInfo.name) && tongInfo.channelid == 0) {
                    mListViewAdapter.removeTong();
                } else {
                    syncTong();
                }
                break;
            case "quit_tong":
                QuitTongModel quitTongModel = (QuitTongModel) msg;
                // getTongInfo() can still be null if the guild info has not been fetched yet.
                TongInfo cachedTong = GameMsgController.newInstance().getTongInfo();
                // Reloads only when the quit is for this fragment's role and its guild id matches
                // the cached guild; a quit for another role id leaves the list as it is.
                if (cachedTong != null && quitTongModel.role_id == mRoleInfo.id && quitTongModel.tong_id == cachedTong.id) syncTong();
                // falls through: quit_tong is reported as not handled
            default:
                result = false;
                break;
        }

        return result;
    }

    private void syncTong() {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Marking the content changed makes the loader run loadInBackground again, which
                // ends in onLoadFinished; the reload is postponed by 600 ms.
                getLoaderManager().getLoader(0).onContentChanged();
            }
        }, 600);
    }

    /**
     * EventBus calls this method on the main thread because of its name. The loader may not exist
     * yet, because the fragment registers in onCreate but only starts the loader in initView,
     * hence the null check.
     */
    public void onEventMainThread(EventUpdateChatChannel event) {
        LogUtils.d("onEventMainThread()");
        if (getLoaderManager().getLoader(0) != null) getLoaderManager().getLoader(0).onContentChanged();
    }
}
