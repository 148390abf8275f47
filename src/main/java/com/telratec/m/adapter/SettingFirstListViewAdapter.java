/*
 * Builds the first group of settings rows, with labels in the adapter's data and the matching
 * right-hand values in mValueList, kept aligned by index. The constructor adds an upgrade-check
 * row holding the app version name only when GlobalData.buildVersion is 0 or less or the installed
 * version code is below it. It then always adds a clear-cache row whose value starts at zero MB.
 * updateBufferSize later replaces the cache value at whichever index that row ended up in.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Class SettingFirstListViewAdapter
 */
public class SettingFirstListViewAdapter extends BasicAdapter<String> {
    /**
     * Values parallel to the labels: entry i is shown beside label i.
     */
    private List<String> mValueList = new ArrayList<String>();

    public SettingFirstListViewAdapter(Context context) {
        super(context, null);

        // Example: with buildVersion 5 and installed code 3, the upgrade row sits at index 0 and
        // clear-cache at 1; with installed code 5, only the clear-cache row exists, at index 0.
        if (GlobalData.buildVersion <= 0 || SystemUtils.getVersionCode(context) < GlobalData.buildVersion) {
            add("检查升级");
            mValueList.add(SystemUtils.getVersionName(context));
        }

        add("清除缓存");
        mValueList.add(context.getString(R.string.zero_mb));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (null == convertView) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_setting_first, parent, false);

            viewHolder.text = (TextView) convertView.findViewById(R.id.item_setting_first_text_id);
            viewHolder.value = (TextView) convertView.findViewById(R.id.item_setting_first_text_value_id);
            viewHolder.lineView = convertView.findViewById(R.id.item_setting_first_line_id);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (!dataList.isEmpty()) {
            viewHolder.text.setText(getItem(position));
            viewHolder.value.setText(mValueList.get(position));
            // The last row hides its divider and every other row shows it, so a recycled row is
            // reset either way.
            if (position == (getCount() - 1)) {
                viewHolder.lineView.setVisibility(View.GONE);
            } else {
                viewHolder.lineView.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        TextView text;

        TextView value;

        View lineView;
    }

    public void updateBufferSize(String buffSize) {
        if (null != mValueList) {
            // Uses the inverse of the constructor's test to locate the clear-cache value: index 0
            // when the upgrade row was left out, index 1 otherwise.
            if (GlobalData.buildVersion > 0 && SystemUtils.getVersionCode(mContext) >= GlobalData.buildVersion) {
                mValueList.set(0, buffSize);
            } else {
                mValueList.set(1, buffSize);
            }

            notifyDataSetChanged();
        }
    }
}
