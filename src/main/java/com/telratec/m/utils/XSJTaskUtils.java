/*
 * Turns task results from the server into on-screen notices. A JSON string is parsed with Gson
 * into the nested TaskModel4Net/TaskModelInfo shape, and its task list is walked. Each task of
 * notice type 1 or 2 gets a custom-view toast posted to the main thread, and every task gets an
 * EventTaskFinished. The toasts are staggered so they do not appear at once.
 */
package com.telratec.m.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.telratec.m.R;
import com.telratec.m.event.EventTaskFinished;
import com.telratec.m.model.ModelTask;

import de.greenrobot.event.EventBus;

import java.util.List;

public class XSJTaskUtils {
    public static void dispatchToast(String data) {
        TaskModel4Net model = null;
        try{
        // Any parse failure, including malformed JSON, ends the call silently.
        model = new Gson().fromJson(data, TaskModel4Net.class);
        }catch (Throwable t){
            return;
        }
        // A missing or empty _task array also ends the call, so the list overload never gets an
        // empty list from here.
        if (model == null || model.data == null || model.data._task == null || model.data._task.size() < 1)
            return;
        List<ModelTask> taskList = model.data._task;
        dispatchToast(taskList);
    }

    public static void dispatchToast(List<ModelTask> taskList) {
        // A main-looper handler inflates and shows the toasts on the UI thread even when this is
        // called from a background thread.
        Handler mMainHandler = new Handler(Looper.getMainLooper());
        // Each posted notice adds 1000 ms, so three type-1 or type-2 tasks appear at 0, 1000 and
        // 2000 ms; other types get no notice and do not advance the delay.
        long delayed = 0;
        for (final ModelTask task : taskList) {
            if (task.notice_type == 1) {
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View convertView = LayoutInflater.from(GlobalData.application).inflate(R.layout.layout_task_toast, null, false);
                        TextView meg = ((TextView) convertView.findViewById(R.id.meg));
                        meg.setText(task.msg);
                        TextView reward = ((TextView) convertView.findViewById(R.id.reward));
                        // The reward line is hidden when empty instead of showing a blank row.
                        if (!TextUtils.isEmpty(task.reward)) {
                            reward.setVisibility(View.VISIBLE);
                            reward.setText(task.reward);
                        } else {
                            reward.setVisibility(View.GONE);
                        }
                        SimpleDraweeView sv = (SimpleDraweeView) convertView.findViewById(R.id.icon);
                        FrescoUtils.showImage(sv, task.pic_url);
                        ToastUtil.showViewToastCenter(GlobalData.application, convertView);
                    }
                }, delayed);
                delayed += 1000;
            } else if (task.notice_type == 2) {
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Type 2 uses the check-task layout and sets reward without the empty
                        // check used for type 1.
                        View convertView = LayoutInflater.from(GlobalData.application).inflate(R.layout.layout_dialog_check_task, null, false);
                        ((TextView) convertView.findViewById(R.id.reward)).setText(task.reward);
                        ((TextView) convertView.findViewById(R.id.msg)).setText(task.msg);
                        ToastUtil.showViewToastCenter(GlobalData.application, convertView);

                    }
                }, delayed);
                delayed += 1000;
            }
            // Posted at once for every task, whatever its notice type, before that task's delayed
            // toast runs.
            EventBus.getDefault().post(new EventTaskFinished(task.tid));
        }
    }

    @SuppressWarnings("unused")
    static class TaskModel4Net {
        /**
         * Gson maps JSON keys to these field names, so renaming data or _task breaks parsing.
         */
        public TaskModelInfo data;
    }

    @SuppressWarnings("unused")
    static class TaskModelInfo {
        public List<ModelTask> _task;
    }
}
