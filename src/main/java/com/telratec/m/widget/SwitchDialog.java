/*
 * Shows a centered confirmation dialog with a message and two buttons, sized to three quarters of
 * the screen width. The constructor sets the content layout first, then the window size, then
 * wires the clicks. It replaces only texts that are non-empty, so the layout's defaults remain
 * otherwise. Each of the three clickable views dismisses the dialog; ok and cancel then notify the
 * callback if one was given, while right_bt only closes the dialog.
 */
package com.telratec.m.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telratec.m.R;

public class SwitchDialog extends Dialog implements View.OnClickListener {
	private SwitchDialogClick mCallBacke;

	public SwitchDialog(Context context, CharSequence msg, CharSequence okText, CharSequence cancelText,
			SwitchDialogClick callback) {
		super(context, R.style.gc_kala_dialog);

		// Must come before initView and the text setters, because they look up views inside this
		// layout.
		super.setContentView(R.layout.layout_dialog_switch);
		
		// Dialog width is three quarters of the screen width; e.g. 1080px gives 810px. getScreenWidth
		// returns widthPixels.
		setWindowParams(getScreenWidth(context) * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT);

		initView();
		if (!TextUtils.isEmpty(msg)) {
			setMsg(msg);
		}
		mCallBacke = callback;

		if (!TextUtils.isEmpty(okText)) {
			setOKText(okText);
		}
		if (!TextUtils.isEmpty(cancelText)) {
			setCancelText(cancelText);
		}

	}

	@Override
	public void setTitle(CharSequence title) {
		if (!TextUtils.isEmpty(title)) {
			setDialogTitle(title);
		}
	}

	public void setSystemType() {
		// Makes the window a system alert, which needs the system alert window permission and
		// should be set before show.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}

	protected void setWindowParams(int width, int height) {
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = width;
		params.height = height;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);

	}

	private void setCancelText(CharSequence btText) {
		((TextView) findViewById(R.id.cancel)).setText(btText);
	}

	private void setOKText(CharSequence btText) {
		((TextView) findViewById(R.id.ok)).setText(btText);
	}

	private void setMsg(CharSequence msg) {
		((TextView) findViewById(R.id.context)).setText(msg);
	}

	private void setDialogTitle(CharSequence title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}

	private void initView() {
		findViewById(R.id.right_bt).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	private int getScreenWidth(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int width = dm.widthPixels;
		return width;
	}

	public interface SwitchDialogClick {
		void ok();

		void cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// Each case dismisses before calling back, so the callback runs with the dialog
			// already closing.
			dismiss();
			if (mCallBacke != null) {
				mCallBacke.ok();
			}
			break;
		case R.id.cancel:
			dismiss();
			if (mCallBacke != null) {
				mCallBacke.cancel();
			}
			break;
		case R.id.right_bt:
			dismiss();
			break;

		default:
			break;
		}
	}
}
