/*
 * Shows a confirmation dialog for taking on the task described by a TaskInfo, with its click and
 * share rewards. Submit sends an accept request through SNSData.acceptTask with the task's tid. On
 * success the dialog is dismissed and WebViewActivity is launched with the returned source and the
 * same TaskInfo. An error only shows a toast and leaves the dialog open, so submit can be pressed
 * again. Cancel just dismisses.
 */
package com.telratec.m.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telratec.m.R;
import com.telratec.m.activity.WebViewActivity;
import com.telratec.m.data.SNSData;
import com.telratec.m.model.TaskInfo;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSTask;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.ToastUtil;

public class DialogSNSTaskGet extends Dialog implements View.OnClickListener {
    public DialogSNSTaskGet(Context context, TaskInfo info) {
        super(context, R.style.gc_kala_dialog);
        super.setContentView(R.layout.layout_dialog_sns_task_get);

        setWindowParams(getScreenWidth(context) * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT);
        initView(info);
    }


    protected void setWindowParams(int width, int height) {
        final Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;

        window.setAttributes(params);
    }

    private void initView(final TaskInfo info) {
        findViewById(R.id.cancel).setOnClickListener(this);
        // Submit has its own listener rather than going through onClick, which handles only
        // cancel.
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SNSData.acceptTask(1, info.tid, new NetResponseListener() {
                    @Override
                    public void onSuccess(int requestId, Object response) {
                        // The dialog is dismissed before the launch, so it is gone when the web
                        // page opens.
                        DialogSNSTaskGet.this.dismiss();
                        NetModelSNSTask task = (NetModelSNSTask)response;
                        // The response is cast to NetModelSNSTask, and task.data.source is passed
                        // as the page to open, together with the TaskInfo the dialog was built
                        // with.
                        WebViewActivity.Launcher(DialogSNSTaskGet.this.getContext(), task.data.source, null, 2, info);
                    }

                    @Override
                    public void onCache(int requestId, String response) {

                    }

                    @Override
                    public void onError(int requestId, XSJNetError error) {
                        // The toast uses the application context, and the dialog stays open after
                        // an error.
                        ToastUtil.showToast(GlobalData.application, error.getMessage());
                    }
                });
            }
        });

        // A task without reward data shows +0 for both rewards. Otherwise each value gets a plus
        // sign in front, e.g. a click reward of 5 shows as +5.
        if (info.reward == null) {
            ((TextView) findViewById(R.id.click_reward)).setText("+0");
            ((TextView) findViewById(R.id.share_reward)).setText("+0");
        } else {
            ((TextView) findViewById(R.id.click_reward)).setText("+" +info.reward.click);
            ((TextView) findViewById(R.id.share_reward)).setText("+" +info.reward.share);
        }

    }


    private int getScreenWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        return width;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                this.dismiss();
                break;
        }
    }
}
