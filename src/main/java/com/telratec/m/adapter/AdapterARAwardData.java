/*
 * Binds award data rows that show a label and, when present, a code with a copy button. Tapping
 * the button puts the row's stock_data on the system clipboard and shows a short toast. Items come
 * from getItem and mContext, both inherited from CheckBoxAdapter.
 */
package com.telratec.m.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telratec.basic.CheckBoxAdapter;
import com.telratec.m.R;
import com.telratec.m.model.ModelARAwardData;
import com.telratec.m.utils.ToastUtil;

import java.util.List;

public class AdapterARAwardData extends CheckBoxAdapter<ModelARAwardData> {
	
	public AdapterARAwardData(Context context, List<ModelARAwardData> dataInfoList) {
		super(context, dataInfoList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModelARAwardData info = getItem(position);
		ViewHolder viewHolder;
		// A recycled view is reused only when its tag is this holder type; any other view is
		// replaced by a newly inflated one.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ar_award_data, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.code = (TextView) convertView.findViewById(R.id.code);
			viewHolder.copy = convertView.findViewById(R.id.copy);
			convertView.setTag(viewHolder);
		}
		try {
			viewHolder.name.setText(TextUtils.isEmpty(info.award_data_label) ? "" : info.award_data_label);
			// Without stock_data the code text is cleared and the copy button hidden. Otherwise
			// the code gets a colon prefix, so "A1" shows as " : A1".
			if (TextUtils.isEmpty(info.stock_data)) {
				viewHolder.code.setText("");
				viewHolder.copy.setVisibility(View.GONE);
			} else {
				viewHolder.copy.setVisibility(View.VISIBLE);
				viewHolder.code.setText(" : " + info.stock_data);
			}
			// The listener captures this row's item, so after recycling it copies the newly bound
			// value.
			viewHolder.copy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This is the android.content ClipboardManager, whose setText stores plain
					// text.
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);  
					cmb.setText(info.stock_data); 
					ToastUtil.showToast(mContext, "已复制");
				}
			});
		} catch (Throwable e) {
			// Any failure while binding, such as a null item, leaves the row blank with no copy
			// action instead of breaking the list.
			viewHolder.copy.setOnClickListener(null);
			viewHolder.name.setText("");
			viewHolder.code.setText("");
		}
		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView code;
		View copy;
	}

}
