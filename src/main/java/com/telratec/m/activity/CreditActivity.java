/*
 * Opens a mall page in a WebView after asking the community server for a mall token. onCreate
 * reads the requested page from the intent, sets up the header and the WebView, then calls
 * onLoadData. That call shows the loading view and requests the token. On success, the WebView
 * loads the URL in the answer, and the credit count is posted on the EventBus when the user is
 * logged in. On error, a toast and the error view are shown.
 */
package com.telratec.m.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.SNSData;
import com.telratec.m.event.EventRefreshCredits;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSMallToken;
import com.telratec.m.utils.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 饭团商城：先向社区取商城令牌（get_mall_token，data 为要打开的商城页，空为首页），再在网页中打开返回的地址。
 * 登录时返回的饭团数经 EventRefreshCredits 发给“我的”页和我的饭团页。
 */
public class CreditActivity extends BasicActivity implements View.OnClickListener {

    public static final String KEY_URL = "credit_url";

    public static void Launcher(Context context, String url) {
        Intent intent = new Intent(context, CreditActivity.class);
        intent.putExtra(KEY_URL, url);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TextView mTitleView;
    private String mUrl;

    @Override
    protected int getLayout() {
        return R.layout.activity_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getIntent().getStringExtra(KEY_URL);
        findViewById(R.id.backview_id).setOnClickListener(this);
        findViewById(R.id.top_right_text).setVisibility(View.GONE);
        mTitleView = (TextView) findViewById(R.id.top_title_text);
        mTitleView.setText(R.string.credit_mall);
        mProgressBar = (ProgressBar) findViewById(R.id.webview_progress);
        mWebView = (WebView) findViewById(R.id.webview);
        initWebView();
        onLoadData();
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https links itself. Links with
                // any other scheme return true and are not loaded, because nothing here handles
                // them.
                return !(url.startsWith("http://") || url.startsWith("https://"));
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar stays visible below 100 and hides at 100; for example, 40 shows it at 40
                // percent.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // An empty page title keeps the current header text, so the credit_mall label
                // stays until the page supplies a title.
                if (!TextUtils.isEmpty(title)) {
                    mTitleView.setText(title);
                }
            }
        });
    }

    @Override
    protected void onLoadData() {
        showLoadingView();
        SNSData.getMallToken(1, mUrl == null ? "" : mUrl, mNetResponseListener);
    }

    /**
     * onCache does nothing, so only a live server answer can open the page.
     */
    private NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            NetModelSNSMallToken model = (NetModelSNSMallToken) response;
            // Without a URL in the answer there is nothing to open, so the error view replaces the
            // empty WebView.
            if (model.data == null || TextUtils.isEmpty(model.data.url)) {
                showErrorView();
                return;
            }
            hideLoadingView();
            // Only a logged-in user's credit count is sent to the pages that listen for
            // EventRefreshCredits.
            if (AccountHelper.isLogin()) {
                EventBus.getDefault().post(new EventRefreshCredits(model.data.credit));
            }
            mWebView.loadUrl(model.data.url);
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            ToastUtil.showToastCenterShort(CreditActivity.this, error.getMessage());
            showErrorView();
        }

        @Override
        public void onCache(int requestId, String response) {
        }
    };

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first; the activity closes only when there is no earlier
        // page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The header back button takes the same path as the system back key, so it also steps back
        // through web history.
        if (v.getId() == R.id.backview_id) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity finishes tearing down, so the page stops
        // and its resources are released.
        mWebView.destroy();
        super.onDestroy();
    }
}
