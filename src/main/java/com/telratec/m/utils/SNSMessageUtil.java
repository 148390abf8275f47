/*
 * Turns a push message, a banner or a welcome-screen promotion into a screen to open. Each path
 * builds an Intent from the urlType, but a message that carries a gift code opens the gift detail
 * page instead; a null Intent means nothing is opened. When MainActivity itself is the caller,
 * messages that target a home tab are handled in place. The welcome path either hands the message
 * over for the home screen or holds the welcome countdown while another page is open.
 */
package com.telratec.m.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.GameDetailActivity;
import com.telratec.m.activity.MainActivity;
import com.telratec.m.activity.ShakeActivity;
import com.telratec.m.activity.VideoPlayerActivity;
import com.telratec.m.activity.WebViewActivity;
import com.telratec.m.fragment.FragmentChannel;
import com.telratec.m.fragment.FragmentMessagePackage;
import com.telratec.m.fragment.FragmentTopic;
import com.telratec.m.model.GameInfo;
import com.telratec.m.model.MessageInfo;
import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.model.VideoInfo;

/**
 * 推送消息、banner 与启动页活动的跳转
 * <p>
 * urlType：1 网页，2 视频，3 摇一摇活动，4 游戏详情，5 频道，6 帖子，7 首页的某个标签页（tabType 如 "0"、"1_2"）。
 * 带礼包码（codeForm）的消息打开礼包详情。
 */
public class SNSMessageUtil {

	private static final int URL_TYPE_WEB = 1;
	private static final int URL_TYPE_VIDEO = 2;
	private static final int URL_TYPE_SHAKE = 3;
	private static final int URL_TYPE_GAME = 4;
	private static final int URL_TYPE_CHANNEL = 5;
	private static final int URL_TYPE_TOPIC = 6;
	private static final int URL_TYPE_TAB = 7;

	/** 启动页打开活动时的请求码；返回时 WelcomeActivity 重新开始计时 **/
	private static final int REQUEST_WELCOME = 0;
	/** WelcomeActivity 的消息：5 暂停进入首页，2 到达时间 **/
	private static final int WELCOME_HOLD = 5;
	private static final int WELCOME_TIME_UP = 2;

	/**
	 * 推送消息
	 */
	public static void dispatchEvent(Context context, MessageInfo info) {
		if (info == null) {
			return;
		}
		// Gift messages are excluded here because they open the gift detail page even when their
		// urlType is a tab.
		if (context instanceof MainActivity && info.getUrlType() == URL_TYPE_TAB && !hasGift(info)) {
			// 已在首页：直接切换标签页
			((MainActivity) context).setCurrentTab(getTabId(info.getTabType()), getSubTabId(info.getTabType()));
			return;
		}
		start(context, getIntent(context, info));
	}

	/**
	 * banner 点击
	 */
	public static void dispatchEvent4Banner(Context context, VideoInfo info) {
		if (info == null) {
			return;
		}
		// The banner object itself is passed as the video payload, so video and shake types always
		// get one here.
		start(context, getIntent(context, info.getUrlType(), info.getUrl(), info.getTitle(), info.getTabType(),
				info.channelId, info.feedId, info.gameSrc, info));
	}

	/**
	 * 启动页上活动图片的点击：首页标签页随消息一起交给 MainActivity；其他页面打开期间启动页停住，返回后继续
	 */
	public static void dispatchEvent4WelcomeActivity(Activity activity, Handler handler, MessageInfo info) {
		if (info == null) {
			return;
		}
		Intent intent = getIntent(activity, info);
		if (intent == null) {
			return;
		}
		// A MainActivity target is not started here. Instead the message is put into the welcome
		// activity's own intent under "message_info", and the time-up message is sent at once.
		if (intent.getComponent() != null && MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("message", info);
			activity.getIntent().putExtra("message_info", bundle);
			handler.sendEmptyMessage(WELCOME_TIME_UP);
		} else {
			handler.sendEmptyMessage(WELCOME_HOLD);
			activity.startActivityForResult(intent, REQUEST_WELCOME);
		}
	}

	private static void start(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		// Starting an activity from a non-Activity context, such as the application, requires a
		// new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Failures such as no activity matching the Intent are only printed, so a bad message does
		// not crash the caller.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 消息是否带礼包码 **/
	private static boolean hasGift(MessageInfo info) {
		return info.codeForm != null && !info.codeForm.isEmpty();
	}

	private static Intent getIntent(Context context, MessageInfo info) {
		// Gift messages skip the urlType switch entirely.
		if (hasGift(info)) {
			Intent intent = new Intent(context, ContentActivity.class);
			intent.putExtra(ContentActivity.TARGET, FragmentMessagePackage.class);
			intent.putExtra(ContentActivity.DATA, info);
			return intent;
		}
		VideoInfo video = null;
		// Only video and shake types get a VideoInfo, holding just the message's url and title;
		// for other types the payload stays null and is unused.
		if (info.getUrlType() == URL_TYPE_VIDEO || info.getUrlType() == URL_TYPE_SHAKE) {
			video = new VideoInfo();
			video.setUrl(info.getUrl());
			video.setTitle(info.getTitle());
		}
		return getIntent(context, info.getUrlType(), info.getUrl(), info.getTitle(), info.getTabType(),
				info.channelId, info.feedId, info.gameSrc, video);
	}

	private static Intent getIntent(Context context, int urlType, String url, String title, String tabType,
			String channelId, String feedId, String gameSrc, VideoInfo video) {
		Intent intent = new Intent();
		switch (urlType) {
		case URL_TYPE_WEB:
			// A web type with an empty url, or one not starting with "http", opens nothing;
			// "https" also passes this check.
			if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
				return null;
			}
			intent.setClass(context, WebViewActivity.class);
			intent.putExtra(WebViewActivity.ACTIVITY_URL, url);
			intent.putExtra(WebViewActivity.ACTIVITY_TITLE, title);
			break;
		case URL_TYPE_VIDEO:
			if (video == null) {
				return null;
			}
			intent.setClass(context, VideoPlayerActivity.class);
			intent.putExtra(VideoPlayerActivity.VIDEO_INFO, video);
			break;
		case URL_TYPE_SHAKE:
			if (video == null) {
				return null;
			}
			intent.setClass(context, ShakeActivity.class);
			intent.putExtra(ShakeActivity.KEY_TARGET, ShakeActivity.Page.ACTIVITY);
			intent.putExtra(ShakeActivity.KEY_INFO, video);
			break;
		case URL_TYPE_GAME:
			GameInfo game = new GameInfo();
			game.setGameSrc(gameSrc);
			intent.setClass(context, GameDetailActivity.class);
			intent.putExtra("game_info", game);
			break;
		case URL_TYPE_CHANNEL:
			ModeSNSChannel channel = new ModeSNSChannel();
			channel.channel_id = channelId;
			intent.setClass(context, ContentActivity.class);
			intent.putExtra(ContentActivity.TARGET, FragmentChannel.class);
			intent.putExtra(ContentActivity.DATA, channel);
			break;
		case URL_TYPE_TOPIC:
			ModeSNSTopic topic = new ModeSNSTopic();
			topic.feed_id = feedId;
			intent.setClass(context, ContentActivity.class);
			intent.putExtra(ContentActivity.TARGET, FragmentTopic.class);
			intent.putExtra(ContentActivity.DATA, topic);
			break;
		case URL_TYPE_TAB:
			intent.setClass(context, MainActivity.class);
			// An existing MainActivity is brought forward with the screens above it cleared. With
			// single-top it receives the new tab ids instead of being recreated.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(MainActivity.KEY_TAB_ID, getTabId(tabType));
			intent.putExtra(MainActivity.KEY_SUB_TAB_ID, getSubTabId(tabType));
			break;
		// Unknown types return null, which start and the welcome path both treat as nothing to
		// open.
		default:
			return null;
		}
		return intent;
	}

	/**
	 * "0"、"2"、"3" 对应同号标签页，其他（如 "1"、"1_2"）为标签页 1
	 */
	private static int getTabId(String type) {
		// For example, "1_2" matches none of these and gives tab 1; null also gives tab 1.
		if ("0".equals(type)) {
			return 0;
		} else if ("2".equals(type)) {
			return 2;
		} else if ("3".equals(type)) {
			return 3;
		}
		return 1;
	}

	/**
	 * "1_1"~"1_3" 对应发现页的子页 1~3，其他为 0
	 */
	private static int getSubTabId(String type) {
		// With "1_2" this returns 2, so the pair is tab 1, sub page 2; "0" gives sub page 0.
		if ("1_1".equals(type)) {
			return 1;
		} else if ("1_2".equals(type)) {
			return 2;
		} else if ("1_3".equals(type)) {
			return 3;
		}
		return 0;
	}
}
