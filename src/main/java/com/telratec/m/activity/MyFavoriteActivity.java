package com.telratec.m.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telratec.basic.BasicFragmentActivity;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterFragmentViewpager;
import com.telratec.m.event.EventEditStateChange;
import com.telratec.m.fragment.FragmentFavoriteChannel;
import com.telratec.m.fragment.FragmentFavoriteFeed;
import com.telratec.m.fragment.FragmentFavoriteVideo;
import com.telratec.m.widget.HackyViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：频道、帖子、视频三页。右上角切换编辑状态，以 EventEditStateChange(页序号, 是否编辑) 通知当前页；
 * 页序号 0 频道，1 帖子，2 视频。换页时退出编辑。
 */
public class MyFavoriteActivity extends BasicFragmentActivity implements View.OnClickListener {

    private HackyViewPager mViewPager;
    private RadioGroup mTabGroup;
    private TextView mEditView;
    private int tabIndex = 0;
    private boolean mEditEnable = false;

    @Override
    protected int getLayout() {
        return R.layout.activity_my_favorite;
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
        ((TextView) findViewById(R.id.top_title_text)).setText(R.string.my_favorite);
        mEditView = (TextView) findViewById(R.id.top_right_text);
        mEditView.setText(R.string.edit);
        mEditView.setOnClickListener(this);

        List<Fragment> viewList = new ArrayList<Fragment>();
        viewList.add(FragmentFavoriteChannel.newInstance());
        viewList.add(FragmentFavoriteFeed.newInstance());
        viewList.add(FragmentFavoriteVideo.newInstance());

        mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
        mViewPager.setOffscreenPageLimit(viewList.size() - 1);
        mViewPager.setAdapter(new AdapterFragmentViewpager(getSupportFragmentManager(), viewList));

        mTabGroup = (RadioGroup) findViewById(R.id.favorite_rg);
        mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int index = group.indexOfChild(group.findViewById(checkedId));
                if (index >= 0 && index != tabIndex) {
                    mViewPager.setCurrentItem(index);
                }
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setEditEnable(false);
                tabIndex = position;
                ((RadioButton) mTabGroup.getChildAt(position)).setChecked(true);
            }
        });
        ((RadioButton) mTabGroup.getChildAt(tabIndex)).setChecked(true);
    }

    private void setEditEnable(boolean enable) {
        if (mEditEnable == enable) {
            return;
        }
        mEditEnable = enable;
        mEditView.setText(enable ? R.string.finish : R.string.edit);
        EventBus.getDefault().post(new EventEditStateChange(tabIndex, enable));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backview_id:
                backStack();
                break;
            case R.id.top_right_text:
                setEditEnable(!mEditEnable);
                break;
            default:
                break;
        }
    }
}
