/*
 * Shows a discovery screen with three child fragments in a ViewPager, switched by a three-button
 * RadioGroup, with a cursor image sliding under the selected tab. The starting sub-tab comes from
 * the "arguments" bundle entry and is kept in currIndex. initView sizes the cursor and sets up the
 * pager before wiring the radio group, because checking the initial button makes the listener move
 * the pager. A page change checks the matching button and animates the cursor from the previous
 * index to the new one.
 */
package com.telratec.m.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.component.ChatMsgIconView;
import com.telratec.m.skin.SkinEngine;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ViewUtils;
import com.telratec.m.widget.HackyViewPager;

public class FragmentMainDiscovery extends BasicFragment {
	/**
	 * These indices follow the order of the adapter's fragments and of the radio group's children.
	 */
	private static final int TAB_INDEX_ONE = 0;
	private static final int TAB_INDEX_TWO = 1;
	private static final int TAB_INDEX_THREE = 2;

	private HackyViewPager mViewPager; //内容区域
	private RadioGroup mRadioGroup;
	private ImageView mImageCursor; //暗文
	private RadioButton mTabVideo; // 动画标签
	private ViewPagerAdapter mViewPagerAdapter; //适配器
	
	/**
	 * Last selected page; used as the starting point of the cursor animation.
	 */
	private int currIndex = 0; //切换的小标签
	private int offsetX = 0; // 偏移
	private int tabWidth = 0; // 暗文长度
	
	public static FragmentMainDiscovery newInstance(int index){
		FragmentMainDiscovery f = new FragmentMainDiscovery();
		Bundle bundle = new Bundle();
		bundle.putInt("arguments", index);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("xsj", "FragmentMainDiscovery:onCreate");
		//子tab
		Bundle b = getArguments();
		// newInstance stores the sub-tab under "arguments"; initRadioGroup later checks the button
		// at this index.
		currIndex = b.getInt("arguments");
	}
	
	/**
	 * Before the view exists this only stores the index; afterwards setCurrentItem lets the page
	 * listener update the button and the cursor.
	 */
	public void setSubindex(int position){
		currIndex = position;
		if( null != mViewPager ){
			mViewPager.setCurrentItem(position);
		}
		LogUtils.d("setSubindex:" + position);
	}
	@Override
	protected void onLoadData() {
		
	}
	
	@Override
    protected void initView() {
		
		parentView.findViewById(R.id.backview_id).setVisibility(View.GONE);

        ((TextView) parentView.findViewById(R.id.top_title_text)).setText(getActivity().getString(R.string.discovery));
        ((ChatMsgIconView) parentView.findViewById(R.id.icon_chat_msg)).setVisibility(View.VISIBLE);
        mViewPager = (HackyViewPager) parentView.findViewById(R.id.discovery_viewpager);  //内容区域
        mRadioGroup = (RadioGroup) parentView.findViewById(R.id.discovery_tab_group);     // 标签区域
        mImageCursor = (ImageView) parentView.findViewById(R.id.discovery_image_cursor);  //暗文
        mTabVideo = (RadioButton) parentView.findViewById(R.id.discovery_tab_video);     // 视频/动画

		// Skin colours and cursor size come first; the pager must have its adapter before
		// initRadioGroup, whose initial check calls setCurrentItem.
		skinCompatibility();
		initImageCursor(); //初始化暗文
		initViewPager();  //初始化内容
		initRadioGroup(); //初始化内容切换开关
    }

	private void skinCompatibility() {
		RadioButton tabNews = (RadioButton) parentView.findViewById(R.id.discovery_tab_news);
		RadioButton tabVideo = (RadioButton) parentView.findViewById(R.id.discovery_tab_video);
		RadioButton tabActivity = (RadioButton) parentView.findViewById(R.id.discovery_tab_activity);

		String skinId = SkinEngine.getSkinPath();

		// Skin ids "3" and "4" get their own tab text colours and cursor colour; any other id
		// keeps the layout defaults.
		if (!TextUtils.isEmpty(skinId) && "3".equals(skinId)) {
			tabNews.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.color_main_top_tab_3));
			tabVideo.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.color_main_top_tab_3));
			tabActivity.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.color_main_top_tab_3));
			
			mImageCursor.setBackgroundColor(Color.parseColor("#e30025"));
		} else if (!TextUtils.isEmpty(skinId) && "4".equals(skinId)) {
			tabNews.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.color_main_top_tab_4));
			tabVideo.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.color_main_top_tab_4));
			tabActivity.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.color_main_top_tab_4));
			
			mImageCursor.setBackgroundColor(Color.parseColor("#f04b7a"));
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_main_discovery;
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    	Log.d("xsj", "FragmentMainDiscovery:onResume");
    	// mViewPager is set in initView, which runs before this point in the shown flow.
    	Log.d("xsj", "onResume mViewPager:" + mViewPager.getCurrentItem());
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	Log.d("xsj", "FragmentMainDiscovery:onStart");
		// Only when the pager reports page 0 does this replay the cursor move from 0 to currIndex,
		// using the sizes from initImageCursor.
		if( null !=  mViewPager && 0 == mViewPager.getCurrentItem() ){
        	ViewUtils.playTranslateAnimation(0, currIndex, tabWidth, SystemUtils.getTextLength(mTabVideo), offsetX, mImageCursor);
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	Log.d("xsj", "FragmentMainDiscovery:onPause");
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	Log.d("xsj", "FragmentMainDiscovery:onStop");
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.d("xsj", "FragmentMainDiscovery:onDestroy");
    }

    
    private void initRadioGroup() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.discovery_tab_news:
                        mViewPager.setCurrentItem(TAB_INDEX_ONE);
                        UMengHelper.onEvent("SUBTAB_NEWS_PV");
                        break;
                    case R.id.discovery_tab_video:
                        mViewPager.setCurrentItem(TAB_INDEX_TWO);
                        UMengHelper.onEvent("SUBTAB_VIDEO_PV");
                        break;
                    case R.id.discovery_tab_activity:
                        mViewPager.setCurrentItem(TAB_INDEX_THREE);
                        break;
                }
            }
        });
		((RadioButton)mRadioGroup.getChildAt(currIndex)).setChecked(true);
    }


    private void initViewPager() {
        mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
				Log.d("xsj", "FragmentMainDiscovery:onPageSelected :" + position);
                ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
                // The cursor animates from the old index to the new position before currIndex is
                // updated from the pager.
                ViewUtils.playTranslateAnimation(position, currIndex, tabWidth, SystemUtils.getTextLength(mTabVideo), offsetX, mImageCursor);
				currIndex = mViewPager.getCurrentItem();
				mViewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Every scroll state is ignored.
                switch (state) {
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        break;
                }
            }
        });
    }
    
  //计算暗文imageCursor的尺寸，位移
    private void initImageCursor() {
    	int screeWidth = SystemUtils.getDisplayWidth(getActivity());
		// All three tabs are sized as if they had the video tab's text width.
		float totalTextWidth = SystemUtils.getTextLength(mTabVideo) * 3;
    	// Half of each gap on either side of a tab: with a 1080 px screen and 100 px text, (1080 -
    	// 300) / 6 = 130.
    	offsetX = (int)(screeWidth - totalTextWidth) / 6; //暗文居中
    	
    	ViewGroup.LayoutParams params = mImageCursor.getLayoutParams();
    	// The cursor is 1.5 times the text width, e.g. 150 px for 100 px text.
    	tabWidth = (int)(SystemUtils.getTextLength(mTabVideo) * 1.5F); // 暗文长度
    	params.width = tabWidth;
    	mImageCursor.setLayoutParams(params);
    }
    

    public class ViewPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The three fragments are created once along with the adapter, and getItem hands out these
		 * same instances.
		 */
		private Fragment[] fragmentList = {new FragmentDiscoveryNews(), new FragmentVideoGame(), new FragmentActivityWebView()};
		
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position must be 0 to 2, the range getCount allows.
            return fragmentList[position];
        }

        @Override
        public int getCount() {
            return fragmentList.length;
        }
    }
}
