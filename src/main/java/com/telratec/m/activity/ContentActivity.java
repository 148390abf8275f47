/*
 * Hosts one content fragment whose class is passed as a Serializable extra and swaps it on
 * request. The static launchers start a new ContentActivity, or, when already called from one,
 * hand an EventChangePage straight to its onEvent. initView creates the first fragment by
 * reflection, puts the data into a Bundle under "arguments" and registers on EventBus, and
 * onDestroy unregisters. Back presses go to the fragment first and then to backStack.
 */
package com.telratec.m.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.umeng.socialize.UMShareAPI;
import com.telratec.basic.BasicFragment;
import com.telratec.basic.BasicFragmentActivity;
import com.telratec.m.R;
import com.telratec.m.event.EventChangePage;
import com.telratec.m.event.EventContentBack;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

/**
 * 主框架,用来填充或替换中间主要内容(Content)区域
 */
public class ContentActivity extends BasicFragmentActivity {

	/*START--------------------启动方法---------------------*/
    /**
     * 传递Class名称
     */
    public static String TARGET = "target";
    /**
     * 传递附加参数名称
     */
    public static String DATA = "data";

    /**
     * 使用 {@link EventChangePage}替换当前内容区
     *
     * @param target 目标Class (通常为{@link BasicFragment}子类
     * @param data   附加参数数据
     */
    public static void Launcher(Context context, Class target, Serializable data) {
        // Inside a ContentActivity the page change is handed to that instance so it alone
        // swaps fragments; from any other context a new ContentActivity is started, and NEW_TASK
        // lets non-activity contexts start it.
        if (context instanceof ContentActivity) {
            EventChangePage mEventChangePage = new EventChangePage();
            mEventChangePage.target = target;
            mEventChangePage.data = data;
            ((ContentActivity) context).onEvent(mEventChangePage);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, ContentActivity.class);
            intent.putExtra(TARGET, target);
            intent.putExtra(DATA, data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Same as Launcher, except the in-place change sets killPrevious. A newly started activity
     * gets exactly the same intent as from Launcher.
     */
    public static void LauncherAndKillPreviou(Context context, Class target, Serializable data) {
        if (context instanceof ContentActivity) {
            EventChangePage mEventChangePage = new EventChangePage();
            mEventChangePage.target = target;
            mEventChangePage.data = data;
            mEventChangePage.killPrevious = true;
            ((ContentActivity) context).onEvent(mEventChangePage);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, ContentActivity.class);
            intent.putExtra(TARGET, target);
            intent.putExtra(DATA, data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The analytics event is sent before the launch, and only for a non-empty event name.
     */
    public static void Launcher(Context context, Class target, Serializable data, String umengEvent) {
        if (!TextUtils.isEmpty(umengEvent)) {
            UMengHelper.onEvent(umengEvent);
        }
        Launcher(context, target, data);
    }

    public static void LauncherAndKillPreviou(Context context, Class target, Serializable data, String umengEvent) {
        if (!TextUtils.isEmpty(umengEvent)) {
            UMengHelper.onEvent(umengEvent);
        }
        LauncherAndKillPreviou(context, target, data);
    }


	/*END--------------------启动方法---------------------*/

    private Class mClass;

    @Override
    protected int getLayout() {
        return R.layout.activity_content;
    }

    private View mask;
    private int from;

    @Override
    protected void initView(Bundle savedInstanceState) {
        mask = findViewById(R.id.mask);
        // Defaults to 1 when the extra is absent; it is only logged.
        from = getIntent().getIntExtra("from", 1);
        LogUtils.d("from:" + from);
        Serializable target = getIntent().getSerializableExtra(TARGET);
        // finish() does not stop this method. A missing target leaves mClass null, so newInstance
        // throws inside the try below, which also finishes.
        if (target == null || !(target instanceof Class)) {
            finish();
        }
        // The first fragment is built only on first creation; on recreation mClass stays unset,
        // and the fragments come back from the saved state.
        if (savedInstanceState == null) {
            mClass = ((Class) target);
            try {
                Serializable data = getIntent().getSerializableExtra(DATA);
                Bundle b = new Bundle();
                b.putSerializable("arguments", data);

                // The target needs an accessible no-argument constructor and must be a
                // BasicFragment; otherwise the exception closes the activity.
                BasicFragment f = (BasicFragment) mClass.newInstance();
                f.setArguments(b);
                replaceFragment(f);
            } catch (Exception e) {
                finish();
            }
        }
        // EventBus registration is what delivers posted EventChangePage and EventContentBack
        // objects to the onEvent methods below.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initThird() {
        // The Baidu map SDK is started with the application context.
        SDKInitializer.initialize(getApplicationContext());
    }

    @Override
    protected int getRootId() {
        return R.id.root;
    }


    public void onEvent(EventContentBack mEventBack) {
        backStack();
    }

    /**
     * Unlike initView, arguments are set only when data is non-null. A failed creation closes the
     * whole activity, not only the page change.
     */
    public void onEvent(EventChangePage event) {
        try {
            BasicFragment f = (BasicFragment) event.target.newInstance();
            if (event.data != null) {
                Bundle b = new Bundle();
                b.putSerializable("arguments", event.data);
                f.setArguments(b);
            }
            replaceFragment(f, event.killPrevious);

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        LogUtils.d("onBackPressed():" + from);
        boolean isBackPress = false;
        // A fragment returns true from onInterceptBackPressed to handle back itself, and then
        // backStack is skipped.
        if (mContentFragment instanceof BasicFragment) {
            isBackPress = ((BasicFragment) mContentFragment).onInterceptBackPressed();
        }
        if (!isBackPress) {
            backStack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK must see every result to finish its callbacks; the fragment gets only
        // RESULT_OK results and LoginActivity's success result 200.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK || resultCode == 200) {
            mContentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
