/*
 * Shows a centered gift-pack dialog, three quarters of the screen wide, with a title and a
 * message. Null or empty strings leave the layout's own texts in place. The close and submit
 * buttons both only dismiss it.
 */
package com.telratec.m.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telratec.m.R;

/**
 * 礼包弹框：礼包图标、标题和内容，确定和关闭都只关闭弹框。
 */
public class PackDialog extends Dialog implements View.OnClickListener {

    public PackDialog(Context context, String title, String msg) {
        super(context, R.style.gc_kala_dialog);
        super.setContentView(R.layout.layout_dialog_pack);
        // 3/4 of the screen width, like MessageDialog.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: a 720-pixel-wide screen gives a 540-pixel dialog.
        params.width = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        // Empty texts keep the layout's own.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.title)).setText(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            ((TextView) findViewById(R.id.context)).setText(msg);
        }
        findViewById(R.id.right_bt).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only these two views get this listener, so the switch sees no other ids.
        switch (v.getId()) {
            case R.id.right_bt:
            case R.id.submit:
                dismiss();
                break;
        }
    }
}
