/*
 * Runs the screen that checks an SMS code for an account, or binds a phone number to it, and then
 * signs the account in. LauncherForResult starts it with a mode and account name. onCreate reads
 * those extras and builds the views; in verify mode it asks for a code at once. The confirm button
 * sends the code for checking, and a good result supplies a token that is used to fetch the user's
 * details, which are then stored through AccountHelper before the screen finishes. A single
 * listener routes every network reply by request id, and the countdown state (timer, sceod) is
 * shared between the reply handler and the resend button.
 */
package com.telratec.m.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.AccountData;
import com.telratec.m.data.SNSData;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.model.AccountValidModel;
import com.telratec.m.model.PhoneCodeResp;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSUser;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.LoadingUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.SwitchDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机
 */
public class BindPhoneVerifyActivity  extends BasicActivity implements View.OnClickListener{
	
	//手机号码校验
	public static final int TYPE_VERIFY_CODE=1;	
	/**
	 * Bind mode shows the identity and phone inputs, and both must be filled in before a code is
	 * requested; getVerifyCode handles only this value and TYPE_VERIFY_CODE.
	 */
	public static final int TYPE_BIND_PHONE=2;
	
	/**
	 * Intent extra keys, written by LauncherForResult and read back in handlerIntent.
	 */
	public static final String KEY_STRING_ACCOUNT="account";	
	public static final String KEY_INT_TYPE="type";
	
	
	
	//获取验证码
	public static final int GET_CODE_REQUEST_ID=1;
	//手机号码校验-校验验证码
	public static final int ACCOUNT_VALID_REQUEST_ID=2;
	//绑定手机-获取验证码
	public static final int PASSWORD_PHONE_REQUEST_ID=3;
	//绑定手机-校验验证码
	public static final int ACCOUNT_PWD_VALID_REQUEST_ID=4;
	//获取用户信息
	public static final int ACCOUNT_DETAIL_REQUEST_ID=5;
	
	/**标题文本*/
	private TextView mTitleTextView;
	
	/**
	 * Wait dialog shown when confirm is pressed; it is hidden when validation fails or when the
	 * user-details request finishes either way.
	 */
	private LoadingUtil mLoadingUtil;
	
	/**
	 * The context is cast to Activity, so the caller must be one. Its onActivityResult receives
	 * requestCode with 200 on success, or RESULT_CANCELED when the back view is tapped.
	 */
	public static void LauncherForResult(Context context,int requestCode,int type,String accountName){
		Intent intent=new Intent();
		intent.setClass(context, BindPhoneVerifyActivity.class);
		intent.putExtra(KEY_INT_TYPE, type);
		intent.putExtra(KEY_STRING_ACCOUNT, accountName);
		UMengHelper.onEvent("VCODE_PV");
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Verify mode is the fallback when no type extra arrives.
	 */
	private int mType=TYPE_VERIFY_CODE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphone_verify);
		// mAccountData must exist before initView, because verify mode calls getVerifyCode from
		// inside initView.
		mAccountData=new AccountData();
		mLoadingUtil=new LoadingUtil(this);
		
		// handlerIntent must run before initView, since initView branches on mType and verify mode
		// sends mAccountName straight away.
		handlerIntent();
		initView();
	}
	
	private String mAccountName;
	private void handlerIntent() {
		Intent intent=getIntent();
		if(intent!=null){
			mAccountName=intent.getStringExtra(KEY_STRING_ACCOUNT);
			mType=intent.getIntExtra(KEY_INT_TYPE, TYPE_VERIFY_CODE);
		}
	}
	
	private ImageView mBackImageView;
	private EditText mIndentifyEditText;
	private EditText mPhoneNumberEditText;
	private EditText mVerifyCodeEditText;
	private Button mGetCodeButton;
	private Button mConfirmButton;
	private TextView mHintText;
	private void initView() {
		mTitleTextView = (TextView) findViewById(R.id.top_title_text);
		mBackImageView = (ImageView) findViewById(R.id.backview_id);
		mBackImageView.setOnClickListener(this);
		
		mIndentifyEditText=(EditText) findViewById(R.id.bind_phone_identify_id);
		mPhoneNumberEditText=(EditText) findViewById(R.id.bind_phone_number_id);
		mVerifyCodeEditText=(EditText) findViewById(R.id.bind_phone_verify_code);
		mHintText=(TextView) findViewById(R.id.bind_phone_hint_text);
		
		mGetCodeButton=(Button) findViewById(R.id.bind_phone_get_code);
		mGetCodeButton.setOnClickListener(this);
		
		mConfirmButton=(Button) findViewById(R.id.bind_phone_ok_button);
		mConfirmButton.setOnClickListener(this);
		findViewById(R.id.no_receive).setOnClickListener(this);
		// Dialog for a code that never arrived; its confirm action places a call to the number in
		// the tel URI through ACTION_CALL.
		mSwitchDialog = new SwitchDialog(this, getResources().getString(R.string.bindphone_shoubudaoma), "呼叫客服", "取消", new SwitchDialog.SwitchDialogClick() {

			@Override
			public void ok() {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:000-00000000"));
				startActivity(intent);
			}

			@Override
			public void cancel() {
			}
		});
		mSwitchDialog.setTitle("收不到码?");
		
		// Verify mode sends the code to the account's own phone, so the identity and phone inputs
		// are hidden. The hint is filled with an empty string until replacePhoneNum gets a number
		// back from the server.
		if(mType==TYPE_VERIFY_CODE){
			mTitleTextView.setText(getString(R.string.verify_number));
			mHintText.setText(String.format(getString(R.string.bind_phone_number_verify_code),""));
			mIndentifyEditText.setVisibility(View.GONE);
			mPhoneNumberEditText.setVisibility(View.GONE);
			mVerifyCodeEditText.requestFocus();
			getVerifyCode();
		}else{
			mTitleTextView.setText(getString(R.string.bind_phone));
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_receive:
			// The check stops a second show() while the dialog is already open.
			if(mSwitchDialog!= null && !mSwitchDialog.isShowing()){
				mSwitchDialog.show();
			}
			break;
		case R.id.bind_phone_get_code:
			getVerifyCode();
			break;
		case R.id.bind_phone_ok_button:  //验证/绑定
			// Only the code field is checked here; in bind mode the phone field is sent exactly as
			// typed.
			if(!TextUtils.isEmpty(mVerifyCodeEditText.getText().toString())){
				mLoadingUtil.showWaitDialog();
				if(mType==TYPE_VERIFY_CODE){
					mAccountData.accountValid(ACCOUNT_VALID_REQUEST_ID, mAccountName, mVerifyCodeEditText.getText().toString(), AccountValidModel.class, mNetResponseListener);
				}else{
					mAccountData.accountPasswordValid(ACCOUNT_PWD_VALID_REQUEST_ID, mAccountName, mPhoneNumberEditText.getText().toString(), 
							mVerifyCodeEditText.getText().toString(), AccountValidModel.class, mNetResponseListener);
				}
			}else{
				ToastUtil.showToastCenterShort(getApplicationContext(), getString(R.string.please_input_phone_verify_code));
			}
			break;
		case R.id.backview_id:
			setResult(RESULT_CANCELED);
			super.onBackPressed();
			break;

		default:
			break;
		}
	}
	
	private void getVerifyCode(){
		switch(mType){
		case TYPE_VERIFY_CODE:
			// The button stays disabled while the request is in flight; an error re-enables it,
			// and a success hands control to the countdown.
			sendCodeButtonStatus();
			mAccountData.getPhoneCode(GET_CODE_REQUEST_ID, mAccountName, PhoneCodeResp.class, mNetResponseListener);
			break;
		case TYPE_BIND_PHONE:
			// In bind mode nothing is sent, and the button is not touched, until both inputs are
			// filled.
			if(checkInputText()){
				sendCodeButtonStatus();
				mAccountData.getPasswrodPhoneCode(PASSWORD_PHONE_REQUEST_ID,mAccountName, 
						mIndentifyEditText.getText().toString(), mPhoneNumberEditText.getText().toString(), PhoneCodeResp.class, mNetResponseListener);
			}
			
			break;
		}
	}
	
	/**
	 * Returns true only when both fields are non-empty. The identity field is checked first, so
	 * only one toast appears, for the first empty field.
	 */
	private boolean checkInputText(){
		boolean resutl=false;
		if(TextUtils.isEmpty(mIndentifyEditText.getText().toString())){
			ToastUtil.showToastCenterShort(getApplicationContext(), getString(R.string.please_input_identifer_last_number));
		}else if(TextUtils.isEmpty(mPhoneNumberEditText.getText().toString())){
			ToastUtil.showToastCenterShort(getApplicationContext(), getString(R.string.please_input_phone_number));
		}else{
			resutl=true;
		}
		return resutl;
	}
	
	/**
	 * Reply chain: a code request starts the countdown; a validation reply yields a token that
	 * triggers the user-details request; that reply stores the account and finishes the screen.
	 */
	private NetResponseListener mNetResponseListener=new NetResponseListener() {
		@Override
		public void onSuccess(int requestId, Object response) {
			switch (requestId) {
			case GET_CODE_REQUEST_ID:
			case PASSWORD_PHONE_REQUEST_ID:
				PhoneCodeResp phoneCodeResp=(PhoneCodeResp) response;
				UMengHelper.onEvent("VCODE_SUCCESS_USER_COUNT");
				ToastUtil.showToastCenterShort(BindPhoneVerifyActivity.this, "验证码已发送请注意查收");
				startTimer();
				// If the server reports the phone number, the hint is redrawn with it highlighted.
				if(!TextUtils.isEmpty(phoneCodeResp.getPhone())){
					replacePhoneNum(phoneCodeResp.getPhone());
				}
				break;
			
			case ACCOUNT_VALID_REQUEST_ID:
			case ACCOUNT_PWD_VALID_REQUEST_ID:
				UMengHelper.onEvent("VCODE_FAIL_USER_COUNT");
				AccountValidModel model=(AccountValidModel) response;
				// The token is kept in a field so the later ACCOUNT_DETAIL reply can attach it to
				// the AccountInfo; passing this listener routes that reply back into this switch.
				mToken=model.getToken();
				LogUtils.d("login_debug========userInfo=getToken()====");;
				SNSData.userInfo(ACCOUNT_DETAIL_REQUEST_ID, "",mToken,
						this);
			
				break;
				
			case ACCOUNT_DETAIL_REQUEST_ID:
				mLoadingUtil.hideWaitDialog();
				NetModelSNSUser info=(NetModelSNSUser) response;
				
				AccountInfo accountInfo=new AccountInfo();
				accountInfo.setUser(info.data);
				accountInfo.setToken(mToken);
				LogUtils.d("userinfo data:"+info.data.toString());
				// The account becomes the saved current login only if nobody is signed in yet, but
				// it is added to the account list in either case.
				if(!AccountHelper.isLogin()){
					AccountHelper.saveAccountInfo(accountInfo);
				}
				AccountHelper.addToAccountList(accountInfo);
				setResult(200);
				finish();
				
				break;
			}
	
		}
		
		@Override
		public void onError(int requestId, XSJNetError error) {
			switch (requestId) {
			case GET_CODE_REQUEST_ID:
			case PASSWORD_PHONE_REQUEST_ID:
				UMengHelper.onEvent("VCODE_FAIL_USER_COUNT");
				// On a failed code request no countdown starts, so the button goes straight back
				// to its get-code state.
				resetCodeButtonStatus();
				ToastUtil.showToastCenterShort(BindPhoneVerifyActivity.this, error.getMessage());
				break;
			case ACCOUNT_VALID_REQUEST_ID:
			case ACCOUNT_PWD_VALID_REQUEST_ID:
				// Only the confirm path shows the wait dialog, so only validation and detail
				// failures need to hide it.
				mLoadingUtil.hideWaitDialog();
				ToastUtil.showToastCenterShort(BindPhoneVerifyActivity.this, error.getMessage());
				break;
				
			case ACCOUNT_DETAIL_REQUEST_ID:
				mLoadingUtil.hideWaitDialog();
				ToastUtil.showToastCenterShort(BindPhoneVerifyActivity.this, error.getMessage());
				break;
			}
		}

		@Override
		public void onCache(int requestId, String cacheData) {
			
		}
	};
	
	private AccountData mAccountData;
	private  SwitchDialog mSwitchDialog;
	
	private String mToken;
	private Timer timer;
	/**
	 * Countdown value in seconds; startTimer resets it to 60 each time.
	 */
	private int sceod=60;


	private void replacePhoneNum(String phone){
		if (!TextUtils.isEmpty(phone) && mHintText != null) {
			// The phone is wrapped in a colour font tag, which Html.fromHtml renders as
			// highlighted text inside the formatted hint.
			String phoneHtml="<font color=\"#33c3bd\">"+phone+"</font>";
			mHintText.setText(Html.fromHtml(String.format(getString(R.string.bind_phone_number_verify_code), phoneHtml)));
		}
	}
	
	private  void sendCodeButtonStatus(){
		mGetCodeButton.setText(getString(R.string.sending));
		mGetCodeButton.setEnabled(false);
	}
	
	private void resetCodeButtonStatus(){
		mGetCodeButton.setText(getString(R.string.get_verify_code));
		mGetCodeButton.setEnabled(true);
	}

	 
	/**
	 * TimerTask runs on a background thread, so each tick posts its button update to the UI
	 * thread. The first tick comes after 1000 ms and the rest follow every 1000 ms.
	 */
	private void startTimer(){
		sceod=60;
		mGetCodeButton.setText(sceod+"秒");
		mGetCodeButton.setEnabled(false);
		timer=new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						// Because the decrement comes after the text is read, the first tick shows
						// 60 again. Tick 60 shows 1 and leaves sceod at 0, so tick 61 enables
						// resending, about 61 seconds after the start.
						if(sceod<=0){
							mGetCodeButton.setText("重新发送");
							mGetCodeButton.setEnabled(true);
							stopTimer();
						}else{
							mGetCodeButton.setText((sceod--)+"秒");
						}
					};		
				});
			}
		}, 1000, 1000);
	}
	/**
	 * cancel stops any further ticks, but a tick already queued on the UI thread still runs.
	 */
	private void stopTimer(){
		if(timer!=null){
			timer.cancel();
		}
	}
}
