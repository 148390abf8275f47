/*
 * Shows a full-width popup at the bottom of the screen with a caller-supplied title and three
 * actions: choose an existing image, take a photo, or cancel. Both picking actions start an
 * activity for result on the host Activity, with request codes 10003 and 10002, so that activity's
 * onActivityResult must handle those codes. The camera is told to write its picture to a fixed
 * file under GlobalData.getTmpDir(). Every click closes the popup.
 */
package com.telratec.m.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telratec.m.R;
import com.telratec.m.utils.GlobalData;

import java.io.File;

public class GetSystemPhotoPopup extends PopupWindow implements View.OnClickListener {

    private View conentView;
    private Activity mContext;

    public GetSystemPhotoPopup(Activity context, String title) {
        super();

        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        conentView = inflater.inflate(R.layout.layout_popup_get_system_photo, null);

        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        ((TextView) conentView.findViewById(R.id.title)).setText(title);

        // Cancel has no case of its own; it falls to default and reaches the shared dismiss.
        conentView.findViewById(R.id.photo).setOnClickListener(this);
        conentView.findViewById(R.id.camera).setOnClickListener(this);
        conentView.findViewById(R.id.cancel).setOnClickListener(this);

    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {

        if (!this.isShowing()) {
            // Together with the MATCH_PARENT width, bottom gravity lays the popup out as a sheet
            // along the screen's lower edge.
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("image/*");
                // The picked image's result goes to the host Activity under request code 10003,
                // not to this popup.
                mContext.startActivityForResult(intent, 10003);
                break;
            case R.id.camera:
                Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file name is fixed, so each capture overwrites the previous one, and the
                // code that handles request 10002 must read the picture from this same path.
                String tempPath = GlobalData.getTmpDir() + "tmep.jpg";
                Log.i("test", "tempPath :" + tempPath);
                intent2.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(GlobalData.getTmpDir() + "tmep.jpg")));
                mContext.startActivityForResult(intent2, 10002);
                break;
            default:
                break;
        }
        // It runs after every branch, so any tap on a registered view closes the popup.
        dismiss();
    }
}
