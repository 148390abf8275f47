package com.telratec.m.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.telratec.basic.BasicFragment;
import com.telratec.basic.BasicFragmentActivity;
import com.telratec.m.R;
import com.telratec.m.fragment.FragmentShake4Activity;
import com.telratec.m.listener.ShakeListener;
import com.telratec.m.model.VideoInfo;

import java.io.IOException;

/**
 * 摇一摇活动页：承载摇奖 fragment，并管理摇一摇传感器。
 * Extras: KEY_TARGET (a Page) and KEY_INFO (the VideoInfo of the activity). The fragment sends
 * FragmentShake4Activity.KEY_SHAKE to arm the sensor while the lottery is open and KEY_POLL to
 * stop it; one shake vibrates, plays the sound, stops the sensor and hands KEY_SHAKE back to the
 * fragment, which submits the draw and re-arms the sensor once the server has answered.
 */
public class ShakeActivity extends BasicFragmentActivity {

    public static final String KEY_TARGET = "target";
    public static final String KEY_INFO = "info";
    /** Request code of the login screen the fragment opens */
    public static final int REQUEST_LOGIN = 1;

    public enum Page {
        ACTIVITY
    }

    private Handler mHandler;
    private ShakeListener mShakeListener;
    private Vibrator mVibrator;
    private SoundPool mSoundPool;
    /**
     * -1 means no sound was loaded, and playback is skipped.
     */
    private int mSoundId = -1;
    /** The lottery is open, so the sensor is on whenever the screen is in front */
    private boolean mShakeEnabled = false;
    /**
     * A KEY_SHAKE that arrives while paused only sets mShakeEnabled; onResume then starts the
     * sensor.
     */
    private boolean mResumed = false;

    @Override
    protected int getLayout() {
        return R.layout.activity_content;
    }

    @Override
    protected int getRootId() {
        return R.id.root;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ShakeActivity.this.handleMessage(msg);
                // Returning true keeps the Handler from running its own handleMessage as well.
                return true;
            }
        });
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        loadSound();
        // A restored instance already has its fragment back from the fragment manager.
        if (mContentFragment == null) {
            Page page = (Page) getIntent().getSerializableExtra(KEY_TARGET);
            VideoInfo info = (VideoInfo) getIntent().getSerializableExtra(KEY_INFO);
            // A missing or unknown page, or a missing info extra, closes the screen.
            if (page == Page.ACTIVITY && info != null) {
                replaceFragment(FragmentShake4Activity.newInstance(info));
            } else {
                finish();
            }
        }
    }

    public Message obtainMessage(int what) {
        return mHandler.obtainMessage(what);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case FragmentShake4Activity.KEY_SHAKE:
                // 可以摇了
                if (mVibrator != null) {
                    // Stops any vibration still running from the previous shake before the sensor
                    // is armed again.
                    mVibrator.cancel();
                }
                mShakeEnabled = true;
                if (mResumed) {
                    startShake();
                }
                break;
            case FragmentShake4Activity.KEY_POLL:
                // 已摇过、弹出结果或活动结束：不再摇
                mShakeEnabled = false;
                stopShake();
                break;
        }
    }

    private void startShake() {
        // The first start creates the listener, which starts listening by itself. Later starts
        // reuse it.
        if (mShakeListener == null) {
            // ShakeListener starts listening as soon as it is made.
            mShakeListener = new ShakeListener(this);
            mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
                @Override
                public void onShake() {
                    onShaked();
                }
            });
        } else {
            mShakeListener.start();
        }
    }

    private void stopShake() {
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
    }

    /**
     * One shake gives one draw: the sensor stays off until the fragment arms it again.
     */
    private void onShaked() {
        // Cleared first so that an onResume before the fragment re-arms does not restart the
        // sensor.
        mShakeEnabled = false;
        stopShake();
        if (mVibrator != null) {
            // Vibrates for 500 ms.
            mVibrator.vibrate(500);
        }
        if (mSoundPool != null && mSoundId != -1) {
            // Full volume on both channels, priority 0, no loop, at 1.2× speed.
            mSoundPool.play(mSoundId, 1, 1, 0, 0, 1.2f);
        }
        if (mContentFragment instanceof BasicFragment) {
            ((BasicFragment) mContentFragment).obtainMessage(FragmentShake4Activity.KEY_SHAKE).sendToTarget();
        }
    }

    private void loadSound() {
        // Allows up to two overlapping plays on the system stream.
        mSoundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
        try {
            AssetFileDescriptor afd = getAssets().openFd("sound/shake_sound_male.mp3");
            mSoundId = mSoundPool.load(afd, 1);
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (mShakeEnabled) {
            startShake();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        // mShakeEnabled is kept, so onResume re-arms the sensor if the lottery is still open.
        stopShake();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopShake();
        // Drops pending messages, so none is handled after destroy.
        mHandler.removeCallbacksAndMessages(null);
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        if (mSoundPool != null) {
            mSoundPool.release();
            // Nulled so a late onShaked skips playback.
            mSoundPool = null;
        }
    }

    /**
     * Every result goes to the fragment: it reloads after the login screen and closes the page
     * when the user is still not logged in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mContentFragment != null) {
            mContentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
