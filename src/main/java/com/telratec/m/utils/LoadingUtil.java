/*
 * Shows and hides one reusable, untitled spinner dialog tied to the context given at construction.
 * The dialog is built on the first show and then kept, so later shows only reset whether it can be
 * cancelled and show it if it is hidden.
 */
package com.telratec.m.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 网络请求时的等待对话框
 */
public class LoadingUtil {

	private Context mContext;
	private Dialog mWaitDialog;

	public LoadingUtil(Context context) {
		mContext = context;
	}

	public void showWaitDialog() {
		showWaitDialog(true);
	}

	/**
	 * @param cancelable 是否可按返回键取消
	 */
	public void showWaitDialog(boolean cancelable) {
		// A finishing activity can no longer host a new window, so nothing is shown then.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		if (mWaitDialog == null) {
			mWaitDialog = new Dialog(mContext);
			mWaitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mWaitDialog.setContentView(new ProgressBar(mContext));
			Window window = mWaitDialog.getWindow();
			if (window != null) {
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			mWaitDialog.setCanceledOnTouchOutside(false);
		}
		// Set on every call, not only at creation, so each show uses its own cancelable flag.
		mWaitDialog.setCancelable(cancelable);
		if (!mWaitDialog.isShowing()) {
			mWaitDialog.show();
		}
	}

	public void hideWaitDialog() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			try {
				mWaitDialog.dismiss();
			} catch (Exception e) {
				// 所在界面已销毁
				e.printStackTrace();
			}
		}
	}
}
