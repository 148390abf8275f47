/*
 * Publishes posts on a dedicated HandlerThread and turns their outcome into drafts and tips. send
 * queues message 1, whose handler starts a PublishFeed and records the post id in mSendingMaps.
 * The listener's success and failure callbacks queue messages 2 and 3, which delete the draft or
 * store the post as a draft for the current account, then drop the id. Database work and map
 * changes thus run one at a time on that thread, while tips are posted through mMainHandler.
 */
package com.telratec.m.business;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;

import com.telratec.m.R;
import com.telratec.m.dao.DraftDataDBHelper;
import com.telratec.m.event.EventRefreshContent;
import com.telratec.m.model.ModeContext;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.TipUtils;
import com.telratec.m.utils.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 在后台线程发送内容，失败时存入草稿箱
 */
public class PublishContentManager {

    private static PublishContentManager instance;

    private Context context;
    /**
     * Ids of posts being sent; written on the background thread and read by isSending from any
     * caller.
     */
    private ArrayMap<String, ModeContext> mSendingMaps;
    /**
     * Bound to the looper of the thread running the constructor, so the first getInstance call has
     * to happen on the main thread for tips to appear there.
     */
    private Handler mMainHandler;
    private Handler mHandler;
    private TipUtils mTipUtils;

    public PublishContentManager() {

        context = GlobalData.application;
        mSendingMaps = new ArrayMap<>();
        mMainHandler = new Handler();

        HandlerThread thread = new HandlerThread("publish content");
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        ModeContext feedContent = (ModeContext) msg.obj;
                        PublishFeed publishFeed = new PublishFeed(feedContent);
                        publishFeed.setListener(listener);
                        publishFeed.sendFeed();
                        // The id is recorded after sendFeed is started, and isSending stays true
                        // until message 2 or 3 removes it.
                        mSendingMaps.put(feedContent.id, feedContent);
                        break;
                    }
                    case 2: {
                        ModeContext feedContent = (ModeContext) msg.obj;
                        DraftDataDBHelper.getInstance(context).delete(feedContent.id);
                        mSendingMaps.remove(feedContent.id);
                        break;
                    }
                    case 3: {
                        // 如果失败，则存入草稿箱，供下次使用
                        ModeContext feedContent = (ModeContext) msg.obj;
                        // The draft is keyed to the account signed in when the failure is handled,
                        // not when send was called.
                        DraftDataDBHelper.getInstance(context).insertOrReplace(feedContent.toDraftData(AccountHelper.getAccount()));
                        mSendingMaps.remove(feedContent.id);
                        break;
                    }
                }
            }
        };
    }

    public static PublishContentManager getInstance() {
        if (instance == null) {
            instance = new PublishContentManager();
        }
        return instance;
    }

    /**
     * 发表
     *
     * @param info
     */
    public void send(ModeContext info) {

        // A missing image or audio file only shows a toast; nothing is queued or tracked.
        if (info.checkFileExist()){
            Message msg = mHandler.obtainMessage(1, info);
            mHandler.sendMessage(msg);
            showSendingTip();
        }else {
            ToastUtil.showToastCenterShort(context, "图片或音频文件不存在");
        }

    }


    /**
     * 判断是否正在发送
     *
     * @return
     */
    public boolean isSending(ModeContext info) {
        return mSendingMaps.containsKey(info.id);
    }


    /**
     * The callbacks hand draft and map updates to mHandler so they run on the background thread,
     * whatever thread PublishFeed calls them on.
     */
    private PublishFeed.PublishFeedListener listener = new PublishFeed.PublishFeedListener() {
        @Override
        public void onSuccess(ModeContext feedContent) {
            LogUtils.d("onSuccess");
            Message msg = mHandler.obtainMessage(2, feedContent);
            mHandler.sendMessage(msg);
            showSuccessTip();


            EventRefreshContent event = new EventRefreshContent(feedContent.channelId);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onFail(ModeContext feedContent) {
            LogUtils.d("onFail");
            Message msg = mHandler.obtainMessage(3, feedContent);
            mHandler.sendMessage(msg);
            showFailTip();

        }

        @Override
        public void onUpdateProgress(int progress) {
            LogUtils.d("onUpdateProgress:" + progress);
            updateSendingTip(progress);

        }
    };

    private void showSuccessTip() {
        removeTipView();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTipUtils = TipUtils.makeText(context, "(^_^)发送成功~", 3000);
                mTipUtils.show();
            }
        });
    }

    /**
     * The failure tip is not kept in mTipUtils, so a later removeTipView cannot take it down and
     * progress updates do not touch it.
     */
    private void showFailTip() {
        removeTipView();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                TipUtils.makeText(context, "帖子发送失败，已存入草稿箱", 3000,
                        ContextCompat.getColor(context,
                                R.color.tip_background_red_color)).show();
            }
        });
    }

    private void showSendingTip() {
        removeTipView();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTipUtils = TipUtils.makeText(context, "使劲发送中...");
                mTipUtils.show();
            }
        });
    }

    /**
     * Progress only rewrites the tip while mTipUtils holds it; once removed, updates are dropped.
     */
    private void updateSendingTip(final int progress) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTipUtils != null) {
                    mTipUtils.setText("使劲发送中" + progress + "%");
                }
            }
        });
    }

    /**
     * Runs on the calling thread, before the replacement tip is posted to the main thread.
     */
    private void removeTipView() {
        if (mTipUtils != null) {
            mTipUtils.removeView();
            mTipUtils = null;
        }
    }
}
