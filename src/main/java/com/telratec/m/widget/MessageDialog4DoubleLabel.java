/*
 * A centered dialog three quarters of the screen wide, with two message lines, a title and a
 * button label, where either button dismisses it.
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

public class MessageDialog4DoubleLabel extends Dialog implements View.OnClickListener {

    /**
     * Each of msg, msg2 and btText is applied only if it is non-empty; otherwise the layout's
     * default text stays.
     */
    public MessageDialog4DoubleLabel(Context context, CharSequence msg, CharSequence msg2, CharSequence btText) {
        super(context, R.style.gc_kala_dialog);
        super.setContentView(R.layout.layout_dialog_double_label);
        // getScreenWidth gives screen width in pixels, so width is 3/4 of the screen, e.g. 1440px
        // gives 1080px.
        setWindowParams(getScreenWidth(context) * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT);
        // Must follow setContentView, since the button lookups need the inflated layout.
        initView();
        if(!TextUtils.isEmpty(msg)){
            setMsg(msg);
        }
        if(!TextUtils.isEmpty(msg2)){
            setMsg2(msg2);
        }
        if(!TextUtils.isEmpty(btText)){
            setBTText(btText);
        }
    }


    /**
     * Updates only the fields given as non-empty text. For example, reSet(null, null, "Second",
     * null) changes only the second line. The title can be set only here, not in the constructor.
     */
    public void reSet(CharSequence title, CharSequence msg, CharSequence msg2, CharSequence btText){
        if(!TextUtils.isEmpty(msg)){
            setMsg(msg);
        }
        if(!TextUtils.isEmpty(msg2)){
            setMsg2(msg2);
        }
        if(!TextUtils.isEmpty(title)){
            setDialogTitle(title);
        }
        if(!TextUtils.isEmpty(btText)){
            setBTText(btText);
        }
    }

    /**
     * Makes the dialog a system alert window so it can show over other apps, which the platform
     * allows only with the overlay permission.
     */
    public void setSystemType(){
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    /**
     * Copies the current window attributes, changes only width, height and gravity, and writes
     * them back so the theme's other settings are kept.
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

    /**
     * Targets the context_2 view, the second label, so the two message lines can be set
     * independently.
     */
    private void setMsg2(CharSequence msg) {
        ((TextView) findViewById(R.id.context_2)).setText(msg);
    }

    private void setDialogTitle(CharSequence title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    private void initView() {
        findViewById(R.id.right_bt).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }


    /**
     * Returns screen width in pixels.
     */
    private int getScreenWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        return width;
    }

    /**
     * right_bt and submit share one case, so either one dismisses the dialog; other ids are
     * ignored.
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
