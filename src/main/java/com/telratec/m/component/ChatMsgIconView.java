package com.telratec.m.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bingoogolapple.badgeview.BGABadgeLinearLayout;

import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.dao.ChatMsgDBHelper;
import com.telratec.m.event.EventChatMsgCount;
import com.telratec.m.event.EventNewMessage;
import com.telratec.m.fragment.FragmentMessageCenter;
import com.telratec.m.model.RoleInfo;
import com.telratec.m.utils.GlobalData;

import de.greenrobot.event.EventBus;

public class ChatMsgIconView extends LinearLayout implements View.OnClickListener {

	private ImageView imageView;
	private BGABadgeLinearLayout badgeView;
	private long count;

	public ChatMsgIconView(Context context) {
		super(context, null);
	}

	public ChatMsgIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.chat_message_icon, this, true);
		badgeView = (BGABadgeLinearLayout) findViewById(R.id.badgeView);
		imageView = (ImageView) findViewById(R.id.icon);
		setOnClickListener(this);
		if(AccountHelper.isSelectedRole()) {
			RoleInfo roleInfo = AccountHelper.getAccountInfo().getRoleInfo();
			long count =ChatMsgDBHelper.getInstance(GlobalData.application).unreadMsgCount(roleInfo.id,roleInfo.serverId);
			setCountText(count);
		}else{
			setCountText(0);
		}
		

	}

	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
	}

	public void setCountText(long count) {
		this.count = count;
		if (count <= 0 && !GlobalData.mEventNewMessage.isHasNewMessage()&&GlobalData.mEventNewMessage.getNewCommentCount()<=0&&GlobalData.mEventNewMessage.getNewDiggCount()<=0) {
			badgeView.hiddenBadge();
		} else {
			badgeView.showCirclePointBadge();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(EventChatMsgCount event) {
		setCountText(event.count);
	}

	public void onEventMainThread(EventNewMessage event) {
		setCountText(count);
	}

	@Override
	public void onClick(View v) {
		ContentActivity.Launcher(getContext(), FragmentMessageCenter.class, null);
	}
}
