/*
 * Loads a URL in a WebView with a progress bar and shows the title passed in, or the page's own
 * title when none was given. Launcher builds the intent and is how other screens open it. On a
 * task page the share button opens a share popup. When a share completes, the EventShareTask
 * received over EventBus submits the task through SNSData.finishTask, and success is broadcast as
 * EventTaskFinished with the task id. Back walks the WebView history before leaving, and the
 * WebView is paused, resumed and destroyed with the activity.
 */
package com.telratec.m.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.component.SharePopwindow;
import com.telratec.m.data.SNSData;
import com.telratec.m.event.EventShareTask;
import com.telratec.m.event.EventTaskFinished;
import com.telratec.m.model.TaskInfo;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.BaseSharePopWindow;

import de.greenrobot.event.EventBus;

/**
 * 网页浏览
 * Extras: "activity_url", "activity_title" (may be empty: the page's own title is shown then),
 * "activity_type" and "task_info". Type TYPE_TASK is a task page: it can be shared, and a
 * completed share submits the task.
 */
public class WebViewActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Intent extra keys: Launcher writes them and onCreate reads them, so both sides must use
     * these constants.
     */
    public static final String ACTIVITY_URL = "activity_url";
    public static final String ACTIVITY_TITLE = "activity_title";
    public static final String ACTIVITY_TYPE = "activity_type";
    public static final String TASK_INFO = "task_info";

    /**
     * TYPE_TASK turns on sharing only when a TaskInfo is also passed; any other value behaves as
     * TYPE_NORMAL.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_TASK = 2;

    /**
     * Request id handed to SNSData.finishTask; the listener never checks it.
     */
    private static final int FINISH_TASK_REQUEST_ID = 1;

    /**
     * A plain page: TYPE_NORMAL with no task, so no share button.
     */
    public static void Launcher(Context context, String url, String title) {
        Launcher(context, url, title, TYPE_NORMAL, null);
    }

    public static void Launcher(Context context, String url, String title, int type, TaskInfo info) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(ACTIVITY_URL, url);
        intent.putExtra(ACTIVITY_TITLE, title);
        intent.putExtra(ACTIVITY_TYPE, type);
        // A null task is left out of the intent; getSerializableExtra then gives null and the
        // share button stays hidden.
        if (info != null) {
            intent.putExtra(TASK_INFO, info);
        }
        // adapters, dialogs and services start it too
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TextView mTitleView;
    private String mUrl;
    private String mTitle;
    private int mType;
    private TaskInfo mTaskInfo;

    @Override
    protected int getLayout() {
        return R.layout.activity_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mUrl = intent.getStringExtra(ACTIVITY_URL);
        mTitle = intent.getStringExtra(ACTIVITY_TITLE);
        // A missing type reads as TYPE_NORMAL.
        mType = intent.getIntExtra(ACTIVITY_TYPE, TYPE_NORMAL);
        mTaskInfo = (TaskInfo) intent.getSerializableExtra(TASK_INFO);

        findViewById(R.id.backview_id).setOnClickListener(this);
        mTitleView = (TextView) findViewById(R.id.top_title_text);
        // An empty title leaves the bar blank until onReceivedTitle fills in the page's title.
        mTitleView.setText(TextUtils.isEmpty(mTitle) ? "" : mTitle);
        TextView shareView = (TextView) findViewById(R.id.top_right_text);
        if (mType == TYPE_TASK && mTaskInfo != null) {
            shareView.setText(R.string.share);
            shareView.setVisibility(View.VISIBLE);
            shareView.setOnClickListener(this);
            // Only task pages subscribe, so only they react to EventShareTask; onDestroy
            // unregisters only when registered, which covers both branches.
            EventBus.getDefault().register(this);
        } else {
            shareView.setVisibility(View.GONE);
        }
        mProgressBar = (ProgressBar) findViewById(R.id.webview_progress);
        mWebView = (WebView) findViewById(R.id.webview);
        // The WebView is set up before the URL check, so even the early-finish path has a WebView
        // for onDestroy to destroy.
        initWebView();

        if (TextUtils.isEmpty(mUrl)) {
            ToastUtil.showToastCenterShort(this, getString(R.string.webview_no_url));
            finish();
            return;
        }
        // Loads the starting URL; mUrl keeps it unchanged as the user navigates.
        mWebView.loadUrl(mUrl);
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        // JavaScript and DOM storage are on for the loaded pages; wide viewport with overview mode
        // fits pages laid out for a wider screen to the view's width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web links itself, so they stay inside this
                // screen and its back history.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // other schemes (tel:, market:, app links) go to whoever handles them
                try {
                    // Any other scheme is sent out as an ACTION_VIEW intent, and true is returned
                    // below, so the WebView never tries to load it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // When no app handles the scheme, a toast is shown and the current page stays.
                    ToastUtil.showToastCenterShort(WebViewActivity.this, getString(R.string.webview_cannot_open));
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at the start of each page load, including links followed inside the page.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar hides once progress reaches 100; at 60, for example, it stays visible at
                // 60. onPageFinished also hides it, whichever comes first.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title from the intent always wins; the page title is used only when none was
                // passed, and each new page's title replaces the last.
                if (TextUtils.isEmpty(mTitle) && title != null) {
                    mTitleView.setText(title);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backview_id:
                onBackPressed();
                break;
            case R.id.top_right_text:
                shareTask();
                break;
            default:
                break;
        }
    }

    private void shareTask() {
        SharePopwindow popwindow = new SharePopwindow(BaseSharePopWindow.ShareType.TASK, this, null);
        // Falls back to whatever the title bar shows at the time, either the intent title or the
        // current page's title.
        String title = TextUtils.isEmpty(mTaskInfo.task_name) ? mTitleView.getText().toString() : mTaskInfo.task_name;
        // The cast to Object lets the conditional hold either a drawable resource id or a URL
        // string; SharePopwindow gets whichever applies.
        Object image = TextUtils.isEmpty(mTaskInfo.pic_url) ? (Object) R.drawable.xsj_share_icon : mTaskInfo.pic_url;
        // The shared link is mUrl, the starting URL, not the page the user may have moved on to.
        popwindow.openShare(title, mTaskInfo.task_desc, mUrl, image);
    }

    /** The task page was shared: submit the task. */
    public void onEventMainThread(EventShareTask event) {
        // Each EventShareTask received sends one submission; success tells other screens through
        // EventTaskFinished with the task id, and failure only shows the server's message.
        SNSData.finishTask(FINISH_TASK_REQUEST_ID, mTaskInfo.tid, new NetResponseListener() {
            @Override
            public void onSuccess(int requestId, Object response) {
                EventBus.getDefault().post(new EventTaskFinished(mTaskInfo.tid));
            }

            @Override
            public void onError(int requestId, XSJNetError error) {
                ToastUtil.showToastCenterShort(WebViewActivity.this, error.getMessage());
            }

            @Override
            public void onCache(int requestId, String data) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the pages visited inside the WebView; only with no history left
        // does the activity close.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results coming back from other apps are forwarded to UMShareAPI so its share
        // callbacks can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            // Pauses the WebView's extra processing, such as JavaScript, while the screen is in
            // the background; onResume restarts it.
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the task-page registration in onCreate, so a finished page
        // no longer receives events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mWebView != null) {
            // Destroyed before super.onDestroy and nulled, so the lifecycle and back methods see
            // null and skip it.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
