/*
 * Shows the user's monthly check-in calendar, their consecutive-day count and up to four reward
 * tasks, and lets a logged-in user check in for today. Loading sends request 1 for the check-in
 * config, and its success rebuilds the calendar grid and the task strip. Tapping the check-in
 * button sends request 0, and that success disables the button and sends request 1 again. Both
 * requests share one listener that routes by request id. The selected state of the check-in button
 * is the "already checked in" flag that the click handler reads.
 */
package com.telratec.m.fragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.WebViewActivity;
import com.telratec.m.adapter.AdapterUserCheck;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.component.NoScrollGridView;
import com.telratec.m.data.SNSData;
import com.telratec.m.model.ModelCheckDay;
import com.telratec.m.model.ModelTask;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSUserCheckConfig;
import com.telratec.m.utils.CalendarUtil;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class FragmentUserCheck extends BasicFragment implements View.OnClickListener {

    /**
     * Selected means today's check-in is done; onClick only sends a check-in while this view is
     * not selected.
     */
    private ImageView checkin;
    private TextView check_days;

    private View back;
    private View option;
    private AdapterUserCheck mListViewAdapter;
    private NoScrollGridView mGridView;

    protected PullToRefreshView mPullRefreshLayout;

    /**
     * Consecutive-check-in tasks from the latest config response, drawn by initTask.
     */
    private ArrayList<ModelTask> check_in_con_list;

    private LinearLayout task_ll;

    @Override
    protected void initView() {
        check_days = (TextView) parentView.findViewById(R.id.check_days);
        checkin = (ImageView) parentView.findViewById(R.id.checkin);
        // Starts selected so that a tap before the config arrives sends nothing; the config
        // response then sets the real state from is_today_check_in.
        checkin.setSelected(true);
        checkin.setOnClickListener(this);

        option = parentView.findViewById(R.id.option);
        back = parentView.findViewById(R.id.back);
        option.setOnClickListener(this);
        back.setOnClickListener(this);

        // Created with no data; each config response supplies the day list through replace.
        mListViewAdapter = new AdapterUserCheck(getActivity(), null);
        mGridView = (NoScrollGridView) parentView.findViewById(R.id.gridview);
        task_ll = (LinearLayout) parentView.findViewById(R.id.task_ll);
        mGridView.setLocked(true);
        mGridView.setAdapter(mListViewAdapter);

        mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);
        // The config loads at once, so the calendar fills without a pull.
        onLoadData();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_user_check;
    }

    protected NetResponseListener netResponseListener = new NetResponseListener() {

        @Override
        public void onError(int requestId, XSJNetError error) {
            ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
            // Only a failed config load (id 1) ends the refresh and shows the error view; a failed
            // check-in (id 0) only shows the toast.
            switch (requestId) {
                case 1:
                    onLoadMoreFailed();
                    mPullRefreshLayout.setRefreshing(false);
                    showErrorView();
                    break;
            }
        }

        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {

                case 0:
                    // After a successful check-in, removing the listener stops further taps from
                    // sending another check-in, and the reload refreshes the marked days and the
                    // day count.
                    checkin.setOnClickListener(null);
                    checkin.setSelected(true);
                    onLoadData();
                    break;

                case 1:
                    NetModelSNSUserCheckConfig info = (NetModelSNSUserCheckConfig) response;
                    checkin.setSelected(info.data.is_today_check_in);
                    // 格式应为："2014-08-31"
                    String[] date = info.data.current_date.split("-");
                    LogUtils.d("date:" + info.data.current_date);
                    int year = Integer.parseInt(date[0]);
                    int month = Integer.parseInt(date[1]);
                    int day = Integer.parseInt(date[2]);
                    boolean isRun = CalendarUtil.isLeapYear(year);
                    int days = CalendarUtil.getDaysOfMonth(isRun, month);
                    // The weekday value less one is the number of leading blank cells, so the
                    // month's first day lines up in its column.
                    int week = CalendarUtil.getWeekdayOfMonth(year, month);

                    List<ModelCheckDay> dayList = new ArrayList<ModelCheckDay>();
                    // Blank cells use day -1; with week equal to 3, two blanks come first and day
                    // 1 is the third cell.
                    for (int i = 0; i < week - 1; i++) {
                        ModelCheckDay dayInfo = new ModelCheckDay();
                        dayInfo.day = -1;
                        dayList.add(dayInfo);
                    }
                    // There is one cell per day of the month. Days whose number is in
                    // check_in_list are marked checked, and the cell equal to today's day number
                    // is selected; in a 30-day month where today is 12, cell 12 is selected.
                    for (int i = 0; i < days; i++) {
                        ModelCheckDay dayInfo = new ModelCheckDay();
                        if (info.data.check_in_list.contains(i + 1)) {
                            dayInfo.isChecked = true;
                        }

                        if ((i + 1) == day) {
                            dayInfo.isSelected = true;
                        }

                        dayInfo.day = i + 1;
                        dayList.add(dayInfo);
                    }
                    // Consecutive check-in count followed by the day suffix.
                    check_days.setText(info.data.check_in_con_day_num + "天");
                    mListViewAdapter.replace(dayList);
                    mPullRefreshLayout.setRefreshing(false);

                    check_in_con_list = info.data.check_in_con_list;
                    initTask(check_in_con_list);
                    hideLoadingView();
                    break;
            }
        }

        @Override
        public void onCache(int requestId, String response) {

        }
    };

    @Override
    protected void onLoadData() {
        SNSData.userCheckInList(1, netResponseListener);
    }

    private void initTask(List<ModelTask> taskList) {
        // Old rows are cleared first, so each reload replaces the strip instead of appending to
        // it; a null or empty list leaves the strip empty.
        task_ll.removeAllViews();
        if (taskList == null || taskList.size() == 0) {
            return;
        }
        // At most four tasks are drawn; for example, six tasks give a count of 4.
        int count = taskList.size() >= 4 ? 4 : taskList.size();
        for (int i = 0; i < count; i++) {
            ModelTask task = taskList.get(i);
            // 奖励文字
            View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_sns_check_task, task_ll, false);
            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setText(task.reward);
            SimpleDraweeView sd = (SimpleDraweeView) convertView.findViewById(R.id.icon);
            FrescoUtils.showImage(sd, task.pic_url);
            task_ll.addView(convertView);
            // 分隔符
            if (i < 3) {
                View splitView = LayoutInflater.from(getActivity()).inflate(R.layout.item_sns_check_task_split, task_ll, false);
                // A finished task gives the separator after it the highlight colour; otherwise the
                // layout's own background stays.
                if (task.is_finish == 1) {
                    splitView.setBackgroundColor(Color.parseColor("#ea4800"));
                }
                task_ll.addView(splitView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.option:
                // Opens the check-in rules page in the in-app web view.
                WebViewActivity.Launcher(getActivity(), "http://app.example/index.php?m=content&c=index&a=lists&catid=1270", "签到规则");
                break;
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.checkin:
                // Logged-out users are sent back instead of checking in; logged-in users send
                // request 0 only while today is not yet checked in.
                if (AccountHelper.isLogin()) {
                    if (!checkin.isSelected()) {
                        SNSData.userCheckIn(0, netResponseListener);
                    }
                } else {
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    @Override
    protected int getPageChange() {
        return 1;
    }
}
