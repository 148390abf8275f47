/*
 * Shows a centred dialog sized to its content, with a message and a reward text. Either one is
 * skipped when empty, so the layout's own text stays. Tapping either text view dismisses the
 * dialog, and no callback reports the tap.
 */
package com.telratec.m.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telratec.m.R;

public class DialogCheckTask extends Dialog implements View.OnClickListener {
    public DialogCheckTask(Context context, CharSequence msg, CharSequence reward) {
        super(context, R.style.gc_kala_dialog);
        super.setContentView(R.layout.layout_dialog_check_task);
        // Both dimensions wrap content, so the size follows the layout rather than the screen
        // width.
        setWindowParams( WindowManager.LayoutParams.WRAP_CONTENT,  WindowManager.LayoutParams.WRAP_CONTENT);
        initView();
        if (!TextUtils.isEmpty(msg)) {
            setMsg(msg);
        }

        if (!TextUtils.isEmpty(reward)) {
            setText(reward);
        }
    }

    protected void setWindowParams(int width, int height) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;

        window.setAttributes(params);
    }

    private void setText(CharSequence btText) {
        ((TextView) findViewById(R.id.reward)).setText(btText);
    }
    private void setMsg(CharSequence msg) {
        ((TextView) findViewById(R.id.msg)).setText(msg);
    }

    /**
     * The message and reward views themselves are the dismiss targets. They are wired here and
     * handled in onClick.
     */
    private void initView() {
        findViewById(R.id.msg).setOnClickListener(this);
        findViewById(R.id.reward).setOnClickListener(this);
    }

    private int getScreenWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        return width;
    }

    @Override
    public void onClick(View v) {
        // Both ids fall through to the same dismiss, so a tap on either text closes the dialog and
        // does nothing else.
        switch (v.getId()) {
            case R.id.msg:
            case R.id.reward:
                this.dismiss();
                break;
        }
    }
}
