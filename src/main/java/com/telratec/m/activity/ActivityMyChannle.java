/*
 * Shows a user's channels on two swipeable pages, the joined channels and the created channels,
 * for a user id passed in as a String extra. A radio group and a view pager are kept in step
 * through the shared tabIndex field. Tapping a tab moves the pager and logs an analytics event.
 * Swiping checks the matching radio button, which goes back through the tab listener.
 */
package com.telratec.m.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telratec.basic.BasicFragmentActivity;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterFragmentViewpager;
import com.telratec.m.fragment.FragmentMyCreateChannel;
import com.telratec.m.fragment.FragmentMyJoinChannel;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.widget.HackyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityMyChannle extends BasicFragmentActivity {
	private HackyViewPager mViewPager;
	private RadioGroup mTabGroup;
	/**
	 * Page order matters: index 0 is the joined list and index 1 the created list, matching the
	 * radio group's child order that onPageSelected relies on.
	 */
	private List<Fragment> viewList = new ArrayList<Fragment>();
	/**
	 * Last selected page index, shared by both listeners so that a repeated selection of the same
	 * tab neither moves the pager nor logs again.
	 */
	private int tabIndex = 0;
	public static String DATA = "data";
	/**
	 * The extra must be a String user id; any other type, or none, makes initView call finish().
	 */
	public static void Launcher(Context context, Serializable data) {
		Intent i = new Intent();
		i.setClass(context, ActivityMyChannle.class);
		i.putExtra(DATA, data);
		context.startActivity(i);
	}
	private String uid;
	@Override
	protected int getLayout() {
		return R.layout.activity_sns_my_channle;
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
		final Serializable data = getIntent().getSerializableExtra(DATA);
		if(data!=null && data instanceof String) {
			uid = (String) data;
		} else {
			finish();
		}
		findViewById(R.id.backview_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
		viewList.add(FragmentMyJoinChannel.newInstance(uid));
		viewList.add(FragmentMyCreateChannel.newInstance(uid));
		
		mTabGroup = (RadioGroup)findViewById(R.id.mychannel_rg);
		mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
				case R.id.join:
					// Example: on page 0, tapping "create" sets tabIndex to 1, moves the pager and
					// logs once. Tapping "create" again does nothing because tabIndex is already
					// 1.
					if(tabIndex != 0) {
						tabIndex = 0;
						mViewPager.setCurrentItem(tabIndex);
						UMengHelper.onEvent("MYCHN_Engage");
					}
					break;
				case R.id.create:
					if(tabIndex != 1) {
						tabIndex = 1;
						mViewPager.setCurrentItem(tabIndex);
						UMengHelper.onEvent("MYCHN_Creat");
					}
					break;
				}
			}
		});
		AdapterFragmentViewpager viewPagerAdapter = new AdapterFragmentViewpager(getSupportFragmentManager(),viewList);
		mViewPager.setAdapter(viewPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((RadioButton) mTabGroup.getChildAt(position)).setChecked(true);
				tabIndex = position;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Starts on page 0; because tabIndex already equals 0, the join tab's event is not logged
		// here.
		mViewPager.setCurrentItem(tabIndex);
	}
	
}
