/*
 * Binds rows of a task history list, each showing the task's day, name and reward values, and
 * hides the day label when the row above falls on the same day. getView inflates item_task_history
 * only when no view is recycled and caches its views in a ViewHolder stored as the view's tag.
 * Credit and exp are formatted together because exp moves into the credit slot when credit is
 * zero.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.model.TaskInfo;

import java.util.List;
import java.util.Locale;

public class TaskHistoryAdapter extends BasicAdapter<TaskInfo> {

    public TaskHistoryAdapter(Context context, List<TaskInfo> taskInfoList) {
        super(context, taskInfoList);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TaskInfo info = getItem(position);

        // Stays null on the recycled path, where the holder is read back from the tag set at first
        // inflation.
        ViewHolder viewHolder = null;


        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_history, parent, false);

            if(viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.date = (TextView)convertView.findViewById(R.id.date_text);
                viewHolder.text = (TextView)convertView.findViewById(R.id.text);
                viewHolder.miliValue = (TextView)convertView.findViewById(R.id.mili_value);
                viewHolder.riceBallValue = (TextView)convertView.findViewById(R.id.rice_ball_value);
                viewHolder.content = convertView.findViewById(R.id.task_content);
                convertView.setTag(viewHolder);
            }

        }

        if(viewHolder == null) {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.date.setText(info.getFormatDay());
        viewHolder.text.setText(info.getTaskName());

        // The sign of credit picks the format string; zero clears the text so a recycled row does
        // not keep an earlier row's value.
        if(info.credit > 0) {
            viewHolder.riceBallValue.setText(String.format(Locale.getDefault(), mContext.getString(R.string.rice_ball_fomat), info.credit));
        }else if(info.credit < 0) {
            viewHolder.riceBallValue.setText(String.format(Locale.getDefault(), mContext.getString(R.string.rice_ball_fomat_minus), info.credit));
        }else {
            viewHolder.riceBallValue.setText("");
        }

        // With credit 0 and exp 5, exp is shown in riceBallValue and miliValue is cleared; with
        // credit 3 and exp 5, both fields show their own value.
        if(info.getExp() > 0) {
            if(info.credit == 0) {
                viewHolder.miliValue.setText("");
                viewHolder.riceBallValue.setText(String.format(Locale.getDefault(), mContext.getString(R.string.mili_fomat), info.exp));
            }else {
                viewHolder.miliValue.setText(String.format(Locale.getDefault(), mContext.getString(R.string.mili_fomat), info.exp));
            }
        }else {
            viewHolder.miliValue.setText("");
        }

        // Visibility is reset on every bind because a recycled view may still have its date hidden
        // from a previous row.
        viewHolder.date.setVisibility(View.VISIBLE);
        viewHolder.content.setVisibility(View.VISIBLE);

        // Only the previous item is compared, so rows of the same day are grouped only when they
        // are adjacent in the list.
        if( position > 0) {
            TaskInfo prevInfo = getItem(position - 1);
            if(info.getFormatDay().equals(prevInfo.getFormatDay())) {
                viewHolder.date.setVisibility(View.GONE);
                viewHolder.content.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }


    private class ViewHolder {
        TextView date;
        TextView text;
        TextView miliValue;
        TextView riceBallValue;
        View content;
    }
}
