/*
 * Base class for share popups. Callers pass title, text, target URL and an image source to the
 * public openShare, which stores them, builds a UMImage and shows the subclass's mPopupWindow at
 * the bottom of the activity. Subclass buttons then call share(platform) or copyUrl(). share hands
 * the stored fields to a Umeng ShareAction. That action's callback logs analytics events by
 * platform and by mShareType, and posts EventShare or EventShareTask on the default EventBus.
 * onClick serves as the cancel handler, so a subclass must assign mPopupWindow before openShare is
 * called.
 */
package com.telratec.m.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.telratec.m.event.EventShare;
import com.telratec.m.event.EventShareTask;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

public abstract class BaseSharePopWindow implements View.OnClickListener {
	/**
	 * Decides which per-type analytics events fire. CHANNLE, FEED and APP get their own event
	 * names, TASK only posts EventShareTask after a successful share, and OTHER and AR_AWARD fire
	 * only the generic events.
	 */
	protected ShareType mShareType;
	protected Activity mContext;

	public BaseSharePopWindow(ShareType type, Activity context) {
		this.mShareType = type;
		this.mContext = context;
	}

	public enum ShareType {
		CHANNLE, FEED, APP, ACTIVITY, OTHER, AR_AWARD, TASK
	}

	/**
	 * Never created in this class and null-checked at every use. While it is null, openShare only
	 * logs the click event and shows nothing.
	 */
	protected PopupWindow mPopupWindow;
	protected String mTagetUrl;
	private String title, content;
	/**
	 * Stays null until initUMImage is given an image source of a supported type.
	 */
	private UMImage mUMImage;
	private Object url;

	/**
	 * For WeChat targets, a missing client stops the share after the toast. For QQ and QZone, the
	 * toast is shown and the ShareAction below still runs.
	 */
	protected void share(SHARE_MEDIA share_media) {
		switch (share_media) {
		case QQ:
		case QZONE:
			boolean isInstallQQ = UMShareAPI.get(mContext).isInstall(mContext,
					SHARE_MEDIA.QQ);
			if (!isInstallQQ) {
				ToastUtil.showToast(mContext, "没装QQ不能进行此种分享！");
			}
			break;
		case WEIXIN:
		case WEIXIN_CIRCLE:
			boolean isInstallWX = UMShareAPI.get(mContext).isInstall(mContext,
					SHARE_MEDIA.WEIXIN);
			if (!isInstallWX) {
				ToastUtil.showToast(mContext, "没装微信不能进行此种分享！");
				return;
			}
			break;
		default:
			break;
		}
		// Title, text and target URL are null until the public openShare has stored them. The
		// result of the share comes back through umShareListener.
		new ShareAction(mContext).setPlatform(share_media)
				.setCallback(umShareListener).withText(content)
				.withTargetUrl(mTagetUrl).withMedia(mUMImage).withTitle(title)
				.share();
	}

	/**
	 * On success, SHARE_COUNT is always logged. Then a platform event and an EventShare tag are
	 * added for the seven listed platforms, and other platforms get nothing more. Errors show a
	 * toast, and a cancel is only logged.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			LogUtils.d("分享完成：" + platform);
			ToastUtil.showToastCenterShort(mContext, "分享完成");

			UMengHelper.onEvent("SHARE_COUNT");
			switch (platform) {
			case QQ:
				UMengHelper.onEvent("SHARE_QQ_COUNT");
				EventBus.getDefault().post(new EventShare("qq"));
				break;
			case QZONE:
				UMengHelper.onEvent("SHARE_QZONE_COUNT");
				EventBus.getDefault().post(new EventShare("qzone"));
				break;
			case WEIXIN:
				UMengHelper.onEvent("SHARE_WECHAT_COUNT");
				EventBus.getDefault().post(new EventShare("weixin"));
				break;
			case WEIXIN_CIRCLE:
				UMengHelper.onEvent("SHARE_WXROUND_COUNT");
				EventBus.getDefault().post(new EventShare("weixin_circle"));
				break;
			case SINA:
				UMengHelper.onEvent("SHARE_WEIBO_COUNT");
				EventBus.getDefault().post(new EventShare("sina"));
				break;
			case SMS:
				UMengHelper.onEvent("SHARE_MSG_COUNT");
				EventBus.getDefault().post(new EventShare("sms"));
				break;
			case RENREN:
				UMengHelper.onEvent("SHARE_RR_COUNT");
				EventBus.getDefault().post(new EventShare("renren"));
				break;
			}

			// The type switch runs after the platform switch. For example, a FEED share to WEIXIN
			// logs SHARE_COUNT, SHARE_WECHAT_COUNT, SHARE_Topic and SHARE_Topic_WX.
			switch (mShareType) {
			case CHANNLE:
				UMengHelper.onEvent("SHARE_CHN");
				switch (platform) {
				case QQ:
					UMengHelper.onEvent("SHARE_CHN_QQ");
					break;
				case QZONE:
					UMengHelper.onEvent("SHARE_CHN_Qzone");
					break;
				case WEIXIN:
					UMengHelper.onEvent("SHARE_CHN_WX");
					break;
				case WEIXIN_CIRCLE:
					UMengHelper.onEvent("SHARE_CHN_WXR");
					break;
				case SINA:
					UMengHelper.onEvent("SHARE_CHN_Weibo");
					break;
				case SMS:
					UMengHelper.onEvent("SHARE_CHN_MSG");
					break;
				case RENREN:
					UMengHelper.onEvent("SHARE_CHN_RR");
					break;
				}
				break;
			case FEED:
				UMengHelper.onEvent("SHARE_Topic");
				switch (platform) {
				case QQ:
					UMengHelper.onEvent("SHARE_Topic_QQ");
					break;
				case QZONE:
					UMengHelper.onEvent("SHARE_Topic_Qzone");
					break;
				case WEIXIN:
					UMengHelper.onEvent("SHARE_Topic_WX");
					break;
				case WEIXIN_CIRCLE:
					UMengHelper.onEvent("SHARE_Topic_WXR");
					break;
				case SINA:
					UMengHelper.onEvent("SHARE_Topic_Weibo");
					break;
				case SMS:
					UMengHelper.onEvent("SHARE_Topic_MSG");
					break;
				case RENREN:
					UMengHelper.onEvent("SHARE_Topic_RR");
					break;
				}
				break;
			case APP:
				UMengHelper.onEvent("SHARE_APP");
				switch (platform) {
				case QQ:
					UMengHelper.onEvent("SHARE_APP_QQ");
					break;
				case QZONE:
					UMengHelper.onEvent("SHARE_APP_Qzone");
					break;
				case WEIXIN:
					UMengHelper.onEvent("SHARE_APP_WX");
					break;
				case WEIXIN_CIRCLE:
					UMengHelper.onEvent("SHARE_APP_WXR");
					break;
				case SINA:
					UMengHelper.onEvent("SHARE_APP_Weibo");
					break;
				case SMS:
					UMengHelper.onEvent("SHARE_APP_MSG");
					break;
				case RENREN:
					UMengHelper.onEvent("SHARE_APP_RR");
					break;
				}
				break;
			case TASK:
				EventBus.getDefault().post(new EventShareTask());
				break;
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			LogUtils.d("分享失败：" + platform);
			ToastUtil.showToastCenterShort(mContext, "分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			LogUtils.d("取消分享：" + platform);
		}
	};

	/**
	 * SHARE_CLICK_COUNT is logged on every call, even with no popup. The per-type button event is
	 * logged only when the window exists.
	 */
	private void openShare() {
		UMengHelper.onEvent("SHARE_CLICK_COUNT");
		if (mPopupWindow != null) {
			switch (mShareType) {
			case CHANNLE:
				UMengHelper.onEvent("SHARE_CHNBTN");
				break;
			case FEED:
				UMengHelper.onEvent("SHARE_TopicBTN");
				break;
			case APP:
				UMengHelper.onEvent("SHARE_APPBTN");
				break;
			}
			// Anchoring to the decor view places the popup at the bottom of the whole activity
			// window with zero offsets.
			mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * @param url
	 *            image source: String, Integer (resource id), Bitmap, File or byte[]
	 */
	public void openShare(String title, String content, String targetUrl,
			Object url) {
		// The fields are assigned before initUMImage because it reads title and mTagetUrl to
		// decorate the image.
		this.mTagetUrl = targetUrl;
		this.title = title;
		this.content = content;
		this.url = url;
		initUMImage();
		openShare();
	}

	/**
	 * Copies mTagetUrl as a plain-text clip with a null label, then logs the generic copy event
	 * and, for CHANNLE, FEED or APP, a per-type one.
	 */
	protected void copyUrl() {
		ClipboardManager cmb = (ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(null, mTagetUrl);
		cmb.setPrimaryClip(clip);
		Toast.makeText(mContext, "已经复制到粘贴板", Toast.LENGTH_SHORT).show();
		UMengHelper.onEvent("SHARE_COPY_COUNT");
		switch (mShareType) {
		case CHANNLE:
			UMengHelper.onEvent("SHARE_CHN_Copy");
			break;
		case FEED:
			UMengHelper.onEvent("SHARE_Topic_Copy");
			break;
		case APP:
			UMengHelper.onEvent("SHARE_APP_Copy");
			break;
		}
	}

	/**
	 * Picks the UMImage constructor by the runtime type of url. Any type other than the five
	 * checked, and an empty string, create no new image.
	 */
	private void initUMImage() {
		if (url != null) {
			if (url instanceof String) {
				if (!TextUtils.isEmpty((String) url))
					mUMImage = new UMImage(mContext, (String) url);
			} else if (url instanceof Integer) {
				mUMImage = new UMImage(mContext, (Integer) url);
			} else if (url instanceof Bitmap) {
				mUMImage = new UMImage(mContext, (Bitmap) url);
			} else if (url instanceof File) {
				mUMImage = new UMImage(mContext, (File) url);
			} else if (url instanceof byte[]) {
				mUMImage = new UMImage(mContext, (byte[]) url);
			}
		}
		// The image also carries the share title and target URL, so platforms that render the
		// image as a link card get both.
		if (mUMImage != null) {
			mUMImage.setTitle(title);
			mUMImage.setTargetUrl(mTagetUrl);
		}
	}

	public void dismiss() {
		if (mPopupWindow != null)
			mPopupWindow.dismiss();
	}

	/**
	 * Every click routed to this listener counts as a cancel: it logs the cancel events and then
	 * closes the popup.
	 */
	@Override
	public void onClick(View v) {
		UMengHelper.onEvent("SHARE_Cancel_COUNT");
		switch (mShareType) {
		case CHANNLE:
			UMengHelper.onEvent("SHARE_CHN_Cancel");
			break;
		case FEED:
			UMengHelper.onEvent("SHARE_Topic_Cancel");
			break;
		case APP:
			UMengHelper.onEvent("SHARE_APP_Cancel");
			break;
		}
		if (mPopupWindow != null)
			mPopupWindow.dismiss();
	}
}
