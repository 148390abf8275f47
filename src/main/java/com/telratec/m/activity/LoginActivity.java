/*
 * Runs the login screen, where a passport and password form and three OAuth buttons all send
 * requests through one shared NetResponseListener that tells responses apart by request id. A
 * password login calls bind, and processBindResponse then either fetches the user profile with the
 * returned token or opens phone verification. A finished OAuth call sends thirdPartyLogin, and the
 * token it returns also leads to the USER_INFO_ID profile request. The profile response saves the
 * account, runs a custom task, posts a login event and closes with result 200. mToken and
 * mActionType are shared across these steps, and mActionType decides between login and add-account
 * behavior.
 */
package com.telratec.m.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.AccountData;
import com.telratec.m.data.SNSData;
import com.telratec.m.data.TaskData;
import com.telratec.m.event.EventLogin;
import com.telratec.m.event.EventRelationChannged;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.model.BindData;
import com.telratec.m.model.BindResp;
import com.telratec.m.model.ThirdLoginInfo;
import com.telratec.m.model.ThirdLoginModel;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSFollowUsers;
import com.telratec.m.net.model.NetModelSNSUser;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.LoadingUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.StringUtils;
import com.telratec.m.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class LoginActivity extends BasicActivity implements View.OnClickListener {
	/**
	 * Request ids passed to the AccountData, SNSData and TaskData calls and switched on in
	 * mNetResponseListener to route each response.
	 */
	public static final int BIND_REQUEST_ID = 1;
	public static final int USER_INFO_ID = 2;
	public static final int THIRD_PARTY_LOGIN = 3;
	public static final int DO_TASK_CUSTOM = 4;

	private ImageView mBackView;
	private Button mLoginButton;
	private EditText mAccountEditText, mPasswordEditText;

	private AccountData mAccountData;
	private LoadingUtil mLoadingUtil;
	private UMShareAPI mShareAPI;

	/**
	 * Token from bind or third-party login; it is set before the USER_INFO_ID request and read
	 * again when that response arrives.
	 */
	private String mToken;
	/**
	 * Access token taken from the OAuth result map and sent with thirdPartyLogin.
	 */
	private String mTpToke;
	/**
	 * Defaults to ACTION_LOGIN until onCreate reads the ACTION_TYPE extra from the launching
	 * intent.
	 */
	private int mActionType = ACTION_LOGIN;

	public static final int ACTION_LOGIN = 1;
	public static final int ACTION_ADD = 2;
	public static final String ACTION_TYPE = "action_type";
	/**
	 * Profile fetches started from both the bind path and the third-party path pass this same
	 * listener, so their responses come back here as USER_INFO_ID.
	 */
	private NetResponseListener mNetResponseListener = new NetResponseListener() {
		@Override
		public void onSuccess(int requestId, Object data) {
			switch (requestId) {
			case BIND_REQUEST_ID:
				processBindResponse(data);
				break;
			case USER_INFO_ID:
				mLoadingUtil.hideWaitDialog();
				NetModelSNSUser userInfo = (NetModelSNSUser) data;

				AccountInfo accountInfo = new AccountInfo();
				accountInfo.setUser(userInfo.data);
				accountInfo.setToken(mToken);

				// When someone is already logged in, as in add mode, the new account is only
				// appended to the list and the current account is kept.
				if (!AccountHelper.isLogin()) {
					AccountHelper.saveAccountInfo(accountInfo);
				}
				AccountHelper.addToAccountList(accountInfo);
				TaskData.doCustomTask(DO_TASK_CUSTOM, "custom_kingsoft_login",
						mToken, this);

				// In add mode no login event is posted, so listeners see a login only for the
				// first account.
				if (mActionType == ACTION_LOGIN) {
					EventBus.getDefault().post(new EventLogin(1));
				}
				// A non-empty "sns_newuser_follow" setting holds the users to follow; it is
				// cleared before the request, so the follow runs only once even if the request
				// fails.
				String flag = FileUtils.readSetting("sns_newuser_follow");
				if (!TextUtils.isEmpty(flag)) {
					FileUtils.writeSetting("sns_newuser_follow", "");
					SNSData.followUsers(0, flag,
							new NetResponseListener() {
								@Override
								public void onSuccess(int requestId, Object data) {
									NetModelSNSFollowUsers followResp = (NetModelSNSFollowUsers) data;
									// A null list counts as zero, and the event carries the
									// success count as a string, so three followed users post "3".
									int followCount = followResp.data.successlist == null ? 0
											: followResp.data.successlist.size();
									int errorCount = followResp.data.errorlist == null ? 0
											: followResp.data.errorlist.size();
									EventBus.getDefault().post(
											new EventRelationChannged(
													3,
													"" + followCount));
								}

								@Override
								public void onCache(int requestId, String data) {

								}

								@Override
								public void onError(int requestId,
										XSJNetError error) {
									ToastUtil.showToast(LoginActivity.this,
											error.getMessage());

								}
							});
				}
				// Result 200 tells the caller a login succeeded; onBackPressed also returns 200
				// whenever an account is logged in.
				setResult(200);
				finish();
				break;
			case THIRD_PARTY_LOGIN:
				LogUtils.d("第三方登录成功！");
				ThirdLoginModel resp = (ThirdLoginModel) data;
				ThirdLoginInfo loginInfo = resp.data;
				mToken = loginInfo.token;
				// The profile fetch is only started when the server returned a token.
				if (!TextUtils.isEmpty(mToken)) {
					SNSData.userInfo(USER_INFO_ID, "", mToken,
							mNetResponseListener);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onError(int requestId, XSJNetError error) {
			// This event is logged for every failed request id before the per-id handling below.
			UMengHelper.onEvent("LOGIN_FAIL_USER_COUNT");
			switch (requestId) {
			case BIND_REQUEST_ID:
				mLoadingUtil.hideWaitDialog();
				// Falls back to a fixed failure message when the server error carries no text.
				if (!TextUtils.isEmpty(error.getMessage()))
					ToastUtil.showToastCenterShort(LoginActivity.this,
							error.getMessage());
				else
					ToastUtil.showToastCenterShort(LoginActivity.this, "登录失败！");
				break;
			case USER_INFO_ID:
				mLoadingUtil.hideWaitDialog();
				ToastUtil.showToastCenterShort(LoginActivity.this,
						error.getMessage());
				break;
			case THIRD_PARTY_LOGIN:
				mLoadingUtil.hideWaitDialog();
				ToastUtil.showToastCenterShort(LoginActivity.this,
						error.getMessage());
				break;
			default:
				break;
			}
		}

		@Override
		public void onCache(int requestId, String data) {

		}
	};

	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			LogUtils.d("onComplete:" + platform);
			String openId = "";
			String type = "";
			// Every platform supplies "access_token"; WEIXIN and QQ also pass "openid", while SINA
			// sends an empty openId. Any other platform leaves type empty, so no request is made.
			if (platform == SHARE_MEDIA.SINA) {
				type = "weibo";
				mTpToke = data.get("access_token");
			} else if (platform == SHARE_MEDIA.WEIXIN) {
				type = "wechat";
				mTpToke = data.get("access_token");
				openId = data.get("openid");
			} else if (platform == SHARE_MEDIA.QQ) {
				type = "qq";
				mTpToke = data.get("access_token");
				openId = data.get("openid");
			}
			if (!TextUtils.isEmpty(type)) {
				// On failure, mNetResponseListener hides this dialog; on success it is hidden when
				// the profile response arrives.
				mLoadingUtil.showWaitDialog();
				mAccountData.thirdPartyLogin(THIRD_PARTY_LOGIN, mTpToke, type,
						openId, mNetResponseListener);
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			LogUtils.d("onError:" + platform + " :" + t.getMessage());
			// Hides the dialog that onClick may have shown for WEIXIN.
			mLoadingUtil.hideWaitDialog();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			mLoadingUtil.hideWaitDialog();
		}
	};

	/**
	 * Returns true when logged in; otherwise it opens this screen and returns false, so callers
	 * can stop the action that needed a login.
	 */
	public static boolean checkLogin(Context ctx, String eventID) {
		boolean isLogin = true;
		if (!AccountHelper.isLogin()) {
			Launcher(ctx, eventID);
			isLogin = false;
		}
		return isLogin;
	}

	/**
	 * Starts without ACTION_TYPE, so the screen runs in ACTION_LOGIN mode; eventID is logged only
	 * when non-null, and "LOGIN_PV" is logged every time.
	 */
	public static void Launcher(Context ctx, String eventID) {
		Intent intent = new Intent();
		intent.setClass(ctx, LoginActivity.class);
		ctx.startActivity(intent);
		if (eventID != null) {
			UMengHelper.onEvent(eventID);
		}
		UMengHelper.onEvent("LOGIN_PV");
	}

	/**
	 * ctx is cast to Activity, so it must be one, and the result comes back to its
	 * onActivityResult under requestCode.
	 */
	public static void LauncherForResult(Context ctx, int requestCode,
			int action, String eventID) {
		Intent intent = new Intent(ctx, LoginActivity.class);
		intent.putExtra(ACTION_TYPE, action);
		((Activity) ctx).startActivityForResult(intent, requestCode);
		if (eventID != null)
			UMengHelper.onEvent(eventID);
		UMengHelper.onEvent("LOGIN_PV");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mAccountData = new AccountData();
		mLoadingUtil = new LoadingUtil(this);
		// Must be set before initView, which picks the button label from it.
		mActionType = getIntent().getIntExtra(ACTION_TYPE, ACTION_LOGIN);

		// Kept in a field because onActivityResult must forward results to it for the OAuth
		// callbacks to fire.
		mShareAPI = UMShareAPI.get(this);
		

		initView();
	}

	private void initView() {
		mBackView = (ImageView) findViewById(R.id.backview_id);
		findViewById(R.id.register_text).setOnClickListener(this);

		mLoginButton = (Button) findViewById(R.id.login_button_id);

		ImageView weiboView = (ImageView) findViewById(R.id.icon_weibo);
		weiboView.setOnClickListener(this);

		ImageView weixinView = (ImageView) findViewById(R.id.icon_weixing);
		weixinView.setOnClickListener(this);

		ImageView qqView = (ImageView) findViewById(R.id.icon_qq);
		qqView.setOnClickListener(this);
		mAccountEditText = (EditText) findViewById(R.id.login_passport_id);
		mPasswordEditText = (EditText) findViewById(R.id.login_password_id);

		mAccountEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The button turns green only when both fields are non-empty; each watcher checks
				// its own text plus the other field, so an edit in either one updates the state.
				if (s.length() > 0
						&& mPasswordEditText.getText().length() > 0) {
					mLoginButton
							.setBackgroundResource(R.drawable.rectangle_green_shape_status);
				} else {
					mLoginButton.setBackgroundResource(R.drawable.shape_rect_login_button);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mPasswordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0
						&& mAccountEditText.getText().length() > 0) {
					mLoginButton
							.setBackgroundResource(R.drawable.rectangle_green_shape_status);
				} else {
					mLoginButton.setBackgroundResource(R.drawable.shape_rect_login_button);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mBackView.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		if (mActionType == ACTION_ADD) {
			mLoginButton.setText(R.string.add);
		} else if (mActionType == ACTION_LOGIN) {
			mLoginButton.setText(R.string.login);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backview_id:
			onBackPressed();
			break;
		case R.id.login_button_id:
			// Each check shows its own toast on failure, so a failed check needs nothing more
			// here.
			if (isCanSubmit()) {
				submitLogin();
			}
			break;
		case R.id.register_text:
		case R.id.line_bottom:
			WebViewActivity.Launcher(this,
					"http://passport.example/register/index/", "");
			break;
		case R.id.icon_weixing:
			// The wait dialog is shown only when WEIXIN is installed, but the verify call runs
			// either way and reports back through umAuthListener.
			if (mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
				mLoadingUtil.showWaitDialog();
			}
			mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, umAuthListener);
			break;
		case R.id.icon_weibo:
			mShareAPI.doOauthVerify(this, SHARE_MEDIA.SINA, umAuthListener);
			break;
		case R.id.icon_qq:
			mShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, umAuthListener);
			break;
		default:
			break;

		}
	}

	@Override
	public void onBackPressed() {
		// Returns 200 when any account is logged in, even if nothing was done on this screen, and
		// -2 otherwise.
		if (AccountHelper.isLogin()) {
			setResult(200);
		} else {
			setResult(-2);
		}
		super.onBackPressed();
	}

	private boolean checkPwd() {
		String pwdStr = mPasswordEditText.getText().toString();
		if (TextUtils.isEmpty(pwdStr)) {
			ToastUtil.showToastCenterShort(this, "密码不能为空");
			return false;
		}
		// A password of 5 characters fails, and any length from 6 to 32 passes.
		if ((pwdStr.length() < 6) || (pwdStr.length() > 32)) {
			ToastUtil.showToastCenterShort(this, "密码长度错误");
			return false;
		}
		return true;
	}

	private boolean checkAccount() {
		String passportStr = mAccountEditText.getText().toString();
		// Spaces are removed and letters lowercased before checking, the same as in submitLogin
		// and processBindResponse, so "Ab Cd" is checked as "abcd", whose 4 characters pass the
		// length rule.
		passportStr = passportStr.replace(" ", "").toLowerCase();
		if (TextUtils.isEmpty(passportStr)) {
			ToastUtil.showToastCenterShort(this, "通行证不能为空");
			return false;
		}
		if ((passportStr.length() < 4) || (passportStr.length() > 31)) {
			ToastUtil.showToastCenterShort(this, "通行证长度错误");
			return false;
		}
		// Any Chinese character makes the passport invalid, reported as a passport that does not
		// exist.
		if (StringUtils.containChinese(passportStr)) {
			ToastUtil.showToastCenterShort(this, "通行证不存在");
			return false;
		}
		return true;
	}

	private boolean isCanSubmit() {
		if (mAccountEditText != null && mPasswordEditText != null) {
			if (checkAccount() && checkPwd()) {
				return true;
			}
		}
		return false;
	}

	private void submitLogin() {
		String accountStr = mAccountEditText.getText().toString();
		accountStr = accountStr.replace(" ", "").toLowerCase();
		if (isCanSubmit()) {
			// In add mode, an account already in the list is refused before any request, using the
			// normalized string.
			if (mActionType == ACTION_ADD
					&& AccountHelper.accountListContains(accountStr)) {
				ToastUtil.showToast(this, "该账号已添加");
				return;
			}
			// The account is sent normalized, while the password is sent exactly as typed.
			mAccountData
					.bind(BIND_REQUEST_ID, accountStr, mPasswordEditText
							.getText().toString(), "1", BindResp.class,
							mNetResponseListener);
			mLoadingUtil.showWaitDialog();
		}
	}

	private void processBindResponse(Object response) {
		// Rebuilds the account name from the field with the same normalization used in
		// submitLogin.
		String account = mAccountEditText.getText().toString();
		account = account.replace(" ", "").toLowerCase();
		BindResp resp = (BindResp) response;
		BindData data = resp.getData();
		mToken = resp.getToken();
		LogUtils.d("bind token received");
		// Phone status 1 with a token continues to the profile fetch with the dialog still shown;
		// status 1 without a token opens verification with smsType 1, and any other status opens
		// it with smsType 2.
		if (data != null) {
			UMengHelper.onEvent("LOGIN_SUCCESS_USER_COUNT");
			if (data.getPhoneStatus() == 1) {
				if (!TextUtils.isEmpty(mToken)) {

					SNSData.userInfo(USER_INFO_ID, "", mToken,
							mNetResponseListener);
				} else {
					enterToBindPhoneVerifyActivity(1,
							account);
				}
			} else {
				mLoadingUtil.hideWaitDialog();
				enterToBindPhoneVerifyActivity(2,
						account);
			}
		}
	}

	private void enterToBindPhoneVerifyActivity(int smsType, String account) {
		// Request code 200 matches the 200 case in onActivityResult, which handles the
		// verification result.
		BindPhoneVerifyActivity.LauncherForResult(this, 200, smsType,
				account);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d("onActivityResult requestCode:"+requestCode+" resultCode:"+resultCode);
		// Every result goes to mShareAPI before the switch, whatever its request code.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// third-party auth results, already passed to mShareAPI
		case 11101:

			break;
		case 32973:

			break;
		case 200:
			switch (resultCode) {
			// A successful verification closes the screen like a normal login and posts EventLogin
			// only in login mode.
			case 200:
				if(mActionType == ACTION_LOGIN){
					EventBus.getDefault().post(new EventLogin(1));
				}
				setResult(200);
				finish();
				break;

			default:
				break;
			}
			break;

		default:
			// Any request code not listed above closes the screen with result -1.
			setResult(-1);
			finish();
			break;
		}
	}
}
