/*
 * Shows the serial of a pending QR login and sends the user's answer through
 * AccountData.qrLoginConfirm, with request ids telling the confirm reply from the refusal reply.
 * Confirming keeps the screen open behind a wait dialog until the server answers. Refusing,
 * whether from cancel, the toolbar arrow or the system back key, sends the refusal and closes at
 * once. Only the confirm reply is ever acted on.
 */
package com.telratec.m.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.data.AccountData;
import com.telratec.m.model.BaseResponse;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.LoadingUtil;
import com.telratec.m.utils.ToastUtil;

/**
 * 扫码登录确认：the code scanned by CodeScanerActivity asks to log in on another screen; the user
 * confirms or refuses it here (AccountData.qrLoginConfirm). RESULT_OK means confirmed.
 * Extras: "key_confirm_data" the confirm id, "key_serial_data" the serial the other screen shows.
 */
public class SafetyLoginActivity extends BasicActivity implements View.OnClickListener {

    public static final String KEY_CONFIRM_DATA = "key_confirm_data";
    public static final String KEY_SERIAL_DATA = "key_serial_data";

    /**
     * Decision values passed to qrLoginConfirm, separate from the request ids below, which only
     * route the reply back to the listener.
     */
    public static final int CONFIRM = 1;
    public static final int REFUSE = 0;

    /**
     * Request ids echoed back to mNetResponseListener; only REQUEST_CONFIRM is handled, because
     * the screen is already finishing by the time a refusal reply arrives.
     */
    private static final int REQUEST_CONFIRM = 1;
    private static final int REQUEST_REFUSE = 2;

    private String mConfirmId;
    private AccountData mAccountData;
    private LoadingUtil mLoadingUtil;

    @Override
    protected int getLayout() {
        return R.layout.activity_safety_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfirmId = getIntent().getStringExtra(KEY_CONFIRM_DATA);
        // A missing serial falls back to 0, and that is what the serial line then shows.
        long serial = getIntent().getLongExtra(KEY_SERIAL_DATA, 0);
        mAccountData = new AccountData();
        mLoadingUtil = new LoadingUtil(this);

        ((TextView) findViewById(R.id.top_title_text)).setText(R.string.safety_login_title);
        findViewById(R.id.backview_id).setOnClickListener(this);
        ((TextView) findViewById(R.id.safety_login_serial)).setText(getString(R.string.safety_login_serial_fmt, serial));
        findViewById(R.id.safety_login_confirm).setOnClickListener(this);
        findViewById(R.id.safety_login_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.safety_login_confirm:
                // The dialog stays up until onSuccess or onError for REQUEST_CONFIRM hides it.
                mLoadingUtil.showWaitDialog();
                mAccountData.qrLoginConfirm(REQUEST_CONFIRM, CONFIRM, mConfirmId, BaseResponse.class, mNetResponseListener);
                break;
            case R.id.backview_id:
            // The toolbar arrow counts as a refusal, the same as cancel.
            case R.id.safety_login_cancel:
                refuse();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen silently: refuse() always tells the server the login was
        // refused.
        refuse();
    }

    /** Tells the server the login was refused, then leaves without waiting for the answer. */
    private void refuse() {
        // The reply reaches the shared listener, but both of its callbacks ignore REQUEST_REFUSE.
        mAccountData.qrLoginConfirm(REQUEST_REFUSE, REFUSE, mConfirmId, BaseResponse.class, mNetResponseListener);
        setResult(RESULT_CANCELED);
        finish();
    }

    private NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            // Replies to a refusal also land here and are dropped by this check.
            if (requestId == REQUEST_CONFIRM) {
                mLoadingUtil.hideWaitDialog();
                ToastUtil.showToastCenterShort(SafetyLoginActivity.this, getString(R.string.safety_login_success));
                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            // A failed confirm leaves the screen open with the error shown, so the user can
            // confirm again or refuse.
            if (requestId == REQUEST_CONFIRM) {
                mLoadingUtil.hideWaitDialog();
                ToastUtil.showToastCenterShort(SafetyLoginActivity.this, error.getMessage());
            }
        }

        @Override
        public void onCache(int requestId, String data) {
        }
    };
}
