/*
 * A dialog built in code: a rounded white panel with a title, a message, an optional item list and
 * up to two buttons. The constructor builds the views, sizes the window and applies the title and
 * message. setBtnOk, setBtnNo and setItemContent add their parts later. The button row, its
 * separator and the list stay hidden until those calls give them content.
 */
package com.telratec.m.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telratec.m.R;

/**
 * 通用提示框：标题、内容、确定/取消按钮，或一组可选项。
 * A button with a null listener just closes the dialog. The 取消 (No) button always closes it
 * after its listener ran; the 确定 (OK) button with a listener leaves closing to the listener, so
 * a listener may keep the dialog open. An item click calls the listener with the item index.
 */
public class WanDialog extends Dialog {

	private static final int TEXT_COLOR = Color.parseColor("#333333");
	private static final int LINE_COLOR = Color.parseColor("#e5e5e5");
	private static final int OK_COLOR = Color.parseColor("#33c2be");

	/**
	 * Screen density, which dp uses to convert dp sizes to pixels.
	 */
	private final float density;
	private TextView mTitle, mMsg, mBtnOk, mBtnNo;
	private View mBtnLine;
	private LinearLayout mItems, mButtons;

	public WanDialog(Context context, String title) {
		this(context, title, null);
	}

	public WanDialog(Context context, String title, String msg) {
		super(context, R.style.gc_kala_dialog);
		density = context.getResources().getDisplayMetrics().density;
		// buildView creates mTitle and mMsg, so it must run before the title and message are set
		// below.
		setContentView(buildView(context));
		// Three quarters of the screen width, as the other dialogs of the app.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
		mTitle.setText(title);
		// A null or empty title hides the title row, so the message moves to the top.
		mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		setContentMsg(msg);
	}

	private int dp(float value) {
		// Example: density 3 turns dp(6) into 18 pixels; at density 1.5, dp(1) rounds 1.5 up to 2.
		return Math.round(value * density);
	}

	private View buildView(Context context) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(6));
		root.setBackgroundDrawable(bg);

		mTitle = newText(context, 17, TEXT_COLOR);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setPadding(dp(16), dp(18), dp(16), dp(4));
		root.addView(mTitle);

		mMsg = newText(context, 15, Color.parseColor("#666666"));
		mMsg.setGravity(Gravity.CENTER);
		mMsg.setPadding(dp(20), dp(12), dp(20), dp(18));
		root.addView(mMsg);

		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
		mItems.setVisibility(View.GONE);
		root.addView(mItems);

		mBtnLine = newLine(context);
		mBtnLine.setVisibility(View.GONE);
		// A 1-pixel full-width line separates the content from the buttons.
		root.addView(mBtnLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		mButtons = new LinearLayout(context);
		mButtons.setOrientation(LinearLayout.HORIZONTAL);
		mButtons.setVisibility(View.GONE);
		mBtnNo = newButton(context, TEXT_COLOR);
		mBtnOk = newButton(context, OK_COLOR);
		// Both buttons are 0 wide with weight 1, so they share the row equally; when one is GONE,
		// the other fills the row.
		mButtons.addView(mBtnNo, new LinearLayout.LayoutParams(0, dp(46), 1));
		View split = newLine(context);
		split.setVisibility(View.GONE);
		// setButton finds this separator as child index 1, so the order of these addView calls
		// matters.
		mButtons.addView(split, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		mButtons.addView(mBtnOk, new LinearLayout.LayoutParams(0, dp(46), 1));
		root.addView(mButtons);
		return root;
	}

	private TextView newText(Context context, float sp, int color) {
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(color);
		return tv;
	}

	private TextView newButton(Context context, int color) {
		TextView tv = newText(context, 16, color);
		tv.setGravity(Gravity.CENTER);
		// Buttons start hidden; setButton shows only the ones that are given.
		tv.setVisibility(View.GONE);
		return tv;
	}

	private View newLine(Context context) {
		View line = new View(context);
		line.setBackgroundColor(LINE_COLOR);
		return line;
	}

	public void setContentMsg(String msg) {
		mMsg.setText(msg);
		mMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
	}

	public void setBtnOk(String text, final DialogInterface.OnClickListener listener) {
		setButton(mBtnOk, text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// With a listener the dialog stays open unless that listener dismisses it.
					listener.onClick(WanDialog.this, DialogInterface.BUTTON_POSITIVE);
				} else {
					dismiss();
				}
			}
		});
	}

	public void setBtnNo(String text, final DialogInterface.OnClickListener listener) {
		setButton(mBtnNo, text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(WanDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
				// Runs after the listener, so the No button always closes the dialog.
				dismiss();
			}
		});
	}

	private void setButton(TextView button, String text, View.OnClickListener click) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(click);
		// Any button makes the row and the separator line visible, and nothing here hides them
		// again.
		mButtons.setVisibility(View.VISIBLE);
		mBtnLine.setVisibility(View.VISIBLE);
		// The split line shows only when both buttons are there.
		mButtons.getChildAt(1).setVisibility(
				mBtnOk.getVisibility() == View.VISIBLE && mBtnNo.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the texts as a list; a tap calls the listener with the item's index.
	 */
	public void setItemContent(String[] items, final DialogInterface.OnClickListener listener) {
		// Clearing first makes a repeated call replace the list instead of extending it.
		mItems.removeAllViews();
		Context context = getContext();
		for (int i = 0; i < items.length; i++) {
			// Every item, the first included, gets a line above it, which also separates the list
			// from the message.
			mItems.addView(newLine(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			TextView item = newText(context, 16, TEXT_COLOR);
			item.setGravity(Gravity.CENTER);
			item.setText(items[i]);
			final int which = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The listener receives the item's index as which, for example 0 for the
						// first item; tapping an item does not dismiss the dialog.
						listener.onClick(WanDialog.this, which);
					}
				}
			});
			mItems.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
		}
		// An empty array leaves the list hidden.
		mItems.setVisibility(items.length > 0 ? View.VISIBLE : View.GONE);
	}
}
