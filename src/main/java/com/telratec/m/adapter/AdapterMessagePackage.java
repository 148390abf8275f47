/*
 * Fills each row of a checkbox-capable list with a label and value from a message package entry. A
 * copy button appears only when the entry's copyBtn is set. Tapping copy puts the value on the
 * system clipboard and shows a short toast. If binding throws, the row is left with empty texts
 * and no copy listener instead of the error propagating.
 */
package com.telratec.m.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telratec.basic.CheckBoxAdapter;
import com.telratec.m.R;
import com.telratec.m.model.ModelMessagePackage;
import com.telratec.m.utils.ToastUtil;

import java.util.List;

public class AdapterMessagePackage extends CheckBoxAdapter<ModelMessagePackage> {


	public AdapterMessagePackage(Context context,
							   List<ModelMessagePackage> dataInfoList) {
		super(context, dataInfoList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModelMessagePackage info = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_message_package, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.code = (TextView) convertView.findViewById(R.id.code);
			viewHolder.copy = convertView.findViewById(R.id.copy);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches because rows are recycled and may still carry the
		// previous entry's state.
		try {
			if(info.copyBtn){
				viewHolder.copy.setVisibility(View.VISIBLE);
			}else{
				viewHolder.copy.setVisibility(View.GONE);
			}
			viewHolder.name.setText(info.label);
			viewHolder.code.setText(info.value);
			// The listener captures info, so each rebind replaces it and the button always copies
			// the value currently shown.
			viewHolder.copy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(info.value);
					ToastUtil.showToast(mContext,"已复制");
				}
			});
		} catch (Throwable e) {
			// Blanking the texts keeps a recycled row from showing stale data after a failed bind.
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
