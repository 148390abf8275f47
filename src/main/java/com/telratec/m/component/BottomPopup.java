/*
 * Full-width popup that slides in from the bottom over a dimmed backdrop and hosts caller views
 * inside an inner frame. The constructor inflates a fixed shell layout and finds the frame in it.
 * The setContentView overloads declared here add views into that frame instead of replacing the
 * shell. A release touch above the frame's top edge dismisses the popup.
 */
package com.telratec.m.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.telratec.m.R;

public class BottomPopup extends PopupWindow {
	private View mPopupView;
	public FrameLayout mContent;
	public Activity mContext;

	public BottomPopup(Activity context) {
		super(context);
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopupView = layoutInflater.inflate(
				R.layout.kalagame_bottom_popup_layout, null);
		mContent = (FrameLayout) mPopupView
				.findViewById(R.id.kalagame_id_bottom_popup);

		setContentView(mPopupView);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT); 
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// A mostly opaque black backdrop that dims the area around the content.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(dw);

		mPopupView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// The frame's top edge and the touch y are both measured in the shell's
				// coordinates, so y below top means a touch above the content.
				int height = mPopupView.findViewById(
						R.id.kalagame_id_bottom_popup).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch on the shell is consumed, so only a release above the frame
				// dismisses it.
				return true;
			}
		});
	}

	public void showAtLocation(View v) {
		showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Inflates the layout with no parent and appends it to the inner frame, using the frame's
	 * default layout parameters.
	 */
	public void setContentView(int layoutResID) {
		LayoutInflater li = LayoutInflater.from(mContext);
		View view = li.inflate(layoutResID, null);
		setContentView(view, null);

	}

	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// A null view is silently ignored, and each call adds one more child rather than replacing
		// the earlier ones.
		if (null != mContent && null != view) {
			if (params == null) {
				mContent.addView(view);
			} else {
				mContent.addView(view, params);
			}
		}
	}
}
