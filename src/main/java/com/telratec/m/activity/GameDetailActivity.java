/*
 * Shows one game's detail screen. The GameInfo from the "game_info" intent extra fills a one-row
 * download list, and request 1 for its gameSrc returns tab definitions that build up to four radio
 * tabs, the matching pages and a sliding cursor underline. The response also overwrites fields of
 * that same GameInfo, after which initData rebuilds the list adapter. That adapter is registered
 * with EventBus and redrawn on package install, uninstall and replace callbacks. currIndex ties
 * the pager, the tabs and the cursor animation together, and storage-permission results rerun the
 * adapter's button action.
 */
package com.telratec.m.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telratec.basic.BasicFragmentActivity;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterFragmentViewpager;
import com.telratec.m.adapter.GameListViewAdapter;
import com.telratec.m.data.GameData;
import com.telratec.m.fragment.FragmentGameDetailChannle;
import com.telratec.m.fragment.FragmentGameDetailGift;
import com.telratec.m.fragment.FragmentGameDetailRegion;
import com.telratec.m.fragment.FragmentGameDetailWeb;
import com.telratec.m.model.GameDetailInfo;
import com.telratec.m.model.GameDetailResponse;
import com.telratec.m.model.GameInfo;
import com.telratec.m.model.GameTabInfo;
import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.net.PackageChangeListener;
import com.telratec.m.net.PackageChangeReceiver;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.skin.SkinEngine;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.utils.ViewUtils;
import com.telratec.m.widget.HackyViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class GameDetailActivity extends BasicFragmentActivity implements View.OnClickListener, PackageChangeListener {

    /**
     * Pager positions for the four layout buttons R.id.game_detail_tab_1 to game_detail_tab_4.
     */
    private static final int TAB_INDEX_ONE = 0;
    private static final int TAB_INDEX_TWO = 1;
    private static final int TAB_INDEX_THREE = 2;
    private static final int TAB_INDEX_FOUR = 3;
    private ImageView mImageCursor;
    /**
     * Pages in pager order. initViewPager only appends to this list and never clears it.
     */
    private List<Fragment> viewList = new ArrayList<>();

    private RadioGroup mRadioGroup;
    private HackyViewPager mViewPager;
    /**
     * The page the cursor last sat on, used as the start of the slide animation. It is saved under
     * "index" and restored in initView.
     */
    private int currIndex = 0;
    /**
     * Left offset and width of the cursor, set by initImageCursor. Both stay 0 until the first tab
     * list arrives.
     */
    private int offsetX = 0;
    private int tabWidth = 0;
    private GameInfo mGameInfo;
    private RadioButton mTabDetail;
    private GameListViewAdapter mListViewAdapter;

    private NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                // Request id 1 is the detail request sent by onLoadData; other ids are ignored.
                case 1:
                    GameDetailResponse responseData = (GameDetailResponse) response;
                    List<GameDetailInfo> detailInfos = responseData.getData();
                    // Only the first detail entry is read. Null or empty data builds nothing but
                    // still hides the loading view.
                    if (detailInfos != null && !detailInfos.isEmpty()) {

                        // Tabs come first because initRadioGroup sets offsetX and tabWidth through
                        // initImageCursor, and the cursor animation below reads them.
                        initRadioGroup(detailInfos.get(0).getGameTab());

                        initViewPager(detailInfos.get(0).getGameTab());

                        mViewPager.setCurrentItem(currIndex);

                        // These setters write into the GameInfo taken from the intent, so initData
                        // below picks up the server's name and rebuilds the list row from it.
                        mGameInfo.setGameIcon(detailInfos.get(0).getGameIcon());
                        mGameInfo.setGameName(detailInfos.get(0).getGameName());
                        mGameInfo.setGameSize(detailInfos.get(0).getGameSize());
                        mGameInfo.setGameDownloadUrl(detailInfos.get(0).getGameDownloadUrl());
                        mGameInfo.setGameId(detailInfos.get(0).getGameId());
                        mGameInfo.setGameVersion(detailInfos.get(0).getGameVersion());
                        mGameInfo.setGameType(detailInfos.get(0).getGameType());

                        initData();

                        mImageCursor.setVisibility(View.VISIBLE);

                        // Start and end are both currIndex, so the cursor is placed on the current
                        // tab without sliding.
                        ViewUtils.playTranslateAnimation(currIndex, currIndex, tabWidth,
                                SystemUtils.getTextLength(mTabDetail), offsetX, mImageCursor);
                    }
                    hideLoadingView();
                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            switch (requestId) {
                case 1:
                    ToastUtil.showToastCenterShort(GameDetailActivity.this, error.getMessage());
                    showErrorView();
                    break;
            }
        }

        @Override
        public void onCache(int requestId, String response) {

        }
    };

    @Override
    protected boolean isRestoreInstanceState() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        View backView = findViewById(R.id.backview_id);
        backView.setOnClickListener(this);

        mViewPager = (HackyViewPager) findViewById(R.id.game_detail_viewpager);
        mRadioGroup = (RadioGroup) findViewById(R.id.game_detail_tab_group);
        mImageCursor = (ImageView) findViewById(R.id.game_detail_image_cursor);
        mTabDetail = (RadioButton) findViewById(R.id.game_detail_tab_1);
        mGameInfo = (GameInfo) getIntent().getSerializableExtra("game_info");

        // Paired with the unregister call in onDestroy.
        PackageChangeReceiver.registerPackageChangeListener(this);

        if (savedInstanceState != null) {
            // The restored index is applied only once the response builds the pager.
            currIndex = savedInstanceState.getInt("index");
        }
        // Runs before the request so that a name already in the extra fills the title and row at
        // once. onLoadData needs mGameInfo, which is read above.
        initData();
        onLoadData();
    }

    @Override
    protected void onDestroy() {
        PackageChangeReceiver.unregisterPackageChangeListener(this);
        EventBus.getDefault().unregister(mListViewAdapter);
        super.onDestroy();
    }

    @Override
    protected void onLoadData() {
        // Without the extra, nothing is requested and no tabs or pages are ever built.
        if (mGameInfo != null) {
            GameData.getGameDetail(1, mGameInfo.getGameSrc(),
                    GameDetailResponse.class, mNetResponseListener);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("index", currIndex);
    }

    private void initData() {
        TextView titleView = (TextView)findViewById(R.id.top_title_text);
        ListView listView = (ListView)findViewById(R.id.game_detail_listview);
        // Without a game name there is no list row and no EventBus registration. initData runs
        // again after the response, and each run replaces the registered adapter with a new one.
        if (mGameInfo != null && !TextUtils.isEmpty(mGameInfo.getGameName())) {
            titleView.setText(mGameInfo.getGameName());
            if (mListViewAdapter != null) {
                EventBus.getDefault().unregister(mListViewAdapter);
            }
            List<GameInfo> infos = new ArrayList<>();
            infos.add(mGameInfo);
            mListViewAdapter = new GameListViewAdapter(this, infos);
            mListViewAdapter.setIsCanClickable(false);
            listView.setAdapter(mListViewAdapter);
            EventBus.getDefault().register(mListViewAdapter);
        }
    }

    /**
     * 根据当前皮肤设置标签文字和横线颜色
     */
    private void skinCompatibility() {
        RadioButton rb1 = (RadioButton) findViewById(R.id.game_detail_tab_1);
        RadioButton rb2 = (RadioButton) findViewById(R.id.game_detail_tab_2);
        RadioButton rb3 = (RadioButton) findViewById(R.id.game_detail_tab_3);
        RadioButton rb4 = (RadioButton) findViewById(R.id.game_detail_tab_4);

        // Only skin ids "3" and "4" recolor the tab text and cursor. Any other skin keeps the
        // layout's colors.
        String skinId = SkinEngine.getSkinPath();
        if (!TextUtils.isEmpty(skinId) && "3".equals(skinId)) {
            // Arguments are normal, pressed, focused and unable. A checked tab shows 0xffe30025
            // and an unchecked enabled tab shows 0xff555555.
            ColorStateList colorStateList = createColorStateList(0xff555555, 0xffe30025, 0xffe30025, 0xff555555);
            rb1.setTextColor(colorStateList);
            rb2.setTextColor(colorStateList);
            rb3.setTextColor(colorStateList);
            rb4.setTextColor(colorStateList);

            mImageCursor.setBackgroundColor(Color.parseColor("#e30025"));
        } else if (!TextUtils.isEmpty(skinId) && "4".equals(skinId)) {
            ColorStateList colorStateList = createColorStateList(0xff555555, 0xfff04b7a, 0xfff04b7a, 0xff555555);
            rb1.setTextColor(colorStateList);
            rb2.setTextColor(colorStateList);
            rb3.setTextColor(colorStateList);
            rb4.setTextColor(colorStateList);

            mImageCursor.setBackgroundColor(Color.parseColor("#f04b7a"));
        }
    }

    /**
     * ColorStateList picks the first entry whose states all match the view, so order decides the
     * color. A checked tab takes pressed, otherwise a focused one takes focused, then an enabled
     * one takes normal. The empty last set matches whatever is left.
     */
    private ColorStateList createColorStateList(int normal, int pressed, int focused, int unable) {
        int[] colors = new int[] {pressed, focused,
                normal, focused,
                unable, normal};
        int[][] states = new int[6][];
        states[0] = new int[] { android.R.attr.state_checked};
        states[1] = new int[] { android.R.attr.state_focused};
        states[2] = new int[] { android.R.attr.state_enabled};
        states[3] = new int[] { android.R.attr.state_focused};
        states[4] = new int[] { android.R.attr.state_window_focused};
        states[5] = new int[] {};
        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }

    private void initRadioGroup(List<GameTabInfo> tabInfos) {
        if (tabInfos != null && !tabInfos.isEmpty()) {

            int size = 0;
            // The layout holds only four buttons. With 6 tabs, 4 buttons are shown, yet
            // initViewPager still builds pages for all matching tabs.
            if (tabInfos.size() >= 4) {
                size = 4;
            } else {
                size = tabInfos.size();
            }

            for (int i = 0; i < size; i++) {
                mRadioGroup.getChildAt(i).setVisibility(View.VISIBLE);
                ((RadioButton)mRadioGroup.getChildAt(i)).setText(tabInfos.get(i).getTabName());
            }
            // Hides the buttons left unused. With 2 tabs, buttons 2 and 3 become GONE.
            if (size <= 4) {
                for (int i = size; i < 4; i++) {
                    mRadioGroup.getChildAt(i).setVisibility(View.GONE);
                }
            }

            // Cursor spacing is computed from the visible tab count only.
            initImageCursor(size);

            skinCompatibility();
        }

        // Set even when the tab list is empty. Tab 2 moves the pager without logging an event.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.game_detail_tab_1:
                        mViewPager.setCurrentItem(TAB_INDEX_ONE);
                        UMengHelper.onEvent("GAME_detail");
                        break;
                    case R.id.game_detail_tab_2:
                        mViewPager.setCurrentItem(TAB_INDEX_TWO);
                        break;
                    case R.id.game_detail_tab_3:
                        mViewPager.setCurrentItem(TAB_INDEX_THREE);
                        UMengHelper.onEvent("GAME_zone");
                        break;
                    case R.id.game_detail_tab_4:
                        mViewPager.setCurrentItem(TAB_INDEX_FOUR);
                        UMengHelper.onEvent("GAME_CHN");
                        break;
                }
            }
        });
    }

    private void initViewPager(List<GameTabInfo> tabInfos) {
        getLayoutInflater();

        if (tabInfos != null && !tabInfos.isEmpty()) {

            // A "url" tab of type "gameBbs" becomes a channel page whose channel_id is the tab
            // url. Any other "url" tab becomes a web page for that url. Otherwise "gameArea" and
            // "gameCard" become region and gift pages keyed by gameSrc. Other types add no page,
            // which shifts later pages one position before their buttons.
            for (int i = 0; i < tabInfos.size(); i++) {
                if (tabInfos.get(i).getTabAttribute().equals("url")) {
                    if (tabInfos.get(i).getTabType().equals("gameBbs")) {
                        ModeSNSChannel info = new ModeSNSChannel();
                        info.channel_id = tabInfos.get(i).getUrl();
                        Bundle b = new Bundle();
                        b.putSerializable("arguments", info);
                        FragmentGameDetailChannle mFragmentChannel = new FragmentGameDetailChannle();
                        mFragmentChannel.setArguments(b);
                        viewList.add(mFragmentChannel);
                    } else {
                        Bundle b = new Bundle();
                        b.putSerializable("arguments", tabInfos.get(i).getUrl());
                        FragmentGameDetailWeb mFragmentGameDetailWeb = new FragmentGameDetailWeb();
                        mFragmentGameDetailWeb.setArguments(b);
                        viewList.add(mFragmentGameDetailWeb);
                    }
                } else if (tabInfos.get(i).getTabType().equals("gameArea")) {
                    Bundle b = new Bundle();
                    b.putSerializable("arguments", mGameInfo.getGameSrc());
                    FragmentGameDetailRegion mFragmentGameDetailRegion = new FragmentGameDetailRegion();
                    mFragmentGameDetailRegion.setArguments(b);
                    viewList.add(mFragmentGameDetailRegion);
                } else if (tabInfos.get(i).getTabType().equals("gameCard")) {
                    Bundle b = new Bundle();
                    b.putSerializable("arguments", mGameInfo.getGameSrc());
                    FragmentGameDetailGift mFragmentGameDetailGift = new FragmentGameDetailGift();
                    mFragmentGameDetailGift.setArguments(b);
                    viewList.add(mFragmentGameDetailGift);
                }
            }
        }

        PagerAdapter pagerAdapter = new AdapterFragmentViewpager(fm, viewList);

        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d("xsj", "GameDetailActivity:onPageSelected :" + position);
                // Pages can outnumber the four buttons, so positions past the last button only
                // move the cursor.
                if (position < mRadioGroup.getChildCount()) {
                    ((RadioButton)mRadioGroup.getChildAt(position)).setChecked(true);
                }
                // Slides from the previous page to the new one. currIndex is then updated so the
                // next slide starts here.
                ViewUtils.playTranslateAnimation(position, currIndex, tabWidth,
                        SystemUtils.getTextLength(mTabDetail), offsetX, mImageCursor);
                currIndex = mViewPager.getCurrentItem();
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });
    }

    /**
     * Assumes every tab label is as wide as tab 1's. With a 1080 px screen, a 100 px label and 4
     * tabs: offsetX = (1080 - 400) / 8 = 85 and tabWidth = 150. tabCount is at least 1 here
     * because initRadioGroup skips empty lists.
     */
    private void initImageCursor(int tabCount) {
        //根据屏幕宽度计算偏移，根据文字长度设置横线宽度
        int screeWidth = SystemUtils.getDisplayWidth(this);
        float totalTextWidth = SystemUtils.getTextLength(mTabDetail) * tabCount;
        offsetX = (int) (screeWidth - totalTextWidth) / (tabCount * 2);

        tabWidth = (int) (SystemUtils.getTextLength(mTabDetail) * 1.5);

        ViewGroup.LayoutParams params = mImageCursor.getLayoutParams();
        params.width = tabWidth;
        mImageCursor.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backview_id:
                finish();
                break;
        }
    }

    @Override
    public void onInstallPackage(String packageName) {
        // Redraws the single row so it reflects the changed package state. The same applies to the
        // two callbacks below.
        if (mListViewAdapter != null) {
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUnInstallPackage(String packageName) {
        if (mListViewAdapter != null) {
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReplacePackage(String packageName) {
        if (mListViewAdapter != null) {
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_game_detail;
    }

    @Override
    protected int getRootId() {
        return 0;
    }

    /**
     * Lets child pages lock or unlock pager swiping.
     */
    public void lochView(boolean b) {
        mViewPager.setLocked(b);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 comes back from the settings dialog built in onPermissionsDenied. If
        // storage write permission is now held, the adapter's button action is rerun.
        if (requestCode == 100) {
            if (EasyPermissions.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                mListViewAdapter.onButtonClick();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // On a grant for request 101, the pending button action runs again.
        if (requestCode == 101) {
            mListViewAdapter.onButtonClick();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // The settings dialog is offered only when the user has permanently denied the permission.
        // Its result returns to onActivityResult as request 100.
        if (requestCode == 101 && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this, "在设置-应用-示例应用-权限中开启存储空间权限，才能正常使用下载游戏功能")
                    .setTitle(getString(R.string.permissions_request))
                    .setPositiveButton(getString(R.string.setting)).setNegativeButton(getString(R.string.cancel), null)
                    .setRequestCode(100)
                    .build()
                    .show();
        }
    }
}
