/*
 * Shows a centred message dialog three quarters of the screen wide, with an optional title,
 * message and button label. The constructor fills only the message and the label. reSet can later
 * replace the title, message and label on the same instance, each only when its new value is
 * non-empty, so passing null keeps the current text. The close view and the submit button both
 * only dismiss, so the dialog returns no result to the caller.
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

public class DialogMessageWithImage extends Dialog implements View.OnClickListener {

    public DialogMessageWithImage(Context context, CharSequence msg, CharSequence btText) {
        super(context, R.style.gc_kala_dialog);
        super.setContentView(R.layout.layout_dialog_with_image);

        setWindowParams(getScreenWidth(context) * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT);
        initView();
        if (!TextUtils.isEmpty(msg)) {
            setMsg(msg);
        }

        if (!TextUtils.isEmpty(btText)) {
            setBTText(btText);
        }
    }

    /**
     * Each argument is applied on its own, e.g. reSet(null, "text", null) changes only the message
     * and leaves the title and button label as they were.
     */
    public void reSet(CharSequence title, CharSequence msg, CharSequence btText) {
        if (!TextUtils.isEmpty(msg)) {
            setMsg(msg);
        }

        if(!TextUtils.isEmpty(title)){
            setDialogTitle(title);
        }

        if (!TextUtils.isEmpty(btText)) {
            setBTText(btText);
        }
    }

    public void setSystemType() {
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    protected void setWindowParams(int width, int height) {
        final Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;

        window.setAttributes(params);
    }

    /**
     * The submit button is addressed as a TextView, so its label is set through setText like the
     * other fields.
     */
    private void setBTText(CharSequence btText) {
        ((TextView) findViewById(R.id.submit)).setText(btText);
    }

    private void setMsg(CharSequence msg) {
        ((TextView) findViewById(R.id.context)).setText(msg);
    }

    private void setDialogTitle(CharSequence title){
        ((TextView)findViewById(R.id.title)).setText(title);
    }

    private void initView() {
        findViewById(R.id.right_bt).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    private int getScreenWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        return width;
    }

    @Override
    public void onClick(View v) {
        // right_bt and submit share one case, so either press closes the dialog with no other
        // effect.
        switch (v.getId()) {
            case R.id.right_bt:
            case R.id.submit:
                this.dismiss();
                break;
        }
    }
}
