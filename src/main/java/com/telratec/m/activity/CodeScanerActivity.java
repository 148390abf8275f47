/*
 * Lets a signed-in user approve a login by scanning a QR code, for the game type given in the
 * launching intent. Setup shows the saved account and asks for the camera (request 102), and the
 * scanner area stays hidden until initResourceView runs. Each decoded text is parsed as JSON, and
 * its "cid" is sent through AccountData.qrLogin for the account held in mCurrAccountInfo. A valid
 * reply opens SafetyLoginActivity, and an OK result from it closes this screen. A failed scan or a
 * failed reply re-runs pause and resume, which starts the scanner again after the resume delay.
 */
package com.telratec.m.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.Result;
import com.mining.app.zxing.decoding.BaseScannerActivity;
import com.mining.app.zxing.view.ViewfinderView;
import com.telratec.m.R;
import com.telratec.m.adapter.AccountListAdapter;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.AccountData;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.model.AccountState;
import com.telratec.m.model.AccountStateResp;
import com.telratec.m.model.BaseResponse;
import com.telratec.m.model.QRLoginResponse;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.LoadingUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ProgressDialogUtil;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.WanDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class CodeScanerActivity extends BaseScannerActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * These two are request ids passed to AccountData and switched on in mNetResponseListener;
     * they are matched apart from the activity request codes, so CONFIRM_LOGIN_REQUEST_CODE also
     * being 1 causes no clash.
     */
    private static final int REQUEST_QR_LOGIN = 1;
    private static final int REQUEST_ACCOUNT_INFO = 2;
    /**
     * onActivityResult accepts RESULT_OK or 200 for this code and then re-applies the current
     * account.
     */
    public static final int REQUEST_CODE_VERIFY = 3;
    public static final int CONFIRM_LOGIN_REQUEST_CODE = 1;

    /**
     * Intent extra that must hold a non-empty game type; each scanned code's "game" field must
     * equal it exactly.
     */
    public static final String KEY_STRING_GAME_TYPE = "game_type";

    private AccountData mAccountData;

    private TextView mNickName;
    private TextView mAccount;

    private SurfaceView mSurfaceView;
    private ViewfinderView mViewfinderView;
    private LoadingUtil mLoadingUtil;

    /**
     * The account a scan logs in for; it is only assigned inside updateCurrentAccountInfo, which
     * also shows it and saves it through AccountHelper.
     */
    private AccountInfo mCurrAccountInfo;
    private ProgressDialogUtil mProgressDialogUtil;
    private String mGameType;
    private AccountListAdapter mAccountAdapter;

    //弹层
    protected WanDialog mWanDialog;
    private View mContent;
    private View mLoading;
    /**
     * Runs on the main thread, so initResourceView touches views safely; message 1 is the delayed
     * start posted by onResume and cancelled by onPause.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    initResourceView();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codescan);
        mAccountData = new AccountData();
        mLoadingUtil = new LoadingUtil(this);
        handlerIntent();
        initView();
    }

    /**
     * finish() only marks the activity to close and does not return from onCreate, so initView
     * still runs after an empty game type.
     */
    private void handlerIntent() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            mGameType = mIntent.getStringExtra(KEY_STRING_GAME_TYPE);
            if (TextUtils.isEmpty(mGameType)) {
                finish();
            }
        }
    }

    /**
     * The content view starts hidden behind the loading layout and is revealed only by
     * initResourceView. The camera request uses code 102, and its result reaches
     * onPermissionsGranted or onPermissionsDenied through onRequestPermissionsResult.
     */
    private void initView() {
        mContent = findViewById(R.id.codescan_content_id);
        mContent.setVisibility(View.GONE);

        mLoading = findViewById(R.id.codescan_loading_layout);

        mSurfaceView = (SurfaceView) findViewById(R.id.codescan_surface_view);
        mViewfinderView = (ViewfinderView) findViewById(R.id.codescan_viewfinder_view);
        View mShowAccountView = findViewById(R.id.codescan_change_account);
        mShowAccountView.setOnClickListener(onClickListener);
        mNickName = (TextView) findViewById(R.id.codescan_nickname_text);
        mAccount = (TextView) findViewById(R.id.codescan_acccount_text);
        mViewfinderView.setScannerResId(R.drawable.kalagame_icon_scanner_bar);
        mViewfinderView.setCornerColor(0xFF39F125);
        // updateCurrentAccountInfo reads the nickname and account at once, so a saved account must
        // exist when this screen opens.
        updateCurrentAccountInfo(AccountHelper.getAccountInfo());

        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(this, getString(R.string.scan_code_need_camera_permission), 102, Manifest.permission.CAMERA);
        }

    }

    /**
     * Used at start-up, by the account picker, after verification and after an account-info reply.
     * Closing an open picker dialog here means one item tap both switches the account and
     * dismisses the list.
     */
    private void updateCurrentAccountInfo(AccountInfo accountInfo) {
        mCurrAccountInfo = accountInfo;
        mNickName.setText(mCurrAccountInfo.getNickName());
        mAccount.setText(mCurrAccountInfo.getAccount());
        AccountHelper.saveAccountInfo(accountInfo);
        if (null != mWanDialog && mWanDialog.isShowing()) {
            mWanDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resources start 300 ms after every resume with the camera granted, not in onCreate, so
        // the content view becomes visible only once that delay has passed; without the camera
        // they start on the grant.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessageDelayed(message, 300);
        }
    }

    @Override
    protected void onPause() {
        // Dropping the pending message means a pause within 300 ms of a resume never starts the
        // resources.
        mHandler.removeMessages(1);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending message so initResourceView cannot run on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * initResource comes from BaseScannerActivity. Three paths lead here: the delayed message, a
     * camera grant for request 102, and a return from the settings screen (code 100) with the
     * camera granted.
     */
    private void initResourceView() {
        initResource();
        mLoading.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
    }

    /**
     * Calls the lifecycle methods by hand: the pause cancels any pending start and runs the base
     * pause, and the resume posts a new start 300 ms later if the camera is granted.
     */
    private void reStartScanner() {
        onPause();
        onResume();
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // A null result is ignored completely; neither the scanner restart nor the base handler
        // runs.
        if (rawResult != null) {
            String rawContent = rawResult.getText();
            // Example: with mGameType "x", the text {"cid":"abc","game":"x"} gives "abc". Any
            // other outcome is null, and a toast has already been shown.
            String confirmId = checkQRLogin(rawContent);
            if (!TextUtils.isEmpty(confirmId)) {
                // The progress dialog stays up until the listener hides it in onError or
                // onSuccess.
                showDialog();
                mAccountData.qrLogin(REQUEST_QR_LOGIN, mCurrAccountInfo.getAccount(), confirmId, BaseResponse.class, mNetResponseListener);
            } else {
                reStartScanner();
            }
            // The base handler runs after both branches, after the login request was sent or after
            // the scanner restart.
            super.handleDecode(rawResult, barcode);
        }
    }

    /**
     * Returns the confirm id or null. Every null path shows a toast first. optString yields an
     * empty string for a missing key, so a missing "game" or "cid" ends in the empty checks below
     * and not in an exception.
     */
    private String checkQRLogin(String rawContent) {

        String confirmId = null;

        if (TextUtils.isEmpty(rawContent)) {
            ToastUtil.showToastCenterShort(this, R.string.unsupport_qr_code);
            return confirmId;
        } else {
            try {
                // Text that is not a JSON object, such as a plain URL, throws JSONException and is
                // caught below.
                JSONObject jResult = new JSONObject(rawContent);
                confirmId = jResult.optString("cid");
                String gameType = jResult.optString("game");

                if (!TextUtils.isEmpty(gameType)) {
                    if (mGameType.equals(gameType)) {
                        if (!TextUtils.isEmpty(confirmId)) {
                            return confirmId;
                        } else {
                            ToastUtil.showToastCenterShort(this, R.string.unsupport_qr_code);
                            return null;
                        }
                    } else {
                        ToastUtil.showToastCenterShort(this, "游戏类型不匹配");
                        return null;
                    }
                } else {
                    ToastUtil.showToastCenterShort(this, R.string.unsupport_qr_code);
                    return null;
                }
            } catch (JSONException e) {
                ToastUtil.showToastCenterShort(this, R.string.unsupport_qr_code);
                e.printStackTrace();
                return null;
            }
        }

    }

    /**
     * Both callbacks switch on the request id. The QR login pairs with the progress dialog from
     * showDialog, and the account-info request pairs with the wait dialog of mLoadingUtil.
     */
    private NetResponseListener mNetResponseListener = new NetResponseListener() {

        @Override
        public void onError(int requestId, XSJNetError error) {
            switch (requestId) {
                case REQUEST_QR_LOGIN: {
                    hideDialog();
                    // Server code -19 means the code expired; -10 means the account is no longer
                    // bound, so the user is logged out and the screen closes. After any error but
                    // -10 the scanner starts again for a fresh code.
                    if (error.getCode() == -19) {
                        ToastUtil.showToastCenterShort(CodeScanerActivity.this, "二维码已过期，请刷新");
                        reStartScanner();
                    } else if (error.getCode() == -10) {
                        LogUtils.writeFile("扫码登录未绑定账号，退出登录！");
                        AccountHelper.logOut();
                        CodeScanerActivity.this.finish();
                        ToastUtil.showToastCenterShort(CodeScanerActivity.this, "该账号已解绑，请重新登录");
                    } else {
                        ToastUtil.showToastCenterShort(CodeScanerActivity.this, error.getMessage());
                        reStartScanner();
                    }
                    break;
                }
                case REQUEST_ACCOUNT_INFO: {
                    // The account stays as it was; only the wait dialog is hidden and the server
                    // message shown.
                    mLoadingUtil.hideWaitDialog();
                    ToastUtil.showToastCenterShort(CodeScanerActivity.this, error.getMessage());
                    break;
                }
            }
        }

        // Cached replies are ignored for both requests.
        @Override
        public void onCache(int requestId, String json) {
        }

        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                case REQUEST_QR_LOGIN: {
                    hideDialog();
                    // qrLogin was called with BaseResponse.class, so the reply arrives as that
                    // type; its data field holds a JSON string that is parsed again below.
                    BaseResponse mBaseResponse = (BaseResponse) response;

                    try {
                        Gson mGson = new Gson();
                        String json = mBaseResponse.getData();
                        Log.d("xsj", "result:" + json);
                        // The confirm page opens only when the data has a positive serial and a
                        // non-empty confirm id; otherwise the scanner is restarted.
                        if (!TextUtils.isEmpty(json)) {
                            QRLoginResponse mQRLoginState = mGson.fromJson(json, QRLoginResponse.class);
                            String confirmId = mQRLoginState.getConfirmId();
                            long serial = mQRLoginState.getSerial();
                            if (serial > 0 && !TextUtils.isEmpty(confirmId)) {
                                Intent confirmLoginIntent = new Intent(CodeScanerActivity.this, SafetyLoginActivity.class);
                                // The result of the confirm screen comes back to onActivityResult
                                // under CONFIRM_LOGIN_REQUEST_CODE.
                                confirmLoginIntent.putExtra("key_confirm_data", mQRLoginState.getConfirmId());
                                confirmLoginIntent.putExtra("key_serial_data", mQRLoginState.getSerial());
                                startActivityForResult(confirmLoginIntent, CONFIRM_LOGIN_REQUEST_CODE);
                            } else {
                                reStartScanner();
                            }
                        } else {
                            reStartScanner();
                        }
                    } catch (Exception e) {
                        reStartScanner();
                        e.printStackTrace();
                    }
                    break;
                }
                case REQUEST_ACCOUNT_INFO: {
                    processAccountInfoResponse(response);
                    break;
                }
            }
        }
    };

    /**
     * A non-null state re-applies the current account, which refreshes the labels, saves it and
     * closes any open picker. A null state only hides the wait dialog.
     */
    private void processAccountInfoResponse(Object response) {
        mLoadingUtil.hideWaitDialog();
        AccountStateResp mAccountStateResp = (AccountStateResp) response;
        AccountState mAccountState = mAccountStateResp.getData();
        if (null != mAccountState) {
            updateCurrentAccountInfo(mCurrAccountInfo);
        }
    }

    /**
     * The picker opens only when two or more bound accounts exist. A null list, an empty list or a
     * single account shows a hint toast instead.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            List<AccountInfo> accountList = AccountHelper.getBindAccountList();
            if (accountList != null && accountList.size() > 1) {
                mWanDialog = new WanDialog(CodeScanerActivity.this, "选择登录账号");
                mWanDialog.setCanceledOnTouchOutside(true);
                mWanDialog.setContentView(getAccountView());
                mWanDialog.show();
            } else {
                ToastUtil.showToastCenterShort(getApplicationContext(), "可点击账号管理添加更多账号");
            }
        }
    };

    /**
     * Reuses the stored dialog when it exists and is hidden; otherwise it creates a new one with a
     * loading text and keeps it in the field.
     */
    private void showDialog() {
        if (null != mProgressDialogUtil && !mProgressDialogUtil.isShowing()) {
            mProgressDialogUtil.showDialog();
        } else {
            mProgressDialogUtil = new ProgressDialogUtil(CodeScanerActivity.this, "加载中……");
            mProgressDialogUtil.showDialog();
        }
    }

    private void hideDialog() {
        if (mProgressDialogUtil != null) {
            mProgressDialogUtil.hideDialog();
        }
    }

    @Override
    protected SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return mViewfinderView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result from the confirm screen leaves this screen open, and returning here
        // runs onResume, which restarts the scanner.
        if (requestCode == CONFIRM_LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == REQUEST_CODE_VERIFY && (resultCode == RESULT_OK || resultCode == 200)) {
            updateCurrentAccountInfo(mCurrAccountInfo);
        } else if (requestCode == 100) {//权限拒绝不在提示，进入设置
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                initResourceView();
            } else {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the picker body: a vertical layout wrapping a transparent ListView of the bound
     * accounts. The adapter also receives the current account, and item taps go to
     * onItemClickListener.
     */
    private View getAccountView() {
        LinearLayout accountContent = new LinearLayout(getApplicationContext());
        accountContent.setOrientation(LinearLayout.VERTICAL);
        accountContent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        accountContent.setFocusableInTouchMode(true);
        final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ListView accountList = new ListView(this);
        accountList.setBackgroundColor(Color.TRANSPARENT);
        accountList.setCacheColorHint(Color.TRANSPARENT);
        accountList.setSelector(R.drawable.kalagame_transparent_shape);
        mAccountAdapter = new AccountListAdapter(this, AccountHelper.getBindAccountList(), mCurrAccountInfo);
        accountList.setOnItemClickListener(onItemClickListener);
        accountList.setAdapter(mAccountAdapter);
        // The bottom padding is 6 dp turned into pixels, so a density of 2.0 gives 12 px.
        accountList.setPadding(0, 0, 0, (int) (6 * scale));
        accountContent.addView(accountList, lParams);
        return accountContent;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mAccountAdapter != null) {
                // The local name shadows the field; the field itself changes inside
                // updateCurrentAccountInfo, which also closes the dialog.
                AccountInfo mCurrAccountInfo = (AccountInfo) mAccountAdapter.getItem(position);
                if (mCurrAccountInfo != null) {
                    updateCurrentAccountInfo(mCurrAccountInfo);
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtils.d("onPermissionsGranted:" + requestCode);
        // 102 is the only code this screen requests, the camera request from initView.
        if (requestCode == 102) {
            initResourceView();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtils.d("onPermissionsDenied:" + requestCode);
        if (requestCode == 102) {
            // "Never ask again" leads to the settings dialog; its cancel button closes the screen,
            // and a return from settings arrives in onActivityResult with code 100. A plain denial
            // closes the screen at once.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this, getString(R.string.setting_open_camera))
                        .setTitle(getString(R.string.permissions_request))
                        .setPositiveButton(getString(R.string.setting))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setRequestCode(100)
                        .build()
                        .show();
            } else {
                finish();
            }
        }
    }

}
