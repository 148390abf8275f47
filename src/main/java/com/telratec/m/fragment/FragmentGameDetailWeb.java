/*
 * Loads one URL into a WebView and drives the fragment's loading, progress and error views from
 * the page callbacks. The URL comes from the arguments bundle in initView, or a subclass writes
 * mUrl and calls onLoadData. onViewCreated makes the first load. The callbacks share two flags:
 * mPageLoaded tells a redirect from a tapped link, and mLoadError keeps the error view up past
 * onPageFinished. The WebView follows the fragment's resume, pause and view destruction.
 */
package com.telratec.m.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.GameDetailActivity;
import com.telratec.m.activity.WebViewActivity;
import com.telratec.m.utils.ToastUtil;

/**
 * 游戏详情的网页标签：显示参数 "arguments" 中的网址。
 * Links the loaded page opens go to WebViewActivity, so the tab keeps its page. While the page
 * itself can scroll sideways, a touch on it locks the GameDetailActivity pager so the drag moves
 * the page instead of switching tabs.
 */
public class FragmentGameDetailWeb extends BasicFragment {

    /**
     * Null before initView and again after onDestroyView. onLoadData and the lifecycle methods
     * check it before use.
     */
    protected WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Protected so a subclass can replace the address before calling onLoadData. A null or empty
     * value shows the error view instead of loading.
     */
    protected String mUrl;
    /**
     * False while the current load is still running. shouldOverrideUrlLoading then lets
     * navigations through in place instead of opening a new screen.
     */
    private boolean mPageLoaded = false;
    /**
     * Set by onReceivedError so that the onPageFinished which follows does not hide the error
     * view.
     */
    private boolean mLoadError = false;

    @Override
    protected int getLayout() {
        return R.layout.fragment_web;
    }

    @Override
    protected void initView() {
        Bundle b = getArguments();
        // Only a String argument is taken. Any other value leaves mUrl unset, and the first load
        // then shows the error view.
        if (b != null && b.getSerializable("arguments") instanceof String) {
            mUrl = (String) b.getSerializable("arguments");
        }
        mProgressBar = (ProgressBar) parentView.findViewById(R.id.webview_progress);
        mWebView = (WebView) parentView.findViewById(R.id.webview);
        initWebView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded here rather than in initView: the error view is looked up only after initView.
        onLoadData();
    }

    @Override
    protected void onLoadData() {
        if (mWebView == null) {
            return;
        }
        if (TextUtils.isEmpty(mUrl)) {
            showErrorView();
            return;
        }
        // Both flags are reset before each load so the callbacks judge this load alone, not an
        // earlier failed one.
        mLoadError = false;
        mPageLoaded = false;
        // Clears an error view left from an earlier try.
        hideLoadingView();
        mWebView.loadUrl(mUrl);
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Redirects while the page loads stay here; a link tapped later opens its own
                    // screen.
                    if (!mPageLoaded) {
                        return false;
                    }
                    WebViewActivity.Launcher(getActivity(), url, "");
                    return true;
                }
                // Any non-http scheme is handed to the system. If no app can handle it, a toast is
                // shown; either way the WebView does not load it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    ToastUtil.showToastCenterShort(getActivity(), getString(R.string.webview_cannot_open));
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mPageLoaded = true;
                mProgressBar.setVisibility(View.GONE);
                // If an error arrived during this load, the error view stays and the page is not
                // revealed.
                if (!mLoadError) {
                    hideLoadingView();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mLoadError = true;
                showErrorView();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // Hidden as soon as progress reaches 100, whether or not onPageFinished has run
                // yet.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The lock is decided once, when the finger goes down, from whether the
                        // page can scroll either way. Moves in between do not change it, and up or
                        // cancel always releases it.
                        lockPager(mWebView.canScrollHorizontally(1) || mWebView.canScrollHorizontally(-1));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        lockPager(false);
                        break;
                }
                // Returning false leaves the touch to the WebView, so scrolling and taps work as
                // usual.
                return false;
            }
        });
    }

    private void lockPager(boolean lock) {
        // In any other host activity, locking and unlocking do nothing.
        if (getActivity() instanceof GameDetailActivity) {
            ((GameDetailActivity) getActivity()).lochView(lock);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // The field is cleared after destroy so later onLoadData, onResume or onPause calls
            // return early instead of touching a destroyed view.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
