/*
 * Shows the user's rice-ball count and a menu leading to the credit, task and task-history
 * screens. The starting count comes from newInstance. Later values arrive as EventRefreshCredits
 * events through EventBus, which this fragment joins in initView and leaves in onDestroy. Menu
 * taps require a logged-in account and send the user to login otherwise.
 */
package com.telratec.m.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.CreditActivity;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.activity.MyTaskActivity;
import com.telratec.m.activity.TaskHistoryActivity;
import com.telratec.m.adapter.RiceBallAdapter;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.event.EventRefreshCredits;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * 我的米球
 */
public class FragmentRiceBall extends BasicFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView mRiceCountView;

    public static FragmentRiceBall newInstance(int riceBallCount) {
        Bundle args = new Bundle();
        args.putInt("arguments", riceBallCount);
        FragmentRiceBall fragment = new FragmentRiceBall();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_rice_ball;
    }

    @Override
    protected void initView() {
        parentView.findViewById(R.id.backview_id).setOnClickListener(this);
        ((TextView) parentView.findViewById(R.id.top_title_text)).setText(R.string.my_rice_ball);
        mRiceCountView = (TextView) parentView.findViewById(R.id.rice_ball_count);
        ListView listView = (ListView) parentView.findViewById(R.id.listview);
        listView.setAdapter(new RiceBallAdapter(getActivity()));
        listView.setOnItemClickListener(this);

        int count = getArguments().getInt("arguments");
        // Formatted with the default locale, so the digits follow the device's language settings.
        mRiceCountView.setText(String.format(Locale.getDefault(), "%d", count));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in initView, so the bus drops this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backview_id:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a login, any tap opens LoginActivity and no menu screen is started.
        if (!AccountHelper.isLogin()) {
            LoginActivity.Launcher(getActivity(), null);
            return;
        }
        // Position 0 opens the credit screen with an empty argument, 1 the task list and 2 the
        // task history; any other position does nothing.
        if (position == 0) {
            CreditActivity.Launcher(getActivity(), "");
        } else if (position == 1) {
            Intent intent = new Intent(getActivity(), MyTaskActivity.class);
            startActivity(intent);
        } else if (position == 2) {
            Intent intent = new Intent(getActivity(), TaskHistoryActivity.class);
            startActivity(intent);
        }
    }

    /**
     * EventBus calls this on the main thread, so the count view can be set directly; the shown
     * number becomes event.credits, formatted like the starting count.
     */
    public void onEventMainThread(EventRefreshCredits event) {
        mRiceCountView.setText(String.format(Locale.getDefault(), "%d", event.credits));
    }
}
