/*
 * Shows a square floating window over the app where a logged-in user shakes the phone to enter a
 * lottery, and keeps that window in step with the lottery state on the server. show() adds the
 * view and requests the state (request id 0). Its reply sets the icon and text, starts or stops
 * the shake listener, and starts a poll every KEY_TIME ms (request id 3). A shake vibrates, stops
 * the listener and submits an entry (request id 1), and most replies re-arm the listener unless
 * the lottery has ended. Shake, poll and listener start/stop steps are routed through
 * mMainHandler, and the status field carries the last lottery state between replies.
 */
package com.telratec.m.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telratec.m.R;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.listener.ShakeListener;
import com.telratec.m.model.XSJOLActivityInfo;
import com.telratec.m.model.XSJOLActivityShakeModel;
import com.telratec.m.net.api.XoYoActivityAPI;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.listener.XSJRequest;
import com.telratec.m.utils.DensityUtil;
import com.telratec.m.utils.JNIForRSA;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class GlobalWindowShake {
    /**
     * Message codes for mMainHandler. handleMessage also treats 0, 1 and 2 as requests to reload
     * the lottery state, so these codes must not take those values.
     */
    public static final int KEY_SHAKE = 100;
    public static final int KEY_POLL = 101;
    public static final int KEY_RESTARTSHAKE = 102;
    public static final int KEY_STOP = 103;
    /**
     * Inflated once by getView and kept, so later show() calls re-add the same view instead of
     * inflating it again.
     */
    private RelativeLayout mFloatLayout=null;
    private ShakeListener mShakeListener = null;
    private Vibrator mVibrator;
    private Context mContext;
    private Activity mActivity;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    private Dialog mWinningDialog;
    private Dialog mUNWinningDialog;
    private SoundPool sndPool;
    /**
     * Maps key 0 to the sound id returned by SoundPool.load. It is filled on a background thread,
     * so it may still be empty when the first shake arrives.
     */
    private HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
    /**
     * Prompt shown while the lottery has not started or is running; strEnd replaces it once the
     * lottery has ended.
     */
    private String strStart="摇一摇,百万大奖等着你";
    private String strEnd= "活动已结束";
    /**
     * Created in init() without an explicit Looper, so it binds to the constructing thread; the
     * constructor must therefore run on a thread with a Looper, normally the main thread.
     */
    protected Handler mMainHandler;
    /**
     * Delay in milliseconds between poll requests.
     */
    public static final int KEY_TIME=1000;
    /**
     * True between show() and removeView(). It keeps the view from being added twice or removed
     * when it is not attached.
     */
    public boolean isShow=false;
    /**
     * Last lottery_status seen from the server, 0 until the first reply, where 2 means ended. Poll
     * replies update the UI only when it changes, and onError checks it to decide whether to
     * re-arm the shake listener.
     */
    private int status= 0;

    /**
     * Callbacks to the owner: onDismissByUser when the cancel button closes the window, and
     * onShowByAuto when a poll sees the lottery end while the window is hidden and reopens it.
     */
    public interface ShakeWindowDismissListener{
        public void onDismissByUser();
        public void onShowByAuto();
    }

    private ShakeWindowDismissListener mDismissListener;

    /**
     * Keeps the activity for the permission request and the login launch, but uses the application
     * context, when there is one, for system services, resources and inflation.
     */
    public GlobalWindowShake(Activity context, ShakeWindowDismissListener listener){
        mActivity = context;
        mDismissListener = listener;
        Context ctx = context.getApplicationContext();
        if(ctx==null) ctx= context;
        mContext = ctx;
        init();
    }

    private void init(){
        mActivity.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        mWindowManager =(WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindowParams = new WindowManager.LayoutParams();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
            mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }else{
            mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Asks for the overlay permission with request code 3 if it is not granted. The request is
        // asynchronous, and setup continues without waiting for the answer.
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.SYSTEM_ALERT_WINDOW)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{
                            Manifest.permission.SYSTEM_ALERT_WINDOW},
                    3);
        }
        mWindowParams.alpha =1.0f;
        mWindowParams.format= PixelFormat.TRANSLUCENT;
        // The window is neither focusable nor touch modal, so key input and touches outside it go
        // to what lies behind. LAYOUT_NO_LIMITS lets it extend past the screen edges.
        mWindowParams.flags=WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE// 忽略焦点选择，可以让后面的View可选
                |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                |WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        ;
        mWindowParams.gravity= Gravity.CENTER;
        // The window is a square whose side is 80% of the shorter screen side, capped at 240dp.
        // For example, on 1080x1920 the 80% side is 864px, and if 240dp converts to 720px the side
        // becomes 720px.
        int w=mContext.getResources().getDisplayMetrics().widthPixels;
        int h=mContext.getResources().getDisplayMetrics().heightPixels;
        int s;
        if(w>h){
            s= (int) (h*0.8);
        }else {
            s= (int) (w*0.8);
        }
        int tPX=DensityUtil.dip2px(mContext, 240f);
        if(tPX<s){
            s=tPX;
        }
        mWindowParams.width=s;
        mWindowParams.height=s;
        mWindowParams.packageName=mContext.getPackageName();
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // 初始化SoundPool
        loadSound();
        // 初始化摇一摇监听
        mShakeListener = new ShakeListener(mContext);
        // On a shake, this vibrates for 500 ms and stops listening so one shake sends one entry.
        // It then posts KEY_SHAKE so getPrize runs on the handler thread. The listener is re-armed
        // by KEY_RESTARTSHAKE after the server replies.
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                mVibrator.vibrate(500);
                mShakeListener.stop();
                mMainHandler.obtainMessage(KEY_SHAKE).sendToTarget();
                try {
                    // Plays the sound loaded under key 0 at 1.2x rate. If loading has not
                    // finished, the map lookup yields null and the unboxing throws; the catch
                    // absorbs this, and the entry message is already posted.
                    sndPool.play(soundPoolMap.get(0), 1, 1, 0, 0, 1.2f);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        // Routes every message to handleMessage and reports it as handled.
        mMainHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                GlobalWindowShake.this.handleMessage(msg);
                return true;
            }
        });
    }

    /**
     * Creates a pool of up to two streams on the system stream. The asset is decoded on a new
     * thread so init() does not wait on file I/O, and a missing asset only prints the IOException.
     */
    private void loadSound() {
        sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
        new Thread(){
            @Override
            public void run() {
                try {
                    SoundPool sp = sndPool;
                    AssetFileDescriptor afd = mContext.getAssets().openFd("sound/shake_sound_male.mp3");
                    soundPoolMap.put(0, sp.load(afd, 1));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Does nothing if the window is already shown. Otherwise it attaches the floating view with
     * the params from init() and requests the current lottery state, whose reply decides whether
     * shaking is enabled.
     */
    public void show() {
        if (!isShow) {
            isShow=true;
            if (mFloatLayout == null) {
                mFloatLayout = getView();
            }
            mWindowManager.addView(mFloatLayout, mWindowParams);
            onLoadData();
            LogUtils.d("show()");
        }
    }

    /**
     * Removes the window, cancels requests under tags 0 to 3 (the request ids used here are 0, 1
     * and 3), and drops any queued poll message.
     */
    public void destroy() {
        removeView();
        NetHolder.cancelAllByTag(0);
        NetHolder.cancelAllByTag(1);
        NetHolder.cancelAllByTag(2);
        NetHolder.cancelAllByTag(3);
        mMainHandler.removeMessages(KEY_POLL);
    }

    /**
     * Stops the shake listener before detaching the view so no shake fires while hidden. Network
     * replies and polling continue, which is how a poll can reopen the window when the lottery
     * ends.
     */
    public void removeView() {
        if(isShow) {
            if (mShakeListener != null) {
                mShakeListener.stop();
            }
            if (mFloatLayout != null)
                mWindowManager.removeView(mFloatLayout);
            isShow = false;
        }
    }

    /**
     * Inflates the layout and wires the cancel button to notify the owner and hide the window. It
     * also caches the icon and text views that the network replies update.
     */
    private RelativeLayout getView(){
        mFloatLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.global_window_shake,null);
        mFloatLayout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDismissListener!=null){
                    mDismissListener.onDismissByUser();
                }
                removeView();
            }
        });
        mIconView=(ImageView)mFloatLayout.findViewById(R.id.icon);
        mTextView=(TextView)mFloatLayout.findViewById(R.id.text);
        // Measures with unspecified specs so the view has a size before it is attached; the window
        // itself is sized by mWindowParams.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return mFloatLayout;
    }

    public boolean isShow() {
        return isShow;
    }

    private ImageView mIconView;
    private TextView mTextView;



    /**
     * Builds {account, uuid} from the session, serializes it with Gson, encrypts it and
     * URL-encodes it as UTF-8. The result is sent as the data parameter of lottery_info with
     * request id 0. Without a login, it opens the login screen with request code 10005 and tears
     * this window down.
     */
    protected void onLoadData() {
        if (AccountHelper.isLogin()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("account", AccountHelper.getAccount());
            map.put("uuid", AccountHelper.getToken());
            try {
                String jsonMap;
                Gson gson = new Gson();
                jsonMap = JNIForRSA.getInstance().encrypt(gson.toJson(map));
                String jsonStr = URLEncoder.encode(jsonMap, "UTF-8");
                NetHolder.request(new XSJRequest(0, new XoYoActivityAPI(), XSJOLActivityInfo.class, "lottery_info?data=" + jsonStr, null, netResponseListener));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else {
            LoginActivity.LauncherForResult(mActivity, 10005, 0,"");
            destroy();
        }
    }

    /**
     * Runs on mMainHandler's thread. Codes 0, 1 and 2 all reload the state, and the KEY_ codes
     * drive shaking and polling.
     */
    protected void handleMessage(Message msg) {
        int what = msg.what;
        switch (what){
            case 0:
                onLoadData();
                break;
            case 1:
                onLoadData();
                break;
            case 2:
                onLoadData();
                break;
            case KEY_SHAKE:
                getPrize();
                break;
            case KEY_POLL:
                httpPolling();
                break;
            // Cancels any ongoing vibration and re-arms shake detection, but only while the window
            // is shown, so a late reply cannot start listening behind a hidden window.
            case KEY_RESTARTSHAKE:
                if (mVibrator != null) {
                    mVibrator.cancel();
                }
                if(mShakeListener != null && isShow) {
                    mShakeListener.start();
                }
                break;
            case KEY_STOP:
                if(mShakeListener != null) {
                    mShakeListener.stop();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Handles replies by request id: 0 is the state fetched on show, 1 is the shake entry, and 3
     * is a poll.
     */
    protected NetResponseListener netResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId){
                //HTTP_GET_STATE
                case 0:
                {
                    XSJOLActivityInfo mActivityState = (XSJOLActivityInfo)response;
                    // Records the state before touching the UI so the next poll compares against
                    // it. Status 0 and 1 show the same prompt with different icons and allow
                    // shaking, while 2 shows the result and stops shaking.
                    status=mActivityState.tips.lottery_status;
                    switch (mActivityState.tips.lottery_status){
                        //未开始
                        case 0:
                            mIconView.setImageResource(R.drawable.xsj_tag_window_shake_unstart);
                            mTextView.setText(strStart);
                            mMainHandler.obtainMessage(KEY_RESTARTSHAKE).sendToTarget();
                            break;
                        //进行中
                        case 1:
                            mIconView.setImageResource(R.drawable.xsj_tag_window_shake_started);
                            mTextView.setText(strStart);
                            mMainHandler.obtainMessage(KEY_RESTARTSHAKE).sendToTarget();
                            break;
                        case 2:
                            //结束
                            mIconView.setImageResource(R.drawable.xsj_tag_window_shake_end);
                            mTextView.setText(strEnd);
                            // For the ended state, the win flag overrides the ended icon set just
                            // above, so the user sees whether they won.
                            if(mActivityState.tips.is_win){
                                mIconView.setImageResource(R.drawable.xsj_tag_window_shake_winning);
                            }else{
                                mIconView.setImageResource(R.drawable.xsj_tag_window_shake_unwin);
                            }
                            mMainHandler.obtainMessage(KEY_STOP).sendToTarget();
                            break;
                    }
                    // Clears queued polls and cancels in-flight poll requests before scheduling
                    // one poll KEY_TIME ms later, so repeated state replies leave a single poll
                    // chain running.
                    mMainHandler.removeMessages(KEY_POLL);
                    NetHolder.cancelAllByTag(3);
                    mMainHandler.sendMessageDelayed(mMainHandler.obtainMessage(KEY_POLL),KEY_TIME);
                }
                break;
                //HTTP_GET_PRIZE
                case 1:
                {
                    // A successful entry only shows a toast and re-arms the listener so the user
                    // can shake again.
                    ToastUtil.showToast(mContext, "摇奖成功,请等待开奖!");
                    mMainHandler.obtainMessage(KEY_RESTARTSHAKE).sendToTarget();
                }
                break;
                //HTTP_POLL_PRIZE_STATUS
                case 3:
                {
                    XSJOLActivityInfo mActivityPollState = (XSJOLActivityInfo)response;
                    // Poll replies change the UI only when the status differs from the last one
                    // seen. For example, 1 followed by 1 does nothing, while 1 followed by 2 shows
                    // the result.
                    if(status!=mActivityPollState.tips.lottery_status) {
                        status=mActivityPollState.tips.lottery_status;
                        switch (mActivityPollState.tips.lottery_status) {
                            //未开始
                            case 0:
                                mIconView.setImageResource(R.drawable.xsj_tag_window_shake_unstart);
                                mTextView.setText(strStart);
                                mMainHandler.obtainMessage(KEY_RESTARTSHAKE).sendToTarget();
                                break;
                            //进行中
                            case 1:
                                mIconView.setImageResource(R.drawable.xsj_tag_window_shake_started);
                                mTextView.setText(strStart);
                                mMainHandler.obtainMessage(KEY_RESTARTSHAKE).sendToTarget();
                                break;
                            case 2:
                                //结束
                                NetHolder.cancelAllByTag(3);
                                mTextView.setText(strEnd);
                                if (mActivityPollState.tips.is_win) {
                                    mIconView.setImageResource(R.drawable.xsj_tag_window_shake_winning);
                                } else {
                                    mIconView.setImageResource(R.drawable.xsj_tag_window_shake_unwin);
                                }
                                // If the user had hidden the window, the end of the lottery
                                // reopens it and tells the owner first. show() then requests the
                                // state again, and that reply replaces the poll scheduled below.
                                if(!GlobalWindowShake.this.isShow) {
                                    if(mDismissListener!=null){
                                        mDismissListener.onShowByAuto();
                                    }
                                    show();
                                }
                                break;
                        }
                    }
                    // Every poll reply schedules the next poll, so polling goes on until destroy()
                    // or a state reply reschedules it.
                    mMainHandler.sendMessageDelayed(mMainHandler.obtainMessage(KEY_POLL),KEY_TIME);
                }
                break;
            }
        }

        @Override
        public void onCache(int requestId, String response) {
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            // Each known error code shows a toast. For the entry request (id 1), the listener is
            // re-armed unless the lottery has ended, and code -3 re-arms it for any request.
            switch (error.getCode()) {
                case 0:
                    ToastUtil.showToastCenterShort(mContext, "系统繁忙");
                    if(requestId==1){
                        if(status!=2){
                            mMainHandler.obtainMessage(KEY_RESTARTSHAKE).sendToTarget();
                        }
                    }
                    break;
                case -1:
                    ToastUtil.showToastCenterShort(mContext, "处理中.请稍后");
                    if(requestId==1){
                        if(status!=2){
                            mMainHandler.obtainMessage(KEY_RESTARTSHAKE).sendToTarget();
                        }
                    }
                    break;
                case -2:
                    ToastUtil.showToastCenterShort(mContext, "未经过bridge登陆授权");
                    if(requestId==1){
                        if(status!=2){
                            mMainHandler.obtainMessage(KEY_RESTARTSHAKE).sendToTarget();
                        }
                    }
                    break;
                case -3:
                    ToastUtil.showToastCenterShort(mContext, "还没到抽奖时间哦,施主莫急!");
                    mMainHandler.obtainMessage(KEY_RESTARTSHAKE).sendToTarget();
                    break;
                case -4:
                    ToastUtil.showToastCenterShort(mContext, "摇奖成功,请等待开奖!");
                    if(requestId==1){
                        if(status!=2){
                            mMainHandler.obtainMessage(KEY_RESTARTSHAKE).sendToTarget();
                        }
                    }
                    break;
                default:
                    break;
            }
            // Failed polls are retried after KEY_TIME ms so a network error does not end polling;
            // failures of requests 0 and 1 are not retried.
            if (requestId == 3) {
                mMainHandler.sendMessageDelayed(mMainHandler.obtainMessage(KEY_POLL), KEY_TIME);
            }
        }

    };

    /**
     * Sends the same encrypted {account, uuid} payload to lottery_submit as request id 1, with
     * XSJOLActivityShakeModel as the reply type. Without a login, it opens the login screen and
     * tears the window down.
     */
    private void getPrize() {
        if (AccountHelper.isLogin()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("account", AccountHelper.getAccount());
            map.put("uuid", AccountHelper.getToken());
            try {
                String jsonMap;
                Gson gson = new Gson();
                jsonMap = JNIForRSA.getInstance().encrypt(gson.toJson(map));
                String jsonStr = URLEncoder.encode(jsonMap, "UTF-8");
                NetHolder.request(new XSJRequest(1, new XoYoActivityAPI(), XSJOLActivityShakeModel.class, "lottery_submit?data=" + jsonStr, null, netResponseListener));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else {
            LoginActivity.LauncherForResult(mActivity, 10005, 0,"");
            destroy();
        }
    }

    /**
     * Sends the same payload as onLoadData but as request id 3, so its reply takes the polling
     * branch that updates only on change and reschedules itself.
     */
    public void httpPolling(){
        if (AccountHelper.isLogin()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("account", AccountHelper.getAccount());
            map.put("uuid", AccountHelper.getToken());
            try {
                String jsonMap;
                Gson gson = new Gson();
                jsonMap = JNIForRSA.getInstance().encrypt(gson.toJson(map));
                String jsonStr = URLEncoder.encode(jsonMap, "UTF-8");
                NetHolder.request(new XSJRequest(3, new XoYoActivityAPI(), XSJOLActivityInfo.class, "lottery_info?data=" + jsonStr, null, netResponseListener));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else {
            LoginActivity.LauncherForResult(mActivity, 10005, 0,"");
            destroy();
        }
    }
}
