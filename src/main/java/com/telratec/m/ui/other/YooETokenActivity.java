/*
 * Token home screen: it shows the current serial number and corrected time from the
 * YooETokenManager singleton, and links to backup, restore, time correction and an unbind web
 * page. onCreate builds the views, fills in the serial (activating the token first if needed) and
 * launches login when the user is not logged in. Results from login and restore both lead back
 * into initData. A timer started in onResume and cancelled in onStop refreshes the shown time
 * every minute. Time correction runs a frame animation and refreshes both texts when it completes.
 */
package com.telratec.m.ui.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.activity.MainActivity;
import com.telratec.m.activity.WebViewActivity;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.utils.LoadingUtil;
import com.telratec.m.utils.ToastUtil;
import com.prirelix.token.app.YooETokenManager;
import com.prirelix.token.app.YooETokenManager.OnETokenActivated;
import com.prirelix.token.app.YooETokenManager.OnFixTimeListener;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class YooETokenActivity extends BasicActivity {

	/**
	 * CODE_RESTORE and CODE_LOGIN are the request codes matched in onActivityResult.
	 */
	public static final int CODE_BACKUP = 1000;
	public static final int CODE_RESTORE = 2000;
	public static final int CODE_LOGIN = 3000;
	public static final int CODE_SMS = 4000;

	private TextView mTimeCorrect;
	private TextView mYooeTokenSn;
	private ImageView mTimerAnim;
	private LoadingUtil mLoadingUtil;

	private Timer mTimer;
	/**
	 * Format pattern where %1$s takes the serial, so serial "12345" is shown with "12345" in place
	 * of the placeholder.
	 */
	private String mYooeTokenSN = "序列号：%1$s";

	/**
	 * Posted to mTimeCorrect by the timer task, so the text update runs on the UI thread rather
	 * than the timer's background thread.
	 */
	private Runnable mTimerRunnable = new Runnable() {
		@Override
		public void run() {
			if (mTimeCorrect != null) {
				mTimeCorrect.setText(YooETokenManager.getInstance()
						.getFixedTime());
			}
		}
	};

	/**
	 * initView must run before initData, because initData writes into mYooeTokenSn.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prirelix_token);
		initView();
		initData();
		chackUserState();
		mLoadingUtil = new LoadingUtil(this);
	}

	/**
	 * Login is started for a result with CODE_LOGIN, and onActivityResult either reloads the data
	 * or leaves for MainActivity.
	 */
	private void chackUserState() {
		if (!AccountHelper.isLogin()) {
			LoginActivity.LauncherForResult(YooETokenActivity.this, CODE_LOGIN,
					1, null);
		}
	}

	private void initData() {
		// An activated token shows its serial at once. Otherwise the serial is filled in by the
		// callback once activation completes.
		if (YooETokenManager.getInstance().isActivated()) {
			mYooeTokenSn.setText(String.format(mYooeTokenSN,
					YooETokenManager.getInstance().getCurrentSN()));
		} else {
			YooETokenManager.getInstance().activate(
					new OnETokenActivated() {

						@Override
						public void onActivated() {
							mYooeTokenSn.setText(String.format(
									mYooeTokenSN, YooETokenManager
											.getInstance()
											.getCurrentSN()));
						}
					});
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.top_title_text))
				.setText(getString(R.string.ling_long_lock));
		findViewById(R.id.backview_id).setOnClickListener(onClickListener);
		findViewById(R.id.top_right_text).setOnClickListener(onClickListener);
		View backups = findViewById(R.id.ll_backups);
		View restore = findViewById(R.id.ll_restore);
		View correct = findViewById(R.id.ll_correct);
		View unbind = findViewById(R.id.to_website_unbind);
		mTimeCorrect = (TextView) findViewById(R.id.correct_time_text);
		mYooeTokenSn = (TextView) findViewById(R.id.current_sn_id);
		mTimeCorrect.setText(YooETokenManager.getInstance()
				.getFixedTime());
		mTimerAnim = (ImageView) findViewById(R.id.time_correct);
		// The cast requires the ImageView's drawable to be an AnimationDrawable. It is stopped so
		// it stays idle until a time fix starts.
		animationDrawable = (AnimationDrawable) mTimerAnim.getDrawable();
		animationDrawable.stop();

		backups.setOnClickListener(onClickListener);
		restore.setOnClickListener(onClickListener);
		correct.setOnClickListener(onClickListener);
		unbind.setOnClickListener(onClickListener);
	}

	private AnimationDrawable animationDrawable;

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backview_id:
				finish();
				break;
			case R.id.top_right_text:
				WebViewActivity.Launcher(YooETokenActivity.this,"http://app.portal.example/content-1726-2835-1.html","");
				break;
			case R.id.ll_backups: {
				Intent intent = new Intent(YooETokenActivity.this, KeyBackup.class);
				startActivity(intent);
			}
				break;
			case R.id.ll_restore: {
				Intent intent = new Intent(YooETokenActivity.this, KeyRestore.class);
				// Started for a result so that KeyRestore's RESULT_OK reaches onActivityResult and
				// refreshes the serial.
				startActivityForResult(intent, CODE_RESTORE);
			}
				break;
			case R.id.ll_correct:
				// Progress and the outcome come back through mOnFixTimeListener below.
				YooETokenManager.getInstance().startFixTime(mOnFixTimeListener);
				break;
			case R.id.to_website_unbind: {
				Uri uri = Uri.parse("http://safe.portal.example/mkey/unbind/");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
				break;
			}
		}
	};
	private OnFixTimeListener mOnFixTimeListener = new OnFixTimeListener() {
		@Override
		public void onFixTimeStart() {
			animationDrawable.start();
		}

		@Override
		public void onFixTimeFinished(Date date) {
			if (mTimeCorrect != null) {
				mTimeCorrect.setText(YooETokenManager.getInstance()
						.getFixedTime());
			}
			ToastUtil.showToastCenterShort(YooETokenActivity.this, R.string.time_fix_success);
			mLoadingUtil.hideWaitDialog();
			animationDrawable.stop();
			animationDrawable.selectDrawable(0);
			initData();
		}

		@Override
		public void onFixTimeFailed(Object data, Throwable tb) {
			// An IOException is reported as a connection timeout; any other throwable gets the
			// generic no-result message.
			if (tb instanceof IOException) {
				ToastUtil.showToastCenterShort(YooETokenActivity.this,
						R.string.connection_timeout);
			} else {
				ToastUtil.showToastCenterShort(YooETokenActivity.this,
						R.string.web_sync_no_result);
			}
			mLoadingUtil.hideWaitDialog();
			animationDrawable.stop();
			animationDrawable.selectDrawable(0);
		}
	};

	@Override
	protected void onResume() {
		// Pairs with stopTimer in onStop, so the minute refresh runs only while the screen is
		// visible.
		startTimer();
		super.onResume();
	}

	protected void onStop() {
		stopTimer();
		super.onStop();
	}

	private void startTimer() {
		// A daemon timer whose first run is immediate (delay 0), then repeats every 1000 * 60 =
		// 60,000 ms.
		mTimer = new Timer(true);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mTimeCorrect != null) {
					mTimeCorrect.post(mTimerRunnable);
				}
			}
		}, 0, 1000 * 60);
	}

	/**
	 * Besides cancelling the timer, this removes any runnable already posted but not yet run, so
	 * the text is not touched after stopping.
	 */
	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimeCorrect != null) {
			mTimeCorrect.removeCallbacks(mTimerRunnable);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful restore refreshes the serial. For login, RESULT_OK or 200 reloads the data,
		// and any other result (e.g. RESULT_CANCELED) brings MainActivity to the front with
		// CLEAR_TOP and REORDER_TO_FRONT and closes this screen. Other request codes only reach
		// super.
		if (resultCode == Activity.RESULT_OK && requestCode == CODE_RESTORE) {
			initData();
		} else if (requestCode == CODE_LOGIN) {
			if (resultCode == Activity.RESULT_OK || resultCode == 200) {
				initData();
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
