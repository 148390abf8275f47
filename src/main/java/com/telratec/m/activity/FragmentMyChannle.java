/*
 * Shows a user's channels as two swipeable pages, joined and created, both built from a uid passed
 * as the String "arguments" entry. initView reads that uid, creates the two child fragments and
 * keeps the radio group and the pager in step through the shared tabIndex. Checking a tab moves
 * the pager and logs a UMeng event only when the index changes. Swiping to a page checks the radio
 * button with the same child position.
 */
package com.telratec.m.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterFragmentViewpager;
import com.telratec.m.fragment.FragmentMyCreateChannel;
import com.telratec.m.fragment.FragmentMyJoinChannel;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.widget.HackyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentMyChannle extends BasicFragment{

    private HackyViewPager mViewPager;
    private RadioGroup mTabGroup;
    /**
     * Index of the shown page, 0 for joined and 1 for created. The radio listener compares against
     * it so that re-checking the current tab neither moves the pager nor logs again.
     */
    private int tabIndex = 0;

    private String uid;

    @Override
    protected int getLayout() {
        return R.layout.activity_sns_my_channle;
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    protected void initView() {

        // When the argument is missing or not a String, the fragment asks the activity to go back,
        // but setup still continues, so the pages below are then created with a null uid.
        Serializable uid = getArguments().getSerializable("arguments");
        if (uid != null && uid instanceof String) {
            this.uid = (String) uid;
        } else {
            getActivity().onBackPressed();
        }

        parentView.findViewById(R.id.backview_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mViewPager = (HackyViewPager) parentView.findViewById(R.id.viewpager);
        mTabGroup = (RadioGroup) parentView.findViewById(R.id.mychannel_rg);
        mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.join:
                        if (tabIndex != 0) {
                            tabIndex = 0;
                            mViewPager.setCurrentItem(tabIndex);
                            UMengHelper.onEvent("MYCHN_Engage");
                        }
                        break;
                    case R.id.create:
                        if (tabIndex != 1) {
                            tabIndex = 1;
                            mViewPager.setCurrentItem(tabIndex);
                            UMengHelper.onEvent("MYCHN_Creat");
                        }
                        break;
                }
            }
        });

        // The page order must match the radio order: position 0 is R.id.join and position 1 is
        // R.id.create.
        List<Fragment> viewList = new ArrayList<>();
        viewList.add(FragmentMyJoinChannel.newInstance(this.uid));
        viewList.add(FragmentMyCreateChannel.newInstance(this.uid));
        AdapterFragmentViewpager viewPagerAdapter = new AdapterFragmentViewpager(getChildFragmentManager(), viewList);
        mViewPager.setAdapter(viewPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                ((RadioButton)mTabGroup.getChildAt(position)).setChecked(true);
                // setChecked above fires the radio listener while tabIndex still holds the old
                // page, so a swipe also logs the tab's UMeng event before tabIndex is updated
                // here.
                tabIndex = position;
                mViewPager.setCurrentItem(tabIndex);
            }
        });

    }
}
