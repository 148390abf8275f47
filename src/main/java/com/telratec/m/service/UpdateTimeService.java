/*
 * Keeps a home-screen widget current by rebuilding its RemoteViews and pushing them to every
 * instance of WidgetProvider. A Timer ticks every five seconds and posts to a Handler, so
 * updateWidget always runs on the Handler's thread rather than the timer thread. Each refresh sets
 * click targets according to login state, copies the current one-time code and its remaining time
 * into the layout, and shows one entry from an activity list cached in the WIDGET_DATA
 * preferences, fetching that list when the cache is empty or stale. A screen receiver stops the
 * timer when the screen turns off and restarts it when the user unlocks, and onDestroy cancels the
 * timer and unregisters the receiver.
 */
package com.telratec.m.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.telratec.m.R;
import com.telratec.m.activity.AccountManagementActivity;
import com.telratec.m.activity.CodeScanerActivity;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.GameDetailActivity;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.activity.MainActivity;
import com.telratec.m.activity.ShakeActivity;
import com.telratec.m.activity.VideoPlayerActivity;
import com.telratec.m.activity.WebViewActivity;
import com.telratec.m.activity.WelcomeActivity;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.fragment.FragmentChannel;
import com.telratec.m.fragment.FragmentTopic;
import com.telratec.m.model.GameInfo;
import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.model.VideoInfo;
import com.telratec.m.model.VideoListInfo;
import com.telratec.m.net.api.XSJAPI;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.listener.XSJRequest;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.widget.WidgetProvider;
import com.prirelix.token.app.YooETokenManager;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateTimeService extends Service {

    /**
     * Registered in onCreate and unregistered in onDestroy; it must be built before
     * registerListener runs.
     */
    private ScreenBroadcastReceiver mScreenReceiver;
    
    /**
     * Only one Timer is live at a time; startUpdate and stopUpData cancel and null any existing
     * one before it is replaced or dropped.
     */
    private Timer timer;
    
    AppWidgetManager appWidgetManager = null;

    /**
     * Identifies the widget provider, so each updateAppWidget call replaces the views of all its
     * instances at once.
     */
    ComponentName componentName = null;
    /**
     * Shared between updateWidget and the network callback; the callback writes into whichever
     * RemoteViews this field holds when the response arrives, not necessarily the one built by the
     * refresh that sent the request.
     */
    RemoteViews views = null;
    
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the service, so timer
     * ticks are moved onto that thread before the widget is touched.
     */
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateWidget();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        appWidgetManager = AppWidgetManager.getInstance(this);
        componentName = new ComponentName(this, WidgetProvider.class);

        mScreenReceiver = new ScreenBroadcastReceiver();
        registerListener();
        startUpdate();
    }

    /**
     * Renders once at once, then restarts the five-second timer. Its first tick at delay 0 lands
     * inside the 3-second window of updateWidget and is skipped; the next real refresh comes at
     * about 5000 ms.
     */
    private void startUpdate() {
        updateWidget();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The message code is ignored; handleMessage refreshes on any message.
                mhandler.sendEmptyMessage(1111);
            }
        }, 0, 5000);
    }



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopUpData();
        unregisterListener();
    }

    /**
     * Calling it twice is harmless because the timer is nulled after cancelling.
     */
    private void stopUpData() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Holds the time of the last refresh that got past the throttle; 0 lets the first call
     * through.
     */
    private long upDataTime = 0l;

    private void updateWidget() {
        // Skip refreshes that come in less than 3 seconds after the last one
        if (System.currentTimeMillis() - upDataTime<3000) {
            return;
        }
        upDataTime = System.currentTimeMillis();
        // A new RemoteViews is built on each refresh, so no click target or text from the previous
        // login state carries over.
        views = null;
        views = new RemoteViews(getPackageName(), R.layout.widget_main);

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("from", "widget");
        // All PendingIntents here use request code 100. Intents for the same activity that differ
        // only in extras resolve to one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras
        // with the latest ones.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.code, pi);

        Intent tintent = new Intent(getApplicationContext(), WelcomeActivity.class);
        tintent.putExtra("from", "widget");
        PendingIntent tpi = PendingIntent.getActivity(getApplicationContext(), 100, tintent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.title, tpi);
        
        Intent fintent = new Intent(getApplicationContext(), MainActivity.class);
        fintent.putExtra("from", "widget");
        PendingIntent fpi = PendingIntent.getActivity(getApplicationContext(), 100, fintent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.floor, fpi);
        
        // The user and qr views open the login screen when logged out, and account management and
        // the code scanner when logged in.
        if (!AccountHelper.isLogin()) {
            views.setViewVisibility(R.id.user_tag, View.INVISIBLE);
            views.setTextViewText(R.id.user, "未登录");
            Intent lintent = new Intent(getApplicationContext(), LoginActivity.class);
            lintent.putExtra("from", "widget");
            PendingIntent lpi = PendingIntent.getActivity(getApplicationContext(), 100, lintent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.user, lpi);
            views.setOnClickPendingIntent(R.id.qr, lpi);
        } else {
            views.setViewVisibility(R.id.user_tag, View.VISIBLE);
            views.setTextViewText(R.id.user, AccountHelper.getAccount());
            Intent uintent = new Intent(getApplicationContext(), AccountManagementActivity.class);
            uintent.putExtra("from", "widget");
            PendingIntent upi = PendingIntent.getActivity(getApplicationContext(), 100, uintent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.user, upi);

            Intent qintent = new Intent(getApplicationContext(), CodeScanerActivity.class);
            qintent.putExtra("game_type", "jx3");
            qintent.putExtra("from", "widget");
            PendingIntent qpi = PendingIntent.getActivity(getApplicationContext(), 100, qintent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.qr, qpi);
        }

        // The code is expected to have at least six characters; each of the first six goes into
        // its own text view. An empty code leaves the digits and progress bar as the layout
        // defines them.
        String yootoken = YooETokenManager.getInstance().getCurrentOTP();
        int times = YooETokenManager.getInstance().getLeftTime();
        
        if (TextUtils.isEmpty(yootoken)) {
            
        } else {
            views.setTextViewText(R.id.code_1, yootoken.substring(0, 1));
            views.setTextViewText(R.id.code_2, yootoken.substring(1, 2));
            views.setTextViewText(R.id.code_3, yootoken.substring(2, 3));
            views.setTextViewText(R.id.code_4, yootoken.substring(3, 4));
            views.setTextViewText(R.id.code_5, yootoken.substring(4, 5));
            views.setTextViewText(R.id.code_6, yootoken.substring(5, 6));
            // The bar has a fixed maximum of 30 with the remaining time as its progress, so 12
            // left shows two fifths full.
            views.setProgressBar(R.id.progressbar, 30, times, false);
        }

        String str = GlobalData.application.getSharedPreferences("WIDGET_DATA",Context.MODE_PRIVATE).getString("WIDGET_DATA_ACTIVITY", "");
        // With no stored time the default 0 makes the age the full current epoch time, so the
        // cache counts as expired and a fetch follows.
        long lastTime = GlobalData.application.getSharedPreferences("WIDGET_DATA",Context.MODE_PRIVATE).getLong("WIDGET_DATA_TIME", 0);
        // Cached activity list expires after two hours
        if (System.currentTimeMillis()-lastTime>2*60*60*1000) {
            str = "";
        }
        
        if (TextUtils.isEmpty(str)) {
            // The activity row stays hidden until data exists. The request runs on every
            // unthrottled refresh until a success stores a fresh time, because onError and onCache
            // change nothing.
            views.setViewVisibility(R.id.floor, View.INVISIBLE);
            NetHolder.request(new XSJRequest<VideoListInfo>(0,new XSJAPI(),VideoListInfo.class,"getXsjAppArticleList&eventId=1173",null,new NetResponseListener<VideoListInfo>(){

                @Override
                public void onSuccess(int requestId,VideoListInfo bannerInfo) {
                    // A new list resets rotation to 0, so the next cached refresh shows item 0
                    // again before advancing to 1.
                    GlobalData.application.getSharedPreferences("WIDGET_DATA", Context.MODE_PRIVATE).edit().putInt("WIDGET_DATA_INDEX", 0).commit();
                    GlobalData.application.getSharedPreferences("WIDGET_DATA", Context.MODE_PRIVATE).edit().putLong("WIDGET_DATA_TIME", System.currentTimeMillis()).commit();
                    GlobalData.application.getSharedPreferences("WIDGET_DATA", Context.MODE_PRIVATE).edit().putString("WIDGET_DATA_ACTIVITY", new Gson().toJson(bannerInfo)).commit();
                    if (bannerInfo.getData().size() > 0) {
                        VideoInfo info = bannerInfo.getData().get(0);
                        views.setViewVisibility(R.id.floor, View.VISIBLE);
                        views.setTextViewText(R.id.activity_text, "活动："+info.getTitle());
                        views.setOnClickPendingIntent(R.id.floor, initActClickPendingIntent(info));
                    } else {
                        views.setViewVisibility(R.id.floor, View.INVISIBLE);
                    }
                    // Pushes the views from inside the callback, since the push at the end of
                    // updateWidget has already sent the hidden row.
                    appWidgetManager.updateAppWidget(componentName, views);
                }
                @Override
                public void onError(int requestId,XSJNetError error) {
                }
                @Override
                public void onCache(int requestId,String cacheData) {
                }
                
            }));
        } else {
            // A stored index past the end of the list, for example 4 after the list shrank to 3
            // items, falls back to item 0.
            int nodeIndex = GlobalData.application.getSharedPreferences("WIDGET_DATA",Context.MODE_PRIVATE).getInt("WIDGET_DATA_INDEX", 0);
            VideoListInfo bannerInfo = new Gson().fromJson(str,VideoListInfo.class);
            if (bannerInfo.getData().size() > 0) {
                VideoInfo info = null;
                if (bannerInfo.getData().size()>nodeIndex) {
                    info = bannerInfo.getData().get(nodeIndex);
                }else {
                    info  = bannerInfo.getData().get(0);
                }
                views.setViewVisibility(R.id.floor, View.VISIBLE);
                views.setTextViewText(R.id.activity_text, "活动："+info.getTitle());
                views.setOnClickPendingIntent(R.id.floor, initActClickPendingIntent(info));

                // Rotate to the next cached activity on the following refresh
                GlobalData.application.getSharedPreferences("WIDGET_DATA", Context.MODE_PRIVATE).edit().putInt("WIDGET_DATA_INDEX", nodeIndex+1>=bannerInfo.getData().size()?0:nodeIndex+1).commit();
            } else {
                views.setViewVisibility(R.id.floor, View.INVISIBLE);
            }
        }

        // The push is wrapped so a failure from the widget manager is printed and the service
        // keeps running.
        try {
            appWidgetManager.updateAppWidget(componentName, views);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Maps "0", "2" and "3" to the same numbers; every other value, including the "1_x" forms,
     * gives 1. The type must not be null.
     */
    private int getTabId(String type) {
        if (type.equals("0")) {
            return 0;
        }else if(type.equals("2")){
            return 2;
        }else if(type.equals("3")){
            return 3;
        }
        return 1;
    }

    /**
     * Maps "1_1", "1_2" and "1_3" to 1, 2 and 3 and anything else to 0, so "1_2" with getTabId
     * opens tab 1, sub-tab 2.
     */
    private int getSubTabId(String type) {
        if (type.equals("1_1")) {
            return 1;
        }else if(type.equals("1_2")){
            return 2;
        }else if(type.equals("1_3")){
            return 3;
        }
        return 0;
    }
    
    /**
     * Chooses the destination from the item's URL type: 1 opens a web page only when the URL is
     * non-empty and starts with "http", 2 plays the video, 3 opens the shake screen, 4 opens the
     * game detail, 5 and 6 open a channel or topic fragment, and 7 returns to the main screen on a
     * chosen tab.
     */
    private PendingIntent initActClickPendingIntent(VideoInfo info){
        Intent intent = new Intent();
        if (info.getUrlType() == 1 && !TextUtils.isEmpty(info.getUrl()) && info.getUrl().startsWith("http")) {
            intent.setClass(GlobalData.application, WebViewActivity.class);
            intent.putExtra("activity_url", info.getUrl());
            intent.putExtra("activity_title", info.getTitle());
        }else if (info.getUrlType() == 2) {
            intent.setClass(GlobalData.application, VideoPlayerActivity.class);
            intent.putExtra("videoInfo", info);
        }else if (info.getUrlType() == 3) {
            intent.setClass(GlobalData.application, ShakeActivity.class);
            intent.putExtra(ShakeActivity.KEY_TARGET, ShakeActivity.Page.ACTIVITY);
            intent.putExtra(ShakeActivity.KEY_INFO, info);
        }else if (info.getUrlType() == 4) {
            GameInfo game = new GameInfo();
            game.setGameSrc(info.gameSrc);
            intent.putExtra("game_info", game);
            intent.setClass(GlobalData.application, GameDetailActivity.class);
        }else if (info.getUrlType() == 5) {
            ModeSNSChannel channel = new ModeSNSChannel();
            channel.channel_id = info.channelId;
            intent.setClass(GlobalData.application, ContentActivity.class);
            intent.putExtra(ContentActivity.TARGET, FragmentChannel.class);
            intent.putExtra(ContentActivity.DATA, channel);
        }else if (info.getUrlType() == 6) {
            ModeSNSTopic topic = new ModeSNSTopic();
            topic.feed_id = info.feedId;
            intent.setClass(GlobalData.application, ContentActivity.class);
            intent.putExtra(ContentActivity.TARGET, FragmentTopic.class);
            intent.putExtra(ContentActivity.DATA, topic);
        }else if (info.getUrlType() == 7) {
            intent.setClass(GlobalData.application, MainActivity.class);
            // CLEAR_TOP finishes activities above an existing MainActivity so the tab extras reach
            // that instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tabId", getTabId(info.getTabType()));
            intent.putExtra("subTabId", getSubTabId(info.getTabType()));
        }
        
        return PendingIntent.getActivity(GlobalData.application, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-on is deliberately left without action, so the widget stays frozen from
            // screen-off until the user unlocks and USER_PRESENT restarts the timer.
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)){
                stopUpData();
            }else if (Intent.ACTION_USER_PRESENT.equals(action)){
                startUpdate();
            }
        }
    }

    /**
     * unregister screen on off broadcastreceiver
     * mScreenReceiver
     */
    public void unregisterListener() {
        // Pairs with registerListener in onCreate; unregistering a receiver that is not registered
        // throws, so this must run once per registration.
        unregisterReceiver(mScreenReceiver);
    }

    /**
     * register screen on off broadcastreceiver
     */
    private void registerListener() {
        // Screen on and off broadcasts are only delivered to receivers registered at runtime like
        // this one, not through the manifest.
        IntentFilter commandIntentFilter = new IntentFilter();
        commandIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        commandIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        commandIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mScreenReceiver, commandIntentFilter);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request restarts the timer; the refresh it triggers is skipped if one ran in
        // the last 3 seconds, as it does just after onCreate.
        startUpdate();
        return super.onStartCommand(intent, flags, startId);
    }
}
