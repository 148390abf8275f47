/*
 * Hosts two channel lists for one category, ranking and newest, in a swipeable pager kept in step
 * with a radio group, and lets the user change the category from a grid popup. The chosen category
 * id is read from and saved to the "local_category_id" setting. It is handed to both child pages
 * as their "arguments" String and pushed to them again through refreshById whenever a new category
 * is picked. The category list is fetched on the first popup request and kept in categoryList, so
 * later popups reuse it without a request. On a first visit a guide overlay points at the option
 * button, and dismissing it opens the popup.
 */
package com.telratec.m.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterFragmentViewpager;
import com.telratec.m.data.SNSData;
import com.telratec.m.model.ModelSNSChannelCategory;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSChannelCategory;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.ChannleCategoryGridPopup;
import com.telratec.m.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道分类
 */
public class FragmentChannelCategory extends BasicFragment implements View.OnClickListener {

    private HackyViewPager mViewPager;
    private RadioGroup mTabGroup;
    /**
     * 存放tab数组下标
     */
    private int tabIndex = 0;
    private AdapterFragmentViewpager mViewPagerAdapter;
    /**
     * Index order is page order: 0 is the ranking page and 1 the newest page, matching radio_0 and
     * radio_1.
     */
    private List<Fragment> viewList = new ArrayList<>();
    private FragmentChannelCategoryNewRanking mFragmentChannelCategoryNewRanking;
    private FragmentChannelCategoryNewRelease mFragmentChannelCategoryNewRelease;
    /**
     * "-1" is the id of the all-categories entry that the response handler prepends, so the
     * default selects that entry in the popup.
     */
    private String categoryId;
    private ChannleCategoryGridPopup mChannleCategoryListPopup;
    private View title_ll;
    /**
     * Stays null until the first successful category fetch; once set, showPopu builds the popup
     * without a network request.
     */
    private List<ModelSNSChannelCategory> categoryList;
    /**
     * True while a category request is in flight, so further taps on the option button send no
     * duplicate request; onSuccess and onError reset it.
     */
    private boolean isPopopShow = false;

    @Override
    protected void initView() {
        // The guide stays visible on each visit until its dismiss listener writes the
        // "channel_category" setting.
        if (!FileUtils.isHasSetting("channel_category")) {
            parentView.findViewById(R.id.guide).setVisibility(View.VISIBLE);
            showGuide();
        } else {
            parentView.findViewById(R.id.guide).setVisibility(View.GONE);
        }
        try {
            isPopopShow = false;
            parentView.findViewById(R.id.backview_id).setOnClickListener(this);
            parentView.findViewById(R.id.option).setOnClickListener(this);
            title_ll = parentView.findViewById(R.id.title_ll);
            String local_category_id = FileUtils.readSetting("local_category_id");
            if (TextUtils.isEmpty(local_category_id)) {
                categoryId = "-1";
            } else {
                categoryId = local_category_id;
            }
            Bundle b = new Bundle();
            // Both children share this Bundle; each reads the "arguments" key as a String in its
            // own initView.
            b.putSerializable("arguments", categoryId);
            mFragmentChannelCategoryNewRanking = new FragmentChannelCategoryNewRanking();
            mFragmentChannelCategoryNewRelease = new FragmentChannelCategoryNewRelease();
            mFragmentChannelCategoryNewRanking.setArguments(b);
            mFragmentChannelCategoryNewRelease.setArguments(b);
            viewList.add(mFragmentChannelCategoryNewRanking);
            viewList.add(mFragmentChannelCategoryNewRelease);
            mViewPager = (HackyViewPager) parentView.findViewById(R.id.viewpager);
            mTabGroup = (RadioGroup) parentView.findViewById(R.id.mychannel_rg);
            // The tabIndex check moves the pager only when the checked button differs from the
            // current page.
            mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.radio_0:
                            if (tabIndex != 0) {
                                tabIndex = 0;
                                UMengHelper.onEvent("Rechange_HotCHN");
                                mViewPager.setCurrentItem(tabIndex);
                            }
                            break;

                        case R.id.radio_1:
                            if (tabIndex != 1) {
                                tabIndex = 1;
                                UMengHelper.onEvent("Rechange_NewCHN");
                                mViewPager.setCurrentItem(tabIndex);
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

                @Override
                public void onPageSelected(int position) {
                    ((RadioButton) mTabGroup.getChildAt(position)).setChecked(true);
                    tabIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Starts on the first tab; since tabIndex is already 0, checking radio_0 leaves the
            // pager where it is.
            tabIndex = 0;
            ((RadioButton) mTabGroup.getChildAt(tabIndex)).setChecked(true);
        } catch (Throwable t) {
            // Any failure while wiring the views leaves the screen instead of showing a half-built
            // one.
            getActivity().onBackPressed();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_sns_category_channle;
    }

    @Override
    protected void onLoadData() {
        // Both children must already have run initView, because refreshById uses the
        // pull-to-refresh view they find there.
        mFragmentChannelCategoryNewRanking.refreshById(categoryId);
        mFragmentChannelCategoryNewRelease.refreshById(categoryId);
    }

    @Override
    protected int getPageChange() {
        return 1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backview_id:
                getActivity().onBackPressed();
                break;
            case R.id.option:
                showPopu();
                break;
        }
    }

    /**
     * With the list cached, builds and shows the popup at once; otherwise it requests the list and
     * the success handler shows the popup.
     */
    private void showPopu() {
        try {
            if (!isPopopShow) {
                if (categoryList != null) {
                    mChannleCategoryListPopup = null;
                    // Passing the current categoryId lets the popup mark it; a selection is saved
                    // so the next initView restores it, then both pages reload.
                    mChannleCategoryListPopup = new ChannleCategoryGridPopup(getActivity(), categoryId, categoryList, new ChannleCategoryGridPopup.OnSelectedListener() {
                        @Override
                        public void onSelected(String index, String name) {
                            categoryId = index;
                            FileUtils.writeSetting("local_category_id", categoryId);
                            onLoadData();
                        }
                    });
                    mChannleCategoryListPopup.showPopupWindow(title_ll);
                } else {
                    // Set before the request so that a second tap before the response does
                    // nothing.
                    isPopopShow = true;
                    SNSData.showCategoryChannelList(0, mStart, netResponseListener);
                }
            }
        } catch (Throwable e) {
        }
    }

    private final int SHOW_GUIDE = 1001;

    @Override
    protected void handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case SHOW_GUIDE:
                showGuide();
                break;
        }
    }

    /**
     * A width of 0 means the option button has not been laid out yet, so it retries every 500 ms
     * through SHOW_GUIDE, which handleMessage routes back here.
     */
    private void showGuide() {
        View option = parentView.findViewById(R.id.option);
        if (option != null && option.getWidth() != 0) {
            initGuide();
        } else {
            mMainHandler.sendMessageDelayed(obtainMessage(SHOW_GUIDE), 500L);
        }
    }

    private void initGuide() {
        final View view = parentView.findViewById(R.id.option);
        final View guide = parentView.findViewById(R.id.guide);
        View guide_channle = parentView.findViewById(R.id.guide_category);
        guide_channle.setVisibility(View.VISIBLE);
        // The density is truncated, e.g. 2.75 becomes 2. With a 100 px wide button at density 3, x
        // = 50 - 15 = 35 and y = -height, so the guide content shifts 35 px left and one button
        // height down, under the button.
        int dpi = (int) getResources().getDisplayMetrics().density;
        guide.scrollTo(view.getWidth() / 2 - dpi * 5, -view.getHeight());
        guide_channle.setBottom(view.getBottom());
        View.OnClickListener know = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guide.setVisibility(View.GONE);
                // Writing this setting keeps initView from showing the guide again; the popup then
                // opens directly.
                FileUtils.writeSetting("channel_category", "");
                showPopu();
            }
        };
        guide_channle.findViewById(R.id.guide_category_know).setOnClickListener(know);
        guide.setOnClickListener(know);
    }

    protected NetResponseListener netResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                case 0:
                    try {
                        // isPopopShow stays true until the popup is shown or an exception is
                        // caught. In both cases it is reset to false.
                        isPopopShow = true;
                        NetModelSNSChannelCategory info = (NetModelSNSChannelCategory) response;
                        ModelSNSChannelCategory catAll = new ModelSNSChannelCategory();
                        catAll.title = "全部";
                        catAll.category_id = "" + -1;
                        // Prepends the "全部" entry; its id is "" + -1, which gives "-1", the same
                        // value as the default categoryId.
                        info.data.list.add(0, catAll);
                        if (info.data.list != null && info.data.list.size() > 0) {
                            // Marks only the first entry whose id equals categoryId; if none
                            // matches, no entry is marked.
                            for (ModelSNSChannelCategory cat : info.data.list) {
                                if (categoryId.equals(cat.category_id)) {
                                    cat.isSelected = true;
                                    break;
                                }
                            }
                        }
                        categoryList = info.data.list;
                        mChannleCategoryListPopup = null;
                        mChannleCategoryListPopup = new ChannleCategoryGridPopup(getActivity(), categoryId, info.data.list, new ChannleCategoryGridPopup.OnSelectedListener() {
                            @Override
                            public void onSelected(String index, String name) {
                                categoryId = index;
                                FileUtils.writeSetting("local_category_id", categoryId);
                                onLoadData();
                            }
                        });
                        mChannleCategoryListPopup.showPopupWindow(title_ll);
                        isPopopShow = false;
                    } catch (Throwable t) {
                        isPopopShow = false;
                    }
                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            // The toast uses the application context rather than the activity.
            ToastUtil.showToastCenterShort(GlobalData.application, error.getMessage());
            isPopopShow = false;
        }

        @Override
        public void onCache(int requestId, String response) {

        }
    };

}
