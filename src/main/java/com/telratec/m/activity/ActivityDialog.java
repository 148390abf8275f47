/*
 * Shows a small centered dialog-style activity whose content layout arrives as an intent extra,
 * and fills it from a second extra. show() packs the layout id and data into an intent, and
 * onCreate reads them back in the same keys. Only the check-task layout with a ModelTask payload
 * stays open. Any other layout or payload finishes at once. A tap on the root, message or reward
 * view closes it.
 */
package com.telratec.m.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telratec.m.R;
import com.telratec.m.model.ModelTask;

import java.io.Serializable;

public class ActivityDialog extends Activity implements View.OnClickListener{

    public static String DATA = "data";
    public static String LAYOUT = "layout";

    public static void show(Context context, int layout, Serializable data) {
        Intent intent = new Intent();
        intent.setClass(context, ActivityDialog.class);
        // Starting an activity from a context that is not itself an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so callers may pass an application or service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(LAYOUT, layout);
        intent.putExtra(DATA, data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = -1;
        Serializable view = getIntent().getSerializableExtra(LAYOUT);
        if(view != null){
            try {
                layout = (Integer) view;
            }catch (Throwable e){
                finish();
            }
        }else{
            finish();
        }
        setContentView(layout);
        switch (layout){
            case R.layout.layout_dialog_check_task:
                setWindowParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                Serializable data = getIntent().getSerializableExtra(DATA);
                // The break sits inside this check, so a missing or non-ModelTask payload falls
                // through to default and finishes the dialog.
                if(data != null && data instanceof ModelTask) {
                    ModelTask modelTask = (ModelTask) data;
                    findViewById(R.id.msg).setOnClickListener(this);
                    findViewById(R.id.reward).setOnClickListener(this);
                    ((TextView) findViewById(R.id.reward)).setText(modelTask.reward);
                    ((TextView) findViewById(R.id.msg)).setText(modelTask.msg);
                    break;
                }
            default:
                finish();
                break;
        }
        // The root listener is what lets a tap outside the message area dismiss the dialog.
        findViewById(R.id.root).setOnClickListener(this);
    }

    protected void setWindowParams(int width, int height){
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = width;
        wl.height = height;
        wl.gravity = Gravity.CENTER;
        // The attributes object is handed back through setAttributes so the new size and gravity
        // take effect on the window.
        window.setAttributes(wl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.root:
            case R.id.reward:
            case R.id.msg:
                finish();
        }
    }
}
