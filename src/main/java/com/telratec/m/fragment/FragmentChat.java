/*
 * A chat screen between the user's role and one target role or channel, backed by a local message
 * database. Stored messages load through loader 0 a page at a time, and another page is fetched
 * when the list is scrolled exactly to its top. A sent message goes to the GameMsgController by
 * channel, id or name and waits in mSendMsgMap under its seqid until onReceiveMessage gets the
 * reply, which either saves it through loader 2 or marks it with an error. Incoming messages for
 * this channel or target are appended, and mOffset counts every message added this way; it is
 * passed with mPage to each database query. The three listeners registered in onCreate are removed
 * in onDestroy.
 */
package com.telratec.m.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telratec.basic.BasicFragment;
import com.telratec.basic.BasicLoader;
import com.telratec.m.R;
import com.telratec.m.adapter.ChatMsgAdapter;
import com.telratec.m.controller.ChatMsgReceiver;
import com.telratec.m.controller.GameMsgController;
import com.telratec.m.dao.ChatMsgDBHelper;
import com.telratec.m.dao.ChatMsgData;
import com.telratec.m.model.ChatMsgInfo;
import com.telratec.m.model.RetCodeModel;
import com.telratec.m.model.RoleFriendInfo;
import com.telratec.m.model.RoleInfo;
import com.telratec.m.utils.ChatMsgDBUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragmentChat extends BasicFragment implements View.OnClickListener, ChatMsgReceiver.OnReceiveMsgListener, LoaderManager.LoaderCallbacks<List<ChatMsgInfo>> {

    private RoleInfo myRoleInfo;
    private RoleFriendInfo targetRoleInfo;
    private TextView mSendView;
    private EditText mEditText;
    private ListView mListView;
    private View mHeadView;
    private String game;
    private GameMsgController mMsgController = GameMsgController.newInstance();
    /**
     * Zero means no channel is known yet; it may be filled in later from a send reply or from an
     * incoming message.
     */
    private long channelId = 0;
    /**
     * Set together with chatType in initView, but in this class it is only logged.
     */
    private int type = 0;
    private ChatMsgAdapter mChatMsgAdapter;
    /**
     * mPage counts pages already read and only grows when a query returns rows; mOffset counts
     * messages added since loading began.
     */
    private int mPage = 0, mOffset = 0;
    /**
     * onScroll fires many times while the list sits at its top, so this flag stops loader 0 from
     * being restarted before onLoadFinished clears it.
     */
    private boolean mPageLoading = false;
    private List<ChatMsgInfo> mChatMsgList = new ArrayList<>();
    /**
     * Holds sends still waiting for a reply, keyed by seqid; onReceiveMessage removes each entry
     * when its reply arrives.
     */
    private ArrayMap<Long, ChatMsgInfo> mSendMsgMap = new ArrayMap<>();
    /**
     * 0 selects the one-to-one query and 1 the channel query in getChatMsgList; the adapter also
     * receives it.
     */
    private int chatType;


    private InputFilter emojiFilter = new InputFilter() {

        // Two surrogate-pair ranges and one range from U+2600 to U+27FF; the case flags have no
        // effect on these characters.
        Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            // A single match rejects the whole inserted chunk, so pasting "hi" plus one matching
            // symbol inserts nothing. Returning null keeps the input unchanged.
            if (emojiMatcher.find()) {
                return "";
            }

            return null;
        }
    };


    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // With an empty field the send button loses its listener, so tapping it does nothing
            // until text is typed again.
            if (s.length() > 0) {
                mSendView.setBackgroundResource(R.drawable.chat_btn_shape_enable);
                mSendView.setOnClickListener(FragmentChat.this);
            } else {
                mSendView.setBackgroundResource(R.drawable.chat_btn_shape_disable);
                mSendView.setOnClickListener(null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            LogUtils.d("onScroll:" + firstVisibleItem);

            // A page loads only when the first row's top edge is exactly at 0, so a partly
            // scrolled first row does not trigger it.
            if (firstVisibleItem == 0) {
                View firstVisibleItemView = mListView.getChildAt(0);
                if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0 && !mPageLoading) {
                    mPageLoading = true;
                    // restartLoader runs getChatMsgList again using the current mPage and mOffset.
                    getLoaderManager().restartLoader(0, null, FragmentChat.this);
                }

            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are the three action names handled in onReceiveMessage.
        mMsgController.addOnReceiveMsgListener("chat_by_channel", this);
        mMsgController.addOnReceiveMsgListener("chat_by_id", this);
        mMsgController.addOnReceiveMsgListener("chat_by_name", this);

        game = getString(R.string.liujie);
        getLoaderManager().initLoader(0, null, this);

    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_chat;
    }

    @Override
    protected void initView() {

        // The fragment expects a ChatRoleInfo stored under the "arguments" key.
        ChatRoleInfo chatRoleInfo = (ChatRoleInfo) getArguments().getSerializable("arguments");
        if (chatRoleInfo != null) {
            myRoleInfo = chatRoleInfo.myRoleInfo;
            targetRoleInfo = chatRoleInfo.targetRoleInfo;
            channelId = chatRoleInfo.channelId;
            // Opening with a nonzero channel switches the screen to channel chat.
            if (channelId != 0) {
                chatType = 1;
                type = 1;
            }
            LogUtils.d("channelId:" + channelId + " type:" + type);
        } else {
            // Without arguments there is nothing to show, so the rest of the setup is skipped.
            getActivity().finish();
            return;
        }


        ((TextView) parentView.findViewById(R.id.top_title_text)).setText(targetRoleInfo.name);
        parentView.findViewById(R.id.backview_id).setOnClickListener(this);
        parentView.findViewById(R.id.top_item_layout).setOnClickListener(this);

        mEditText = (EditText) parentView.findViewById(R.id.edit_text);
        mEditText.setFilters(new InputFilter[]{emojiFilter});
        mEditText.addTextChangedListener(mTextWatcher);
        mSendView = (TextView) parentView.findViewById(R.id.send);
        mSendView.setOnClickListener(this);

        mListView = (ListView) parentView.findViewById(R.id.listview);
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_circle, mListView, false);
        // The ListView is given the header before setAdapter, so the adapter is wrapped to accept
        // headers. The header is then removed at once and added back in onLoadFinished only while
        // an older page loads.
        mListView.addHeaderView(mHeadView);
        mListView.removeHeaderView(mHeadView);

        mChatMsgAdapter = new ChatMsgAdapter(getActivity(), mChatMsgList, chatType);
        mListView.setAdapter(mChatMsgAdapter);

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still scroll after the keyboard is hidden.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    SystemUtils.hideKeyboard(v);
                return false;
            }
        });

        //清除未读的消息
        getLoaderManager().initLoader(1, null, new BasicLoader.LoaderCallbacks<Object>() {
            @Override
            public Loader<Object> onCreateLoader(int id, Bundle args) {
                return new BasicLoader<Object>(getActivity()) {
                    @Override
                    public Object loadInBackground() {
                        ChatMsgDBUtil.resetUnreadCount(myRoleInfo.id, myRoleInfo.serverId, targetRoleInfo.name, game, targetRoleInfo.serverid);
                        return null;
                    }
                };
            }
        });

    }

    /**
     * Runs on the loader's background thread. It reads one page for the current chat type and
     * reverses the rows, so a result of [c, b, a] is shown as [a, b, c]. mPage only advances on a
     * non-empty result, so an empty page asks for the same page again next time.
     */
    private List<ChatMsgInfo> getChatMsgList() {
        List<ChatMsgInfo> list = new ArrayList<ChatMsgInfo>();
        ChatMsgDBHelper msgDBHelper = ChatMsgDBHelper.getInstance(getActivity());

        List<ChatMsgData> data = null;
        if (chatType == 0) {
            data = msgDBHelper.getMsgList(myRoleInfo.id, myRoleInfo.serverId, game, targetRoleInfo.name, targetRoleInfo.serverid, mPage, mOffset);
        } else if (chatType == 1) {
            data = msgDBHelper.getTongMsgList(myRoleInfo.id, myRoleInfo.serverId, game, targetRoleInfo.serverid, mPage, mOffset);
        }

        if (data != null && !data.isEmpty()) {
            mPage++;
            int count = data.size();
            for (int i = count - 1; i >= 0; i--) {
                ChatMsgInfo chatMsgInfo = new ChatMsgInfo(data.get(i));
                list.add(chatMsgInfo);
            }
        }

        return list;
    }

    @Override
    public Loader<List<ChatMsgInfo>> onCreateLoader(int id, Bundle args) {
        return new BasicLoader<List<ChatMsgInfo>>(getActivity()) {
            @Override
            public List<ChatMsgInfo> loadInBackground() {
                return getChatMsgList();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<ChatMsgInfo>> loader, final List<ChatMsgInfo> data) {
        mPageLoading = false;
        // mPage is 1 right after the first non-empty page, since getChatMsgList raised it from 0.
        // If that first page is empty, mPage stays 0 and the else branch runs.
        if (mPage == 1) {
            if (data != null && !data.isEmpty()) {
                mChatMsgList.addAll(data);
                mChatMsgAdapter.notifyDataSetChanged();
                // Jumps to the last row so the newest message is visible.
                mListView.setSelection(data.size() - 1);
                // The scroll listener is attached only after the first page is shown, so paging
                // cannot start on an empty list.
                mListView.setOnScrollListener(mOnScrollListener);
            }
        } else {
            if (!data.isEmpty()) {
                LogUtils.d("<----滚动到顶部----->");
                // The header serves as a loading indicator at the top and is removed after 300 ms,
                // when the older rows are inserted.
                if (mListView.getHeaderViewsCount() == 0) {
                    mListView.addHeaderView(mHeadView);
                }

                if (mListView.getHeaderViewsCount() > 0) {
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.removeHeaderView(mHeadView);
                            if (!data.isEmpty()) {
                                // The older rows go in at index 0. Selecting data.size() - 1 keeps
                                // the last inserted row in view; with 20 older rows that is row
                                // 19, next to where the user was.
                                mChatMsgAdapter.add(data, 0);
                                mListView.setSelection(data.size() - 1);//对到顶的位置
                            }
                        }
                    }, 300);

                }
            } else {
                // An empty page means there is nothing older, so the listener is removed and no
                // more queries run.
                mListView.setOnScrollListener(null);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<ChatMsgInfo>> loader) {
        mChatMsgList.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopening the screen scrolls to the newest message.
        if (!mChatMsgAdapter.isEmpty()) {
            mListView.setSelection(mChatMsgAdapter.getCount() - 1);
        }
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_item_layout:
                SystemUtils.hideKeyboard(mListView);
                break;
            case R.id.backview_id://处理输入键盘
                SystemUtils.hideKeyboard(mListView);
                getActivity().onBackPressed();
                break;
            case R.id.send:
                final String msg = mEditText.getText().toString();
                if (!TextUtils.isEmpty(msg)) {
                    ChatMsgInfo msgInfo = new ChatMsgInfo(channelId, myRoleInfo, getString(R.string.liujie), msg, targetRoleInfo.name, targetRoleInfo.serverid, System.currentTimeMillis(), chatType, ChatMsgInfo.MSG_TYPE_SEND);

                    // Offline, or with the IM server disconnected, the message is not sent. It
                    // skips mSendMsgMap and mOffset and is shown with an error text.
                    if (!SystemUtils.isNetworkAvailable()) {
                        msgInfo.setErrMsg(getString(R.string.send_error_no_connection));
                    } else if (!mMsgController.isIMServerConnected()) {
                        msgInfo.setErrMsg(getString(R.string.send_error_sever_maintain));
                    } else {
                        RoleInfo roleInfo = new RoleInfo();
                        roleInfo.serverId = targetRoleInfo.serverid;
                        roleInfo.name = targetRoleInfo.name;
                        roleInfo.id = targetRoleInfo.roleid;
                        // A known channel sends by channel; otherwise a positive role id sends by
                        // id, and a zero or negative id sends by name.
                        if (channelId > 0) {
                            mMsgController.chatByChannel(msgInfo, channelId);
                        } else {
                            if (targetRoleInfo.roleid > 0)
                                mMsgController.chatById(msgInfo, roleInfo);
                            else
                                mMsgController.chatByName(msgInfo, roleInfo);
                        }

                        // The reply for this send is matched through this seqid. mOffset grows
                        // because the message now sits in the list as well as in the database
                        // pages.
                        mSendMsgMap.put(msgInfo.getSeqid(), msgInfo);
                        mOffset++;
                    }
                    // The message is added whether or not it was sent, so failed sends appear with
                    // their error.
                    mChatMsgAdapter.add(msgInfo);
                    mEditText.setText("");
                    mListView.setSelection(mListView.getCount() - 1);
                }
                break;
        }
    }

    @Override
    public boolean onInterceptBackPressed() {
        return super.onInterceptBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMsgController.removeOnReceiveMsgListener("chat_by_channel", this);
        mMsgController.removeOnReceiveMsgListener("chat_by_id", this);
        mMsgController.removeOnReceiveMsgListener("chat_by_name", this);
    }

    @Override
    public boolean onReceiveMessage(String action, Object msg, long seqid) {
        switch (action) {
            case "chat_by_channel":
                // A RetCodeModel is the reply to this fragment's own channel send. A ChatMsgInfo
                // is a message pushed to the channel.
                if (msg instanceof RetCodeModel) {
                    ChatMsgInfo chatMsg = mSendMsgMap.remove(seqid);
                    if (chatMsg != null) {
                        handleResponseMessage(chatMsg, ((RetCodeModel) msg).retcode);
                    }
                    break;
                } else if (msg instanceof ChatMsgInfo) {
                    ChatMsgInfo receiveMsg = (ChatMsgInfo) msg;
                    // Channel messages from the user's own role, matched on name and server, are
                    // skipped because each send is already added locally.
                    if (channelId != 0 && channelId == receiveMsg.getChannelid() && !(receiveMsg.getName().equals(myRoleInfo.name) && receiveMsg.getServerid() == myRoleInfo.serverId)) {
                        mChatMsgAdapter.add(receiveMsg);
                        mOffset++;
                        // Returning true marks the message as handled here; unmatched messages
                        // fall through to return false.
                        return true;
                    } else if (!TextUtils.isEmpty(receiveMsg.getGame()) && receiveMsg.getGame().equals(game) && receiveMsg.getName().equals(targetRoleInfo.name) && receiveMsg.getServerid() == targetRoleInfo.serverid && receiveMsg.getMsg() != null) {
                        if (channelId == 0) {
                            // The first matching message supplies the channel id when none is
                            // known yet.
                            channelId = receiveMsg.getChannelid();
                        }

                        mChatMsgAdapter.add(receiveMsg);
                        mOffset++;
                        return true;

                    }
                }
                break;
            case "chat_by_id":
            case "chat_by_name":
                // For these two actions the payload is assumed to be a RetCodeModel.
                final RetCodeModel retCodeModel = (RetCodeModel) msg;
                ChatMsgInfo chatMsgInfo = mSendMsgMap.remove(seqid);
                if (channelId == 0 && retCodeModel.channelid > 0) {//避免重复设置
                    channelId = retCodeModel.channelid;
                }
                if (chatMsgInfo != null) {
                    chatMsgInfo.setChannelid(retCodeModel.channelid);
                    handleResponseMessage(chatMsgInfo, retCodeModel.retcode);
                }
                // These replies are always reported as handled, even when no pending send matched
                // the seqid.
                return true;

        }
        return false;
    }

    private void handleResponseMessage(ChatMsgInfo chatMsgInfo, int retCode) {
        // Only a code of 1 counts as success. The message is stored as already read on loader 2 in
        // the background.
        if (retCode == 1) {
            final ChatMsgData chatMsgData = chatMsgInfo.toChatMsgData();
            chatMsgData.setIsRead(true);

            final RoleInfo roleInfo = new RoleInfo();
            roleInfo.serverId = targetRoleInfo.serverid;
            roleInfo.name = targetRoleInfo.name;
            roleInfo.id = targetRoleInfo.roleid;
            // restartLoader replaces loader 2 with a new one, so the save runs for each
            // successful reply.
            getLoaderManager().restartLoader(2, null, new BasicLoader.LoaderCallbacks<Object>() {
                @Override
                public Loader<Object> onCreateLoader(int id, Bundle args) {
                    return new BasicLoader<Object>(getActivity()) {
                        @Override
                        public Object loadInBackground() {
                            ChatMsgDBUtil.saveMessage(chatMsgData, roleInfo);
                            return null;
                        }
                    };
                }
            });
        } else {
            // Any other code is shown with the server-maintenance error text, and
            // notifyDataSetChanged redraws the row.
            chatMsgInfo.setErrMsg(getString(R.string.send_error_sever_maintain));
            mChatMsgAdapter.notifyDataSetChanged();
        }
    }
}
