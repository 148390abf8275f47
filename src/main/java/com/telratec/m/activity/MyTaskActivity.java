/*
 * Hosts three task-list fragments in a pager under a radio-button tab bar and keeps the two in
 * step: checking a tab moves the pager, and selecting a page checks its tab. Both directions map
 * by position, so the tab order in the layout must match the order in which fragments are added to
 * viewList. A back press, from the toolbar arrow or the system key, first goes to the fragment on
 * screen, which may consume it.
 */
package com.telratec.m.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telratec.basic.BasicFragment;
import com.telratec.basic.BasicFragmentActivity;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterFragmentViewpager;
import com.telratec.m.fragment.FragmentSNSTaskDaily;
import com.telratec.m.fragment.FragmentSNSTaskMy;
import com.telratec.m.fragment.FragmentSNSTaskTime;
import com.telratec.m.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的任务：日常任务、限时任务、我的任务三页，标签和页面双向同步
 */
public class MyTaskActivity extends BasicFragmentActivity implements View.OnClickListener {

    /**
     * Besides showing the pages, its current item is how onBackPressed picks the fragment to ask.
     */
    private HackyViewPager mViewPager;
    private RadioGroup mTabGroup;
    /**
     * Pages in tab order: entry i belongs to child i of task_rg, so adding or reordering entries
     * needs the same change in the tab layout.
     */
    private List<Fragment> viewList = new ArrayList<Fragment>();

    @Override
    protected int getLayout() {
        return R.layout.activity_my_task;
    }

    @Override
    protected int getRootId() {
        return 0;
    }

    @Override
    protected boolean isRestoreInstanceState() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        findViewById(R.id.backview_id).setOnClickListener(this);
        ((TextView) findViewById(R.id.top_title_text)).setText(R.string.my_task);

        // Order here is the tab order: daily, timed, then my tasks.
        viewList.add(new FragmentSNSTaskDaily());
        viewList.add(new FragmentSNSTaskTime());
        viewList.add(new FragmentSNSTaskMy());

        mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
        // With three pages the limit is 2, so every page stays alive once created and none is
        // rebuilt when switching tabs.
        mViewPager.setOffscreenPageLimit(viewList.size() - 1);
        mViewPager.setAdapter(new AdapterFragmentViewpager(getSupportFragmentManager(), viewList));

        mTabGroup = (RadioGroup) findViewById(R.id.task_rg);
        mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Turns the checked button's id into its position among the group's children, so
                // the position, not the id, selects the page; a view that is not a direct child
                // gives -1.
                int index = group.indexOfChild(group.findViewById(checkedId));
                // Skipping the page already shown breaks the loop: onPageSelected checks the tab,
                // which fires this listener again.
                if (index >= 0 && index != mViewPager.getCurrentItem()) {
                    mViewPager.setCurrentItem(index);
                }
            }
        });
        // The cast in onPageSelected takes every child of task_rg to be a RadioButton; checking
        // child 0 at the end of initView gives index 0, which is already the current item, so the
        // pager does not move.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) mTabGroup.getChildAt(position)).setChecked(true);
            }
        });
        ((RadioButton) mTabGroup.getChildAt(0)).setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // The toolbar arrow goes through onBackPressed, so the current fragment can intercept it
        // just like the system back key.
        if (v.getId() == R.id.backview_id) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Only the page on screen is asked; the off-screen fragments never see the press.
        Fragment current = viewList.get(mViewPager.getCurrentItem());
        // True from onInterceptBackPressed means the fragment handled the press itself, so the
        // activity stays.
        if (current instanceof BasicFragment && ((BasicFragment) current).onInterceptBackPressed()) {
            return;
        }
        // Otherwise the press falls through to the base activity's backStack.
        backStack();
    }
}
