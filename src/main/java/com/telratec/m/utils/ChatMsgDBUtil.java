/*
 * Stores chat messages and keeps one channel row per source role, source server, destination role
 * name, game and destination server in step with them. That row holds the latest message text, its
 * time and an unread count. Both public saveMessage overloads lead into the private one, which
 * writes the message, creates or updates the channel and then posts an EventUpdateChatChannel so
 * listeners can refresh. resetUnreadCount goes the other way: it marks stored unread messages read
 * and sets the channel count to zero. The public methods are synchronized on the class, so one
 * call's read-modify-write of a channel's unread count cannot interleave with another's.
 */
package com.telratec.m.utils;

import com.telratec.m.dao.ChatChannelDBHelper;
import com.telratec.m.dao.ChatChannelData;
import com.telratec.m.dao.ChatMsgDBHelper;
import com.telratec.m.dao.ChatMsgData;
import com.telratec.m.event.EventUpdateChatChannel;
import com.telratec.m.model.RoleInfo;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 保存聊天消息并同步其聊天频道（最近消息、时间、未读数）
 */
public class ChatMsgDBUtil {

	/**
	 * 保存一条消息，频道按消息的目标角色查找或新建
	 */
	public static synchronized void saveMessage(ChatMsgData msg) {
		if (msg == null) {
			return;
		}
		saveMessage(msg, msg.getDstRoleName(), msg.getDstServerId());
	}

	/**
	 * 保存一条消息，频道按 dstRoleInfo 的角色名与服务器查找或新建
	 */
	public static synchronized void saveMessage(ChatMsgData msg, RoleInfo dstRoleInfo) {
		if (msg == null) {
			return;
		}
		if (dstRoleInfo == null) {
			// A null role falls back to the destination fields stored on the message itself.
			saveMessage(msg);
			return;
		}
		saveMessage(msg, dstRoleInfo.name, dstRoleInfo.serverId);
	}

	/**
	 * Expects a non-null message; both public overloads check for null before calling.
	 */
	private static void saveMessage(ChatMsgData msg, String dstRoleName, long dstServerId) {
		ChatMsgDBHelper.getInstance(GlobalData.application).insertOrReplace(msg);

		ChatChannelDBHelper channelDBHelper = ChatChannelDBHelper.getInstance(GlobalData.application);
		ChatChannelData channel = channelDBHelper.getChatChannel(msg.getSrcRoleId(), msg.getSrcServerId(),
				dstRoleName, msg.getGame(), dstServerId);
		// A null read flag counts as unread, so such a message starts a new channel at 1 or adds 1
		// to an existing count.
		boolean isRead = msg.getIsRead() != null && msg.getIsRead();
		if (channel == null) {
			channel = new ChatChannelData(null, msg.getChannelid(), msg.getSrcRoleId(), msg.getSrcRoleName(),
					msg.getSrcServerId(), dstRoleName, msg.getGame(), dstServerId, msg.getMsgTime(), msg.getMsg(),
					isRead ? 0 : 1, msg.getType() == null ? 0 : msg.getType());
			channelDBHelper.insertOrReplace(channel);
		} else {
			// 只有更新的消息才替换频道的最近消息
			if (channel.getLastestDate() == null || msg.getMsgTime() == null || msg.getMsgTime() >= channel.getLastestDate()) {
				// Reached when either time is missing or the message is not older; e.g. a channel
				// at 1000 takes a message at 1000 or later but keeps its text for one at 900,
				// which still counts as unread below.
				channel.setLastestMsg(msg.getMsg());
				channel.setLastestDate(msg.getMsgTime());
			}
			if (!isRead) {
				int unread = channel.getUnreadCount() == null ? 0 : channel.getUnreadCount();
				channel.setUnreadCount(unread + 1);
			}
			// A channel stored with id 0 takes the id carried by the next message saved to it.
			if (channel.getChannelid() == 0) {
				channel.setChannelid(msg.getChannelid());
			}
			channelDBHelper.updateChatChannel(channel);
		}
		EventBus.getDefault().post(new EventUpdateChatChannel());
	}

	/**
	 * 把与某角色的未读消息标为已读，频道未读数清零
	 */
	public static synchronized void resetUnreadCount(long srcRoleId, long srcServerId, String dstRoleName, String game,
			long dstServerId) {
		ChatMsgDBHelper msgDBHelper = ChatMsgDBHelper.getInstance(GlobalData.application);
		List<ChatMsgData> unreadList = msgDBHelper.getUnreadMsgList(srcRoleId, srcServerId, game, dstRoleName, dstServerId);
		if (unreadList != null && !unreadList.isEmpty()) {
			for (ChatMsgData data : unreadList) {
				data.setIsRead(true);
			}
			msgDBHelper.update(unreadList);
		}

		ChatChannelDBHelper channelDBHelper = ChatChannelDBHelper.getInstance(GlobalData.application);
		ChatChannelData channel = channelDBHelper.getChatChannel(srcRoleId, srcServerId, dstRoleName, game, dstServerId);
		// The channel is rewritten only when its count is non-zero, which skips a database write
		// when it is already 0 or unset.
		if (channel != null && channel.getUnreadCount() != null && channel.getUnreadCount() != 0) {
			channel.setUnreadCount(0);
			channelDBHelper.updateChatChannel(channel);
		}
	}
}
