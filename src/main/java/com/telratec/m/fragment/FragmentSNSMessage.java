/*
 * Hosts a two-tab message screen whose mode, comments or likes, comes from the Serializable
 * "arguments" value in its bundle. initView builds two FragmentSNSMessageSubPage instances, gives
 * each its own list mode, and switches between them in a HackyViewPager driven by the RadioGroup.
 * The radio listener and the pager listener both write tabIndex, and onActivityResult later reads
 * it to pick the sub-page that gets forwarded results. Any exception during setup leaves the
 * screen through a back press.
 */
package com.telratec.m.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterFragmentViewpager;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.widget.HackyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentSNSMessage extends BasicFragment implements View.OnClickListener {
	/**
	 * Top-level modes read from the arguments; setup presses back for any other value.
	 */
	public static final int PAGE_COMMENT=0;
	public static final int PAGE_LIKE=1;

	/**
	 * List modes handed to each sub-page. They reuse the values of the page constants above but
	 * are a separate numbering.
	 */
	public static final int PAGE_RECEIVE_COMMENT=0;
	public static final int PAGE_SEND_COMMENT=1;
	public static final int PAGE_RECEIVE_LIKE=2;
	public static final int PAGE_SEND_LIKE=3;

	/**
	 * Index of the visible tab: 0 for tabR and 1 for tabL.
	 */
	private int tabIndex = 0;
	private List<Fragment> viewList = new ArrayList<Fragment>();
	private RadioGroup mTabGroup;

	private AdapterFragmentViewpager mViewPagerAdapter;
	private HackyViewPager mViewPager;

	private FragmentSNSMessageSubPage tabR;
	private FragmentSNSMessageSubPage tabL;

	private int page;

	@Override
	protected void initView() {
		try {
			// The cast unboxes an Integer, so any other Serializable type throws
			// ClassCastException, which the outer catch turns into a back press.
			Serializable serializable = getArguments().getSerializable("arguments");
			if (serializable != null) {
				page = (int) serializable;
				if (page!=PAGE_COMMENT&&page!=PAGE_LIKE){
					getActivity().onBackPressed();
				}
			}else{
				getActivity().onBackPressed();
			}

			parentView.findViewById(R.id.backview_id).setOnClickListener(this);
			parentView.findViewById(R.id.option).setOnClickListener(this);
			tabR = new FragmentSNSMessageSubPage();
			tabL = new FragmentSNSMessageSubPage();


			RadioButton rb1 = (RadioButton) parentView.findViewById(R.id.radio_0);
			RadioButton rb2 = (RadioButton) parentView.findViewById(R.id.radio_1);

			// The mode sets both tab labels and the list each sub-page loads. For example,
			// PAGE_LIKE gives tabR mode 2 (received likes) and tabL mode 3 (sent likes). Opening
			// the screen also resets the matching unread counter to zero.
			switch (page){
				case PAGE_COMMENT:
					Bundle b = new Bundle();
					rb1.setText("收到的评论");
					rb2.setText("发出的评论");
					b.putSerializable("arguments", PAGE_RECEIVE_COMMENT);
					tabR.setArguments(b);

					Bundle b1 = new Bundle();
					b1.putSerializable("arguments", PAGE_SEND_COMMENT);
					tabL.setArguments(b1);
					GlobalData.mEventNewMessage.setNewCommentCount(0);
					break;
				case PAGE_LIKE:
					rb1.setText("收到的赞");
					rb2.setText("发出的赞");
					Bundle c = new Bundle();
					c.putSerializable("arguments", PAGE_RECEIVE_LIKE);
					tabR.setArguments(c);

					Bundle d = new Bundle();
					d.putSerializable("arguments", PAGE_SEND_LIKE);
					tabL.setArguments(d);
					GlobalData.mEventNewMessage.setNewDiggCount(0);
					break;
			}


			// Order matters: position 0 is tabR and position 1 is tabL. This matches radio_0 and
			// radio_1 and the tabIndex test in onActivityResult.
			viewList.add(tabR);
			viewList.add(tabL);

			mViewPager = (HackyViewPager) parentView.findViewById(R.id.viewpager);
			mViewPager.setLocked(true);
			mTabGroup = (RadioGroup) parentView.findViewById(R.id.mychannel_rg);
			mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
						case R.id.radio_0:
							// Only a real change of tab moves the pager and logs the analytics
							// event for the current mode.
							if (tabIndex != 0) {
								tabIndex = 0;
								mViewPager.setCurrentItem(tabIndex);
								if (page==PAGE_COMMENT) {
									UMengHelper.onEvent("MYComment_receive");
								}else if (page==PAGE_LIKE){
									UMengHelper.onEvent("MYLiked_receive");
								}
							}
							break;
						case R.id.radio_1:
							if (tabIndex != 1) {
								tabIndex = 1;
								mViewPager.setCurrentItem(tabIndex);
								if (page==PAGE_COMMENT) {
									UMengHelper.onEvent("MYComment_send");
								}else if (page==PAGE_LIKE){
									UMengHelper.onEvent("MYLiked_send");
								}
							}
							break;
					}
				}
			});

			mViewPagerAdapter = new AdapterFragmentViewpager(getChildFragmentManager(), viewList);
			mViewPager.setAdapter(mViewPagerAdapter);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				// Mirrors a page change back onto the RadioGroup by child position, so the group's
				// first two children must be the two tab buttons in page order.
				@Override
				public void onPageSelected(int position) {
					((RadioButton) mTabGroup.getChildAt(position)).setChecked(true);
					tabIndex = position;
				}
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			// Setting tabIndex to 0 before the check means the listener's guard skips the pager
			// move and the receive event for the default tab.
			tabIndex = 0;
			((RadioButton) mTabGroup.getChildAt(tabIndex)).setChecked(true);
		}catch (Throwable e){
			getActivity().onBackPressed();
		}

	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_sns_message;
	}

	@Override
	protected void onLoadData() {
	}
	@Override
	protected int getPageChange() {
		return 1;
	}

	@Override
	public void onClick(View v) {
		// Only the back view is handled. Clicks on the option view arrive here too but do nothing.
		switch (v.getId()){
			case R.id.backview_id:
				getActivity().onBackPressed();
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 300 goes only to the sub-page currently shown, chosen by tabIndex. Any exception
		// it throws is swallowed.
		switch (requestCode){
			case 300:
				try {
					if (tabIndex == 0) {
						tabR.onActivityResult(requestCode, resultCode, data);
					} else {
						tabL.onActivityResult(requestCode, resultCode, data);
					}
				}catch (Throwable e){}
				break;
		}
	}
}
