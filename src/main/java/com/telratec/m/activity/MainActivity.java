package com.telratec.m.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.umeng.socialize.UMShareAPI;
import com.telratec.basic.BasicFragmentActivity;
import com.telratec.m.R;
import com.telratec.m.bottomtab.BottomTabImpl;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.component.KalagameNetProblemView;
import com.telratec.m.data.PushData;
import com.telratec.m.data.SNSData;
import com.telratec.m.event.EventConfigData;
import com.telratec.m.event.EventKillApp;
import com.telratec.m.event.EventLogin;
import com.telratec.m.event.EventNotification;
import com.telratec.m.event.EventRefreshCredits;
import com.telratec.m.event.EventShare;
import com.telratec.m.fragment.FragmentCommunityHome;
import com.telratec.m.fragment.FragmentMainDiscovery;
import com.telratec.m.fragment.FragmentMainGame;
import com.telratec.m.fragment.FragmentMainMy;
import com.telratec.m.model.ConfigModel;
import com.telratec.m.model.MessageInfo;
import com.telratec.m.model.RecommendActivityModel;
import com.telratec.m.model.UnreadDataModel;
import com.telratec.m.model.UnreadDataResp;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelMessageState;
import com.telratec.m.net.model.NetModelSNSUser;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SNSMessageUtil;
import com.telratec.m.utils.SPUtils;
import com.telratec.m.widget.ActivityWindow;
import com.telratec.m.widget.DialogUserPropertiesFollow;
import com.telratec.m.widget.DialogUserPropertiesGame;

import de.greenrobot.event.EventBus;

/**
 * 主界面：底部四个标签页（游戏、发现、社区、我的）
 * Extras: "tabId"/"subTabId" pick the page (also through onNewIntent), "message_info" is a Bundle
 * whose "message" MessageInfo is dispatched through SNSMessageUtil, "from"="widget" opens the
 * game page.
 */
public class MainActivity extends BasicFragmentActivity implements BottomTabImpl.OnCheckedChangeListener {

    /** True from creation to destruction of the main screen. */
    public static boolean isActive = false;

    public static final String KEY_TAB_ID = "tabId";
    public static final String KEY_SUB_TAB_ID = "subTabId";
    public static final String KEY_MESSAGE_INFO = "message_info";
    public static final String KEY_FROM = "from";

    public static final int TAB_GAME = 0;
    public static final int TAB_DISCOVERY = 1;
    public static final int TAB_COMMUNITY = 2;
    public static final int TAB_MY = 3;

    private static final int REQUEST_UNREAD = 1;
    private static final int REQUEST_CONFIG = 2;
    private static final int REQUEST_RECOMMEND = 3;
    private static final int REQUEST_USER_INFO = 4;
    private static final int REQUEST_MESSAGE_STATE = 5;

    /** Written once the new-user dialogs have been shown. */
    private static final String SETTING_USER_PROPERTIES = "user_properties_guide";

    private static final int[] TAB_VIEW_IDS = {R.id.main_tab_game, R.id.main_tab_discovery,
            R.id.main_tab_community, R.id.main_tab_my};
    private static final Class<?>[] TAB_CLASSES = {FragmentMainGame.class, FragmentMainDiscovery.class,
            FragmentCommunityHome.class, FragmentMainMy.class};

    private BottomTabImpl[] mTabs = new BottomTabImpl[TAB_VIEW_IDS.length];
    private int mCurrentTab = -1;
    private boolean mSwitching = false;
    private View mGameSwitchGuide;
    private KalagameNetProblemView mNetProblemView;

    /**
     * Tab button of the bottom bar: a RadioButton that reports check changes through the
     * BottomTabImpl contract, so MainActivity keeps exactly one tab checked.
     */
    public static class TabView extends RadioButton implements BottomTabImpl {
        private BottomTabImpl.OnCheckedChangeListener mListener;

        public TabView(Context context) {
            super(context);
        }

        public TabView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setChecked(boolean checked) {
            boolean changed = checked != isChecked();
            super.setChecked(checked);
            if (changed && mListener != null) {
                mListener.onCheckedChanged(this, checked);
            }
        }

        @Override
        public void setOnCheckedChangeWidgetListener(BottomTabImpl.OnCheckedChangeListener listener) {
            mListener = listener;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected int getRootId() {
        return R.id.main_content;
    }

    @Override
    protected int getActivityInitEnterAnimation() {
        return 0;
    }

    @Override
    protected int getActivityInitExitAnimation() {
        return 0;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        isActive = true;
        for (int i = 0; i < TAB_VIEW_IDS.length; i++) {
            mTabs[i] = (BottomTabImpl) findViewById(TAB_VIEW_IDS[i]);
            mTabs[i].setOnCheckedChangeWidgetListener(this);
        }
        mNetProblemView = (KalagameNetProblemView) findViewById(R.id.net_problem_view);
        mGameSwitchGuide = findViewById(R.id.game_switch_guide);
        mGameSwitchGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameSwitchGuide.setVisibility(View.GONE);
            }
        });

        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        if (savedInstanceState != null) {
            setCurrentTab(savedInstanceState.getInt(KEY_TAB_ID, TAB_GAME), -1);
        } else {
            int tab = TAB_GAME;
            int subTab = intent.getIntExtra(KEY_SUB_TAB_ID, 0);
            if (intent.hasExtra(KEY_TAB_ID)) {
                tab = intent.getIntExtra(KEY_TAB_ID, TAB_GAME);
            }
            setCurrentTab(tab, subTab);
            dispatchMessage(intent);
            showNewUserDialogs();
        }

        SNSData.getConfig(REQUEST_CONFIG, mNetResponseListener);
        SNSData.getRecommendActivity(REQUEST_RECOMMEND, mNetResponseListener);
        loadUnreadCount();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra(KEY_TAB_ID)) {
            setCurrentTab(intent.getIntExtra(KEY_TAB_ID, TAB_GAME), intent.getIntExtra(KEY_SUB_TAB_ID, 0));
        } else if ("widget".equals(intent.getStringExtra(KEY_FROM))) {
            setCurrentTab(TAB_GAME, -1);
        }
        dispatchMessage(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TAB_ID, mCurrentTab);
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        EventBus.getDefault().unregister(this);
        mNetProblemView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the share SDK finishes its callbacks from here, as in ContentActivity
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Results of requests a fragment made itself are already delivered by the support
        // library (their code carries the fragment index in the upper bits); the others, started
        // through getActivity(), go to the page on show.
        Fragment f = findTabFragment(mCurrentTab);
        if (f != null && (requestCode & 0xffff0000) == 0) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void dispatchMessage(Intent intent) {
        Bundle bundle = intent.getBundleExtra(KEY_MESSAGE_INFO);
        if (bundle != null) {
            MessageInfo info = (MessageInfo) bundle.getSerializable("message");
            if (info != null) {
                SNSMessageUtil.dispatchEvent(this, info);
            }
        }
    }

    /**
     * @param subTab sub-page of the discovery tab, or -1 to keep the one it shows
     */
    public void setCurrentTab(int tab, int subTab) {
        if (tab < 0 || tab >= TAB_CLASSES.length) {
            tab = TAB_GAME;
        }
        mSwitching = true;
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setChecked(i == tab);
        }
        mSwitching = false;

        Fragment f = findTabFragment(tab);
        if (f == null) {
            f = newTabFragment(tab, Math.max(subTab, 0));
        } else if (subTab >= 0 && f instanceof FragmentMainDiscovery) {
            ((FragmentMainDiscovery) f).setSubindex(subTab);
        }
        mCurrentTab = tab;
        replaceFragmentNoAnimation(f);
    }

    private Fragment findTabFragment(int tab) {
        if (tab < 0 || tab >= TAB_CLASSES.length) {
            return null;
        }
        for (Fragment f : fragmentList) {
            if (TAB_CLASSES[tab].isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private Fragment newTabFragment(int tab, int subTab) {
        switch (tab) {
            case TAB_DISCOVERY:
                return FragmentMainDiscovery.newInstance(subTab);
            case TAB_COMMUNITY:
                return FragmentCommunityHome.newInstance();
            case TAB_MY:
                return FragmentMainMy.newInstance(GlobalData.mEventNewMessage);
            default:
                return FragmentMainGame.newInstance();
        }
    }

    @Override
    public void onCheckedChanged(BottomTabImpl view, boolean isChecked) {
        if (mSwitching || !isChecked) {
            return;
        }
        for (int i = 0; i < TAB_VIEW_IDS.length; i++) {
            if (TAB_VIEW_IDS[i] == view.getId()) {
                setCurrentTab(i, -1);
                return;
            }
        }
    }

    /**
     * Hint that the game picked in the new-user dialog can be changed from the game page title.
     */
    public void showGameSwitchGuide() {
        if (mCurrentTab != TAB_GAME) {
            setCurrentTab(TAB_GAME, -1);
        }
        mGameSwitchGuide.setVisibility(View.VISIBLE);
    }

    /**
     * First start only: pick a game, then users to follow.
     */
    private void showNewUserDialogs() {
        if (FileUtils.isHasSetting(SETTING_USER_PROPERTIES)) {
            return;
        }
        FileUtils.writeSetting(SETTING_USER_PROPERTIES, "1");
        DialogUserPropertiesGame gameDialog = new DialogUserPropertiesGame(this);
        gameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isFinishing()) {
                    new DialogUserPropertiesFollow(MainActivity.this).show();
                }
            }
        });
        gameDialog.show();
    }

    private void loadUnreadCount() {
        if (AccountHelper.isLogin()) {
            SNSData.userUnreadNotificationCount(REQUEST_UNREAD, mNetResponseListener);
            PushData.hasNewMessages(REQUEST_MESSAGE_STATE, NetModelMessageState.class, AccountHelper.getAccount(), mNetResponseListener);
        }
    }

    private void clearUnreadCount() {
        GlobalData.mEventNewMessage.setNewCommentCount(0);
        GlobalData.mEventNewMessage.setNewDiggCount(0);
        GlobalData.mEventNewMessage.setHasNewComment(false);
        GlobalData.mEventNewMessage.setHasNewPraise(false);
        EventBus.getDefault().post(GlobalData.mEventNewMessage);
    }

    private void showRecommendActivity(RecommendActivityModel model) {
        GlobalData.mRecommendActivityData = model;
        if (model == null || !model.isActive() || model.getActivity() == null || isFinishing()) {
            return;
        }
        String localId = (String) SPUtils.get(this, "recommend_activity_id", "");
        if (!localId.equals(model.getActivity().getId()) && GlobalData.mActivityWindow == null) {
            GlobalData.mActivityWindow = new ActivityWindow(this);
            GlobalData.mActivityWindow.show(model.getActivity().getShowPosition());
        }
    }

    private NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                case REQUEST_UNREAD: {
                    UnreadDataModel data = ((UnreadDataResp) response).getData();
                    if (data != null) {
                        GlobalData.mEventNewMessage.setNewCommentCount(data.getUnreadCommentCount());
                        GlobalData.mEventNewMessage.setNewDiggCount(data.getUnreadDiggCount());
                        GlobalData.mEventNewMessage.setHasNewComment(data.getUnreadCommentCount() > 0);
                        GlobalData.mEventNewMessage.setHasNewPraise(data.getUnreadDiggCount() > 0);
                        EventBus.getDefault().post(GlobalData.mEventNewMessage);
                    }
                    break;
                }
                case REQUEST_MESSAGE_STATE:
                    MessageActivity.showState((NetModelMessageState) response);
                    break;
                case REQUEST_CONFIG: {
                    ConfigModel config = (ConfigModel) response;
                    if (config.getData() != null) {
                        // sticky: pages opened later still get the configuration
                        EventBus.getDefault().postSticky(new EventConfigData(config.getData()));
                    }
                    break;
                }
                case REQUEST_RECOMMEND:
                    showRecommendActivity(((RecommendActivityModel) response).getData());
                    break;
                case REQUEST_USER_INFO: {
                    NetModelSNSUser user = (NetModelSNSUser) response;
                    if (user.data != null && AccountHelper.isLogin()) {
                        EventBus.getDefault().post(new EventRefreshCredits(user.data.credit));
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            LogUtils.d("MainActivity request " + requestId + ": " + error.getMessage());
        }

        @Override
        public void onCache(int requestId, String data) {
        }
    };

    /** The skin was changed and the process is about to restart. */
    public void onEventMainThread(EventKillApp event) {
        finish();
    }

    /** A push message was marked read: reload the unread counts. */
    public void onEventMainThread(EventNotification event) {
        if (event.id == EventNotification.UPDATE_MESSAGE_COUNT) {
            loadUnreadCount();
        }
    }

    /** 1 login, 2 account switch: reload the unread counts; 3 logout: clear them. */
    public void onEventMainThread(EventLogin event) {
        if (event.state == 3) {
            clearUnreadCount();
        } else {
            loadUnreadCount();
        }
    }

    /** A share went out; it may have earned credits, so the shown credits are reloaded. */
    public void onEventMainThread(EventShare event) {
        LogUtils.d("share done: " + event.platform);
        if (AccountHelper.isLogin()) {
            SNSData.userInfo(REQUEST_USER_INFO, "", AccountHelper.getToken(), mNetResponseListener);
        }
    }
}
