/*
 * Base Fragment that inflates the subclass layout, finds optional loading and network-error views,
 * and keeps paging state for list screens. The pull-to-refresh callback onRefresh resets the
 * offset mStart to 0 and the scroll callback loadMore advances it by getPageChange; both then call
 * the abstract onLoadData, which reads mStart as the offset of the page to fetch. Messages
 * obtained from mMainHandler reach the overridable handleMessage. Strings are cached by id through
 * CacheDBHelper, and permission results are forwarded to EasyPermissions.
 */
package com.telratec.basic;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telratec.m.R;
import com.telratec.m.dao.CacheDBHelper;
import com.telratec.m.dao.CacheData;
import com.telratec.m.utils.ListViewScrollUtil;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BasicFragment extends Fragment implements ListViewScrollUtil.LoadData, PullToRefreshView.OnRefreshListener, EasyPermissions.PermissionCallbacks {

    protected Handler mMainHandler;
    protected int mStart;

    protected View mLoadingView;
    protected ImageView mLoadingImage;
    protected View mNetErrorView;

    protected View parentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, which runs before onCreateView, so obtainMessage and post already
        // work inside initView.
        mMainHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                BasicFragment.this.handleMessage(msg);
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Any exception while inflating or setting up is printed and swallowed, so a failing
        // initView leaves a partly set up view, and a failed inflation returns null.
        try {
            parentView = inflater.inflate(getLayout(), container, false);
            mLoadingView = parentView.findViewById(R.id.loading_anim);
            mLoadingImage = (ImageView) parentView.findViewById(R.id.loading_image);
            // Runs after parentView and the loading views are set but before mNetErrorView is
            // assigned from this layout.
            initView();
            mNetErrorView = parentView.findViewById(R.id.net_error);
            if (mNetErrorView != null) {
                mNetErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry reloads and shows the loading overlay, which also hides the error
                        // view again.
                        onLoadData();
                        showLoadingView();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parentView;
    }

    protected abstract int getLayout();

    protected abstract void initView();

    @Override
    public void loadMore() {
        onLoadMore();
    }

    @Override
    public void onRefresh() {
        onReLoad();
    }

    protected void onLoadMore() {
        try {
            // With the default page size of 10, starting from 0 two loadMore calls move mStart to
            // 10 and then 20; a failed request reported through onLoadMoreFailed steps it back to
            // 10.
            mStart += getPageChange();
            onLoadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int getPageChange() {
        return 10;
    }

    protected void onLoadMoreFailed() {
        // Guarded so a failure never takes mStart below 0; subclasses call this themselves when a
        // load-more request fails, otherwise the next loadMore skips a page.
        if (mStart > 0) {
            mStart -= getPageChange();
        }
    }

    protected void onReLoad() {
        // Reset before loading so onLoadData fetches the first page.
        mStart = 0;
        try {
            onLoadData();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected abstract void onLoadData();

    protected CacheData getCacheData(long cacheId) {
        return CacheDBHelper.getInstance(getActivity()).loadCacheData(cacheId);
    }

    protected boolean saveCacheData(long id, String value) {
        CacheData cache = getCacheData(id);
        // false when the stored value equals value, true after a write, as in BasicActivity.
        if (cache != null && cache.getValue().equals(value)) { // 说明没有数据更新
            return false;
        }
        CacheDBHelper.getInstance(getActivity()).saveCacheData(new CacheData(id, value));
        return true;
    }

    /**
     * Default false; overriders return true to signal that they handled the back press.
     */
    public boolean onInterceptBackPressed() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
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

    protected void deleteCacheData(long cacheId) {
        // Uses the same singleton helper keyed by id as getCacheData and saveCacheData.
        CacheDBHelper.getInstance(getActivity()).deleteCacheData(cacheId);
    }

    protected boolean saveCacheDataWithoutCheck(long id, String value) {
        CacheData cache = getCacheData(id);
        if (cache != null && cache.getValue().equals(value)) { // 说明没有数据更新
            return false;
        }
        CacheDBHelper.getInstance(getActivity()).saveCacheData(new CacheData(id, value));
        return true;
    }

    /**
     * Restarts the loading animation from its first frame and hides the error view; the cast
     * requires loading_image to hold an AnimationDrawable whenever loading_anim exists.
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
     * Stops the animation through hideLoadingView before showing the error view.
     */
    protected void showErrorView() {
        hideLoadingView();

        if (mNetErrorView != null) {
            mNetErrorView.setVisibility(View.VISIBLE);
        }
    }

    protected void handleMessage(Message msg) {
    }

    /**
     * what code recognised by handleMessage2.
     */
    private static final int INIT_VIEW = 10;

    /**
     * Runs initView again for a message whose what equals INIT_VIEW and ignores any other.
     */
    protected void handleMessage2(Message msg) {
        if (msg.what == INIT_VIEW) {
            initView();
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

    /**
     * Runs r on the main thread after delayMillis through the same handler.
     */
    public void post(Runnable r, int delayMillis) {
        mMainHandler.postDelayed(r, delayMillis);
    }
}
