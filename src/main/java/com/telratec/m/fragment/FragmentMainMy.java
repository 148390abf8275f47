/*
 * Builds the personal profile tab: a header with portrait, nickname, level, credit and
 * follow/fan/feed counts, a row of account shortcuts, and a list of personal sections with count
 * badges. Header values come from the account held by AccountHelper. Each resume starts a
 * user-info request whose reply passes through mNetResponseListener into processUserInfo and
 * initAccountInfo. EventBus events for login state, download count, credits and new messages
 * update the same views; registration happens in onCreateView and is undone in onDestroyView. Most
 * taps check login first and open the login screen instead when no account is signed in.
 */
package com.telratec.m.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.AccountManagementActivity;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.CreditActivity;
import com.telratec.m.activity.DownloadActivity;
import com.telratec.m.activity.EditUserInfoActivity;
import com.telratec.m.activity.FragmentMyChannle;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.activity.MyFavoriteActivity;
import com.telratec.m.activity.MyTaskActivity;
import com.telratec.m.activity.SettingActivity;
import com.telratec.m.adapter.MeListViewAdapter;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.component.ChatMsgIconView;
import com.telratec.m.dao.DownloadFileDBHelper;
import com.telratec.m.dao.DraftDataDBHelper;
import com.telratec.m.data.SNSData;
import com.telratec.m.data.TaskData;
import com.telratec.m.event.EventDownloadCount;
import com.telratec.m.event.EventLogin;
import com.telratec.m.event.EventNewMessage;
import com.telratec.m.event.EventRefreshCredits;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.model.MeItemInfo;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSUser;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.widget.DialogRiceBallReward;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentMainMy extends BasicFragment implements View.OnClickListener {
    /**
     * Request code for the profile editor; onActivityResult reloads user info only when a result
     * comes back with this code and RESULT_OK.
     */
    public final static int EDIT_REQUEST_CODE = 1000;

    /**
     * The event is stored under the "arguments" key that onCreate reads back, so this factory is
     * the expected way to create the fragment; otherwise getArguments is null there.
     */
    public static FragmentMainMy newInstance(EventNewMessage event) {
        FragmentMainMy f = new FragmentMainMy();
        Bundle bundle = new Bundle();
        bundle.putSerializable("arguments", event);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Latest new-message event; each posted EventNewMessage replaces it, and some list taps post
     * it again.
     */
    private EventNewMessage eventNewMessage;
    /**
     * Number of downloaded files, read from DownloadFileDBHelper and shown as the badge on list
     * row 4.
     */
    private int mDownloadFileCount;
    private MeListViewAdapter mListViewAdapter;
    private ListView mListView;
    private SimpleDraweeView mHeadImageView;
    private TextView mNickNameView;
    private TextView mLevelView;
    private TextView mRiceView;
    private TextView mAttentionView, mFansView, mFeedView;
    /**
     * Account shown in the header. It is null while signed out or after a logout event, and is
     * filled from AccountHelper only when logged in.
     */
    private AccountInfo mAccountInfo;

    /**
     * Positions map to the rows built in intListView: 0 channel, 1 gift, 2 favorites, 3 skin, 4
     * downloads, 5 drafts. Cases ending in break go on to post eventNewMessage; cases ending in
     * return skip that post.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                  // Each guarded branch launches only when checkLogin returns true; cases 3 and 4
                  // open without any login check.
                  if (LoginActivity.checkLogin(getActivity(),"LOGIN_FROM_MYCHN")) {
                        UMengHelper.onEvent("MYCHN");
                        ContentActivity.Launcher(getActivity(), FragmentMyChannle.class, AccountHelper.getAccountInfo().getUser().uid);
                    }
                    break;
                case 1:
                    if (LoginActivity.checkLogin(getActivity(),null)) {
                        UMengHelper.onEvent("Mygift");
                        ContentActivity.Launcher(getActivity(), FragmentMyPack.class, "Mygift");
                    }
                    return;
                case 2:
                    if (LoginActivity.checkLogin(getActivity(),"LOGIN_FROM_MYBookmark")) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MyFavoriteActivity.class);
                        startActivity(intent);
                        UMengHelper.onEvent("MyBookmark");
                    }
                    return;
                case 3:
                    ContentActivity.Launcher(getActivity(), FragmentSkin.class, "我的皮肤");
                    break;
                case 4:
                    DownloadActivity.Launcher(getActivity(), "MYDownload");
                    return;
                case 5:
                    if (LoginActivity.checkLogin(getActivity(),null)) {
                        UMengHelper.onEvent("Drafts");
                        ContentActivity.Launcher(getActivity(), FragmentDraft.class, "草稿箱");
                    }
                    return;
                case 6:
                    if (LoginActivity.checkLogin(getActivity(),"LOGIN_FROM_MYTopic")) {
                        ContentActivity.Launcher(getActivity(), FragmentTopicMore.class, AccountHelper.getAccountInfo().getUser(), "MYTopic");
                    }
                    break;
                default:
                    break;
            }
            // Reached after cases 0, 3, 6 and unmatched positions; the returning cases never get
            // here.
            EventBus.getDefault().post(eventNewMessage);
        }
    };

    /**
     * Request ids route replies. Id 1 is the fetch from onResume and id 2 the fetch after editing
     * the profile; both go to processUserInfo. Id 3 is the reward-received report from
     * initAccountInfo and is only logged. Errors are logged with their id, and cached replies are
     * ignored.
     */
    private NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                case 1:
                    processUserInfo(response);
                    break;
                case 2:
                    processUserInfo(response);
                    break;
                case 3:
                    LogUtils.d("updateReveive scuess!");
                    break;
                default:
                    break;
            }
        }


        @Override
        public void onError(int requestId, XSJNetError error) {
            LogUtils.d(requestId + ":" + error.getMessage());
        }

        @Override
        public void onCache(int requestId, String response) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the event that newInstance stored; it can be null if null was passed there.
        eventNewMessage = (EventNewMessage) getArguments().getSerializable("arguments");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d("FragmentMainMy onCreateView");
        // parentView is inherited from BasicFragment and must be set before initView, which finds
        // every child view through it.
        parentView = inflater.inflate(getLayout(), container, false);

        // The count is read before initView so intListView can show the download badge on the
        // first build.
        mDownloadFileCount = DownloadFileDBHelper.getInstance(getActivity()).getDownloadFileCount();

        initView();
        // Registered here and unregistered in onDestroyView, so event handlers only run while the
        // views they touch exist.
        EventBus.getDefault().register(this);
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the cached account is shown at once and a fresh fetch is started to
        // replace it; when signed out, the header falls back to placeholders.
        if (AccountHelper.isLogin()) {
            mAccountInfo = AccountHelper.getAccountInfo();
            getUserInfo();
            if (mAccountInfo != null) {
                initAccountInfo();
            }
        } else {
            resetAccountInfo();
        }

        // The download badge is refreshed whether or not anyone is logged in, since downloads are
        // counted without an account.
        initDownloadCount();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels pending requests under tag 1 when the tab leaves the foreground.
        NetHolder.cancelAllByTag(1);
    }

    private void getUserInfo() {
        // Request id 1 routes the reply to processUserInfo.
        SNSData.userInfo(1, "", mAccountInfo.getToken(), mNetResponseListener);
    }

    private void initDownloadCount() {
        mDownloadFileCount = DownloadFileDBHelper.getInstance(getActivity()).getDownloadFileCount();
        // Example: 3 files give the badge text "3", and 0 files give an empty string.
        String s = (mDownloadFileCount > 0) ? mDownloadFileCount + "" : "";
        // Index 4 is the download row from intListView. This needs mListViewAdapter, which
        // initView creates during onCreateView, before onResume runs.
        mListViewAdapter.updateItem(4, s, false);
    }

    @Override
    protected void initView() {
        // The chat icon is switched to its gray drawable and made visible.
        ChatMsgIconView chatMsgView = (ChatMsgIconView) parentView.findViewById(R.id.icon_chat_msg);
        chatMsgView.setImageResource(R.drawable.icon_chat_msg_gray);
        chatMsgView.setVisibility(View.VISIBLE);

        mListView = (ListView) parentView.findViewById(R.id.listview_second);
        mListView.setFocusable(false);
        // A spacer view from SystemUtils is added below the last list row.
        mListView.addFooterView(SystemUtils.getSpaceView(getActivity()));
        mHeadImageView = (SimpleDraweeView) parentView.findViewById(R.id.portrait_icon);
        mNickNameView = (TextView) parentView.findViewById(R.id.nick_name);
        mLevelView = (TextView) parentView.findViewById(R.id.level_text);
        mRiceView = (TextView) parentView.findViewById(R.id.text_rice);
        mAttentionView = (TextView) parentView.findViewById(R.id.text_attention_count);
        mFansView = (TextView) parentView.findViewById(R.id.text_fans_count);
        mFeedView = (TextView) parentView.findViewById(R.id.text_feed_count);

        // Header views and the shortcut icons and labels all share this fragment's onClick, which
        // dispatches on view id; each icon and its label lead to the same branch.
        mRiceView.setOnClickListener(this);
        mHeadImageView.setOnClickListener(this);
        mNickNameView.setOnClickListener(this);

        mAttentionView.setOnClickListener(this);
        mFansView.setOnClickListener(this);
        mFeedView.setOnClickListener(this);

        parentView.findViewById(R.id.setting_icon).setOnClickListener(this);
        parentView.findViewById(R.id.info_icon).setOnClickListener(this);

        parentView.findViewById(R.id.icon_me_account).setOnClickListener(this);
        parentView.findViewById(R.id.icon_me_sign).setOnClickListener(this);
        parentView.findViewById(R.id.icon_me_task).setOnClickListener(this);
        parentView.findViewById(R.id.icon_me_store).setOnClickListener(this);

        parentView.findViewById(R.id.text_account_manage).setOnClickListener(this);
        parentView.findViewById(R.id.text_sign).setOnClickListener(this);
        parentView.findViewById(R.id.text_level_task).setOnClickListener(this);
        parentView.findViewById(R.id.text_point_store).setOnClickListener(this);
        parentView.findViewById(R.id.text_attention).setOnClickListener(this);
        parentView.findViewById(R.id.text_fans).setOnClickListener(this);
        parentView.findViewById(R.id.text_feed).setOnClickListener(this);

        intListView();
    }

    /**
     * Builds six rows in a fixed order. The positions in onItemClickListener and the updateItem
     * indices (4 downloads, 5 drafts) depend on this order.
     */
    private void intListView() {
        List<MeItemInfo> secondDataList = new ArrayList<>();
        secondDataList.add(new MeItemInfo(R.drawable.icon_my_channel, getString(R.string.my_channel)));
        secondDataList.add(new MeItemInfo(R.drawable.icon_my_gift, getString(R.string.my_gift)));
        secondDataList.add(new MeItemInfo(R.drawable.icon_my_favorites, getString(R.string.my_favorite)));
        secondDataList.add(new MeItemInfo(R.drawable.icon_my_skin, getString(R.string.my_skin)));

        String tips = "";
        if (mDownloadFileCount > 0) {
            tips = mDownloadFileCount + "";
        }
        secondDataList.add(new MeItemInfo(R.drawable.icon_my_download, getString(R.string.download_management), false, tips));

        tips = "";
        // The draft count belongs to the signed-in account, so signed-out users get no draft
        // badge; initAccountInfo later refreshes row 5 for the current account.
        if (AccountHelper.isLogin()) {
            long draftCount = DraftDataDBHelper.getInstance(getActivity()).getDraftCount(AccountHelper.getAccount());
            if (draftCount > 0) {
                tips = draftCount + "";
            }
        }
        secondDataList.add(new MeItemInfo(R.drawable.icon_draft_box, getString(R.string.draft_box), false, tips));

        // The adapter receives the ListView as well as the row data.
        mListViewAdapter = new MeListViewAdapter(getActivity(), secondDataList, mListView);
        mListView.setAdapter(mListViewAdapter);
        mListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Fills the header from mAccountInfo and refreshes the draft badge; does nothing when
     * mAccountInfo is null.
     */
    private void initAccountInfo() {
        if (mAccountInfo != null) {
            FrescoUtils.showImage(mHeadImageView, mAccountInfo.getPortrait());
            mNickNameView.setText(mAccountInfo.getNickName());
            mLevelView.setVisibility(View.VISIBLE);
            // Example: current_level 5 gives "lv5".
            String lvText = "lv" + mAccountInfo.getUser().current_level;
            mLevelView.setText(lvText);

            // Label, a fixed separator, then the credit value; a credit of 120 gives the label
            // followed by "  |    120".
            String riceCakes = getString(R.string.rice_ball) + "  |    " + mAccountInfo.getUser().credit;
            mRiceView.setText(riceCakes);

            // Counts are formatted as plain integers using the default locale.
            mAttentionView.setText(String.format(Locale.getDefault(), "%d", mAccountInfo.getUser().follow_num));
            mFansView.setText(String.format(Locale.getDefault(), "%d", mAccountInfo.getUser().fans_num));
            mFeedView.setText(String.format(Locale.getDefault(), "%d", mAccountInfo.getUser().feed_list_total));

            long draftCount = DraftDataDBHelper.getInstance(getActivity()).getDraftCount(mAccountInfo.getAccount());
            String s = (draftCount > 0) ? (draftCount + "") : "";
            mListViewAdapter.updateItem(5, s, false);

            // The pending reward flag is cleared on both the local account and the one held by
            // AccountHelper, so later calls do not show the dialog again. The dialog appears only
            // if no fragment with the "riceBallReward" tag is attached; only then is the received
            // state reported, using request id 3.
            if (mAccountInfo.getUser().is_receive == 1) {
                mAccountInfo.getUser().is_receive = 0;
                AccountHelper.getAccountInfo().getUser().is_receive = 0;

                if (getChildFragmentManager().findFragmentByTag("riceBallReward") == null) {
                    DialogRiceBallReward.newInstance(mAccountInfo.getUser().reward_credit).show(getChildFragmentManager(), "riceBallReward");
                    TaskData.updateReceiveState(3, mNetResponseListener);
                }
            }
        }
    }

    /**
     * Signed-out placeholders: no portrait, a prompt in place of the nickname, a hidden level, and
     * zero credit and counts.
     */
    private void resetAccountInfo() {
        mHeadImageView.setImageURI(null);
        mNickNameView.setText("点击头像登录~");
        mLevelView.setVisibility(View.GONE);

        String riceCakes = getString(R.string.rice_ball) + "  |    " + 0;
        mRiceView.setText(riceCakes);

        mAttentionView.setText("0");
        mFansView.setText("0");
        mFeedView.setText("0");
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_main_my;
    }

    @Override
    protected void onLoadData() {

    }

    /**
     * Dispatches by view id. Branches that need an account open the login screen when none is
     * signed in; settings and the point store open without a check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_icon:
                UMengHelper.onEvent("MORESET_CLICK_COUNT");
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.info_icon:
            case R.id.nick_name:
                if (!AccountHelper.isLogin()) {
                    LoginActivity.Launcher(getActivity(),"LOGIN_FROM_ME_PV");
                } else {
                    // Passes the current account to the editor under "key_info"; the result comes
                    // back to onActivityResult with EDIT_REQUEST_CODE.
                    intent = new Intent(getActivity(), EditUserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_info", mAccountInfo);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, EDIT_REQUEST_CODE);
                }
                break;
            case R.id.portrait_icon:
                if (!AccountHelper.isLogin()) {
                    LoginActivity.Launcher(getActivity(),"LOGIN_FROM_ME_PV");
                } else {
                    ContentActivity.Launcher(getActivity(), FragmentUser.class, AccountHelper.getAccountInfo().getUser());
                }
                break;
            case R.id.text_rice:
                if (!AccountHelper.isLogin()) {
                    LoginActivity.Launcher(getActivity(), null);
                } else {
                    ContentActivity.Launcher(getActivity(), FragmentRiceBall.class, mAccountInfo.getUser().credit);
                }
                break;
            case R.id.text_attention_count:
            case R.id.text_attention:
                if (!AccountHelper.isLogin()) {
                    LoginActivity.Launcher(getActivity(), null);
                } else {
                    ContentActivity.Launcher(getActivity(), FragmentSNSFollowList.class, mAccountInfo.getUser().uid);
                }
                break;
            case R.id.text_fans_count:
            case R.id.text_fans:
                if (!AccountHelper.isLogin()) {
                    LoginActivity.Launcher(getActivity(), null);
                } else {
                    ContentActivity.Launcher(getActivity(), FragmentSNSFansList.class, mAccountInfo.getUser().uid);
                }
                break;
            case R.id.text_feed_count:
            case R.id.text_feed:
                if (!AccountHelper.isLogin()) {
                    LoginActivity.Launcher(getActivity(), null);
                } else {
                    ContentActivity.Launcher(getActivity(), FragmentTopicMore.class, mAccountInfo.getUser());
                }
                break;
            case R.id.icon_me_account:
            case R.id.text_account_manage:
                if (!AccountHelper.isLogin()) {
                    LoginActivity.Launcher(getActivity(), null);
                } else {
                    UMengHelper.onEvent("MYID");
                    intent = new Intent(getActivity(), AccountManagementActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.icon_me_sign:
            case R.id.text_sign: {
                if (!AccountHelper.isLogin()) {
                    LoginActivity.Launcher(getActivity(), null);
                } else {
                    ContentActivity.Launcher(getActivity(), FragmentUserCheck.class, null);
                }
                break;
            }
            case R.id.icon_me_task:
            case R.id.text_level_task:
                if (!AccountHelper.isLogin()) {
                    LoginActivity.Launcher(getActivity(), null);
                } else {
                    intent = new Intent(getActivity(), MyTaskActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.icon_me_store:
            case R.id.text_point_store: {
                // The point store opens without any login check.
                CreditActivity.Launcher(getActivity(), "");
                break;
            }
            default:
                break;
        }
    }

    /**
     * The response is cast to NetModelSNSUser. The update applies only when its login matches the
     * shown account, so a reply for a different login, such as one arriving after an account
     * switch, is dropped. On a match, the new user data is shown and saved through AccountHelper.
     */
    private void processUserInfo(Object response) {
        NetModelSNSUser info = (NetModelSNSUser) response;
        if (mAccountInfo != null && mAccountInfo.getUser().login.equals(info.data.login)) {
            mAccountInfo.setUser(info.data);
            initAccountInfo();

            // 保存Account信息
            AccountHelper.saveAccountInfo(mAccountInfo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 编辑资料返回
        if (resultCode == Activity.RESULT_OK && requestCode == EDIT_REQUEST_CODE) {
            // Request id 2 follows the same processUserInfo path as the onResume fetch, but uses
            // the token held by AccountHelper.
            SNSData.userInfo(2, "", AccountHelper.getToken(), mNetResponseListener);
        }
    }

    /**
     * Keeps the latest event so that list taps post the newest one.
     */
    public void onEventMainThread(EventNewMessage event) {
        eventNewMessage = event;
    }

    /**
     * States 1 and 2 reload the header from AccountHelper, state 3 clears the account and resets
     * the header, and other states are ignored.
     */
    public void onEventMainThread(EventLogin event) {
        if (event.state == 1) {
            LogUtils.d("登录成功！！！");
            mAccountInfo = AccountHelper.getAccountInfo();
            initAccountInfo();
        } else if (event.state == 2) {
            LogUtils.d("切换账号！！！");
            mAccountInfo = AccountHelper.getAccountInfo();
            initAccountInfo();
        } else if (event.state == 3) {
            mAccountInfo = null;
            resetAccountInfo();
        }
    }

    // 下载列表数目更新
    public void onEventMainThread(EventDownloadCount event) {
        // Uses the posted count instead of querying the database, with the same badge rule as
        // initDownloadCount.
        mDownloadFileCount = event.getCount();
        String s = (mDownloadFileCount > 0) ? (mDownloadFileCount + "") : "";
        LogUtils.d("onEventMainThread tips:" + s);
        mListViewAdapter.updateItem(4, s, false);
    }

    /**
     * Writes the new credit into both the local account and AccountHelper's, then redraws the
     * credit text; mAccountInfo must be non-null when this event arrives.
     */
    public void onEventMainThread(EventRefreshCredits event) {
        LogUtils.d("EventRefreshCredits:" + event.credits);
        mAccountInfo.getUser().credit = event.credits;
        AccountHelper.getAccountInfo().getUser().credit = event.credits;
        String riceCakes = getString(R.string.rice_ball) + "  |    " + event.credits;
        mRiceView.setText(riceCakes);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onCreateView, so no event reaches views that have been
        // released.
        EventBus.getDefault().unregister(this);
    }
}
