/*
 * Shows a one-line text banner as a floating window added straight to the WindowManager at the top
 * of the screen, instead of through Toast. A makeText factory builds an instance, and the chained
 * setters adjust content, duration, background and animation. show builds the TextView on first
 * use, adds it to the window and, for a positive duration, posts timerRunnable to take it down
 * again. removeView is shared by the timer, by show before re-adding, and by callers, so one view
 * is not attached twice.
 */
package com.telratec.m.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.telratec.m.R;

public class TipUtils {

    /**
     * Copied into the TextView only when the view is first built in getDefaultToastView; after
     * that, text changes go through setText.
     */
    private String mToastContent = "";
    /**
     * Milliseconds before automatic removal; zero or negative (makeText without a duration sets
     * -1) leaves the banner up until removeView is called.
     */
    private int duration = 0;
    private Context mContext;
    private int mBackground;
    private int animStyleId = R.style.TipToast;

    private TipUtils(Context context) {
        // The application context keeps the window and view from holding the caller's Activity; it
        // falls back to the given context when that is null.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }

        this.mContext = appContext;

        mBackground = mContext.getResources().getColor(R.color.tip_background_color);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Must come after mContext is set, because init reads the package name from it.
        init();
    }

    private void init() {
        mWindowParams = new WindowManager.LayoutParams();
        // Not focusable and not touchable, so touches and key input pass through to whatever lies
        // underneath.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mWindowParams.alpha = 0.8f;
        mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        mWindowParams.format = PixelFormat.RGBA_8888;
        mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mWindowParams.packageName = mContext.getPackageName();
        mWindowParams.windowAnimations = animStyleId;
        mWindowParams.x = 0;
        mWindowParams.y = 0;
    }

    /**
     * Kept so setText can change the text after show; null until show first builds the view.
     */
    private TextView defaultTextView;

    private View getDefaultToastView() {
        defaultTextView = new TextView(mContext);
        defaultTextView.setText(mToastContent);
        defaultTextView.setGravity(Gravity.CENTER);
        defaultTextView.setFocusable(false);
        defaultTextView.setClickable(false);
        defaultTextView.setFocusableInTouchMode(false);
        // -1 is the ARGB int 0xFFFFFFFF, opaque white.
        defaultTextView.setTextColor(-1);
        defaultTextView.setTextSize(12);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        defaultTextView.setLayoutParams(layoutParams);
        int pading = DensityUtil.dip2px(mContext, 5);
        defaultTextView.setPadding(pading, pading, pading, pading);
        // mBackground is read only here, so setBackground affects only a view not yet built.
        defaultTextView.setBackgroundColor(mBackground);
        return defaultTextView;
    }

    private View toastView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    private Handler mHandler;

    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            removeView();
        }
    };

    public void show() {
        // Detaching first stops a repeated show from adding a view that already has a parent, and
        // cancels any pending timer.
        removeView();

        if (toastView == null) {
            toastView = getDefaultToastView();
        }
        mWindowManager.addView(toastView, mWindowParams);

        if (mHandler == null) {
            // Created on the thread that first calls show, so the timer runs on that thread's
            // Looper and that thread needs one.
            mHandler = new Handler();
        }

        // With LENGTH_SHORT, removal is posted 2000 ms later.
        if (duration > 0) {
            mHandler.postDelayed(timerRunnable, duration);
        }
    }

    public void removeView() {
        // getParent is non-null only while attached, so removing a hidden or never-shown banner
        // does nothing; mHandler exists here because show created it before adding the view.
        if (toastView != null && toastView.getParent() != null) {
            mWindowManager.removeView(toastView);
            mHandler.removeCallbacks(timerRunnable);
        }
    }

    public void setText(String content) {
        if (defaultTextView != null) {
            defaultTextView.setText(content);
        }
    }

    /**
     * Durations in milliseconds for setDuration and makeText.
     */
    public final static int LENGTH_LONG = 3500;
    public final static int LENGTH_SHORT = 2000;

    public static TipUtils makeText(Context context, String content) {
        TipUtils helper = new TipUtils(context);
        helper.setDuration(-1);
        helper.setContent(content);
        return helper;
    }

    public static TipUtils makeText(Context context, String content, int duration) {
        TipUtils helper = new TipUtils(context);
        helper.setDuration(duration);
        helper.setContent(content);
        return helper;
    }

    public static TipUtils makeText(Context context, int strId, int length) {
        TipUtils helper = new TipUtils(context);
        helper.setDuration(length);
        helper.setContent(context.getString(strId));
        return helper;
    }

    public static TipUtils makeText(Context context, String content, int length, int backGroundColor) {
        TipUtils helper = new TipUtils(context);
        helper.setDuration(length);
        helper.setContent(content);
        helper.setBackground(backGroundColor);
        return helper;
    }

    public TipUtils setContent(String content) {
        mToastContent = content;
        return this;
    }

    public TipUtils setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public TipUtils setAnimation(int animStyleId) {
        this.animStyleId = animStyleId;
        // Written into the params directly because init has already run; takes effect on the next
        // addView.
        mWindowParams.windowAnimations = this.animStyleId;
        return this;
    }

    public TipUtils setBackground(int backGroundColor) {
        this.mBackground = backGroundColor;
        return this;
    }
}
