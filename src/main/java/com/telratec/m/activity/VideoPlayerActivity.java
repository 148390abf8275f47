/*
 * Plays one video with a scrolling comment (danmaku) overlay and a text box for posting new
 * comments. The VideoInfo extra drives playback, favorites and analytics; an ijk VideoView with
 * the custom controller shows the video, and a DanmakuView is prepared with an empty parser and
 * then filled while playing. Comments are fetched in pages keyed by play time: a what-1 message on
 * mMainHandler starts a fetch, each returned item is scheduled on a worker HandlerThread to be
 * added near its play time, and a full page schedules the next fetch. A completed seek clears both
 * handler queues, re-seeks the overlay and refetches from the new position, while buffering and
 * input focus pause and resume the overlay together with the video.
 */
package com.telratec.m.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.business.FavoriteVideoListHelper;
import com.telratec.m.business.VideoWebSocketThread;
import com.telratec.m.data.DanmakuData;
import com.telratec.m.model.DanmakuInfo;
import com.telratec.m.model.DanmakuList;
import com.telratec.m.model.VideoInfo;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.DensityUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.MIUIUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.GlobalWindowShake;
import com.telratec.m.widget.SwitchDialog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;
import master.flame.danmaku.danmaku.util.SystemClock;
import master.flame.danmaku.ui.widget.DanmakuView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.MediaController;
import tv.danmaku.ijk.media.widget.VideoView;

/**
 * Handles the send button through onClick; the other listeners are anonymous fields declared
 * further down.
 */
public class VideoPlayerActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Intent extra key for the VideoInfo; Launcher writes it and initVideoView reads it back with
     * getSerializableExtra, so the activity cannot start without it.
     */
    public static final String VIDEO_INFO = "videoInfo";
    /**
     * Page size for each comment fetch. A reply of exactly this many items is taken to mean more
     * follow, and the next page is requested; a shorter reply ends paging until the next seek.
     */
    public static final int DANMAKU_COUNT = 1000;
    /**
     * Handler on mHandlerThread. It receives what 2 (add one comment) and what 3 (clear the
     * overlay and seek it), so these run off the UI thread.
     */
    private Handler mHandler;
    private VideoInfo mVideoInfo;
    private DanmakuView mDanmakuView;
    private DanmakuContext mContext;
    private EditText mBarrageEditText;
    private GlobalWindowShake mGlobalWindowShake;
    private HandlerThread mHandlerThread;
    private VideoMediaController mMediaController;
    private VideoWebSocketThread mWebSocketThread;
    private View mBufferingIndicator;//缓冲中...
    /**
     * Last position handled in onSeekComplete; a callback reporting the same position again is
     * ignored, so the queues are not cleared twice.
     */
    private long mSeekToTime = 0;
    /**
     * Whether the shake window should be showing. onPause destroys the window, so onResume uses
     * this flag to bring it back.
     */
    private boolean isShakeShow = false;//摇一摇

    /**
     * Controller that keeps the comment overlay in step with the video: pausing or resuming
     * playback also pauses or resumes the DanmakuView.
     */
    public class VideoMediaController extends MediaController{
        public VideoMediaController(Context context) {
            super(context);
        }

        @Override
        public void pause() {
            // The isPrepared check is needed because the controller can pause before the overlay
            // has finished preparing.
            super.pause();
            //弹幕
            if(mDanmakuView != null && mDanmakuView.isPrepared())
                mDanmakuView.pause();
        }

        @Override
        public void resume() {
            super.resume();
            // Resuming playback always dismisses the comment box, clears its text and hides the
            // keyboard, so losing focus in the box returns to normal viewing.
            mBarrageEditText.setText("");
            mBarrageEditText.setVisibility(View.GONE);
            hideSoftInput();

            //弹幕
            if(mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused())
                mDanmakuView.resume();
        }
    }

    /**
     * Starts the player for one video; the info is carried under VIDEO_INFO and must be non-null,
     * since initVideoView calls getUrl on it straight away.
     */
    public static void Launcher(Context context, VideoInfo info){
        Intent intent = new Intent();
        intent.setClass(context, VideoPlayerActivity.class);
        intent.putExtra(VIDEO_INFO, info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
        Log.d("VideoPlayer", "onCreate()");
        //视频窗口
        UMengHelper.onEvent("VIDEOWIN");
        setContentView(R.layout.activity_video_player);
        initView();
        initVideoView();
        initDanmakuView();

        // Worker thread for adding comments. Scheduled items queue here, so the sleep after each
        // add cannot block the UI thread; it is quit in onDestroy.
        mHandlerThread = new HandlerThread("adddanmaku thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                // Adds one scheduled comment. The 20 ms sleep makes the next queued item wait at
                // least that long, so items sharing a timestamp enter the overlay one after
                // another rather than in a single burst.
                if(msg.what == 2) {//增加弹幕
                    DanmakuInfo info = (DanmakuInfo)msg.obj;
                    addDanmaku(info);
                    SystemClock.sleep(20);
                } else if (msg.what == 3) {//同步弹幕进度
                    // Request from onSeekComplete: drop everything on screen and move the overlay
                    // clock to the new video position (msg.obj is a Long in milliseconds); skipped
                    // if the view is released or not yet prepared.
                    if(mDanmakuView != null && mDanmakuView.isPrepared()){
                        mDanmakuView.removeAllDanmakus();
                        mDanmakuView.seekTo(((Long)msg.obj).longValue());
                    }
                }
            }
        };

        // Keeps isShakeShow in step when the window is closed by the user or shown on its own.
        mGlobalWindowShake = new GlobalWindowShake(this, new GlobalWindowShake.ShakeWindowDismissListener() {
            @Override
            public void onDismissByUser() {
                isShakeShow = false;
            }

            @Override
            public void onShowByAuto() {
                isShakeShow = true;
            }
        });
    }

    /**
     * Wires the comment box: the send button, the keyboard's Send action and the Enter key all end
     * in sendDanmaku, and focus changes pause or resume the video.
     */
    private void initView(){
        mBarrageEditText = (EditText)findViewById(R.id.video_player_barrage_edittext);
        Button sendButton = (Button)findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);
        mBarrageEditText.setOnFocusChangeListener(onFocusChangeListener);
        mBarrageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendDanmaku();
                    handled = true;
                }
                return handled;
            }
        });

        // Returns false, so the key event is not consumed and the EditText still handles it.
        mBarrageEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendDanmaku();
                }
                return false;
            }
        });
    }

    /**
     * Chooses the source, builds the controller and starts playback at once. An ACTION_VIEW intent
     * overrides the URL from VideoInfo with its data string, but the VideoInfo extra is still
     * required for title, aid and favorites.
     */
    private void initVideoView(){
        Intent intent = getIntent();
        mVideoInfo = (VideoInfo)intent.getSerializableExtra(VIDEO_INFO);
        String videoPath = mVideoInfo.getUrl();
        String intentAction = intent.getAction();
        if(!TextUtils.isEmpty(intentAction) && intentAction.equals(android.content.Intent.ACTION_VIEW)){
            videoPath = intent.getDataString();
        }

        mBufferingIndicator = findViewById(R.id.video_player_buffering_indicator);
        mMediaController = new VideoMediaController(this);

        // The love icon starts in the state saved in the favorites list; the love-icon branch of
        // onIconClickListener keeps it in step afterwards.
        mMediaController.setIsInChannel(FavoriteVideoListHelper.isInVideoList(this,mVideoInfo));
        mMediaController.setOnIconClickListener(onIconClickListener);

        VideoView videoView = (VideoView)findViewById(R.id.video_player_videoview);
        videoView.setMediaController(mMediaController);
        videoView.setMediaBufferingIndicator(mBufferingIndicator);
        videoView.setOnInfoListener(mInfoListener);
        videoView.setOnSeekCompleteListener(mSeekCompleteListener);
        videoView.setVideoPath(videoPath);

        mMediaController.setFileName(mVideoInfo.getTitle());
        mMediaController.setVideoPath(videoPath);
        videoView.requestFocus();
        videoView.start();//播放
        //登录状态
        mMainHandler.postDelayed(mShowIconRunnable, 3000);
        // Live streams start a watch-time event that onStop ends; on-demand videos only record a
        // click.
        if(mMediaController.isLiveBroadcast()) {
            //LIVE_VIDEO_CLICK_COUNT: 直播的点击量
            UMengHelper.onEvent("LIVE_VIDEO_CLICK_COUNT", mVideoInfo.getAid());
            //LIVE_VIDEO_USER_WATCHTIME: 用户观看直播的时长
            UMengHelper.onEventBegin("LIVE_VIDEO_USER_WATCHTIME");
        } else {
            //VIDEO_CLICK_COUNT: 点播的点击量
            UMengHelper.onEvent("VIDEO_CLICK_COUNT", mVideoInfo.getAid());
        }
    }

    /**
     * Sets overlay style (at most 12 scroll lines, no overlap for scrolling and top-fixed items)
     * and prepares the view with an empty parser, since all comments arrive later through
     * addDanmaku.
     */
    private void initDanmakuView(){
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 12); // 滚动弹幕最大显示12行

        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        mDanmakuView = (DanmakuView)findViewById(R.id.danmaku_view);
        mContext = DanmakuContext.create();
        // 描边样式
        mContext.setDanmakuStyle(2, 3)
                .setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.4f).setScaleTextSize(1.2f)

                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);

        if (mDanmakuView != null) {
            //加载弹幕
            BaseDanmakuParser parser = createParser(null);

            // Only prepared() does work; the other callbacks are empty.
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                }

                @Override
                public void prepared() {
                    // Once prepared, the overlay clock starts and the first page is requested from
                    // time 0 (handleMessage case 1).
                    mDanmakuView.start();
                    sendMsg(1, 0, 0);//第一次add danmaku
                }
            });
            mDanmakuView.prepare(parser, mContext);
            mDanmakuView.enableDanmakuDrawingCache(true);

            // A tap on the overlay closes the comment box and toggles the controller, so the
            // overlay does not hide the controls.
            mDanmakuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.d("onClick:ddd:"+mMediaController.isShowing());
                    hideEditView();
                    if(mMediaController.isShowing()){
                        mMediaController.hide();
                    }else{
                        mMediaController.show();
                    }
                }
            });
        }
    }

    /**
     * A null stream yields a parser with an empty Danmakus list. Otherwise the stream is read with
     * the Bili loader; a load exception is only printed and parsing goes on with whatever data
     * source the loader holds.
     */
    private BaseDanmakuParser createParser(InputStream stream) {

        if (stream == null) {
            return new BaseDanmakuParser() {
                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        try {
            loader.load(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;

    }

    /**
     * Responses to DanmakuData calls. Request id 2 is a fetched page and id 1 is a posted comment;
     * only pages need work on success, since sendDanmaku already shows the sender's copy.
     */
    private NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                case 2://getDanmaku response
                    DanmakuList resp = (DanmakuList) response;
                    List<DanmakuInfo> danmakuList = resp.data;
                    // An empty or missing list schedules nothing and stops paging.
                    if(danmakuList != null && !danmakuList.isEmpty()){
                        int count = danmakuList.size();
                        for(int i = 0; i < count; i++){
                            Message msg = mHandler.obtainMessage(2);
                            msg.obj = danmakuList.get(i);
                            if(mDanmakuView != null) {
                                // Delay is the item's time in milliseconds minus the overlay
                                // clock. Example: t = 30.2 s with the clock at 20000 ms gives
                                // 10200 ms; items at or behind the clock get no message.
                                long delay = (long) (danmakuList.get(i).t * 1000)- mDanmakuView.getCurrentTime();
                                if(delay > 0) //过滤之前的
                                    mHandler.sendMessageDelayed(msg, delay);
                            }
                        }
                        // count is at least 1 here, so the last item always exists.
                        DanmakuInfo lastDanmakuInfo = danmakuList.get(count-1);
                        if(mDanmakuView != null && count == DANMAKU_COUNT){
                            // The next page is requested after 80% of the time left until the last
                            // item, from that item's time. Example: last t = 120.5 s, clock 20000
                            // ms gives (120500 − 20000) × 0.8 = 80400 ms, fetching from 120500 ms;
                            // Math.abs keeps the delay non-negative if the clock has passed it.
                            long delayTime = (long)((lastDanmakuInfo.t*1000 - mDanmakuView.getCurrentTime())*0.8);
                            LogUtils.d("LastDanmakuId:"+lastDanmakuInfo.id+" delayTime:"+delayTime);
                            sendMsg(1, (long)(lastDanmakuInfo.t*1000), Math.abs(delayTime));
                        }
                    }
                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            switch (requestId) {
                // Failures of both a post and a fetch only show the error text; nothing is
                // retried.
                case 1://createDanmaku response
                case 2://getDanmaku response
                    ToastUtil.showToast(VideoPlayerActivity.this, error.getMessage());
                    break;
            }
        }

        @Override
        public void onCache(int requestId, String response) {

        }
    };

    /**
     * Restores the shake window after a pause, but only for a logged-in user; logging out clears
     * the flag so it stays closed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(AccountHelper.isLogin()) {
            if (isShakeShow)
                mGlobalWindowShake.show();
        } else {
            isShakeShow = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The socket thread is created once, with the worker handler and the video's aid, and kept
     * across stop/start cycles.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(mWebSocketThread == null)
            mWebSocketThread = new VideoWebSocketThread(mHandler, mVideoInfo.getAid());
        mWebSocketThread.start();
    }

    @Override
    protected void onRestart() {
        LogUtils.d("onRestart()");
        super.onRestart();
    }

    /**
     * Ends the live watch-time event started in initVideoView, paired with each stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        //Close Websocket
        mWebSocketThread.close();
        // The worker looper is quit in onDestroy, so danmaku scheduling continues after a restart.
        if(mMediaController != null && mMediaController.isLiveBroadcast())
            UMengHelper.onEventEnd("LIVE_VIDEO_USER_WATCHTIME");
    }

    /**
     * Destroys the shake window and pauses playback, which through VideoMediaController also
     * pauses the overlay.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mGlobalWindowShake.destroy();
        mMediaController.pause();
    }

    /**
     * Clears pending fetches, the icon runnable and scheduled comments before quitting the worker
     * looper, so nothing runs against a released view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMainHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
        Log.d("VideoPlayer", "onDestroy()");
        // don't forget release!

        if (mDanmakuView != null) {
            // The null check matters because onBackPressed may already have released the view and
            // set it to null.
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    /**
     * After the default handling, closes the comment box and shake window and releases the
     * overlay.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LogUtils.d("onBackPressed");
        //软键盘在时，需要手动隐藏掉
        if(mBarrageEditText.getVisibility() == View.VISIBLE) {
            hideEditView();
        }

        // isShow is read on the shake window itself; isShakeShow is cleared too, so onResume will
        // not reopen it.
        if(mGlobalWindowShake.isShow) {
            mGlobalWindowShake.removeView();
            isShakeShow = false;
        }

        // don't forget release!
        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    /**
     * Only the send button is routed here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.send_button:
            {
                sendDanmaku();
                break;
            }
        }
    }

    /**
     * With the comment box open, Back only closes it and is consumed; the next Back reaches
     * onBackPressed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //如果软件盘弹出,在返回键(手机屏幕下方）的第一次按下时，仅仅关闭软键盘，而不是退出..
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mBarrageEditText.getVisibility() == View.VISIBLE){
            hideEditView();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Touches no child view consumed clear focus from the comment box, which fires
     * onFocusChangeListener and resumes playback.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("VideoPlayer","onTouchEvent");
        //点击编辑区域外，需要手动隐藏掉软键盘
        if(mBarrageEditText != null && mBarrageEditText.isFocused() ) {
            hideSoftInput();
            mBarrageEditText.clearFocus();
        }
        // Returns false so the touch is not reported as handled.
        return false;
    }

    /**
     * Posts the typed text for the current play time and shows it at once as the sender's own
     * comment.
     */
    private void sendDanmaku(){
        // The text must be read before hideEditView, which empties the box.
        String content = mBarrageEditText.getText().toString();
        hideEditView();
        // Empty text or a logged-out user sends nothing, but the box is still closed.
        if (!TextUtils.isEmpty(content) && AccountHelper.isLogin()) {
            //弹幕操作
            DanmakuData.createDanmaku(1, content, mVideoInfo.getAid(), (mMediaController.getCurrentPosition() * 1.0f / 1000), mNetResponseListener);
            // Local copy with fixed size 12 and white; t converts the position in milliseconds to
            // seconds, e.g. 65400 ms becomes 65.4 s.
            DanmakuInfo danmakuInfo = new DanmakuInfo();
            danmakuInfo.uid = AccountHelper.getAccount();
            danmakuInfo.content = content;
            danmakuInfo.fs = 12;
            danmakuInfo.fc = "ffffff";
            danmakuInfo.t = (mMediaController.getCurrentPosition() * 1.0f / 1000);
            addDanmaku(danmakuInfo, true);
        }
    }

    /**
     * The keyboard is hidden only while the input method is active.
     */
    private void hideSoftInput(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm.isActive()) {
            imm.hideSoftInputFromWindow(mBarrageEditText.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing if the box is already hidden, so it is safe to call from several paths.
     */
    private void hideEditView() {
        if(mBarrageEditText.getVisibility() == View.VISIBLE) {
            hideSoftInput();
            mBarrageEditText.setText("");
            mBarrageEditText.setVisibility(View.GONE);
        }
    }

    //播放器控制区中各图标的点击处理
    private MediaController.OnIconClickListener onIconClickListener = new MediaController.OnIconClickListener(){
        @Override
        public void onIconClick(View v) {
            Log.d("VideoPlayer","onIconClick");
            // Dispatches by icon id; icons not listed are ignored.
            switch (v.getId()) {
                case R.id.mediacontroll_backview_id:
                {
                    onBackPressed();
                    break;
                }
                case R.id.mediacontroller_love_icon: {
                    UMengHelper.onEvent("VIDEO_BOOKMARK_BTN");
                    // Toggles the video in the favorites list and sets the love icon to match.
                    Boolean isInChannel = FavoriteVideoListHelper.isInVideoList(VideoPlayerActivity.this,mVideoInfo);
                    if (isInChannel) {
                        FavoriteVideoListHelper.deleteFromVideoList(VideoPlayerActivity.this,mVideoInfo);
                        mMediaController.setLoveImage(false);
                        UMengHelper.onEvent("VIDEO_BOOKMARK_CANCELBTN");
                    } else {
                        FavoriteVideoListHelper.saveVideolList(VideoPlayerActivity.this,mVideoInfo);
                        UMengHelper.onEvent("VIDEO_LIKE_CLICK_COUNT");
                        mMediaController.setLoveImage(true);
                        UMengHelper.onEvent("VIDEO_BOOKMARK_BTN");
                    }
                    break;
                }
                case R.id.mediacontroller_shake_icon: {
                    //判断有没有摇一摇浮窗权限
                    if(!MIUIUtils.isMiuiFloatWindowOpAllowed(VideoPlayerActivity.this)) {
                        // Without the float-window permission the window is not shown; the
                        // dialog's OK opens this app's details page in system settings.
                        new SwitchDialog(
                                VideoPlayerActivity.this,
                                "摇一摇需要打开悬浮窗口权限。请到权限管理->显示悬浮窗中选择允许。",
                                "去开启", "取消", new SwitchDialog.SwitchDialogClick() {
                            @Override
                            public void ok() {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }

                            @Override
                            public void cancel() {

                            }
                        }
                        ).show();
                    } else {
                        // With permission granted, each tap toggles the window and isShakeShow
                        // together.
                        if(!isShakeShow) {
                            isShakeShow = true;
                            mGlobalWindowShake.show();
                        } else {
                            isShakeShow = false;
                            mGlobalWindowShake.removeView();
                        }
                    }
                    break;
                }
                case R.id.mediacontroller_danmuku_icon: {
                    // The overlay's visibility follows the controller's barrage flag.
                    if(mMediaController.getShowBarrage())
                        mDanmakuView.show();
                    else
                        mDanmakuView.hide();
                    break;
                }
                case R.id.mediacontroller_send_barrage_icon: {
                    UMengHelper.onEvent("VIDEO_WORDS_BTN");
                    // The box opens only while comments are shown; the controller is hidden so it
                    // does not cover the box.
                    if(mMediaController.getShowBarrage()) {//弹幕显示的时候才显示编辑框
                        mMediaController.hide();
                        //显示评论框
                        mBarrageEditText.setVisibility(View.VISIBLE);
                        // Focusing the box triggers onFocusChangeListener, which pauses on-demand
                        // video while typing; live streams keep playing.
                        mBarrageEditText.setFocusable(true);
                        mBarrageEditText.setFocusableInTouchMode(true);
                        mBarrageEditText.requestFocus();
                        // 得到InputMethodManager的实例
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mBarrageEditText, 0);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Posted 3000 ms after playback starts, it shows the send-comment icon to logged-in users.
     * Buffering start removes it, and buffering end shows the icon directly.
     */
    private Runnable mShowIconRunnable = new Runnable() {
        @Override
        public void run() {
            //判断是否已经登陆了
            if(AccountHelper.isLogin()){
                mMediaController.showBarrageIconView(true);
            }
        }
    };

    /**
     * Ties buffering to the overlay: comments and the send icon pause or hide while buffering and
     * return when it ends. Returning true marks every info event as handled.
     */
    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if(mMediaController != null){
                if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {//开始缓冲
                    mMediaController.showBarrageIconView(false);
                    // Cancels a pending mShowIconRunnable so the icon cannot reappear in the
                    // middle of buffering.
                    mMainHandler.removeCallbacks(mShowIconRunnable);
                    if(mDanmakuView != null && mDanmakuView.isPrepared())
                        mDanmakuView.pause();
                    if(mBufferingIndicator != null){
                        mBufferingIndicator.setVisibility(View.VISIBLE);
                    }
                } else if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {//缓冲结束
                    // The icon returns only for a logged-in user; the overlay resumes only if it
                    // was paused.
                    if(AccountHelper.isLogin()){
                        mMediaController.showBarrageIconView(true);
                    }

                    if(mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused())
                        mDanmakuView.resume();
                    if(mBufferingIndicator != null){
                        mBufferingIndicator.setVisibility(View.GONE);
                    }
                }
            }
            return true;
        }
    };

    /**
     * Gaining focus pauses on-demand video (through VideoMediaController.pause, the overlay too);
     * losing focus resumes it and closes the box.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if(!hasFocus){
                mMediaController.resume();
            }else if(!mMediaController.isLiveBroadcast()){//直播情况下不需要PAUSE
                mMediaController.pause();
            }
        }
    };

    /**
     * Resynchronises comments after a seek. Clearing both queues drops comments scheduled for the
     * old position and any pending page fetch or icon runnable; the worker then clears and seeks
     * the overlay, and a fresh fetch from the new position is sent 100 ms later.
     */
    private IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            LogUtils.d("onSeekComplete");
            if(mSeekToTime != iMediaPlayer.getCurrentPosition()) {
                mSeekToTime = iMediaPlayer.getCurrentPosition();
                mMainHandler.removeCallbacksAndMessages(null);
                mHandler.removeCallbacksAndMessages(null);
                mMediaController.resume();
                // Sent after the clear, so it is not removed with the old messages.
                Message msg = mHandler.obtainMessage(3);
                msg.obj = iMediaPlayer.getCurrentPosition();
                mHandler.sendMessage(msg);
                sendMsg(1, (long)iMediaPlayer.getCurrentPosition(), 100);
            }
        }
    };

    /**
     * Case 1 starts a page fetch: msg.obj is a Long in milliseconds, turned into seconds for the
     * request, e.g. 120500 becomes 120.5.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what){
            case 1: {//加载弹幕列表
                float t = (((Long)msg.obj).longValue()*1.0f/1000);
                DanmakuData.getDanmakuList(2, mVideoInfo.getAid(), DANMAKU_COUNT, t, mNetResponseListener);
                break;
            }
        }
    }

    /**
     * Boxes t as a Long in msg.obj, which handleMessage casts back, so t must be a position in
     * milliseconds.
     */
    private void sendMsg(int what, long t, long delayMillis){
        Message msg = mMainHandler.obtainMessage(what);
        msg.obj = t;
        mMainHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Builds one scrolling comment and adds it to the overlay. It is synchronized because the
     * worker thread (scheduled items) and the UI thread (the sender's own item) both call it.
     */
    private synchronized void addDanmaku(DanmakuInfo info , boolean isSelf){
        // Other users' items whose time is already behind playback are dropped; info.t is in
        // seconds, the player position in milliseconds.
        if(!isSelf && (info.t*1000) < mMediaController.getCurrentPosition())
            return;
        // Returns without adding if the factory gives no item or the view has been released.
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = info.content;
        danmaku.padding = 5;
        danmaku.isLive = true;
        danmaku.textSize = DensityUtil.dip2px(this, (float)info.fs);
        // fc is expected as six hex digits, e.g. "ffffff" gives "#ffffffff"; any other form makes
        // Color.parseColor throw.
        danmaku.textColor = Color.parseColor("#ff"+info.fc);
        // The sender's own item gets higher priority and a border, and is timed 1200 ms ahead of
        // the overlay clock instead of at its play time.
        if(isSelf){//自身发送的弹幕会置顶
            danmaku.priority = 1;
            danmaku.borderColor = Color.parseColor("#ff9fe8e1");
            danmaku.time = mDanmakuView.getCurrentTime()+1200;
        } else {
            danmaku.priority = 0;
            danmaku.time = (long)(info.t*1000);
        }
        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * Entry point for items from the server; they are never treated as the sender's own.
     */
    private synchronized void addDanmaku(DanmakuInfo info){
        addDanmaku(info, false);
    }

}
