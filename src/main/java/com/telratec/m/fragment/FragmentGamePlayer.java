/*
 * Hosts the player center for one role, which arrives as a RoleInfo in the "arguments" bundle
 * entry. The page has a title bar with the role name, a two-tab radio group over a ViewPager
 * holding the role's message and friend fragments, a sliding cursor under the tabs, and a dot
 * menu. Checking a radio button moves the pager, and selecting a page checks the matching radio
 * button and animates the cursor; tabIndex remembers the previously selected page. initView must
 * assign mRoleInfo before initViewPager, because the pager adapter builds its fragments from that
 * field. initImageCursor must run before the first cursor animation, which reads offsetX and
 * tabWidth.
 */
package com.telratec.m.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.controller.GameMsgController;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.model.RoleInfo;
import com.telratec.m.utils.DensityUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ViewUtils;
import com.telratec.m.widget.HackyViewPager;
import com.telratec.m.widget.LinearListPopup;
import com.telratec.m.widget.SwitchDialog;
import com.telratec.m.widget.popup.AdapterLinearListPopup;
import com.telratec.m.widget.popup.PopupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩家中心碎片
 */
public class FragmentGamePlayer extends BasicFragment implements View.OnClickListener
{

    private View mTitleLayout;

    private RadioButton mTabFriend;

    /**
     * Set once in initView and read by the inner pager adapter when it is constructed.
     */
    private RoleInfo mRoleInfo;         // 角色信息

    private RadioGroup mRadioGroup;
    private HackyViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    private ImageView mImageCursor;             // 游标

    /**
     * Computed in initImageCursor from the screen width and the label text width.
     */
    private int offsetX;                        // 游标x轴偏移量
    private int tabWidth;                       // 标签宽度
    /**
     * Index of the previously selected tab; starts at 0, so the message tab is checked first.
     */
    private int tabIndex = 0;                   // 上一个选中下标

    private LinearListPopup mPopupWindow;               /* 小圆点菜单 */

    @Override
    protected int getLayout() {
        return R.layout.fragment_game_player;
    }

    @Override
    protected void initView() {
        try {
            // A missing role finishes the host activity; any exception during setup, such as an
            // argument of another type failing this cast, is printed and not rethrown.
            mRoleInfo = (RoleInfo) getArguments().getSerializable("arguments");         // 获取角色信息
            if (null == mRoleInfo) {
                getActivity().finish();     // 结束当前页面
            } else {
                parentView.findViewById(R.id.backview_id).setOnClickListener(this);
                parentView.findViewById(R.id.more_dot).setOnClickListener(this);
                ((TextView) parentView.findViewById(R.id.top_title_text)).setText(mRoleInfo.name);
                mTitleLayout = parentView.findViewById(R.id.title_ll);
                mRadioGroup = (RadioGroup) parentView.findViewById(R.id.radio_group);
                mTabFriend = (RadioButton) parentView.findViewById(R.id.rb_friend);
                mViewPager = (HackyViewPager) parentView.findViewById(R.id.viewpager);
                mImageCursor = (ImageView) parentView.findViewById(R.id.image_cursor);
                initPopupWindow();      // 初始化自定义菜单
                initViewPager();
                initRadioGroup();
                // Two tabs: message and friend.
                initImageCursor(2);
                // Initial cursor placement, with start and end index both tabIndex; the friend
                // tab's text width serves as the label width for every tab.
                ViewUtils.playTranslateAnimation(tabIndex, tabIndex, tabWidth, SystemUtils.getTextLength(mTabFriend), offsetX, mImageCursor, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards the hidden state to each child fragment of the pager, so the message and friend
        // pages can react when this fragment is hidden or shown.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            fragment.onHiddenChanged(hidden);
        }
    }

    /**
     * 初始化弹出菜单
     */
    private void initPopupWindow(){
        // Menu items appear in the order they are added: switch role, then shield.
        List<PopupItem> items = new ArrayList<PopupItem>();

        PopupItem item = new PopupItem();
        item.text = getString(R.string.player_switch);
        item.callBack = new PopupItem.CallBack() {
            @Override
            public void callBack() {
                LogUtils.d("切换角色");

                // Opens FragmentSelectRole inside a ContentActivity with no argument, then closes
                // the menu.
                ContentActivity.Launcher(getActivity(), FragmentSelectRole.class,null);
                // mPopupWindow is assigned only at the end of this method, after these callbacks
                // are created, so the callbacks check it before dismissing.
                if(mPopupWindow!=null){
                    mPopupWindow.dismiss();
                }
            }
        };
        items.add(item);


        PopupItem item1 = new PopupItem();
        item1.text = getString(R.string.shield);
        item1.callBack = new PopupItem.CallBack() {
            @Override
            public void callBack() {
                LogUtils.d("屏蔽");
                SwitchDialog sd = new SwitchDialog(getActivity(), getString(R.string.sure_shield_game_message), getString(R.string.ok),
                        getString(R.string.let_me_see), new SwitchDialog.SwitchDialogClick() {
                    @Override
                    public void ok() {
                        // Confirming logs the role out, closes the IM server, clears the role from
                        // the saved account and then leaves this page; cancelling does nothing.
                        GameMsgController.newInstance().logoutRole();
                        GameMsgController.newInstance().closeIMServer();
                        AccountInfo accountInfo = AccountHelper.getAccountInfo();
                        accountInfo.setRoleInfo(null);
                        AccountHelper.saveAccountInfo(accountInfo);
                        getActivity().onBackPressed();
                    }


                    @Override
                    public void cancel() {
                    }
                });

                sd.show();

                if(mPopupWindow!=null){
                    mPopupWindow.dismiss();
                }
            }
        };
        items.add(item1);

        AdapterLinearListPopup adapter = new AdapterLinearListPopup(getActivity(),items);
        mPopupWindow = new LinearListPopup(getActivity(),adapter);
    }

    @Override
    protected void onLoadData() {

    }

    /**
     * 初始化单选按钮组
     */
    private void initRadioGroup() {


        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Radio ids map to page indexes, with message at 0 and friend at 1; other ids are
                // ignored.
                switch (checkedId) {
                    case R.id.rb_message:
                        mViewPager.setCurrentItem(0);           // 消息记录
                        break;
                    case R.id.rb_friend:
                        mViewPager.setCurrentItem(1);           // 玩家好友
                        break;
                }
            }
        });
        ((RadioButton) mRadioGroup.getChildAt(tabIndex)).setChecked(true);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // Uses the child fragment manager, so the pages belong to this fragment.
        mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                ((RadioButton) mRadioGroup.getChildAt(i)).setChecked(true);
                // Animates the cursor from the previous tab tabIndex to the new page i, then
                // records i as the previous index for the next selection.
                ViewUtils.playTranslateAnimation(i, tabIndex, tabWidth, SystemUtils.getTextLength(mTabFriend), offsetX, mImageCursor);
                tabIndex = mViewPager.getCurrentItem();
                mViewPager.setCurrentItem(i);
                tabIndex = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                switch (i) {
                    case ViewPager.SCROLL_STATE_IDLE:

                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:

                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:

                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backview_id:
                getActivity().onBackPressed();
                break;
            case R.id.more_dot:
                // Shows the dot menu anchored to the title bar.
                mPopupWindow.showPopupWindow(mTitleLayout);
                break;
        }
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Both pages are created once, from mRoleInfo, when the adapter is constructed; getItem
         * returns these same instances, and FragmentPagerAdapter calls it only for pages its
         * fragment manager does not already hold.
         */
        private Fragment[] fragmentList = new Fragment[]{
                FragmentRoleMessage.newInstance(mRoleInfo),             // 消息
                FragmentRoleFriend.newInstance(mRoleInfo)               // 好友
        };

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList[i];
        }

        @Override
        public int getCount() {
            return fragmentList.length;
        }

    }

    /**
     * 初始化游标位图
     */
    private void initImageCursor(int tabCount) {
        int screeWidth = SystemUtils.getDisplayWidth(getActivity());                                          // 屏幕宽度
        float totalTextWidth = SystemUtils.getTextLength(mTabFriend) * tabCount;                             // 标签文字总长度
        // Half of each tab's spare width: a 1080 px screen with 120 px labels and 2 tabs gives
        // (1080 - 240) / 4 = 210. The difference is cast to int first, so the division is an
        // integer division.
        offsetX = (int) (screeWidth - totalTextWidth) / (tabCount * 2);                                       // 游标x轴初始化偏移量
        // A fixed 40 dp converted to pixels for the current screen density; it does not depend on
        // the labels.
        tabWidth = DensityUtil.dip2px(getActivity(), 40.0F);                                                    // 获取标签宽度
    }
}
