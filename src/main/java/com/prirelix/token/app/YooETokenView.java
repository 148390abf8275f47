/*
 * Shows a one-time password one digit per TextView, under a title that counts down seconds, fed by
 * YooETokenManager callbacks to this view. The view registers itself as listener after inflation,
 * starts the manager's updates when attached or resumed, and stops them when detached or paused.
 * Tapping the view, or confirming the bind dialog, opens YooETokenActivity. Flags in the
 * "firstinit" SharedPreferences record that the tip or the dialog has been seen, so neither is
 * offered again.
 */
package com.prirelix.token.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telratec.m.R;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.ui.other.YooETokenActivity;
import com.telratec.m.widget.WanDialog;

public class YooETokenView extends LinearLayout implements
		YooETokenManager.OnYooETokenUpdateListener, YooETokenManager.OnTimeCountDownListener {

	private TextView mTtileView;
	private TextView mTipsView;
	private TextView[] mContentViews;
	private int mWidthPixels;
	/**
	 * Title format; %1$s receives the seconds left passed to onTimeCountDown.
	 */
	private String text = "玲珑密保锁(%1$ss)";
	private String text1 = "玲珑密保锁(未登录)";
	/**
	 * Set by enableYooEToken; picks between the countdown title and the fixed text1 title.
	 */
	private boolean enabled = false ;
	/**
	 * Assigned at the end of initView, so the click handler, dialog and enable methods assume
	 * inflation has finished.
	 */
	private SharedPreferences mFirstSP ;
	public YooETokenView(Context context) {
		super(context);
	}

	public YooETokenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate(); // 加载完毕，如果使用xml进行加载，这里XML里的控件都完成了初始化
		initView();
	}
	
	public void onResume(){
		YooETokenManager.getInstance().startUpdate();
	}

	public void onPause(){
		YooETokenManager.getInstance().stopUpdate();
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
	}

	@Override
	protected void onAttachedToWindow() {
		YooETokenManager.getInstance().startUpdate();
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		YooETokenManager.getInstance().stopUpdate();
		super.onDetachedFromWindow();
	}

	private void initView() {
		mWidthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
		float dr = getContext().getResources().getDisplayMetrics().density;
		LayoutParams lps = (LayoutParams) getLayoutParams();
		mTtileView = (TextView) findViewById(R.id.kalagame_id_prirelix_token_title);
		mTipsView = (TextView) findViewById(R.id.mibao_tips);
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.kalagame_id_prirelix_token_content);
		int childCount = viewGroup.getChildCount();
		// Each digit cell gets an equal share of two thirds of the screen width, minus this view's
		// padding and margins and a one-dp gap between cells; e.g. 1080 px wide, 6 cells, density
		// 3, no padding or margins: (720 - 15) / 6 = 117 px.
		int contentViewWidth = (mWidthPixels / 3 * 2 - getPaddingLeft()
				- getPaddingRight() - lps.leftMargin - lps.rightMargin - (int) ((childCount - 1) * dr * 1.0f))
				/ childCount;
		mContentViews = new TextView[childCount];
		for (int i = 0; i < childCount; i++) {
			View child = viewGroup.getChildAt(i);
			// Only TextView children get a slot in mContentViews and the computed width.
			if (child instanceof TextView) {
				mContentViews[i] = (TextView) child;
				LayoutParams ilps = (LayoutParams) mContentViews[i]
						.getLayoutParams();
				ilps.width = contentViewWidth;
				mContentViews[i].setLayoutParams(ilps);
			}
		}
		setOnClickListener(onClickListener);
		setData();
		mFirstSP = getContext().getSharedPreferences("firstinit",0);
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			getContext().startActivity(new Intent(getContext(), YooETokenActivity.class));
			// Clearing isshowyooe keeps enableYooEToken from showing the tip again.
			mFirstSP.edit().putBoolean("isshowyooe", false).commit();
			mTipsView.setVisibility(GONE);
		}
	};
	
	WanDialog dialog ;
	private void showYooETokenDialog(){
		// A new dialog is built only when none exists or the last one is no longer showing, so
		// repeated calls do not stack dialogs.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new WanDialog(getContext(), "玲珑密保锁", "玲珑密保与账号绑定后，可更全面的保护您的账号安全（一台手机只能绑定一个玲珑密保锁，如果已绑定，请先解绑）。");
			// Cancel, dismiss and both buttons each clear isshowyooetips, so however the dialog is
			// closed, showYooeTokenDilog does not offer it again.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mFirstSP.edit().putBoolean("isshowyooetips", false).commit();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mFirstSP.edit().putBoolean("isshowyooetips", false).commit();
				}
			});
			dialog.setBtnNo("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					mFirstSP.edit().putBoolean("isshowyooetips", false).commit();
				}
			});
			dialog.setBtnOk("绑定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(getContext(), YooETokenActivity.class);
					getContext().startActivity(intent);
					mFirstSP.edit().putBoolean("isshowyooetips", false).commit();
					mTipsView.setVisibility(GONE);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	private void setData() {
		// Registers this view as the manager's update and countdown listener, so onYooETokenUpdate
		// and onTimeCountDown are driven by the manager.
		YooETokenManager.getInstance().setOnYooETokenUpdateListener(this);
		YooETokenManager.getInstance().setCountDownListener(1000L, this);
	}

	@Override
	public void onYooETokenUpdate(String sn, String otp) {
		setOtp(otp);
	}

	private void setOtp(String otp) {
		if (!TextUtils.isEmpty(otp)) {
			// Digits are written only when the OTP length equals the cell count; e.g. a
			// 6-character OTP with 6 cells sets one character per cell, while a 5-character one
			// changes nothing.
			if (mContentViews != null && mContentViews.length == otp.length()) {
				for (int i = 0; i < mContentViews.length; i++) {
					char num = otp.charAt(i);
					mContentViews[i].setText(num + "");
				}
			}
		}
	}

	@Override
	public void onTimeCountDown(int leftTime) {
		// Skips countdown callbacks that arrive before initView has found the title view.
		if (mTtileView != null) {
			if (enabled) {
				mTtileView.setText(String.format(text, leftTime));
			} else {
				mTtileView.setText(text1);
			}
		}
	}
	
	public void enableYooEToken(boolean b){
		enabled = b;
		// Passing false only changes the title; the tip keeps its current visibility.
		if(enabled){
			// The tip shows only while isshowyooe is still unset or true and a user is logged in.
			if(mFirstSP.getBoolean("isshowyooe",true) && AccountHelper.isLogin()){
				mTipsView.setVisibility(VISIBLE);
			}else{
				mTipsView.setVisibility(GONE);
			}
		}
	}
	
	public void showYooeTokenDilog(){
		// The dialog is offered only while isshowyooetips is still unset or true and a user is
		// logged in.
		if(mFirstSP.getBoolean("isshowyooetips",true) && AccountHelper.isLogin()){
			showYooETokenDialog();
		}
	}
}
