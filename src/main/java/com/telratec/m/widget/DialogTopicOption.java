/*
 * Shows a two-action menu for a piece of content held in a ModelDialogOption. One action copies
 * the content's text to the clipboard, the other opens a report screen for it. The model is given
 * at construction and can be swapped with setModelDialogOption, because onClick reads mMode only
 * when a button is pressed. Each action dismisses the dialog after it runs.
 */
package com.telratec.m.widget;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.fragment.FragmentReport;
import com.telratec.m.model.ModelDialogOption;
import com.telratec.m.umeng.UMengHelper;

public class DialogTopicOption extends Dialog implements View.OnClickListener {
    /**
     * Must be non-null by the time copy or report is pressed, because both actions dereference it.
     */
    private ModelDialogOption mMode;

    public DialogTopicOption(Context context, ModelDialogOption model) {
        super(context, R.style.gc_kala_dialog);
        super.setContentView(R.layout.layout_dialog_option);
        this.mMode = model;
        setWindowParams(getScreenWidth(context) * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT);
        initView();
    }

    public void setSystemType(){getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);}

    /**
     * Lets one dialog instance be reused for different content without rebuilding its views.
     */
    public void setModelDialogOption(ModelDialogOption mode){this.mMode = mode;}

    protected void setWindowParams(int width, int height) {
        final Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;

        window.setAttributes(params);
    }

    private void initView() {
        findViewById(R.id.copy).setOnClickListener(this);
        findViewById(R.id.report).setOnClickListener(this);
    }

    private int getScreenWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        return width;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copy: //复制
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies mMode.text through the clipboard service, then confirms with a short
                // toast before closing.
                cmb.setText(mMode.text);
                Toast.makeText(getContext(), "已经复制到粘贴板", Toast.LENGTH_SHORT).show();
                this.dismiss();
                break;
            case R.id.report:
                // Passes the whole model to ContentActivity hosting FragmentReport. The dialog is
                // dismissed right after the launch, and then the press is logged as the ReportBTN
                // event.
                ContentActivity.Launcher(getContext(),FragmentReport.class,mMode);
                this.dismiss();

                UMengHelper.onEvent("ReportBTN");
                break;
        }
    }

    public static interface OnDeleteListener{
        public void delete(String text);
    }
}
