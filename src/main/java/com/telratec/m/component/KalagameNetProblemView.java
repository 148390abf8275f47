/*
 * Shows a bar while the device has no connected network and hides it once one is active. It tracks
 * changes through a connectivity broadcast receiver registered on the context at construction.
 * Tapping the bar opens the system settings screen. When the receiver sees connectivity return
 * while the bar is showing, it hides the bar and calls the listener. onDestroy unregisters the
 * receiver, finalize also does so if it is still registered, and isRegister keeps both from
 * unregistering twice.
 */
package com.telratec.m.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class KalagameNetProblemView extends LinearLayout
{
	public final static String ACTION_CURRENT_NET_BREAK = "action.current.net.break";
	public final static String ACTION_CURRENT_NET_CONNECTED = "action.current.net.connected";
	private boolean isRegister = false;
	private Context context;
	
	public interface OnNetConnectedListener{
		void onNetConnected();
	}
	private OnNetConnectedListener listener;
	
	public KalagameNetProblemView(Context context)
	{
		super(context);
		init(context);
	}

	public KalagameNetProblemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context)
	{
		this.context = context;
		// Initial visibility is set from the current network state before any broadcast arrives.
		// The receiver and click listener fields are already set here, because field initializers
		// run before the constructor body calls init.
		if(getNetState())
		{
			setVisibility(View.GONE);
		}
		else
		{
			setVisibility(View.VISIBLE);
		}
		if(!isRegister)
		{
			this.context.registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			isRegister = true;
		}
		setOnClickListener(onClickListener);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	@Override
	protected void finalize() {
		if(context != null && isRegister)
		{
			context.unregisterReceiver(broadcastReceiver);
			isRegister = false;
		}
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void onDestroy()
	{
		if(context != null && isRegister)
		{
			context.unregisterReceiver(broadcastReceiver);
			isRegister = false;
		}
	}
	
	public void setOnNetConnectedListener(OnNetConnectedListener onNetConnectedListener)
	{
		listener = onNetConnectedListener;
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
			{
				// The listener fires only on the change from showing to hidden, so repeated
				// connected broadcasts do not call it again.
				if (getNetState())
				{
					if(getVisibility() != View.GONE)
					{
						setVisibility(View.GONE);
						if(listener != null)
							listener.onNetConnected();
					}
				}
				else
				{
					if(getVisibility() != View.VISIBLE)
					{
						setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};
	
	/**
	 * 判断当前网络状态
	 * 
	 * @return state
	 */
	private boolean getNetState()
	{
		// Returns true only when there is an active network whose info reports both connected and
		// the CONNECTED state. No context or no active network gives false.
		if (context == null)
		{
			return false;
		}
		boolean state = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isConnected())
		{
			if (info.getState() == NetworkInfo.State.CONNECTED)
			{
				// 当前网络已连接
				state = true;
			}
		} else
		{
			// 网络断开或关闭
			state = false;
		}
		return state;
	}
	
    private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Starts the settings screen from the view's context.
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			context.startActivity(intent);
		}
	};
}
