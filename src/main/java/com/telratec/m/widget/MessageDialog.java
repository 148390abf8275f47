/*
 * A centered message dialog three quarters of the screen wide, whose message, title and button
 * text can be set, and whose two buttons both close it.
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

public class MessageDialog extends Dialog implements View.OnClickListener {

    /**
     * Text arguments that are null or empty leave the layout's default text in place.
     */
    public MessageDialog(Context context, CharSequence msg, CharSequence btText) {
        super(context, R.style.gc_kala_dialog);
        super.setContentView(R.layout.layout_dialog);
        // getScreenWidth returns screen width in pixels, so the dialog is 3/4 of it, e.g. 1080px gives
        // 810px.
        setWindowParams(getScreenWidth(context) * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT);
        // Runs after setContentView because findViewById needs the inflated layout.
        initView();
        if(!TextUtils.isEmpty(msg)){
            setMsg(msg);
        }
        if(!TextUtils.isEmpty(btText)){
            setBTText(btText);
        }
    }


    /**
     * Only non-empty arguments replace the current text, so passing null keeps what was set
     * before. For example, reSet(null, "Done", null) changes only the message.
     */
    public void reSet(CharSequence title, CharSequence msg, CharSequence btText){
        if(!TextUtils.isEmpty(msg)){
            setMsg(msg);
        }
        if(!TextUtils.isEmpty(title)){
            setDialogTitle(title);
        }
        if(!TextUtils.isEmpty(btText)){
            setBTText(btText);
        }
    }

    /**
     * Turns the dialog into a system alert window so it can appear over other apps; the platform
     * requires the overlay permission for that window type.
     */
    public void setSystemType(){
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    /**
     * Reads the window's current attributes, overrides only size and gravity, and writes them
     * back, so the other attributes keep the values from the theme.
     */
    protected void setWindowParams(int width, int height) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    private void setBTText(CharSequence btText) {
        ((TextView) findViewById(R.id.submit)).setText(btText);
    }

    private void setMsg(CharSequence msg) {
        ((TextView) findViewById(R.id.context)).setText(msg);
    }

    private void setDialogTitle(CharSequence title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    private void initView() {
        findViewById(R.id.right_bt).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }


    /**
     * Returns the screen width in pixels.
     */
    private int getScreenWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        return width;
    }

    /**
     * Clicks from any other view do nothing.
     */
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
