/*
 * Runs the game home screen: the selected game's title and banner, a grid of game tools, a
 * horizontal strip of games, and a six-digit one-time password with a countdown bar. The selected
 * game is saved to a file and read back in the constructor. Picking another game, from the popup
 * or a guide event, reloads its tools and account status. Every network request goes through
 * mNetResponseListener, which branches on the request id constants. Cached responses fill the grid
 * and strip before fresh data arrives, and the account status drives the lock icon and whether the
 * lock tool offers freeze or unfreeze.
 */
package com.telratec.m.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.gson.Gson;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.CodeScanerActivity;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.GameSwitchActivity;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.activity.MainActivity;
import com.telratec.m.activity.ServerStateActivity;
import com.telratec.m.activity.WebViewActivity;
import com.telratec.m.adapter.GameListAdapter;
import com.telratec.m.adapter.ToolGridViewAdapter;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.component.ChatMsgIconView;
import com.telratec.m.component.ProgressTextView;
import com.telratec.m.dao.CacheData;
import com.telratec.m.data.AccountData;
import com.telratec.m.data.GameData;
import com.telratec.m.data.TaskData;
import com.telratec.m.data.UpdateData;
import com.telratec.m.event.EventLogin;
import com.telratec.m.event.EventUserGuideGame;
import com.telratec.m.model.AccountStatusData;
import com.telratec.m.model.AccountStatusResp;
import com.telratec.m.model.BaseResponse;
import com.telratec.m.model.GameInfo;
import com.telratec.m.model.GameListResponse;
import com.telratec.m.model.GameToolItem;
import com.telratec.m.model.GameToolsModel;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.ui.other.YooETokenActivity;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.CachKey;
import com.telratec.m.utils.DensityUtil;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LoadingUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.GameListPopup;
import com.telratec.m.widget.WanDialog;
import com.yalantis.phoenix.PullToRefreshView;
import com.prirelix.token.app.YooETokenManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 游戏界面
 */
public class FragmentMainGame extends BasicFragment implements
        View.OnClickListener, YooETokenManager.OnYooETokenUpdateListener,
        YooETokenManager.OnTimeCountDownListener, ToolGridViewAdapter.onItemClickListener,
        GameListPopup.OnSelectedListener {

    /**
     * File key for FileUtils under which the selected GameInfo is stored; the constructor reads
     * it, onSelected writes it, and initToolList writes null to it.
     */
    public static final String GAME_INFO = "game_info";
    /**
     * Request ids tell mNetResponseListener which call a response belongs to, so each must be
     * distinct; ids 1 to 3 go to processAccountStatusReponse.
     */
    private static final int KICK_REQUEST_ID = 1;
    private static final int FREEZE_REQUEST_ID = 2;
    private static final int UNFREEZE_REQUEST_ID = 3;
    private static final int GET_STATUS_REQUEST_ID = 4;
    private static final int BANNER_REQUEST_ID = 5;
    private static final int GAMELIST_REQUEST_ID = 6;
    private static final int TASK_REQUEST_ID = 7;
    private static final int GET_TOOL_LIST_ID = 8;
    private static final int QUERY_STATUS_ID = 9;
    /**
     * Indices 0, 1 and 2 are sent as the operation for kick, freeze and unfreeze in
     * showCommitDialog, so this order must match those three cases.
     */
    public static final String OPERATION_TYPE[] = {"kickaccount", "freeze", "unfreeze"};

    private GameInfo mGameInfo;

    private RecyclerView mRecyclerView;
    private PullToRefreshView mPullRefreshLayout;
    private GameListAdapter mListViewAdapter;

    private GridView mGridView;
    private ToolGridViewAdapter mGridViewAdapter;

    /**
     * One view per password digit; onYooETokenUpdate drops any password whose length differs from
     * this array's length of six.
     */
    private ProgressTextView[] mNumberView;

    private TextView mTokenText;
    private TextView mTitleTextView;

    private View mDocView;
    private GameListPopup mGameListPopup;
    private SimpleDraweeView mGameBgView;
    /**
     * Whether the token is bound; it is set from the QUERY_STATUS_ID reply or the
     * GameSwitchActivity result, and setTokenText displays it.
     */
    private boolean mIsBindToken;

    private AccountData mAccountData;
    private LoadingUtil mLoadingUtil;

    /**
     * Last known account status, starting at 0; a value below zero makes the lock tool offer
     * unfreeze instead of freeze.
     */
    private int mAccountStatus;
    /**
     * Set from the value saveCacheData returns for the tool list; while false, a tool list from
     * the network is not applied to the grid. onLoadData resets it to true.
     */
    private boolean isToolListHasNew = true;

    /**
     * The same list object is handed to GameListAdapter, so it is changed in place and the adapter
     * is notified afterwards.
     */
    private List<GameInfo> mGameList = new ArrayList<>();

    public static FragmentMainGame newInstance() {
        FragmentMainGame fragment = new FragmentMainGame();
        return fragment;
    }

    public FragmentMainGame() {
        // Runs before any view exists; mGameInfo stays null when no game was saved, and later code
        // checks for that before using it.
        mNumberView = new ProgressTextView[6];
        mGameInfo = (GameInfo) FileUtils.readObjectFromFile(GAME_INFO);
        LogUtils.d("mGameInfo:" + mGameInfo);
        mIsBindToken = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountData = new AccountData();
        mLoadingUtil = new LoadingUtil(getActivity());
    }

    /**
     * Activates the token manager only if it is not active yet; the activation callback does
     * nothing.
     */
    private void initYooEToken() {
        if (!YooETokenManager.getInstance().isActivated()) {
            YooETokenManager.getInstance().activate(new YooETokenManager.OnETokenActivated() {
                @Override
                public void onActivated() {
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Token updates run from onResume and stop in onStop.
        YooETokenManager.getInstance().startUpdate();
    }

    @Override
    public void onStop() {
        super.onStop();
        YooETokenManager.getInstance().stopUpdate();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_main_game;
    }

    @Override
    protected void initView() {
        LogUtils.d("game initView");
        // The window's decor view is kept as the anchor for showing the game list popup.
        mDocView = getActivity().getWindow().getDecorView();

        mTitleTextView = (TextView) parentView.findViewById(R.id.title_game_name);
        parentView.findViewById(R.id.icon_switch_game).setOnClickListener(this);

        mGameBgView = (SimpleDraweeView) parentView.findViewById(R.id.game_bg);

        ChatMsgIconView chatMsgView = (ChatMsgIconView) parentView.findViewById(R.id.icon_chat_msg);
        chatMsgView.setImageResource(R.drawable.icon_chat_msg_white);
        chatMsgView.setVisibility(View.VISIBLE);

        mTokenText = (TextView) parentView.findViewById(R.id.token_text);
        setTokenText();

        parentView.findViewById(R.id.game_lock).setOnClickListener(this);
        parentView.findViewById(R.id.setting).setOnClickListener(this);
        parentView.findViewById(R.id.ar).setOnClickListener(this);

        View numberLayout = parentView.findViewById(R.id.game_password_text_layout);
        numberLayout.setOnClickListener(this);

        mGridView = (GridView) parentView.findViewById(R.id.gridview_id);
        List<GameToolItem> toolItemList = new ArrayList<>();

        mGridViewAdapter = new ToolGridViewAdapter(getActivity(), toolItemList);
        mGridViewAdapter.setOnItemClickListener(this);
        mGridView.setAdapter(mGridViewAdapter);

        mNumberView[0] = (ProgressTextView) parentView.findViewById(R.id.tool_number_1);
        mNumberView[1] = (ProgressTextView) parentView.findViewById(R.id.tool_number_2);
        mNumberView[2] = (ProgressTextView) parentView.findViewById(R.id.tool_number_3);
        mNumberView[3] = (ProgressTextView) parentView.findViewById(R.id.tool_number_4);
        mNumberView[4] = (ProgressTextView) parentView.findViewById(R.id.tool_number_5);
        mNumberView[5] = (ProgressTextView) parentView.findViewById(R.id.tool_number_6);

        mRecyclerView = (RecyclerView) parentView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mListViewAdapter = new GameListAdapter(getActivity(), mGameList);
        mRecyclerView.setAdapter(mListViewAdapter);

        // Hides the game strip when a positive buildVersion is set and this app's version code is
        // at or above it.
        if(GlobalData.buildVersion > 0 && SystemUtils.getVersionCode(getActivity()) >= GlobalData.buildVersion){
            mRecyclerView.setVisibility(View.INVISIBLE);
        }

        mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);

        // Listeners are set before setGameState, and setGameState runs with the initial status of
        // 0, so the lock tool starts with the unlock image.
        initYooEToken();
        YooETokenManager.getInstance().setOnYooETokenUpdateListener(this);
        YooETokenManager.getInstance().setCountDownListener(1000, this);
        setGameState(mAccountStatus);

        // Cached data is applied first and the network requests follow, so the screen has content
        // while the requests are pending.
        initCacheData();
        onLoadData();
        EventBus.getDefault().register(this);

        // Title and banner are shown only for a game restored from the file.
        if (mGameInfo != null) {
            mTitleTextView.setText(mGameInfo.getGameName());
            showGameBanner();
        }
    }

    /**
     * Fills the grid and strip from saved responses. The tool list is passed with isCacheData
     * true, so a cached "-1" game id never opens the popup. Any parse error is printed and
     * skipped, which leaves the grid or strip empty until the network answers.
     */
    private void initCacheData(){
        try {
            CacheData gameToolCache = getCacheData(CachKey.GAME_TOOL_LIST);
            if (gameToolCache != null) {
                GameToolsModel gameToolsModel = new Gson().fromJson(gameToolCache.getValue(),GameToolsModel.class);
                initToolList(gameToolsModel,true);
            }

            CacheData gameCache = getCacheData(CachKey.GAME_LIST);

            if (gameCache != null) {
                GameListResponse gameInfo =  new Gson().fromJson(gameCache.getValue(),GameListResponse.class);
                initGameList(gameInfo.getData());
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onLoadData() {
        // Cleared flag lets the coming tool list be applied unless onCache sets it to false first.
        isToolListHasNew = true;
        getToolList();
        GameData.getGameList(GAMELIST_REQUEST_ID, mStart, GameListResponse.class, mNetResponseListener);
        // Both account queries run only for a logged-in user.
        if (AccountHelper.isLogin()) {
            getAccountStatus();
            YooETokenManager.getInstance().queryAccountStatus(QUERY_STATUS_ID, AccountHelper.getAccount(), mNetResponseListener);
        }
    }

    @Override
    protected void onLoadMore() {
        // Pages are 10 games apart: mStart goes 0, 10, 20 as more loads are requested.
        mStart += 10;
        GameData.getGameList(GAMELIST_REQUEST_ID, mStart, GameListResponse.class, mNetResponseListener);
    }

    private void initGameList(List<GameInfo> gameList){

        if (gameList != null) {
            // Only a first-page result replaces the list; later pages are appended.
            if (mStart == 0 && !mGameList.isEmpty()) {
                mGameList.clear();
            }
            mGameList.addAll(gameList);
            mListViewAdapter.notifyDataSetChanged();
            LinearLayoutManager lym = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
            // With more than two games, the strip jumps to position size * 1000 with a margin that
            // centres a 270 dp item: on a 1080 px screen at 3x density, (1080 - 810) / 2 = 135 px.
            // With 5 games the position is 5000.
            if (gameList.size() > 2) {
                int margin = (SystemUtils.getDisplayWidth(getActivity()) - DensityUtil.dip2px(getContext(), 270)) / 2;
                lym.scrollToPositionWithOffset(mGameList.size() * 1000, margin);
            }

        }
    }

    private void initToolList(GameToolsModel gameToolsModel,boolean isCacheData){
        // A game id of "-1" from the network clears the saved game and opens the popup with no
        // game selected; from the cache it is ignored.
        if(gameToolsModel.gameId.equals("-1")){

            if(!isCacheData) {
                // the game is kept in a file (onSelected), not in the preferences
                FileUtils.writeObjectToFile(GAME_INFO, null);
                if (mGameListPopup == null) {
                    mGameListPopup = new GameListPopup(getActivity(), "", this);
                }
                mGameListPopup.setGameId("");
                mGameListPopup.showPopupWindow(mDocView);
            }

        }else {

            // lineCount must be above zero; the division below throws ArithmeticException for
            // zero.
            mGridView.setNumColumns(gameToolsModel.lineCount);
            List<GameToolItem> toolList = gameToolsModel.toolList;

            int size = gameToolsModel.toolList.size();
            int lineCount = gameToolsModel.lineCount;
            int rowCount = size / lineCount;

            // pad the last row with placeholder items
            if (size % lineCount > 0) {
                rowCount++;
                // Example: 7 tools with 4 per line give rowCount 1 and remainder 3, so rowCount
                // becomes 2 and 2 * 4 - 7 = 1 placeholder is added.
                int addone = (rowCount * lineCount) - size;
                for (int i = 0; i < addone; i++) {
                    GameToolItem item = new GameToolItem();
                    item.type = -1;
                    // Placeholders get type -1, which onItemClick ignores. They are added to the
                    // model's own toolList.
                    toolList.add(item);
                }
            }

            // The grid's items are replaced as a whole, not merged.
            mGridViewAdapter.clear();
            mGridViewAdapter.add(toolList);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the EventBus registration made in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(int position, GameToolItem item) {

        // Clicks on items with state 0 and on padding items do nothing.
        if (item.state == 0 || item.type == -1) {
            return;
        }

        // 1: native tool, 2: web page, 3: native module
        if (item.type == 1) {
            // For native tools, targetIndex 1 opens the lock dialog, 2 asks to kick the account, 3
            // opens server status and 4 opens the QR scanner. Each branch logs its own analytics
            // event, whether or not the user is logged in.
            if (item.targetIndex == 1) {
                handlerSafetyLock();
                UMengHelper.onEvent("LOCK_CLICK_COUNT");
            } else if (item.targetIndex == 2) {
                if (!AccountHelper.isLogin()) {
                    LoginActivity.Launcher(getActivity(), null);
                } else {
                    showCommitDialog(1);
                }

                UMengHelper.onEvent("LETTER_ID_CLICK_COUNT");
            } else if (item.targetIndex == 3) {
                if (!AccountHelper.isLogin()) {
                    LoginActivity.Launcher(getActivity(), "LOGIN_FROM_GAMEPUSH_PV");
                } else {
                    Intent intent = new Intent(getActivity(),ServerStateActivity.class);
                    if(mGameInfo != null) {
                        // The "game" extra is left out when no game is selected.
                        intent.putExtra("game",mGameInfo.getGameId());
                    }
                    startActivity(intent);
                }
                UMengHelper.onEvent("GAMEPUSH_CLICK_COUNT");
            } else if(item.targetIndex == 4){
                if (!AccountHelper.isLogin()) {
                    LoginActivity.Launcher(getActivity(),"LOGIN_FROM_QR_PV");
                } else {
                    if(mGameInfo != null){
                        // The scanner opens only when a game is selected, because it reads
                        // mGameInfo's id.
                        laucherCodeScanerActivity();
                    }
                }
                UMengHelper.onEvent("QR_LOGIN_COUNT");
            }
        } else if (item.type == 2) {
            WebViewActivity.Launcher(getActivity(), item.targetUrl, "");
        } else if (item.type == 3) {
            ContentActivity.Launcher(getContext(), FragmentGameNews.class, item);
        }
    }

    private void laucherCodeScanerActivity(){
        // Reports the scan task, then opens the scanner with the game id. mGameInfo is
        // dereferenced here, so callers need a selected game.
        TaskData.doCustomTask(TASK_REQUEST_ID, "custom_scan_login", mNetResponseListener);
        Intent intent = new Intent();
        intent.putExtra("game_type",mGameInfo.getGameId());
        intent.setClass(getActivity(), CodeScanerActivity.class);
        startActivity(intent);
    }

    @Override
    public void onTimeCountDown(int leftTime) {

        // Maps the time left onto the six bars on a 30-unit scale. With leftTime 17: 17 / 30 * 6 =
        // 3.4, so bars 0 to 2 are full, bar 3 is at 40 and bars 4 and 5 are at 0. With leftTime 30
        // the value is 6.0 and every bar is full.
        float progress = (leftTime / 30.0f) * mNumberView.length;
        int ip = (int) progress;
        float fp = progress - ip;

        for (int i = 0; i < mNumberView.length; i++) {
            if (i < ip) {
                mNumberView[i].setProgress(100);
            } else if (i == ip) {
                mNumberView[i].setProgress((int) (fp * 100));
            } else {
                mNumberView[i].setProgress(0);
            }
        }
    }

    @Override
    public void onYooETokenUpdate(String sn, String otp) {

        // Empty passwords, and any whose length is not six, are ignored, which leaves the old
        // digits on screen.
        if (TextUtils.isEmpty(otp) || mNumberView == null || mNumberView.length != otp.length()) {
            return;
        }

        for (int i = 0; i < mNumberView.length; i++) {
            char num = otp.charAt(i);
            String number = num + "";
            mNumberView[i].setText(number);
            // Each new password resets the digit's bar; onTimeCountDown fills the bars again.
            mNumberView[i].setProgress(0);
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.icon_chat_msg:
                ContentActivity.Launcher(getActivity(),FragmentMessageCenter.class,null);
                break;
            case R.id.ar:

                if (AccountHelper.isLogin()) {
                    ContentActivity.Launcher(getActivity(), FragmentMap.class, null);
                } else {
                    LoginActivity.Launcher(getActivity(), "");
                }
                break;
            case R.id.icon_switch_game:

                // The game id is passed only when the popup is first created; later clicks show
                // the same popup again.
                String gameId = "";
                if (mGameInfo != null) {
                    gameId = mGameInfo.getGameId();
                }

                if (mGameListPopup == null) {
                    mGameListPopup = new GameListPopup(getActivity(), gameId, this);
                }

                mGameListPopup.showPopupWindow(mDocView);

                break;
            case R.id.game_lock:

                SystemUtils.getMacAddress(getActivity());
                if (!AccountHelper.isLogin()) {
                    LoginActivity.Launcher(getActivity(),"LOGIN_FROM_QR_PV");
                } else {
                    if (SystemUtils.isNetworkAvailable()) {
                        // Request code 1 matches the token_state handling in onActivityResult.
                        startActivityForResult(new Intent(getActivity(), GameSwitchActivity.class), 1);
                    } else {
                        ToastUtil.showToastCenterShort(getActivity(), R.string.check_network_connection);
                    }
                }
                UMengHelper.onEvent("QR_LOGIN_COUNT");
                break;
            // The password area and the settings button do the same thing: login when logged out,
            // the token screen otherwise.
            case R.id.game_password_text_layout:
            case R.id.setting:
                UMengHelper.onEvent("WANT_LOGIN_CLICK_COUNT");
                if (!AccountHelper.isLogin()) {
                    LoginActivity.Launcher(getActivity(),null);
                } else {
                    startActivity(new Intent(getActivity(), YooETokenActivity.class));
                }
                break;

            default:
                break;
        }
    }

    /**
     * nextInt(100000) gives 0 to 99999, so the result runs from 1 to 100000.
     */
    private int getRandomCount() {
        Random mRandom = new Random();
        int result = mRandom.nextInt(100000);
        return result + 1;
    }

    /**
     * The token label is hidden for logged-out users; otherwise it shows the bound or unbound text
     * from mIsBindToken.
     */
    private void setTokenText() {

        if (AccountHelper.isLogin()) {
            mTokenText.setVisibility(View.VISIBLE);
            if (mIsBindToken) {
                mTokenText.setText(getString(R.string.token_is_open));
            } else {
                mTokenText.setText(getString(R.string.token_not_open));
            }
        } else {
            mTokenText.setVisibility(View.GONE);
        }
    }

    /**
     * Sends nothing when logged out or no game is selected, and mAccountStatus then keeps its
     * value.
     */
    private void getAccountStatus() {
        if (AccountHelper.isLogin() && mGameInfo != null) {
            mAccountData.getAccountStatus(GET_STATUS_REQUEST_ID, AccountHelper.getAccount(),
                    mGameInfo.getGameId(), AccountStatusResp.class, mNetResponseListener);
        }
    }

    /**
     * Sends nothing without a selected game, so the grid keeps its cached or current items.
     */
    private void getToolList() {
        if(mGameInfo != null) {
            UpdateData.getToolList(GET_TOOL_LIST_ID,mGameInfo.getGameId(),mNetResponseListener);
        }
    }

    /**
     * Only the grid item at index 1 changes image: statuses from -6 to -1 show the lock image, and
     * any other value shows the unlock image.
     */
    private void setGameState(int status) {

        // negative states mean the account is frozen
        switch (status) {
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
                mGridViewAdapter.updateItemImage(1, R.drawable.icon_tool_lock);
                break;
            default:
                mGridViewAdapter.updateItemImage(1, R.drawable.icon_tool_unlock);
                break;
        }
    }

    private void handlerSafetyLock() {
        if (!AccountHelper.isLogin()) {
            LoginActivity.Launcher(getActivity(), "LOGIN_FROM_LOCK_PV");
        } else {
            // A negative status leads to the unfreeze dialog (type 3); zero or positive leads to
            // freeze (type 2).
            if (mAccountStatus < 0) {
                showCommitDialog(3);

            } else {
                showCommitDialog(2);
            }
        }
    }

    /**
     * Type 1 asks to kick, 2 to kick and freeze, and 3 to unfreeze; any other type shows an empty
     * message.
     */
    private void showCommitDialog(final int type) {
        String msg = "";
        switch (type) {
            case 1:
                msg = "确定要强制该账号下线吗？";
                break;
            case 2:
                msg = "确定要踢号并且冻结帐号吗？";
                break;
            case 3:
                msg = "确定要解冻该账号吗？";
                break;
        }

        WanDialog dialog = new WanDialog(getActivity(), "提示", msg);
        dialog.setBtnNo("取消", null);

        dialog.setBtnOk("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Without a selected game, OK does nothing and the dialog stays open.
                if(mGameInfo != null) {

                    // The wait dialog opened here is closed in processAccountStatusReponse or in
                    // onError.
                    mLoadingUtil.showWaitDialog();
                    // The safe-lock task is reported before each of the three account requests.
                    TaskData.doCustomTask(TASK_REQUEST_ID, "custom_safe_lock", mNetResponseListener);

                    switch (type) {
                        case 1:
                            mAccountData.accountHandle(KICK_REQUEST_ID, AccountHelper.getAccount(),
                                    mGameInfo.getGameId(), OPERATION_TYPE[0], BaseResponse.class, mNetResponseListener);
                            break;
                        case 2:
                            mAccountData.accountHandle(FREEZE_REQUEST_ID, AccountHelper.getAccount(),
                                    mGameInfo.getGameId(), OPERATION_TYPE[1], BaseResponse.class, mNetResponseListener);
                            break;
                        case 3:
                            mAccountData.accountHandle(UNFREEZE_REQUEST_ID, AccountHelper.getAccount(),
                                    mGameInfo.getGameId(), OPERATION_TYPE[2], BaseResponse.class, mNetResponseListener);
                            break;
                    }
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * A kick sets the status to 0 and a freeze sets it to -1 locally. An unfreeze only switches
     * the icon and asks the server again, so mAccountStatus changes when GET_STATUS_REQUEST_ID
     * replies.
     */
    private void processAccountStatusReponse(int requestId) {

        mLoadingUtil.hideWaitDialog();
        if (requestId == KICK_REQUEST_ID) {
            ToastUtil.showToast(getActivity(), "踢号成功");
            mAccountStatus = 0;
            setGameState(mAccountStatus);
        } else if (requestId == FREEZE_REQUEST_ID) {
            ToastUtil.showToastCenterShort(getActivity(), "帐号已冻结，再次操作可解冻");
            mAccountStatus = -1;
            setGameState(mAccountStatus);
        } else if (requestId == UNFREEZE_REQUEST_ID) {
            ToastUtil.showToastCenterShort(getActivity(), "解锁成功");
            setGameState(0);
            getAccountStatus();
        }
    }

    /**
     * Shared by every request in this fragment; each branch casts the response to the class that
     * its request asked for.
     */
    private NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {

            switch (requestId) {
                case KICK_REQUEST_ID:
                case FREEZE_REQUEST_ID:
                case UNFREEZE_REQUEST_ID:
                    processAccountStatusReponse(requestId);
                    break;
                case GET_STATUS_REQUEST_ID:
                    AccountStatusResp resp = (AccountStatusResp) response;
                    AccountStatusData statusData = resp.getData();

                    int accountStatus = statusData.getStatus();
                    // The server's status replaces any value set locally after a kick or freeze.
                    mAccountStatus = accountStatus;
                    setGameState(mAccountStatus);

                    break;
                case GAMELIST_REQUEST_ID:

                    GameListResponse gameListResponse = (GameListResponse) response;
                    LogUtils.d("gameList:" + gameListResponse.getData());
                    initGameList(gameListResponse.getData());

                    // The refresh indicator is stopped only after the list is applied.
                    mPullRefreshLayout.setRefreshing(false);
                    break;
                case GET_TOOL_LIST_ID:

                    GameToolsModel gameToolsModel = (GameToolsModel) response;
                    if(isToolListHasNew) {
                        initToolList(gameToolsModel,false);
                    }
                    break;
                case QUERY_STATUS_ID:

                    JSONObject objResult = (JSONObject) response;
                    if (objResult != null) {
                        // A missing "ok" field reads as -1, and only a value of 140012 takes the
                        // binding path.
                        int status = objResult.optInt("ok", -1);
                        if (status == 140012) {
                            String sns = objResult.optString("bindstatus");
                            String currentSn = YooETokenManager.getInstance().getCurrentSN();

                            // When bindstatus starts with "sn-" and does not contain the current
                            // serial, the part after the first '-' is looked up: "sn-ABC" gives
                            // "ABC". A found id (not -1) switches the active key, and the serial
                            // is read again.
                            if (!TextUtils.isEmpty(sns) && !TextUtils.isEmpty(currentSn) && sns.startsWith("sn-") && !sns.contains(currentSn)) {
                                int id = YooETokenManager.getInstance().queryIdBySn(sns.split("-")[1]);
                                if (id != -1) {
                                    YooETokenManager.getInstance().updateKey(id);
                                    currentSn = YooETokenManager.getInstance().getCurrentSN();
                                }
                            }

                            if (!TextUtils.isEmpty(currentSn)) {
                                // The token counts as bound only when bindstatus contains the
                                // current serial. With no current serial, the flag and label are
                                // left as they were.
                                mIsBindToken = !TextUtils.isEmpty(sns) && sns.contains(currentSn);
                                setTokenText();
                            }
                        } else {
                            // A reply without "ok" takes its code from "failed", which is 0 when
                            // also missing.
                            if (status == -1) {
                                status = objResult.optInt("failed", 0);
                            }
                            // The error text is looked up and logged only when DEBUG is off; the
                            // user is not told.
                            if (!GlobalData.DEBUG) {
                                String error = YooETokenManager.getInstance().getErrerMsg("" + status);
                                LogUtils.d("error:" + error);
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {

            // The wait dialog is hidden on any failed request, not only on the account actions.
            mLoadingUtil.hideWaitDialog();
            switch (requestId) {
                // Status errors are only logged and return early, so they never reach the toast
                // below.
                case GET_STATUS_REQUEST_ID:
                    LogUtils.d(error.getMessage());
                    return;
                case GAMELIST_REQUEST_ID:
                    LogUtils.d(error.getMessage());
                    // A failed page is reported to the base class's paging, and the refresh
                    // indicator is stopped.
                    onLoadMoreFailed();
                    mPullRefreshLayout.setRefreshing(false);
                    break;
                case GET_TOOL_LIST_ID:
                    LogUtils.d(error.getMessage());
                    break;
            }

            // Failures that reach here show their message as a toast if it is not empty.
            if (!TextUtils.isEmpty(error.getMessage())) {
                LogUtils.d(requestId + ":" + error.getMessage());
                ToastUtil.showToast(getActivity(), error.getMessage());
            }
        }

        @Override
        public void onCache(int requestId, String response) {

            switch (requestId) {
                case GAMELIST_REQUEST_ID:
                    // Only the first page is cached, which is the page initCacheData restores.
                    if (mStart == 0) {
                        saveCacheData(CachKey.GAME_LIST, response);
                    }
                    break;

                case GET_TOOL_LIST_ID:
                    // The boolean from saveCacheData decides whether a later onSuccess for the
                    // tool list redraws the grid.
                    isToolListHasNew = saveCacheData(CachKey.GAME_TOOL_LIST, response);
                    break;
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1 is the GameSwitchActivity result; a missing token_state extra keeps the
        // current flag. Request 100 opens the scanner only when the camera permission has been
        // granted.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            mIsBindToken = data.getBooleanExtra("token_state", mIsBindToken);
            setTokenText();
        }else if(requestCode == 100){
            //摄像头授权返回
            if(EasyPermissions.hasPermissions(getContext(), Manifest.permission.CAMERA)){
                laucherCodeScanerActivity();
            }
        }

    }

    private void showGameBanner() {

        FrescoUtils.showImage(mGameBgView, mGameInfo.getGameBanner(), new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // The view's aspect ratio is set to match the loaded image: a 1080 × 540 banner
                // gives 2.0.
                float ratio = imageInfo.getWidth() * 1.0f / imageInfo.getHeight();
                mGameBgView.setAspectRatio(ratio);
                LogUtils.d("ratio:" + ratio);
            }
        });
    }

    @Override
    public void onSelected(GameInfo info) {

        LogUtils.d("gameName:" + info.getGameName());

        // Saving the game means the next constructor restores it.
        mGameInfo = info;
        FileUtils.writeObjectToFile(GAME_INFO, info);

        mTitleTextView.setText(info.getGameName());
        showGameBanner();
        // Tools and account status are reloaded for the new game; the game strip is not.
        getToolList();
        getAccountStatus();
    }

    /**
     * Invoked by EventBus on the main thread. Login states re-query both account statuses for a
     * logged-in user.
     */
    public void onEventMainThread(EventLogin event) {

        // 1, 2: logged in, 3: logged out
        if (event.state == 1 || event.state == 2) {
            if (AccountHelper.isLogin()) {
                getAccountStatus();
                YooETokenManager.getInstance().queryAccountStatus(QUERY_STATUS_ID, AccountHelper.getAccount(), mNetResponseListener);
            }
        } else if (event.state == 3) {
            // On logout the status goes back to 0, so the lock tool shows the unlock image.
            mAccountStatus = 0;
            setGameState(mAccountStatus);
        }
    }

    /**
     * Applies the game from the event as if it were picked in the popup, then asks the host to
     * show the switch guide when the host is MainActivity.
     */
    public void onEvent(EventUserGuideGame event){
        onSelected(event.gameInfo);

        if(getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).showGameSwitchGuide();
        }
    }
}
