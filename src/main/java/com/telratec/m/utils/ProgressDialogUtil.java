/*
 * A spinning progress dialog with a fixed message that outside touches cannot close; its show and
 * hide act only when the state changes.
 */
package com.telratec.m.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带文字的进度对话框
 */
public class ProgressDialogUtil extends ProgressDialog {

	public ProgressDialogUtil(Context context, String message) {
		super(context);
		setMessage(message);
		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
	}

	public void showDialog() {
		if (!isShowing()) {
			show();
		}
	}

	public void hideDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
