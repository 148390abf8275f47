/*
 * Shows a centered dialog, three quarters of the screen wide, whose image plays a
 * DrawableWinningCat animation. The constructor sizes the window and attaches the drawable.
 * onStart and onStop start and stop that same drawable, so the animation runs only while the
 * dialog is on screen. The close and submit buttons only dismiss it.
 */
package com.telratec.m.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telratec.m.R;
import com.telratec.m.drawable.DrawableWinningCat;

/**
 * 中奖弹框：播放中奖猫动画，按钮和关闭只关闭弹框。
 * The animation runs while the dialog is shown and stops when it is closed.
 */
public class DialogAnimWinning extends Dialog implements View.OnClickListener {

    /**
     * Created once in the constructor and shared by onStart and onStop, so it is set before the
     * dialog can first be shown.
     */
    private DrawableWinningCat mDrawable;

    public DialogAnimWinning(Context context) {
        super(context, R.style.gc_kala_dialog);
        super.setContentView(R.layout.layout_dialog_anim_winning);
        // 3/4 of the screen width, like the other message dialogs.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Integer arithmetic: on a 1080-pixel-wide screen, 1080 * 3 / 4 gives 810 pixels.
        params.width = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        mDrawable = new DrawableWinningCat(context);
        ((ImageView) findViewById(R.id.anim_image)).setImageDrawable(mDrawable);
        findViewById(R.id.right_bt).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDrawable.start();
    }

    @Override
    protected void onStop() {
        // Stopping before super.onStop halts the animation as the dialog leaves the screen;
        // showing the dialog again calls onStart, which restarts it.
        mDrawable.stop();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_bt:
            case R.id.submit:
                dismiss();
                break;
        }
    }
}
