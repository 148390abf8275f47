package com.telratec.m.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.FragmentMyChannle;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.fragment.FragmentChannelCreate;
import com.telratec.m.umeng.UMengHelper;

/**
 * Small menu popup anchored under a view, with three actions: change (a caller callback), create
 * channel and my channel. The last two open their screens through ContentActivity when logged in,
 * and otherwise open LoginActivity. Every action dismisses the popup.
 */
public class ChannleHomeMorePopup extends PopupWindow implements
		View.OnClickListener {
	private Activity mContext;
	private View conentView;
	OnChangeClickedListener mOnChangeClickedListener;

	public ChannleHomeMorePopup(Activity context,
			OnChangeClickedListener onChangeClickedListener) {
		super();
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(
				R.layout.layout_popup_channle_home_more, null);

		setContentView(conentView);

		// The width is 120 dp converted to pixels. For example, at density 3.0 it is 360 px.
		setWidth((int) (120 * mContext.getResources().getDisplayMetrics().density));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(0x00);
		setBackgroundDrawable(dw);

		conentView.findViewById(R.id.change).setOnClickListener(this);
		conentView.findViewById(R.id.create_channle).setOnClickListener(this);
		conentView.findViewById(R.id.my_channle).setOnClickListener(this);
		mOnChangeClickedListener = onChangeClickedListener;
	}

	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// The x offset lines up the popup's right edge with the anchor's right edge. For
			// example, a 1080 px anchor and a 360 px popup give x = 720, and the negative y lifts
			// it by the anchor's bottom padding.
			this.showAsDropDown(parent, 
					parent.getWidth() - getWidth(),
					-parent.getPaddingBottom());
		} else {
			this.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.change:
			// The change callback is optional, but the popup is dismissed and CHG_CHN is logged
			// either way.
			if (mOnChangeClickedListener != null) {
				mOnChangeClickedListener.onChangeClicked();
			}
			dismiss();
			UMengHelper.onEvent("CHG_CHN");
			break;
		case R.id.create_channle:
			dismiss();
			UMengHelper.onEvent("CRT_CHN");
			// Launches the create-channel fragment with an empty argument when logged in;
			// otherwise opens login with the source tag "LOGIN_FROM_CreatCHN".
			if (AccountHelper.isLogin()) {
				ContentActivity.Launcher(mContext, FragmentChannelCreate.class, "");
			} else {
				LoginActivity.Launcher(mContext,"LOGIN_FROM_CreatCHN");
			}
			break;
		case R.id.my_channle:
			dismiss();
			if (AccountHelper.isLogin()) {
				// The logged-in user's uid is passed as the argument to FragmentMyChannle; a
				// logged-out user opens login with a null source tag.
				ContentActivity.Launcher(mContext, FragmentMyChannle.class,
						AccountHelper.getAccountInfo().getUser().uid);
			} else {
				LoginActivity.Launcher(mContext,null);
			}
			break;
		}
	}
	
	public interface OnChangeClickedListener {
		void onChangeClicked();
	}
}
