/*
 * Builds a tabbed pager of hot users, with one tab per user group that the server returns for the
 * current game. initView sets up the pager, the indicator colours and the back button, then
 * onLoadData reads the stored game info and requests the group list. On success the listener
 * creates one FragmentHotUser per group and gives each its group's id. It binds the pager and the
 * indicator to adapters built from the same group list, so tab i matches page i.
 */
package com.telratec.m.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.prirara.view.indicator.FixedIndicatorView;
import com.prirara.view.indicator.IndicatorViewPager;
import com.prirara.view.indicator.slidebar.ColorBar;
import com.prirara.view.indicator.transition.OnTransitionTextListener;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterFragmentViewpager;
import com.telratec.m.adapter.AdapterIndicator;
import com.telratec.m.data.SNSData;
import com.telratec.m.model.GameInfo;
import com.telratec.m.model.ModeSNSUserGroup;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSUserGroup;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentSNSHotGroup extends BasicFragment implements View.OnClickListener {

    private FixedIndicatorView mIndicator;
    private ViewPager mViewPager;
    private IndicatorViewPager mIndicatorViewPager;

    private AdapterIndicator mAdapterHomeIndicator;
    private AdapterFragmentViewpager mAdapterHomeViewpager;

    private String[] indicatorStrs = new String[]{"热点", "关注"};
    private Fragment[] subFragments = new Fragment[]{new FragmentHotUser(), new FragmentHotUser()};

    @Override
    protected void initView() {
        // Any exception during setup is printed and swallowed, which also skips the onLoadData
        // call at the end.
        try {
            mViewPager = (ViewPager) parentView.findViewById(R.id.viewpager);
            // The limit comes from the subFragments array, whose length is 2, not from the number
            // of groups loaded later.
            mViewPager.setOffscreenPageLimit(subFragments.length);

            mIndicator = (FixedIndicatorView) parentView.findViewById(R.id.indicator);
            int normalColorId = Color.parseColor("#000000");
            int selectColorId = Color.parseColor("#33c2be");
            // setColor takes the selected color first and the normal color second.
            mIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColorId, normalColorId));

            parentView.findViewById(R.id.back).setOnClickListener(this);

            onLoadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_user_group;
    }

    @Override
    protected void onLoadData() {

        // The game id stays null when no game info was saved, and the request is still sent with
        // it.
        GameInfo mGameInfo = (GameInfo) FileUtils.readObjectFromFile("game_info");
        String gameId = null;
        if (mGameInfo != null) {
            gameId = mGameInfo.getGameId();
        }

        // Request code 0 is passed, and onSuccess does not check the code.
        SNSData.hotGroupList(0, gameId, netResponseListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                break;
        }
    }

    private NetResponseListener netResponseListener = new NetResponseListener() {

        @Override
        public void onSuccess(int requestCode, Object response) {
            NetModelSNSUserGroup info = (NetModelSNSUserGroup) response;

            List<android.support.v4.app.Fragment> fragmentList = new ArrayList<>();
            // Each group's user_group_id becomes the "arguments" entry of its own FragmentHotUser.
            for (ModeSNSUserGroup g : info.data.list) {
                Bundle b = new Bundle();
                b.putSerializable("arguments", g.user_group_id);
                BasicFragment f = new FragmentHotUser();
                f.setArguments(b);
                fragmentList.add(f);
            }
            // Uses the child fragment manager because the pages are fragments nested inside this
            // one.
            mAdapterHomeViewpager = new AdapterFragmentViewpager(getChildFragmentManager(), fragmentList);
            mAdapterHomeIndicator = new AdapterIndicator(getContext(), info.data.list);

            mIndicatorViewPager = new IndicatorViewPager(mIndicator, mViewPager);
            mViewPager.setAdapter(mAdapterHomeViewpager);
            mIndicator.setAdapter(mAdapterHomeIndicator);
            // Adds a bar under the selected tab in the selected color, with a height argument of
            // 5.
            mIndicator.setScrollBar(new ColorBar(getContext(), Color.parseColor("#33c2be"), 5));
            // Indicator and pager both start on the first group.
            mIndicator.setCurrentItem(0);
            mViewPager.setCurrentItem(0);
        }

        @Override
        public void onError(int requestCode, XSJNetError error) {
            // Errors only show a toast, so after a failed first load the pager has no adapter.
            ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
        }

        @Override
        public void onCache(int requestCode, String response) {

        }
    };
}
