/*
 * A dropdown popup, 120dp wide and as tall as its content, that lays out the given adapter's items
 * in a ListLinearLayout and toggles open or closed against an anchor view.
 */
package com.telratec.m.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telratec.m.R;
import com.telratec.m.utils.DensityUtil;
import com.telratec.m.widget.popup.AdapterLinearListPopup;

public class LinearListPopup extends PopupWindow {

    private View conentView;
    private Activity mContext;

    public LinearListPopup(final Activity context, AdapterLinearListPopup adpter) {
        this.mContext = context;
        conentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_popup_linear_list, null);
        this.setContentView(conentView);
        // Density times 120 gives 120dp in pixels, for example 360px at density 3.
        this.setWidth((int) (mContext.getResources().getDisplayMetrics().density * 120f));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        ListLinearLayout list = (ListLinearLayout) conentView.findViewById(R.id.list);
        list.margin= DensityUtil.dip2px(context, 0.6f);
        list.setAdapter(adpter);
    }

    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // An X offset of parent width minus popup width right-aligns the two, so 400px and
            // 360px give 40px. The Y offset pulls the popup up by the anchor's bottom padding.
            this.showAsDropDown(parent, parent.getWidth() - this.getWidth(), -parent.getPaddingBottom());
        } else {
            this.dismiss();
        }
    }
}
