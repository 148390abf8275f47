/*
 * Shows a chat conversation in which each item is either a received or a sent message.
 * getItemViewType returns the item's message type and getViewTypeCount declares two types, so the
 * list hands getView only recycled views of the same type. A layout is therefore inflated only
 * when convertView is null. initializeViews then fills the text, the sender name and a time
 * header, which it decides by comparing each message with the item before it.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.model.ChatMsgInfo;
import com.telratec.m.model.ChatMsgModel;
import com.telratec.m.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class ChatMsgAdapter extends BasicAdapter<ChatMsgInfo> {

	private LayoutInflater layoutInflater;
	/**
	 * A value of 0 selects the plain received-message layout, and any other value selects the gang
	 * layout. Sent messages ignore it.
	 */
	private int type;
	public ChatMsgAdapter(Context context, List<ChatMsgInfo> dataList,int type) {
		super(context, dataList);
		layoutInflater = LayoutInflater.from(context);
		this.type = type;
	}

	@Override
	public int getItemViewType(int position) {
		// The list requires this to fall between 0 and getViewTypeCount() - 1, so message types
		// must stay within two values.
		return getItem(position).getMsgType();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		
		if (convertView == null) {
			if(viewType == ChatMsgInfo.MSG_TYPE_RECEIVE) {
				if(type == 0){
					convertView = layoutInflater.inflate(R.layout.item_chat_msg_receive, parent, false);
				}else{
					convertView = layoutInflater.inflate(R.layout.item_chat_gang_msg_receive,parent,false);
				}

			}
			else {
				convertView = layoutInflater.inflate(R.layout.item_chat_msg_send, parent, false);
			}
			
			convertView.setTag(new ViewHolder(convertView));
		}
		
		initializeViews(position, getItem(position), (ViewHolder) convertView.getTag());
		return convertView;
	}
	
	private void initializeViews(int position, ChatMsgInfo chatMsgInfo, ViewHolder holder) {
		
        String chatText = "";
        // only a first message part of type 1 (text) is shown
        if (null != chatMsgInfo.getMsg() && !chatMsgInfo.getMsg().isEmpty() && ((ChatMsgModel)chatMsgInfo.getMsg().get(0)).type == 1) {
        	chatText = ((ChatMsgModel)chatMsgInfo.getMsg().get(0)).data.text;
        }
        holder.textChat.setText(chatText);
        // Name is null when the inflated layout has no view with that id, because findViewById
        // returns null, so it is set only when present.
        if(holder.name != null){
			holder.name.setText(chatMsgInfo.getName());
        }

        // An error message takes priority and is shown in the time slot instead of a timestamp.
        if(!TextUtils.isEmpty(chatMsgInfo.getErrMsg())){
            holder.time.setText(chatMsgInfo.getErrMsg());
            holder.time.setVisibility(View.VISIBLE);
        }else if (position == 0) {
    		holder.time.setText(DateUtils.getTimestampString(new Date(chatMsgInfo.getMsgTime())));
    		holder.time.setVisibility(View.VISIBLE);
    	} else{
    		// A message close enough in time to the previous one hides its header, so a run of
    		// messages shares one timestamp. Each branch sets visibility explicitly, so a recycled
    		// row never keeps its old state.
    		if (DateUtils.isCloseEnough(chatMsgInfo.getMsgTime(), getItem(position - 1).getMsgTime())) {
        		holder.time.setVisibility(View.GONE);
        	} else {
        		holder.time.setText(DateUtils.getTimestampString(new Date(chatMsgInfo.getMsgTime())));
        		holder.time.setVisibility(View.VISIBLE);
        	} 
    	}
        
	}
	
    protected class ViewHolder {
        private TextView time;
        private SimpleDraweeView icon;
		private TextView name;
        private TextView textChat;
        
        public ViewHolder(View view) {
        	time = (TextView)view.findViewById(R.id.time);
        	icon = (SimpleDraweeView)view.findViewById(R.id.icon);
			name = (TextView) view.findViewById(R.id.name);
        	textChat = (TextView)view.findViewById(R.id.text_chat);
		}
    }
	
}
