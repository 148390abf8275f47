// Stand-in for ijkplayer's VideoView (tv.danmaku.ijk.media.widget), a device's video surface. There is no
// decoder here: start() buffers by opening the video's URL (or file) and reading its first bytes on a worker
// thread, reporting MEDIA_INFO_BUFFERING_START/END around it; then the playback clock runs until paused.
// If the video cannot be read, buffering never ends. The surface itself stays black.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoView extends View implements IMediaPlayer {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private MediaController mMediaController;
    private View mBufferingIndicator;
    private OnInfoListener mOnInfoListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private String mPath;
    private boolean mPrepared;
    private boolean mPreparing;
    private boolean mWantPlay;
    private boolean mPlaying;
    private long mPositionBase;
    private long mPlayStartUptime;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaController != null) {
                    if (mMediaController.isShowing()) {
                        mMediaController.hide();
                    } else {
                        mMediaController.show();
                    }
                }
            }
        });
    }

    public void setMediaController(MediaController controller) {
        mMediaController = controller;
        controller.setVideoView(this);
        attachController();
    }

    public void setMediaBufferingIndicator(View indicator) {
        mBufferingIndicator = indicator;
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(mPreparing ? VISIBLE : GONE);
        }
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setVideoPath(String path) {
        mPath = path;
        mPrepared = false;
        mPlaying = false;
        mPositionBase = 0;
        if (mWantPlay) {
            prepare();
        }
    }

    public void start() {
        mWantPlay = true;
        if (mPrepared) {
            play();
        } else if (!mPreparing) {
            prepare();
        }
    }

    public void pause() {
        mWantPlay = false;
        if (mPlaying) {
            mPositionBase = getCurrentPosition();
            mPlaying = false;
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * ijkplayer's view keeps a seek made before the media is prepared and applies it once
     * preparation ends. It hears of completion from the player after the seek itself. This stub
     * moves the position at once, even while unprepared or still buffering, and posts
     * onSeekComplete straight away.
     */
    public void seekTo(long msec) {
        mPositionBase = Math.max(0, msec);
        mPlayStartUptime = SystemClock.uptimeMillis();
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(VideoView.this);
                }
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        return mPlaying ? mPositionBase + (SystemClock.uptimeMillis() - mPlayStartUptime) : mPositionBase;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachController();
    }

    /** Puts the controller over the bottom of this view, in the same parent. */
    private void attachController() {
        if (mMediaController == null || mMediaController.getParent() != null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) getParent();
        ViewGroup.LayoutParams lp;
        if (parent instanceof FrameLayout) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM);
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp = rl;
        } else {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        parent.addView(mMediaController, lp);
    }

    private void play() {
        if (!mPlaying) {
            mPlayStartUptime = SystemClock.uptimeMillis();
            mPlaying = true;
        }
    }

    private void prepare() {
        final String path = mPath;
        if (path == null) {
            return;
        }
        mPreparing = true;
        info(MEDIA_INFO_BUFFERING_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = readFirstBytes(path);
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!path.equals(mPath)) {
                            return;
                        }
                        mPreparing = false;
                        if (!ok) {
                            return;
                        }
                        mPrepared = true;
                        info(MEDIA_INFO_BUFFERING_END);
                        if (mWantPlay) {
                            play();
                        }
                    }
                });
            }
        }, "VideoView-buffer").start();
    }

    private void info(int what) {
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(what == MEDIA_INFO_BUFFERING_START ? VISIBLE : GONE);
        }
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(this, what, 0);
        }
    }

    private static boolean readFirstBytes(String path) {
        InputStream in = null;
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                URLConnection conn = new URL(path).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestProperty("Range", "bytes=0-4095");
                if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() >= 400) {
                    return false;
                }
                in = conn.getInputStream();
            } else {
                in = new FileInputStream(path.startsWith("file://") ? new File(path.substring(7)) : new File(path));
            }
            return in.read(new byte[4096]) > 0;
        } catch (Exception e) {
            Log.w("VideoView", "cannot read " + path + ": " + e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
