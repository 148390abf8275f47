/*
 * Turns publish progress, success and failure callbacks into on-screen prompt text and a message
 * to a caller-supplied Handler. Success sends message what 1 carrying the published item's id, and
 * failure saves the content as a draft instead. Both outcomes show the prompt and post the shared
 * runnable, which hides it 3000 ms later. The prompt TextView may be null, in which case only the
 * logging, the Handler message and the draft saving happen.
 */
package com.telratec.m.business;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.telratec.m.model.ModeContext;
import com.telratec.m.utils.LogUtils;

public class PublishProgressListener implements PublishFeed.PublishFeedListener {
    private Activity activity;
    private TextView mPormptText;
    private Handler handler;

    public PublishProgressListener(Activity activity, TextView pormptText, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        mPormptText = pormptText;
    }

    @Override
    public void onSuccess(ModeContext feedContent) {

        LogUtils.d("onSuccess");
        if (mPormptText != null) {
            mPormptText.setText("(^_^)发送成功~");
            showPromptView(true);
        }
        // The Handler's owner tells success apart by what == 1 and gets the new item's id from
        // obj.
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = feedContent.id;
        handler.sendMessage(msg);

        // The prompt stays visible for 3 seconds and then the runnable hides it.
        handler.postDelayed(runnable, 3000);

    }

    @Override
    public void onFail(ModeContext ModeContext) {
        LogUtils.d("onFail");
        // The draft is saved before the prompt updates, so the content is kept even when there is
        // no prompt view.
        DraftBoxHelper.saveDraft(activity, ModeContext);

        if (mPormptText != null) {
            mPormptText.setBackgroundColor(0xEEDE5454);
            mPormptText.setText("帖子发送失败，已存入草稿箱");
            showPromptView(true);
        }
        handler.postDelayed(runnable, 3000);
    }

    @Override
    public void onUpdateProgress(int percent) {
        LogUtils.d("onUpdateProgress:" + percent);
        if (mPormptText != null) {
            mPormptText.setText("使劲发送中" + percent + "%");
        }
    }

    /**
     * A single shared instance is posted from both onSuccess and onFail, and it only hides the
     * prompt.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            showPromptView(false);
        }
    };

    private void showPromptView(boolean isShow) {
        if (mPormptText != null) {
            if (isShow) {
                if (mPormptText.getVisibility() != View.VISIBLE) {
                    mPormptText.setVisibility(View.VISIBLE);
                }
            } else {
                // GONE rather than INVISIBLE, so the prompt stops taking layout space once hidden.
                mPormptText.setVisibility(View.GONE);
            }
        }

    }

}
