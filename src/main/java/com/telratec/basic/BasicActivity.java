/*
 * Base Activity that finds optional loading, loading-image and network-error views by fixed ids
 * after setting the subclass layout, and builds a main-thread Handler whose messages all go to the
 * overridable handleMessage. Subclasses load data in onLoadData, which also runs when the error
 * view is tapped, and switch states with showLoadingView, hideLoadingView and showErrorView.
 * onResume and onStop flip the process-wide GlobalData.isActive flag, so the recommendation window
 * is considered once per return to the foreground and removed when the app leaves it. Fast
 * repeated touches are dropped, permission results are forwarded to EasyPermissions, and string
 * values are cached by id through CacheDBHelper.
 */
package com.telratec.basic;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.telratec.m.R;
import com.telratec.m.dao.CacheDBHelper;
import com.telratec.m.dao.CacheData;
import com.telratec.m.utils.AppUtils;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SPUtils;
import com.telratec.m.utils.UIUtils;
import com.telratec.m.widget.ActivityWindow;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BasicActivity extends Activity implements EasyPermissions.PermissionCallbacks {


    protected Handler mMainHandler;

    protected View mLoadingView;
    protected ImageView mLoadingImage;
    protected View mNetErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the default from getLayout; a subclass returning it sets no content view here, so
        // the lookups below can return null, which the view helpers check before use.
        if (getLayout() != -1) {
            setContentView(getLayout());
        }
        // Each of these views is optional per layout; a null field means the current layout has no
        // view with that id.
        mLoadingView = findViewById(R.id.loading_anim);
        mLoadingImage = (ImageView) findViewById(R.id.loading_image);
        mNetErrorView = findViewById(R.id.net_error);
        if (mNetErrorView != null) {
            mNetErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry only calls the load hook; unlike the fragment base class it does not
                    // show the loading view itself.
                    onLoadData();
                }
            });
        }
        // Created in onCreate on the UI thread, so it runs on the main looper; returning true
        // marks every message handled, so subclasses only override handleMessage.
        mMainHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                BasicActivity.this.handleMessage(msg);
                return true;
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /** Layout resource id; -1 means no content view is set */
    protected int getLayout() {
        return -1;
    }


    protected void onLoadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (GlobalData.UM_SWITCH) {
            MobclickAgent.onResume(this);
        }

        // isActive is shared with BasicFragmentActivity and cleared only by an onStop that finds
        // the app off the foreground, so switching between the app's own activities does not
        // re-run this block.
        if (!GlobalData.isActive) {
            GlobalData.isActive = true;
            if (GlobalData.mRecommendActivityData != null && GlobalData.mRecommendActivityData.isActive()) {
                // The window is shown only when the stored id differs from the current
                // recommendation's id; e.g. stored "5" with current "7" shows it, while stored "7"
                // skips it.
                String localId = (String) SPUtils.get(this, "recommend_activity_id", "");
                String lastestId = GlobalData.mRecommendActivityData.getActivity().getId();
                if (!localId.equals(lastestId)) {
                    GlobalData.mActivityWindow = new ActivityWindow(this);
                    GlobalData.mActivityWindow.show(GlobalData.mRecommendActivityData.getActivity().getShowPosition());
                }
            }
            UIUtils.init();
            LogUtils.d("应用进入前台");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (GlobalData.UM_SWITCH) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending messages and posted runnables are dropped on every stop, so work queued through
        // post or obtainMessage does not run while the activity is in the background.
        mMainHandler.removeCallbacksAndMessages(null);
        if (!AppUtils.isAppOnForeground(this)) {
            GlobalData.isActive = false;
            if (GlobalData.mActivityWindow != null) {
                GlobalData.mActivityWindow.removeView();
            }
            LogUtils.d("应用进入后台");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMainHandler.removeCallbacksAndMessages(null);
    }

    protected void handleMessage(Message msg) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 防止双击
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning true swallows the down event, so no view receives the start of that
            // gesture; UIUtils decides what counts as too fast.
            if (UIUtils.isFastDoubleClick()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Restarts the frame animation from its first frame by stopping it first if it is running, and
     * hides the error view so only one state shows. The cast requires loading_image to hold an
     * AnimationDrawable whenever loading_anim exists.
     */
    public void showLoadingView() {

        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            AnimationDrawable ad = (AnimationDrawable) mLoadingImage.getDrawable();
            if (ad.isRunning()) {
                ad.stop();
            }
            ad.start();
        }
        if (mNetErrorView != null) {
            mNetErrorView.setVisibility(View.GONE);
        }
    }

    protected void hideLoadingView() {
        if (mLoadingView != null) {
            AnimationDrawable ad = (AnimationDrawable) mLoadingImage.getDrawable();
            if (ad.isRunning()) {
                ad.stop();
            }
            mLoadingView.setVisibility(View.GONE);
        }
        if (mNetErrorView != null) {
            mNetErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Goes through hideLoadingView so the animation is stopped, then reveals the error view that
     * the hide just cleared.
     */
    protected void showErrorView() {
        hideLoadingView();

        if (mNetErrorView != null) {
            mNetErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Messages obtained here target mMainHandler, so sendToTarget delivers them to handleMessage
     * on the main thread.
     */
    public Message obtainMessage() {
        return mMainHandler.obtainMessage();
    }

    public Message obtainMessage(int what) {
        return mMainHandler.obtainMessage(what);
    }

    public Message obtainMessage(int what, Object obj) {
        return mMainHandler.obtainMessage(what, obj);
    }

    public Message obtainMessage(int what, int arg1, int arg2) {
        return mMainHandler.obtainMessage(what, arg1, arg2);
    }

    public void post(Runnable r) {
        mMainHandler.post(r);
    }

    protected CacheData getCacheData(long cacheId) {
        return CacheDBHelper.getInstance(this).loadCacheData(cacheId);
    }


    /**
     * Writes only on change: returns false when a cached entry with an equal string exists, and
     * true after saving otherwise, so callers can skip refreshing the UI for unchanged data.
     */
    protected boolean saveCacheData(long id, String value) {
        CacheData cache = getCacheData(id);
        if (cache != null && cache.getValue().equals(value)) { // 说明没有数据更新
            return false;
        }
        CacheDBHelper.getInstance(this).saveCacheData(new CacheData(id, value));
        return true;
    }
}
