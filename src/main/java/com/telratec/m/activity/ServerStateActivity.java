/*
 * Lets the user pick a game server from a zone list and a server list shown side by side, and
 * switch a server-opening reminder on or off. onCreate reads the game key and then initView wires
 * the views and sends the notice-status, user-server and zone-list requests. Every reply comes
 * back through one shared listener, which switches on the request id. A zone reply fills the left
 * list and asks for the first zone's servers, and taps on either list send further requests
 * through the same listener. The reminder state lives in mCurrentStatus: status replies write it,
 * and the dialog reads it to decide which way to toggle.
 */
package com.telratec.m.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.adapter.ServerRightStateAdapter;
import com.telratec.m.adapter.ServerStateAdapter;
import com.telratec.m.data.ServerData;
import com.telratec.m.model.ServerInfo;
import com.telratec.m.model.ServerInfoList;
import com.telratec.m.model.ServerNoticeStatus;
import com.telratec.m.model.UserServerInfo;
import com.telratec.m.model.ZoneInfo;
import com.telratec.m.model.ZoneInfoList;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.WanDialog;

import java.util.ArrayList;
import java.util.List;

public class ServerStateActivity extends BasicActivity {
	
	/**
	 * Request ids passed to ServerData and handed back to onSuccess, which relies on them alone to
	 * choose the cast for the response, so each id must stay distinct.
	 */
	public static final int REQUEST_GET_USER_SERVER = 1;
	public static final int REQUEST_SET_USER_SERVER = 2;
	public static final int REQUEST_GET_NOTICE_STATUS = 3;
	public static final int REQUEST_SET_NOTICE_STATUS = 4;
	public static final int REQUEST_GET_ZONE_LIST = 5;
	public static final int REQUEST_GET_SERVER_LIST = 6;

	private ImageView mRemindIconView;
	
	private ServerStateAdapter mZoneListAdapter;
	private ServerRightStateAdapter mServerListAdapter;
	
	private View mUnselecetView;
	private View mSelecetView;
	
	/**
	 * Game key sent with every ServerData request; it is set once in onCreate before initView
	 * runs.
	 */
	private String mGameSrc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_state);
		mGameSrc = getIntent().getStringExtra("game");
		// A missing or empty "game" extra falls back to "jx3".
		if (TextUtils.isEmpty(mGameSrc)) {
			mGameSrc = "jx3";
			// 默认剑三
		}
		// Must come after mGameSrc is set, because initView sends requests that carry it.
		initView();
	}

	/**
	 * Shared handler for the back view and the reminder icon; the icon opens the toggle dialog and
	 * records an analytics event.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
            case R.id.backview_id:
                finish();
                break;
            case R.id.server_state_remind_icon:
            	showDialog();
            	UMengHelper.onEvent("SERVER_PUSH");
            	break;
            default:
                break;
            }
		}
	};
	
	/**
	 * Highlights the tapped zone and requests its servers; the reply replaces the right-hand list
	 * in onSuccess.
	 */
	private AdapterView.OnItemClickListener mOnZoneItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
		     ZoneInfo info = (ZoneInfo)mZoneListAdapter.getItem(position);
		     if (info != null)
		     {
		    	 LogUtils.d("onItemClick:" + info.getZone() + " ZoneId:" + info.getZoneId());
		    	 mZoneListAdapter.setSelectItem(position);
		    	 mZoneListAdapter.notifyDataSetChanged();
		    	 
		    	 ServerData.getServerList(REQUEST_GET_SERVER_LIST, mGameSrc, info.getZoneId(), mNetResponseListener);
		     }
		}
	};
	
	private AdapterView.OnItemClickListener mOnServerItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			ServerInfo info = (ServerInfo)mServerListAdapter.getItem(position);
		     if (info != null)
		     {
		    	 LogUtils.d("onItemClick:" + info.getZone() + " server:" + info.getServer());
		    	 // Kept before the request because the REQUEST_SET_USER_SERVER reply does not read
		    	 // its response and shows this field instead, which holds the server tapped most
		    	 // recently when the reply arrives.
		    	 mCurrSelectInfo = info;
		    	 ServerData.setUserServer(REQUEST_SET_USER_SERVER,mGameSrc, info.getServer(), mNetResponseListener);
		    	 UMengHelper.onEvent("CHOOSE_SERVER", info.getServer());
		     }
		}
	};
	
	private ServerInfo mCurrSelectInfo;
	
	private NetResponseListener mNetResponseListener = new NetResponseListener() {

		@Override
		public void onSuccess(int requestId, Object response) {
			// The response is cast by requestId alone, so each id must be paired with the
			// ServerData call that returns that type.
			switch (requestId) {
			case REQUEST_GET_USER_SERVER:
				UserServerInfo userServerInfo = (UserServerInfo)response;
				List<ServerInfo> userServerInfoList = userServerInfo.getData();
				// Only the first entry of the user's list is shown; a null or empty list leaves
				// the header as it was.
				if (userServerInfoList != null && !userServerInfoList.isEmpty())
				{
					updateSelectServer(userServerInfoList.get(0));
				}
				break;
			case REQUEST_SET_USER_SERVER:
				 updateSelectServer(mCurrSelectInfo);
				 ToastUtil.showToastCenterShort(ServerStateActivity.this, getString(R.string.set_server_success));
				break;
			case REQUEST_GET_NOTICE_STATUS:
				ServerNoticeStatus res = (ServerNoticeStatus)response;
				// Get and set replies both carry a status, so the icon and mCurrentStatus follow
				// the value the server returns rather than the one requested.
				updateCurrentStatus(res.data.status);
				break;
			case REQUEST_SET_NOTICE_STATUS:
				ServerNoticeStatus res1 = (ServerNoticeStatus)response;
				updateCurrentStatus(res1.data.status);
				break;
			case REQUEST_GET_ZONE_LIST:
				ZoneInfoList zoneInfoList = (ZoneInfoList)response;
				List<ZoneInfo> zoneInfos = zoneInfoList.getData();
				// A null or empty zone list keeps the adapter's old rows and sends no server
				// request.
				if (zoneInfos != null && !zoneInfos.isEmpty())
				{
					mZoneListAdapter.clear();
					mZoneListAdapter.add(zoneInfos);
					
					// The first zone's servers load automatically, which matches row 0 being
					// marked selected in initView.
					ServerData.getServerList(REQUEST_GET_SERVER_LIST, mGameSrc, zoneInfos.get(0).getZoneId(), mNetResponseListener);
				}
				break;
			case REQUEST_GET_SERVER_LIST:
				ServerInfoList serverInfoList = (ServerInfoList)response;
				List<ServerInfo> ServerInfos = serverInfoList.getData();
				// An empty reply keeps the previous zone's servers on screen instead of clearing
				// them.
				if (ServerInfos != null && !ServerInfos.isEmpty())
				{
					mServerListAdapter.clear();
					mServerListAdapter.add(ServerInfos);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onError(int requestId, XSJNetError error) {
			// Any failed request, whatever its id, only shows the error text; no state or view is
			// reset.
			ToastUtil.showToastCenterShort(ServerStateActivity.this,
					error.getMessage());
		}

		@Override
		public void onCache(int requestId, String result) {
			
		}
	};
	
	/**
	 * Backing lists handed to the two adapters in initView.
	 */
	private List<ZoneInfo> mZoneList = new ArrayList<ZoneInfo>();
	private List<ServerInfo> mServerList = new ArrayList<ServerInfo>();

	private void initView() {
		TextView backBtn = (TextView) findViewById(R.id.top_title_text);
		backBtn.setText("开服提醒设置");
		
		View backImageView = findViewById(R.id.backview_id);
		backImageView.setOnClickListener(mOnClickListener);
		
		mRemindIconView = (ImageView) findViewById(R.id.server_state_remind_icon);
		mRemindIconView.setOnClickListener(mOnClickListener);
		
		mUnselecetView = findViewById(R.id.server_state_unselect_server);
		mSelecetView = findViewById(R.id.server_state_select_server);
		
		ListView lv_zone = (ListView)findViewById(R.id.server_state_list_left);
		ListView lv_server = (ListView)findViewById(R.id.server_state_list_right);
		
		lv_zone.setOnItemClickListener(mOnZoneItemClickListener);
		lv_server.setOnItemClickListener(mOnServerItemClickListener);
        mZoneListAdapter = new ServerStateAdapter(this, mZoneList);
        mServerListAdapter = new ServerRightStateAdapter(this, mServerList);

        lv_zone.setAdapter(mZoneListAdapter);
        lv_server.setAdapter(mServerListAdapter);
        
        // Row 0 is marked before any zones arrive, because the zone reply loads servers for
        // position 0.
        mZoneListAdapter.setSelectItem(0);
        
        // Three requests go out in turn; each reply reaches mNetResponseListener and is told apart
        // by its id.
        ServerData.getNoticeStatus(REQUEST_GET_NOTICE_STATUS,mGameSrc, mNetResponseListener);
        ServerData.getUserServer(REQUEST_GET_USER_SERVER,mGameSrc, mNetResponseListener);
        
        ServerData.getZoneList(REQUEST_GET_ZONE_LIST, mGameSrc, mNetResponseListener);
	}
	
	/**
	 * Shows the server as zone and server joined by a hyphen, for example zone "A" and server "B"
	 * give "A-B", plus a coloured status label. Statuses 0 to 3 map to recommend, unblock, full
	 * and maintain, and any other value is shown the same way as 2. A null info switches back to
	 * the "unselected" view.
	 */
	private void updateSelectServer(ServerInfo info)
	{
		TextView showUserServerTextView = (TextView) findViewById(R.id.server_state_server_name);
		TextView showUserServerStatusTextView = (TextView)findViewById(R.id.server_state_server_state);
		if (info != null)
		{
		   String serName = info.getZone() + "-" + info.getServer();
		   showUserServerTextView.setText(serName);
		   switch (info.getStatus()) {
			case 0:
				showUserServerStatusTextView.setText(R.string.recommend);
				showUserServerStatusTextView.setTextColor(0xFF60BF00);
				break;
			case 1:
				showUserServerStatusTextView.setTextColor(0xFF60BF00);
				showUserServerStatusTextView.setText(R.string.unblock);
				break;
			case 2:
				showUserServerStatusTextView.setTextColor(0xFFD52114);
				showUserServerStatusTextView.setText(R.string.full);
				break;
			case 3:
				showUserServerStatusTextView.setTextColor(0xFFBFBFBF);
				showUserServerStatusTextView.setText(R.string.maintain);
				break;
			default:
				showUserServerStatusTextView.setTextColor(0xFFD52114);
				showUserServerStatusTextView.setText(R.string.full);
				break;
			}
		   mUnselecetView.setVisibility(View.GONE);
		   mSelecetView.setVisibility(View.VISIBLE);
		}
		else {
			mUnselecetView.setVisibility(View.VISIBLE);
		    mSelecetView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a confirm dialog from mCurrentStatus: when it is 1, the dialog asks to close and
	 * sends 0; otherwise it asks to open and sends 1. The cancel button gets a null listener.
	 */
	private void showDialog()
	{
		WanDialog wd = new WanDialog(this, getString(R.string.hint));
		String okString;
		if (mCurrentStatus == 1)
		{
			wd.setContentMsg(getString(R.string.confirm_close_remind));
			okString = getString(R.string.close);
		}
		else {
			wd.setContentMsg(getString(R.string.confirm_open_remind));
			okString = getString(R.string.openning);
		}
		
		wd.setBtnNo(getString(R.string.cancel), null);
		
		wd.setBtnOk(okString,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 打开或关闭服务提醒
						ServerData.setNoticeStatus(
								REQUEST_SET_NOTICE_STATUS,mGameSrc, mCurrentStatus == 0 ? 1 : 0,
								mNetResponseListener);
						// The dialog closes right after the request is sent; the icon only changes
						// once the REQUEST_SET_NOTICE_STATUS reply arrives.
						dialog.dismiss();
					}
				});
		wd.show();
	}
	
	/**
	 * Stores the status and swaps the icon. 0 means off and any other value means on, and each
	 * call also logs PUSH_OFF or PUSH_ON, so an event fires on every get or set reply.
	 */
	private void updateCurrentStatus(int status)
	{
		mCurrentStatus = status;
		if (status == 0) {
			UMengHelper.onEvent("PUSH_OFF");
			mRemindIconView.setImageResource(R.drawable.remind_icon_off);
		} else {
			UMengHelper.onEvent("PUSH_ON");
			mRemindIconView.setImageResource(R.drawable.remind_icon_on);
		}
	}
	
	/**
	 * Starts at 1, so until the notice-status reply arrives the dialog offers to close the
	 * reminder.
	 */
	private int mCurrentStatus = 1; // 1开服提醒 0 关闭开服提醒 
	
}
