/*
 * Shows a centred dialog, three quarters of the screen wide, where the user enters a phone number
 * and a verification code, and hands both actions to a CodeEvent callback supplied by the caller.
 * The constructor sets the layout before initView looks up its views, so findViewById can find the
 * buttons and edit fields. The get-code button passes the phone number to getCode only when it is
 * non-empty and StringUtils.isPhoneNumber accepts it. Submit passes the entered code to checkCode
 * only when it is non-empty. Otherwise a toast prompt is shown and the dialog stays open. The
 * close button only dismisses, and the callback is not told.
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
import android.widget.EditText;
import android.widget.TextView;

import com.telratec.m.R;
import com.telratec.m.utils.StringUtils;
import com.telratec.m.utils.ToastUtil;

public class CheckCodeDialog extends Dialog implements View.OnClickListener {


    /**
     * Receives the checkCode and getCode calls from onClick, where it is not null-checked, so it
     * must be set before any valid submit or get-code click.
     */
    private CodeEvent event;

    public CheckCodeDialog(Context context, CharSequence title, CharSequence msg,String phoneNumber, CodeEvent codeEvent) {
        super(context, R.style.gc_kala_dialog);
        super.setContentView(R.layout.layout_dialog_with_edittext);

        this.event = codeEvent;
        // The product is taken before the integer divide, e.g. a 1080-pixel-wide display gives
        // 1080 * 3 = 3240, then 3240 / 4 = 810 pixels.
        setWindowParams(getScreenWidth(context) * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT);
        initView();
        // Null or empty values are skipped, so the layout's own text stays in that view.
        if (!TextUtils.isEmpty(msg)) {
            setMsg(msg);
        }

        if(!TextUtils.isEmpty(title)){
            setDialogTitle(title);
        }

        if(!TextUtils.isEmpty(phoneNumber)){
            setPhoneNumber(phoneNumber);
        }
    }

    protected void setSystemType() {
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

    private void setMsg(CharSequence msg) {
        ((TextView) findViewById(R.id.context)).setText(msg);
    }

    private void setDialogTitle(CharSequence title){
        ((TextView)findViewById(R.id.title)).setText(title);
    }

    private void setPhoneNumber(String number){
        ((EditText)findViewById(R.id.phone_number)).setText(number);
    }

    private void initView() {
        findViewById(R.id.right_bt).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.get_code_bt).setOnClickListener(this);
        // Kept as fields so that onClick reads the text as it stands at click time, not at
        // construction.
        codeText = (EditText) findViewById(R.id.code);
        phoneText = (EditText) findViewById(R.id.phone_number);
    }

    private EditText codeText;
    private EditText phoneText;

    private int getScreenWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        return width;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_bt:
                this.dismiss();
                break;
            case R.id.submit:
                // A code that was typed and then cleared counts as empty and gets the toast.
                if(codeText != null && !TextUtils.isEmpty(codeText.getText())){
                    event.checkCode(codeText.getText().toString());
                }else{
                    ToastUtil.showToast(getContext(), "请输入验证码");
                }
                break;
            case R.id.get_code_bt:
                // The checks run in this order: null field, empty text, then format. The string
                // passed to getCode is the same one that was validated.
                if(phoneText != null && !TextUtils.isEmpty(phoneText.getText()) && StringUtils.isPhoneNumber(phoneText.getText().toString())){
                    event.getCode(phoneText.getText().toString());
                }else{
                    ToastUtil.showToast(getContext(), "请输入正确手机号码");
                }

                break;
        }
    }


    public static interface CodeEvent{
        public void checkCode(String code);
        public void getCode(String phone_number);
    }

}
