/*
 * Shows the game-protection screen for the current account: a token-binding checkbox, plus a list
 * of games whose switches link or unlink each game, with sub-switches for login lock and trade
 * password. Every server call goes through the token manager with an integer request id and
 * answers to the single mNetResponseListener. That listener switches on the id to update the flags
 * and adapter, or to put a switch back when the request fails. Loading fires three requests at
 * once, and checkLoading pushes their combined result into the adapter only after all three have
 * answered. Any toggle first needs a session id; without one, a login is sent, an SMS-code dialog
 * collects the code, and the pending action is replayed once the session arrives.
 */
package com.telratec.m.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.adapter.GameSwichAdapter;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.TaskData;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.model.GameInfo;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LoadingUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.SwitchDialog;
import com.prirelix.token.app.YooETokenManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the grid input's password listener so the SMS dialog, which casts its host to that
 * type, can hand the typed code to onInputFinish.
 */
public class GameSwitchActivity extends BasicActivity implements View.OnClickListener, GridPasswordView.OnPasswordChangedListener {
    private CheckBox mCheckBox;
    private View mGuideView;
    private GameSwichAdapter mListViewAdapter;
    private List<GameInfo> mGameList;
    private List<String> mBindGameList;
    private String mAccountName;
    /**
     * Local copies of server state: token bound, login locked, trade password on. Request results
     * update them and pass them to the adapter through setBindState.
     */
    private boolean mIsBindToken, mIsBindLogin, mIsBindPwd;
    private LoadingUtil mLoadingUtil;
    /**
     * List position of the last game switch the user toggled; the answers to requests 3, 5 and 6
     * and the SMS-login replay read it to know which row to confirm or revert.
     */
    private int mCurrPosition;

    /**
     * Record that a trade-password or login-lock tap came in before a session existed, so the
     * SMS-login answer (request 4) can replay it; each is cleared once its request is sent.
     */
    private boolean mIsClickPwd, mIsClickLock;

    /**
     * One flag per startup request (status, game list, bound games); checkLoading waits until all
     * three are true.
     */
    private boolean mStatusFlag, mGameListFlag, mBindGamesFlag;

    /**
     * Kept so the successful SMS-login answer can dismiss it.
     */
    private SmsCodeDialog mSmsCodeDialog;

    @Override
    protected int getLayout() {
        return R.layout.activity_game_switch;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.backview_id).setOnClickListener(this);
        findViewById(R.id.top_right_text).setOnClickListener(this);
        ((TextView) findViewById(R.id.top_title_text)).setText(getString(R.string.game_protection));
        mCheckBox = (CheckBox) findViewById(R.id.checkbox_id);
        mGuideView = findViewById(R.id.guide_layout);
        ListView listView = (ListView) findViewById(R.id.listview);
        // The header is inflated against the list for its layout params but not attached, then
        // added before setAdapter so the ListView accepts it.
        View headView = LayoutInflater.from(this).inflate(R.layout.item_game_switch_header, listView, false);
        listView.addHeaderView(headView);

        mLoadingUtil = new LoadingUtil(this);
        mAccountName = AccountHelper.getAccount();
        mGameList = new ArrayList<GameInfo>();
        mBindGameList = new ArrayList<String>();
        // The adapter receives mGameList; the game-list answer refills this same list in place and
        // then calls notifyDataSetChanged.
        mListViewAdapter = new GameSwichAdapter(this, mGameList, listView, mOnCheckedChangeListener);
        listView.setAdapter(mListViewAdapter);

        // The token checkbox has no listener yet; it only gets mTokenChangeListener inside
        // setTokenChecked, which first runs when the status query answers, so taps on the box do
        // nothing until then.
        onLoadData();
    }

    @Override
    protected void onLoadData() {
        // The three requests are sent together and may answer in any order; each answer sets its
        // own flag and calls checkLoading. The wait dialog is closed by the bound-games answer or
        // by an error.
        mLoadingUtil.showWaitDialog(false);
        //从后台获取灵珑当前状态
        YooETokenManager.getInstance().queryAccountStatus(2, mAccountName, mNetResponseListener);
        //从后台获取游戏列表
        YooETokenManager.getInstance().getGameList(0, mNetResponseListener);
        //从后台获取绑定的游戏列表
        YooETokenManager.getInstance().getBindGameList(1, mAccountName, mNetResponseListener);
    }

    /**
     * Checking the box sends a bind (request 7) once a session exists. Unchecking immediately puts
     * the box back to checked and asks for confirmation; only the confirm button sends the unbind
     * (request 8), whose answer sets the final state. Without a session, checkSessionId starts the
     * login instead, and the SMS-login answer later decides what to send from mIsBindToken.
     */
    private CompoundButton.OnCheckedChangeListener mTokenChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (checkSessionId()) {
                if(isChecked){
                    // Its answer comes back to this same listener with id 1001, which falls to the
                    // default branch of the switch.
                    TaskData.doCustomTask(1001, "custom_bind_linglong_lock", mNetResponseListener);
                    bind(AccountHelper.getSessionId());
                }else{
                    setTokenChecked(true);
                    new SwitchDialog(GameSwitchActivity.this, "大侠是否确认要解绑密保？", "马上解绑", "还是先算了",
                            new SwitchDialog.SwitchDialogClick() {
                                @Override
                                public void ok() {
                                    //解除绑定
                                    YooETokenManager.getInstance().unBind(8,mAccountName, mNetResponseListener);
                                }

                                @Override
                                public void cancel() {
                                }
                            }).show();
                }
            }
        }
    };

    /**
     * The guide panel is shown while the token is unbound; the visibility checks keep the slide
     * animation from replaying when the state does not change.
     */
    private void showGuideView(boolean isShow) {
        if (isShow) {
            if(mGuideView.getVisibility() != View.VISIBLE){
                Animation anim = AnimationUtils.loadAnimation(this,
                        R.anim.slide_in_bottom);
                mGuideView.setAnimation(anim);
                mGuideView.setVisibility(View.VISIBLE);
            }
        } else {
            if(mGuideView.getVisibility() == View.VISIBLE){
                Animation anim = AnimationUtils.loadAnimation(this,
                        R.anim.slide_out_bottom);
                mGuideView.setAnimation(anim);
                mGuideView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Detaching the listener around setChecked keeps programmatic updates, such as server results
     * and reverts, from being taken as taps and firing another bind or unbind. The guide panel is
     * shown whenever the box ends up unchecked.
     */
    private void setTokenChecked(boolean isChecked) {
        mCheckBox.setOnCheckedChangeListener(null);
        mCheckBox.setChecked(isChecked);
        showGuideView(!isChecked);
        mCheckBox.setOnCheckedChangeListener(mTokenChangeListener);
    }

    /**
     * Dispatches by request id: 0 game list, 1 bound games, 2 account status, 3 login, 4 SMS-code
     * submit, 5 and 6 link and unlink a game, 7 and 8 bind and unbind the token, 9 and 10 trade
     * password on and off, 11 and 12 login lock on and off. Each case compares the ok field with
     * its own success code and, on a mismatch, mostly returns the switch to where it was before
     * the tap.
     */
    private NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            JSONObject objResult = (JSONObject) response;
            // A null body only closes the wait dialog; no switch is reverted.
            if (objResult == null) {
                mLoadingUtil.hideWaitDialog();
            } else {
                //含sessionid的响应不写入日志
                LogUtils.d("requestId:" + requestId + " objResult:" + (objResult.has("sessionid") ? "[hidden]" : objResult));
                // status is -1 when the body has no ok field; the check after the switch treats
                // that as an error for every request except 0.
                int status = objResult.optInt("ok", -1);
                switch (requestId) {
                    case 2: {
                        processQueryStatus(objResult);
                    }
                    break;
                    case 0: {//获取游戏列表
                        // The game-list body is an object keyed by game name, each value holding
                        // gamecode and logo. An entry missing either field throws and is skipped,
                        // while the other entries are kept.
                        Iterator<String> iterator = objResult.keys();
                        mGameList.clear();
                        while (iterator.hasNext()) {
                            GameInfo info = new GameInfo();
                            info.setGameName(iterator.next());
                            try {
                                JSONObject obj = objResult.getJSONObject(info.getGameName());
                                info.setGameId(obj.getString("gamecode"));
                                info.setGameIcon(obj.getString("logo"));
                                // The jx3gc entry goes to the front when other games are already
                                // listed; if it is the first key read, it is appended and so is
                                // first anyway.
                                if(info.getGameId().equals("jx3gc") && !mGameList.isEmpty()){
                                    mGameList.add(0, info);
                                }else{
                                    mGameList.add(info);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mGameListFlag = true;
                        mListViewAdapter.notifyDataSetChanged();
                        checkLoading();
                    }
                    break;
                    case 1: {//获取已绑定游戏列表
                        // Only the success code fills mBindGameList and sets the flag; a body
                        // without bindgames still counts as loaded, with the previous list left as
                        // it was. On any other status the flag stays unset, so checkLoading does
                        // not push the startup state.
                        if (status == 60012) {
                            mLoadingUtil.hideWaitDialog();
                            if (objResult.has("bindgames")) {
                                mBindGameList.clear();
                                JSONArray gameArray = objResult.optJSONArray("bindgames");
                                if (gameArray != null && gameArray.length() > 0) {
                                    for (int i = 0; i < gameArray.length(); i++) {
                                        String name = gameArray.optString(i);
                                        mBindGameList.add(name);
                                    }
                                }
                            }
                            mBindGamesFlag = true;
                            checkLoading();
                        }

                    }
                    break;
                    case 3://登录，需要输入短信验证码
                        // This status asks for an SMS code; the dialog's completed input reaches
                        // onInputFinish, which sends request 4.
                        if (status == 20012) {
                            LogUtils.d("输入短信验证码！！！！");
                            mLoadingUtil.hideWaitDialog();
                            mSmsCodeDialog = new SmsCodeDialog();
                            mSmsCodeDialog.show(getFragmentManager(), "smsdialog");
                        } else {
                            // Any other login answer flips the current game row back, undoing the
                            // toggle that led to the login.
                            mListViewAdapter.setItemChecked(mCurrPosition, !((GameInfo) mListViewAdapter.getItem(mCurrPosition)).isChecked());
                        }
                        break;
                    case 4://提交短信验证码后登录
                        // Only a non-empty sessionid counts as logged in. It is saved on the
                        // account, and then the action that triggered the login is sent again.
                        if (status == 12012) {
                            if (mSmsCodeDialog != null) {
                                mSmsCodeDialog.dismiss();
                            }
                            String sessionId = objResult.optString("sessionid", "");
                            if (!TextUtils.isEmpty(sessionId)) {//登录成功
                                AccountInfo currAccountInfo = AccountHelper.getAccountInfo();
                                currAccountInfo.setSessionId(sessionId);
                                AccountHelper.saveAccountInfo(currAccountInfo);
                                //有了sessionId，根据之前的操作决定执行内容
                                if (!mIsBindToken) {//绑定密保
                                    TaskData.doCustomTask(1001, "custom_bind_linglong_lock", mNetResponseListener);
                                    bind(sessionId);
                                } else {
                                    if ((!mIsClickPwd && !mIsClickLock)) { //绑定游戏
                                        GameInfo info = (GameInfo) mListViewAdapter.getItem(mCurrPosition);
                                        sendLinkGame(info.isChecked(), info.getGameId());
                                    } else if (mIsClickPwd) {//蒙塔密码
                                        // The user flipped the switch away from the stored state.
                                        sendTradeProtect(!mListViewAdapter.isBindPwd());
                                        mIsClickPwd = false;
                                    } else {//锁定登录
                                        // As in the trade-password branch, the requested state is
                                        // the opposite of the adapter's stored one.
                                        sendLockLogin(!mListViewAdapter.isBindLogin());
                                        mIsClickLock = false;
                                    }
                                }
                            }
                        }
                        break;
                    case 5://绑定游戏
                        if (status == 60012) {
                            mLoadingUtil.hideWaitDialog();
                            ToastUtil.showToastCenterShort(GameSwitchActivity.this, "绑定成功");
                            // Linking the jx game row also sets the trade password on locally, so
                            // the adapter gets the new bind state before the row is checked.
                            if(mListViewAdapter.isJxGameItem(mCurrPosition)){
                                mIsBindPwd = true;
                                mListViewAdapter.setBindState(mIsBindToken, mIsBindLogin, mIsBindPwd);
                            }
                            mListViewAdapter.setItemChecked(mCurrPosition, true);
                        } else {
                            mListViewAdapter.setItemChecked(mCurrPosition, false);
                        }
                        break;
                    case 6://解除绑定游戏
                        if (status == 70012) {
                            mLoadingUtil.hideWaitDialog();
                            ToastUtil.showToastCenterShort(GameSwitchActivity.this, "解绑成功");
                            mListViewAdapter.setItemChecked(mCurrPosition, false);
                        } else {
                            mListViewAdapter.setItemChecked(mCurrPosition, true);
                        }
                        break;
                    case 7://绑定密保
                        // Success sets mIsBindToken and checks the box without firing the
                        // listener; any other status unchecks it.
                        if (status == 60012) {
                            mLoadingUtil.hideWaitDialog();
                            ToastUtil.showToastCenterShort(GameSwitchActivity.this, "绑定成功");
                            mIsBindToken = true;
                            setTokenChecked(true);
                        } else {
                            setTokenChecked(false);
                        }
                        break;
                    case 8://解绑密保
                        // Unbinding the token also clears the trade-password flag, and the list is
                        // redrawn so the rows reflect the unbound state. On failure the box
                        // returns to mIsBindToken, which the confirmation flow had left checked.
                        if (status == 50012) {
                            LogUtils.d("成功解绑账号与令牌");
                            mLoadingUtil.hideWaitDialog();
                            mIsBindToken = false;
                            mIsBindPwd = false;
                            setTokenChecked(false);
                            mListViewAdapter.setBindState(mIsBindToken, mIsBindLogin, mIsBindPwd);
                            mListViewAdapter.notifyDataSetChanged();
                            ToastUtil.showToastCenterShort(GameSwitchActivity.this, "解绑成功");
                        } else {
                            setTokenChecked(mIsBindToken);
                        }
                        break;
                    case 9://开通蒙塔密码
                        // Sub-switch index 1 follows requests 9 and 10, and index 0 follows 11 and
                        // 12; requests 9 and 10 share the same success code.
                        if (status == 150012) {
                            mLoadingUtil.hideWaitDialog();
                            mIsBindPwd = true;
                            mListViewAdapter.setBindState(mIsBindToken, mIsBindLogin, mIsBindPwd);
                            mListViewAdapter.setSubItemChecked(1, true);
                            ToastUtil.showToastCenterShort(GameSwitchActivity.this, "已打开动态交易密码");
                        } else {
                            mListViewAdapter.setSubItemChecked(1, false);
                        }
                        break;
                    case 10://关闭蒙塔密码
                        if (status == 150012) {
                            mLoadingUtil.hideWaitDialog();
                            mIsBindPwd = false;
                            mListViewAdapter.setSubItemChecked(1, false);
                            mListViewAdapter.setBindState(mIsBindToken, mIsBindLogin, mIsBindPwd);
                            ToastUtil.showToastCenterShort(GameSwitchActivity.this, "已关闭动态交易密码");
                        } else {
                            mListViewAdapter.setSubItemChecked(1, true);
                        }
                        break;
                    case 11://账号锁定
                        if (status == 80012) {
                            mLoadingUtil.hideWaitDialog();
                            mIsBindLogin = true;
                            mListViewAdapter.setSubItemChecked(0, true);
                            mListViewAdapter.setBindState(mIsBindToken, mIsBindLogin, mIsBindPwd);
                            ToastUtil.showToastCenterShort(GameSwitchActivity.this, "账号已锁定");
                        } else {
                            mListViewAdapter.setSubItemChecked(0, false);
                        }
                        break;
                    case 12://取消账号锁定
                        if (status == 13012) {
                            mLoadingUtil.hideWaitDialog();
                            mIsBindLogin = false;
                            mListViewAdapter.setSubItemChecked(0, false);
                            mListViewAdapter.setBindState(mIsBindToken, mIsBindLogin, mIsBindPwd);
                            ToastUtil.showToastCenterShort(GameSwitchActivity.this, "账号已解锁");
                        } else {
                            mListViewAdapter.setSubItemChecked(0, true);
                        }
                        break;
                    default:
                        break;
                }
                // Runs after the case handling, so a failed request both has its switch reverted
                // above and shows its error message here.
                if (requestId != 0 && status == -1) {
                    mLoadingUtil.hideWaitDialog();
                    //错误处理
                    handlerError(status, objResult);
                }
            }
        }

        @Override
        public void onCache(int requestId, String response) {

        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            // On transport failure the message is shown and the switch that sent the request is
            // set back; for 7 and 8 the box returns to mIsBindToken. Requests 0, 1, 2 and 4 only
            // close the dialog, so a failed startup request leaves its flag unset and checkLoading
            // does not push the state.
            LogUtils.d("onError:" + requestId + " " + error.getMessage());
            mLoadingUtil.hideWaitDialog();
            ToastUtil.showToastCenterShort(GameSwitchActivity.this, error.getMessage());
            switch (requestId) {
                case 7:
                    setTokenChecked(mIsBindToken);
                    break;
                case 5:
                    mListViewAdapter.setItemChecked(mCurrPosition, false);
                    break;
                case 6:
                    mListViewAdapter.setItemChecked(mCurrPosition, true);
                    break;
                case 8:
                    setTokenChecked(mIsBindToken);
                    break;
                case 9:
                    mListViewAdapter.setSubItemChecked(1, false);
                    break;
                case 10:
                    mListViewAdapter.setSubItemChecked(1, true);
                    break;
                case 11:
                    mListViewAdapter.setSubItemChecked(0, false);
                    break;
                case 12:
                    mListViewAdapter.setSubItemChecked(0, true);
                    break;
                case 3:
                    // As with a failed login answer, the game row is flipped back.
                    mListViewAdapter.setItemChecked(mCurrPosition, !((GameInfo) mListViewAdapter.getItem(mCurrPosition)).isChecked());
                    break;
            }
        }
    };

    /**
     * A game-row toggle records its position, and it is only sent when a session exists and the
     * token is bound; otherwise nothing goes out beyond the login that checkSessionId may start.
     */
    private GameSwichAdapter.OnCheckedChangeListener mOnCheckedChangeListener = new GameSwichAdapter.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position) {
            LogUtils.d("onCheckedChanged isChecked:" + isChecked);
            mCurrPosition = position;
            if (checkSessionId() && mIsBindToken) {
                GameInfo info = (GameInfo) mListViewAdapter.getItem(position);
                sendLinkGame(isChecked, info.getGameId());
            }
        }

        @Override
        public void onLoginCheckedChanged(CompoundButton buttonView, boolean isChecked, int position) {
            LogUtils.d("onLoginCheckedChanged isChecked:" + isChecked);
            // Without a session, the tap is remembered in mIsClickLock and replayed by the
            // SMS-login answer.
            if (checkSessionId()) {
                sendLockLogin(isChecked);
            } else {
                mIsClickLock = true;
            }
        }

        @Override
        public void onPwdCheckedChanged(CompoundButton buttonView, boolean isChecked, int position) {
            LogUtils.d("onPwdCheckedChanged isChecked:" + isChecked);
            if (checkSessionId()) {
                sendTradeProtect(isChecked);
            } else {
                mIsClickPwd = true;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backview_id:
                finish();
                break;
            case R.id.top_right_text:
                // The top-right text opens a fixed help page in the in-app web view.
                WebViewActivity.Launcher(this, "http://help.example/content-1726-2835-1.html", "");
                break;
        }
    }

    /**
     * Exits through finish, including the back arrow, hand the current token-bound state to the
     * caller as token_state.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("token_state", mIsBindToken);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * The only call passes status -1, so the code comes from the failed field (0 if absent). The
     * message text is looked up by that code as a string and shown only when GlobalData.DEBUG is
     * false.
     */
    private void handlerError(int status, JSONObject objResult) {
        if (status == -1) {
            status = objResult.optInt("failed", 0);
        }
        if (!GlobalData.DEBUG) {
            String msg = YooETokenManager.getInstance().getErrerMsg("" + status);
            ToastUtil.showToastCenterShort(GameSwitchActivity.this, msg);
            LogUtils.d("handlerError:" + msg);
        }
    }

    /**
     * Only the expected ok code is processed; otherwise mStatusFlag stays unset and the startup
     * state is not pushed.
     */
    private void processQueryStatus(JSONObject objResult) {
        if (objResult != null && objResult.optInt("ok", -1) == 140012) {
            //交易密码保护状态
            int stpGames = objResult.optInt("stpgames", 0);
            //对应的令牌
            String sn = objResult.optString("bindstatus");
            String lockStatus = objResult.optString("lockstatus");
            //当前激活的令牌
            String currentSn = YooETokenManager.getInstance().getCurrentSN();

            // bindstatus names the bound token as sn- followed by its serial. When it does not
            // contain the active local serial, the serial after the dash is looked up among local
            // tokens; if one is found, updateKey gets its id and the active serial is read again.
            // Example: bindstatus sn-AB12 with active serial CD34 gives id_sn AB12.
            if (!TextUtils.isEmpty(sn) && !TextUtils.isEmpty(currentSn) && sn.startsWith("sn-")
                    && !sn.contains(currentSn)) { //查找设备强切设备
                String id_sn = sn.split("-")[1];
                int id = YooETokenManager.getInstance().queryIdBySn(id_sn);
                System.out.println("id = " + id);
                if (id != -1) {//查到对应的SN
                    YooETokenManager.getInstance().updateKey(id);
                    currentSn = YooETokenManager.getInstance().getCurrentSN();
                }
            }

            // optString gives an empty string when lockstatus is missing, so equals never runs on
            // null. A value of 140008 disables the login-lock switch, 140005 sets mIsBindLogin,
            // and any other value leaves the switch enabled and unlocked.
            mListViewAdapter.setIsLoginEable(!lockStatus.equals("140008"));
            mIsBindLogin = lockStatus.equals("140005");

            LogUtils.d("currentSn:" + currentSn);
            LogUtils.d("sn:" + sn);
            LogUtils.d("stpGames:" + stpGames);

            //当前激活的令牌与对应的令牌一致时，视为已绑定密保
            if (!TextUtils.isEmpty(sn) && !TextUtils.isEmpty(currentSn) && sn.contains(currentSn)) {
                mIsBindToken = true;
                setTokenChecked(true);
                //stpGames为140011时，启动交易密码开关
                mIsBindPwd = stpGames == 140011;
            } else {
                mIsBindToken = false;
                mIsBindPwd = false;
                setTokenChecked(false);
            }
            mStatusFlag = true;
            checkLoading();
        }
    }

    /**
     * 判断是否登录，未登录时发起登录请求
     *
     * @return 已有sessionId时返回true
     */
    private boolean checkSessionId() {
        // Returns false after starting the login (request 3); callers must not send their action
        // then, since the SMS-login answer replays it.
        if (TextUtils.isEmpty(AccountHelper.getSessionId())) {
            mLoadingUtil.showWaitDialog(false);
            YooETokenManager.getInstance().login(3, mAccountName, mNetResponseListener);
            return false;
        }
        return true;
    }

    @Override
    public void onTextChanged(String psw) {

    }

    @Override
    public void onInputFinish(String psw) {
        //提交短信验证码
        YooETokenManager.getInstance().getSMSCode(4,mAccountName, psw, mNetResponseListener);
    }

    /**
     * Example: if the game list and bound games answer first, two flags are true and nothing
     * happens; the status answer sets the third, and the adapter gets the bind state and bound
     * games in one step. The flags are then reset, so a later onLoadData again waits for all
     * three.
     */
    private void checkLoading() {
        if (mStatusFlag && mGameListFlag && mBindGamesFlag) {//当三个请求都执行完时，才对界面做修改
            mListViewAdapter.setBindState(mIsBindToken, mIsBindLogin, mIsBindPwd);
            mListViewAdapter.setBindGames(mBindGameList);
            mStatusFlag = false;
            mGameListFlag = false;
            mBindGamesFlag = false;
        }
    }

    /**
     * Request 5 links and request 6 unlinks; the game id comes from the row's GameInfo.
     */
    private void sendLinkGame(boolean isChecked, String gameid) {
        mLoadingUtil.showWaitDialog(false);
        if (isChecked) {
            YooETokenManager.getInstance().linkGame(5, mAccountName, gameid, mNetResponseListener);
        } else {
            YooETokenManager.getInstance().unlinkGame(6, mAccountName, gameid, mNetResponseListener);
        }
    }


    /**
     * Unlike the game link calls, the trade-password and login-lock requests also carry the
     * current session id.
     */
    private void sendTradeProtect(boolean isChecked) {
        mLoadingUtil.showWaitDialog(false);
        if (isChecked) {
            YooETokenManager.getInstance().enableTradeProtect(9, mAccountName, AccountHelper.getSessionId(), mNetResponseListener);
        } else {
            YooETokenManager.getInstance().disableTradeProtect(10, mAccountName, AccountHelper.getSessionId(), mNetResponseListener);
        }
    }

    private void sendLockLogin(boolean isChecked) {
        mLoadingUtil.showWaitDialog(false);
        if (isChecked) {
            YooETokenManager.getInstance().lockGame(11, mAccountName, AccountHelper.getSessionId(), mNetResponseListener);
        } else {
            YooETokenManager.getInstance().unlockGame(12, mAccountName, AccountHelper.getSessionId(), mNetResponseListener);
        }
    }

    /**
     * Takes the session id as a parameter so the SMS-login path can pass the id it has just
     * received.
     */
    private void bind(String sessionId) {
        mLoadingUtil.showWaitDialog(false);
        YooETokenManager.getInstance().bind(7, mAccountName, sessionId, mNetResponseListener);
    }

    /**
     * onAttach takes the host activity as the password listener and dismisses the dialog if the
     * host does not implement it. onCreateView wires that listener into the grid input, so
     * onInputFinish in the activity receives the code.
     */
    public static class SmsCodeDialog extends DialogFragment {

        private GridPasswordView mGridPasswordView;
        private GridPasswordView.OnPasswordChangedListener mOnPasswordChangedListener;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                mOnPasswordChangedListener = (GridPasswordView.OnPasswordChangedListener) activity;
            } catch (ClassCastException e) {
                dismiss();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // With no title, outside taps ignored, a transparent background and the keyboard shown
            // at once, the only ways out are a complete code or the close button.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            final View v = inflater.inflate(R.layout.smscode_dialog, container, false);
            mGridPasswordView = (GridPasswordView) v.findViewById(R.id.gridpasswordview);
            // Digits are shown in plain form, and the grid takes focus so typing can start right
            // away.
            mGridPasswordView.setPasswordVisibility(true);
            mGridPasswordView.requestFocus();
            mGridPasswordView.setFocusable(true);
            mGridPasswordView.setOnPasswordChangedListener(mOnPasswordChangedListener);
            v.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            return v;
        }
    }

}
