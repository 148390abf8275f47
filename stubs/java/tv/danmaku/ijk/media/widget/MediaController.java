// Stand-in for ijkplayer's MediaController (tv.danmaku.ijk.media.widget): the player's control bar, built in
// code (no layout). Its icons carry the app's ids by name (mediacontroll_backview_id, mediacontroller_love_icon,
// mediacontroller_shake_icon, mediacontroller_danmuku_icon, mediacontroller_send_barrage_icon), looked up
// at run time, and each click goes to the OnIconClickListener. It shows for three seconds at a time.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MediaController extends LinearLayout {
    private static final long SHOW_TIMEOUT_MS = 3000;

    public interface OnIconClickListener {
        void onIconClick(View v);
    }

    private final TextView mTitle;
    private final TextView mLove;
    private final TextView mDanmaku;
    private final TextView mSendBarrage;
    private VideoView mVideoView;
    private OnIconClickListener mOnIconClickListener;
    private String mVideoPath;
    private boolean mInChannel;
    private boolean mShowBarrage = true;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public MediaController(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        icon("mediacontroll_backview_id", "返回");
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine(true);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mLove = icon("mediacontroller_love_icon", "收藏");
        icon("mediacontroller_shake_icon", "摇一摇");
        mDanmaku = icon("mediacontroller_danmuku_icon", "弹幕");
        mSendBarrage = icon("mediacontroller_send_barrage_icon", "发弹幕");
        mSendBarrage.setVisibility(GONE);
        setVisibility(GONE);
        updateIcons();
    }

    private TextView icon(String idName, String label) {
        final TextView v = new TextView(getContext());
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        if (id != 0) {
            v.setId(id);
        }
        v.setText(label);
        v.setTextColor(Color.WHITE);
        v.setPadding(16, 16, 16, 16);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == mDanmaku) {
                    mShowBarrage = !mShowBarrage;
                    updateIcons();
                }
                show();
                if (mOnIconClickListener != null) {
                    mOnIconClickListener.onIconClick(view);
                }
            }
        });
        addView(v);
        return v;
    }

    private void updateIcons() {
        mLove.setText(mInChannel ? "已收藏" : "收藏");
        mDanmaku.setText(mShowBarrage ? "关弹幕" : "开弹幕");
    }

    void setVideoView(VideoView videoView) {
        mVideoView = videoView;
    }

    public void show() {
        setVisibility(VISIBLE);
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, SHOW_TIMEOUT_MS);
    }

    public void hide() {
        removeCallbacks(mHideRunnable);
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void pause() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    public void resume() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    public long getCurrentPosition() {
        return mVideoView == null ? 0 : mVideoView.getCurrentPosition();
    }

    public void setIsInChannel(boolean inChannel) {
        mInChannel = inChannel;
        updateIcons();
    }

    public void setLoveImage(boolean love) {
        mInChannel = love;
        updateIcons();
    }

    public void setOnIconClickListener(OnIconClickListener listener) {
        mOnIconClickListener = listener;
    }

    public void setFileName(String name) {
        mTitle.setText(name);
    }

    public void setVideoPath(String path) {
        mVideoPath = path;
    }

    /** A stream over RTMP or RTSP, or an HLS playlist, is a live broadcast. */
    public boolean isLiveBroadcast() {
        if (mVideoPath == null) {
            return false;
        }
        Uri uri = Uri.parse(mVideoPath);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase();
        return scheme.startsWith("rtmp") || scheme.equals("rtsp") || path.endsWith(".m3u8");
    }

    public boolean getShowBarrage() {
        return mShowBarrage;
    }

    public void showBarrageIconView(boolean show) {
        mSendBarrage.setVisibility(show ? VISIBLE : GONE);
    }
}
