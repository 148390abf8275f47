/*
 * Presents TaskInfo items as an expandable list in which each task is one group with exactly one
 * child describing it, revealed one page of six at a time. getGroupCount caps the visible groups
 * at mCurrPage times COUNT; add appends tasks and loadingPage raises the cap, and both refresh the
 * list. A group row shows the task name, its finished state and an arrow. The child row shows the
 * description, the reward amounts and, for unfinished tasks with a target, a button that opens the
 * matching screen. updateItem marks a visible task finished.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.EditUserInfoActivity;
import com.telratec.m.activity.MainActivity;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.fragment.FragmentChannel;
import com.telratec.m.fragment.FragmentChannelCreate;
import com.telratec.m.fragment.FragmentUserCheck;
import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.model.TaskInfo;
import com.telratec.m.skin.SkinEngine;

import java.util.List;
import java.util.Locale;

public class TaskExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<TaskInfo> dataList;
    /**
     * Page size: each page reveals this many more groups.
     */
    public static final int COUNT = 6;
    /**
     * Number of pages currently revealed, starting at one.
     */
    private int mCurrPage = 1;

    public TaskExpandableListAdapter(Context context, List<TaskInfo> list) {
        this.context = context;
        this.dataList = list;
    }

    @Override
    public int getGroupCount() {
        // Example: on page 2 with 15 tasks, min(12, 15) = 12 groups show; with 9 tasks, 9 show.
        return mCurrPage * COUNT <= dataList.size() ? mCurrPage * COUNT : dataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    /**
     * No group or child objects are exposed; both views read dataList directly by group position.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are simply the positions.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so the line visibility
        // set below never carries over to another group.
        View view = LayoutInflater.from(context).inflate(R.layout.item_task_group, parent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon_arrow);
        View bubbleView = view.findViewById(R.id.icon_bubble);
        View topLine = view.findViewById(R.id.line_top);
        View bottomLine = view.findViewById(R.id.line_bottom);
        TextView textView = (TextView) view.findViewById(R.id.text);
        ImageView checkBox = (ImageView) view.findViewById(R.id.checkbox_id);

        // The bubble and the down arrow show only while the group is expanded.
        if (isExpanded) {
            bubbleView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.icon_down_arrow);
        } else {
            bubbleView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.more_arrow_icon);
        }

        // The first group hides its top line, and the last visible group, as counted by
        // getGroupCount, drops its bottom line.
        if (groupPosition == 0) {
            topLine.setVisibility(View.INVISIBLE);
        }

        if (groupPosition == getGroupCount() - 1) {
            bottomLine.setVisibility(View.GONE);
        }

        TaskInfo info = dataList.get(groupPosition);
        textView.setText(info.getTaskName());
        // Status 0 shows the unfinished box; any other value shows the finished one.
        if (info.getStatus() == 0) {
            checkBox.setImageResource(R.drawable.checkbox_task_unfinished);
        } else {
            checkBox.setImageResource(R.drawable.checkbox_task_finished);
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_task_child, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.content_text);
        TextView miliView = (TextView) view.findViewById(R.id.mili_value);
        TextView riceBallView = (TextView) view.findViewById(R.id.rice_ball_value);
        TextView goFinishView = (TextView) view.findViewById(R.id.go_finish);
        skinCompatibility(goFinishView);
        final TaskInfo info = dataList.get(groupPosition);
        textView.setText(info.new_task_desc);

        // Rewards fill the first free slot. With exp 10 and credit 5, the first view shows the exp
        // and the second the credit. With exp 0 and credit 5, the credit moves into the first view
        // and the second is blank.
        if (info.exp > 0) {
            miliView.setText(String.format(Locale.getDefault(), context.getString(R.string.mili_fomat), info.exp));
        } else {
            miliView.setText("");
        }

        if (info.credit > 0) {
            if (info.exp > 0) {
                riceBallView.setText(String.format(Locale.getDefault(), context.getString(R.string.rice_ball_fomat),
                        info.credit));
            } else {
                miliView.setText(String.format(Locale.getDefault(), context.getString(R.string.rice_ball_fomat),
                        info.credit));
                riceBallView.setText("");
            }
        } else {
            riceBallView.setText("");
        }

        final int target = info.getUrl();
        // The button shows only when a target is set and the status is not 1. updateItem sets
        // status 1, which hides the button on the next refresh.
        if (target != 0 && info.getStatus() != 1) {
            goFinishView.setVisibility(View.VISIBLE);
            goFinishView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Targets 1 and 6 go back to MainActivity with the clear-top flag, on tab 0 or
                    // tab 2. Targets 2, 3 and 4 open content fragments, with 4 passing the task's
                    // condition as the channel id. Target 5 opens profile editing with the current
                    // account info, and any other value does nothing.
                    switch (target) {
                    case 1:
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("tabId", 0);
                        intent.putExtra("subTabId", 0);
                        context.startActivity(intent);
                        break;
                    case 2:
                        ContentActivity.Launcher(context, FragmentChannelCreate.class, "");
                        break;
                    case 3:
                        ContentActivity.Launcher(context, FragmentUserCheck.class, null);
                        break;
                    case 4:
                        ModeSNSChannel modeSNSChannel = new ModeSNSChannel();
                        modeSNSChannel.title = "";
                        modeSNSChannel.channel_id = info.getCondition();
                        ContentActivity.Launcher(context, FragmentChannel.class, modeSNSChannel);
                        break;
                    case 5:
                        Intent updateUserInfo = new Intent(context, EditUserInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_info", AccountHelper.getAccountInfo());
                        updateUserInfo.putExtras(bundle);
                        context.startActivity(updateUserInfo);
                        break;
                    case 6:
                        Intent intentTask = new Intent(context, MainActivity.class);
                        intentTask.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentTask.putExtra("tabId", 2);
                        intentTask.putExtra("subTabId", 0);
                        context.startActivity(intentTask);
                        break;
                    default:
                        break;
                    }
                }
            });
        } else {
            goFinishView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; only the button inside a child acts on taps.
        return false;
    }

    public void add(List<TaskInfo> data) {
        // Null or empty input changes nothing and triggers no refresh.
        if (null != data && !data.isEmpty()) {
            this.dataList.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the page count directly; for example, page 3 reveals up to 18 groups.
     */
    public void loadingPage(int currPage) {
        mCurrPage = currPage;
        notifyDataSetChanged();
    }

    public void updateItem(int taskId) {
        // Only groups within the current page are searched; the first task with a matching tid is
        // marked finished and the list is redrawn.
        int count = getGroupCount();
        for (int i = 0; i < count; i++) {
            TaskInfo info = dataList.get(i);
            if (info.getTid() == taskId) {
                info.setStatus(1);
                this.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Swaps the button background for skin paths "3" and "4"; any other skin keeps the layout's
     * default background.
     */
    private void skinCompatibility(TextView textView) {
        String userSkin = SkinEngine.getSkinPath();
        if (!TextUtils.isEmpty(userSkin) && ("3").equals(userSkin)) {
            textView.setBackgroundResource(R.drawable.rectangle_green_shape_status_3);
        } else if (!TextUtils.isEmpty(userSkin) && ("4").equals(userSkin)) {
            textView.setBackgroundResource(R.drawable.rectangle_green_shape_status_4);
        }
    }
}
