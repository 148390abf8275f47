/*
 * Supplies the rows of a popup list: each row is a centred white TextView 44dp tall showing a
 * PopupItem's text.
 */
package com.telratec.m.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;

import java.util.List;

/**
 * 弹出菜单的各项：显示item.text，点击时执行item.callBack。
 */
public class AdapterLinearListPopup extends BasicAdapter<PopupItem> {

	public AdapterLinearListPopup(Context context, List<PopupItem> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PopupItem item = getItem(position);
		TextView textView;
		// Only a recycled TextView is reused; any other convertView is ignored and a new row is
		// built.
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			float density = mContext.getResources().getDisplayMetrics().density;
			textView = new TextView(mContext);
			// The 44dp row height is converted to pixels, e.g. 88 px at density 2.0.
			textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(44 * density)));
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			textView.setTextColor(Color.parseColor("#333333"));
			textView.setBackgroundColor(Color.WHITE);
		}
		textView.setText(item.text);
		// The listener is replaced on every bind so a recycled row runs the callback of the item
		// it now shows; an item with no callback makes the tap do nothing.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.callBack != null) {
					item.callBack.callBack();
				}
			}
		});
		return textView;
	}
}
