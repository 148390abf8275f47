/*
 * Shows the community home feed: a pull-to-refresh ListView whose header holds a banner and a
 * horizontal hot-channel row, followed by pages of topics. onLoadData sends two requests through
 * one listener, id 0 for the banner and id 1 for the square index. The first page of id 1 stores
 * the comma-separated feed id list and its count in total. Later pages send the next slice of
 * those ids from getids and advance offseiz until it reaches total. The footer shown at the end
 * depends on login state and total. EventBus events and onResume trigger reLoad, and the scroll
 * distance fades in the title bar.
 */
package com.telratec.m.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.adapter.AdapterHotChannelInHorizontal;
import com.telratec.m.adapter.AdapterTopicHot;
import com.telratec.m.adapter.TopViewAdapter;
import com.telratec.m.audio.AudioPlayer;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.component.ChatMsgIconView;
import com.telratec.m.data.SNSData;
import com.telratec.m.event.EventLogin;
import com.telratec.m.event.EventRelationChannged;
import com.telratec.m.event.EventTopicDelete;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.model.VideoListInfo;
import com.telratec.m.net.api.XSJAPI;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.listener.XSJRequest;
import com.telratec.m.net.model.NetModelSNSShowSquareIndex;
import com.telratec.m.skin.SkinEngine;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.ChannleHomeMorePopup;
import com.telratec.m.widget.LinearListPopup;
import com.telratec.m.widget.ViewHotChannel;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FragmentCommunityHome extends BasicFragment implements View.OnClickListener {

    protected PullToRefreshView mPullRefreshLayout;
    private TopViewAdapter mTopViewAdapter;
    private AdapterTopicHot mListViewAdapter;
    private ListViewScrollUtil mListViewScrollUtil;
    private ListView mListView;
    private AdapterHotChannelInHorizontal mHotChannelAdapter;
    private ViewHotChannel headerView; // 列表初始视图，包括Banner和热图
    private ChannleHomeMorePopup morePopWindow;
    LinearListPopup optionPopup;

    private View more;
    private View search_text, title_ll,title_mask;


    /**
     * The mTags field initializer runs before this body, so the setting stored under sns_tag is
     * read first; this fixed tag string is used only when that setting is empty or null.
     */
    public FragmentCommunityHome() {
        if (TextUtils.isEmpty(mTags)) {
            mTags = "剑世|剑网3";
        }
    }

    public static FragmentCommunityHome newInstance() {
        FragmentCommunityHome fragmentChannelHome = new FragmentCommunityHome();
        return fragmentChannelHome;
    }

    @Override
    protected void initView() {
      // Everything below runs inside one catch-all, so a failure in any step skips the remaining
      // steps, including the first data load and EventBus registration.
      try{
        ChatMsgIconView chatMsgView = (ChatMsgIconView) parentView.findViewById(R.id.icon_chat_msg);
        chatMsgView.setImageResource(R.drawable.icon_chat_msg_white);
        chatMsgView.setVisibility(View.VISIBLE);

        // The adapters start with no data; the banner and feed responses in netResponseListener
        // fill them later.
        mTopViewAdapter = new TopViewAdapter(getActivity(), null, 0);
        mListViewAdapter = new AdapterTopicHot(getActivity(), null);
        mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);

        // 热图初始化过程
        mHotChannelAdapter = new AdapterHotChannelInHorizontal(getActivity(), null);
        // The header's topic-more row starts hidden and is shown only once the first page reports
        // a non-empty feed id list.
        headerView = new ViewHotChannel(getActivity(), mHotChannelAdapter);
        headerView.setTopicMoreLLVisibility(View.GONE);
        mListView.addHeaderView(headerView.getView());
        mListView.setHeaderDividersEnabled(true);

        // ListViewScrollUtil ties the list, its adapter and this fragment together; its flags are
        // set below, and the response handlers call its loadFinish.
        mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);

        // This fragment is the refresh listener; onRefresh below adds an analytics event to the
        // base behaviour.
        mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);
        title_ll = parentView.findViewById(R.id.title_ll);
        title_ll.setOnClickListener(this);
        parentView.findViewById(R.id.ar).setOnClickListener(this);
        more = parentView.findViewById(R.id.more);
        more.setOnClickListener(this);
        parentView.findViewById(R.id.ar).setOnClickListener(this);

        search_text = parentView.findViewById(R.id.search_text);
        // The search text, title bar and mask start fully transparent; the scroll listener below
        // fades them in.
        search_text.setAlpha(0);

        title_mask = parentView.findViewById(R.id.title_mask);
        title_mask.setAlpha(0);

        title_ll.setAlpha(0);
        search_text.setOnClickListener(this);
        parentView.findViewById(R.id.search).setOnClickListener(this);
        // 是否有头部空间
        mListViewScrollUtil.isHasSpace = true;
        // 是否有加载完毕footview
        mListViewScrollUtil.isHasNoMore = true;

        mListViewScrollUtil.isShowEmptyView = false;

        // Both footers are inflated once and reused; getFootView and getNoMoreFootView only
        // reconfigure them before they are passed to setNoMoreView.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_footview_channel_home_login, null);
        noMoreFootView  = LayoutInflater.from(getActivity()).inflate(R.layout.layout_footview_channel_home_no_more, null);
        skinCompatibility();

        mPullRefreshLayout.setOnRefreshDistanceChangedListener(new PullToRefreshView.OnRefreshDistanceChangedListener() {
            @Override
            public void onRefreshDistanceChanged(int offset) {
            }
        });
        mListViewScrollUtil.setScrollDistanceListener(new ListViewScrollUtil.ScrollDistanceListener() {
            @Override
            public void onScrollDistanceChanged(int firstVisiblePosition, int distance) {
                // The title fades in linearly with scroll distance, so a distance of 225 gives
                // alpha 225/450 = 0.5. The mask stays unclickable until the distance passes 500,
                // when the bar becomes fully opaque and clickable.
                if (distance < 500){
                    float alpha = distance * 1.0f / 450;
                    search_text.setAlpha(alpha);
                    title_ll.setAlpha(alpha);
                    title_mask.setAlpha(alpha);
                    title_mask.setClickable(false);
                }else if (distance > 500){
                    search_text.setAlpha(1.0f);
                    title_ll.setAlpha(1.0f);
                    title_mask.setAlpha(1.0f);
                    title_mask.setClickable(true);
                }else if (distance == 0){
                    search_text.setAlpha(0);
                    title_ll.setAlpha(0);
                    title_mask.setAlpha(0);
                }
            }
        });
        // Choosing change in the more popup reloads the feed through onReLoad.
        morePopWindow = new ChannleHomeMorePopup(getActivity(), new ChannleHomeMorePopup.OnChangeClickedListener() {
            @Override
            public void onChangeClicked() {
                onReLoad();
            }
        });

        // 初始化数据
        onLoadData();
        // Registration comes after the first load is started; from here on, login, relation and
        // delete events reach the handlers below.
        EventBus.getDefault().register(this);
       }catch (Throwable throwable){
           throwable.printStackTrace();
       }
    }

    /**
     * Picks the title mask colour by skin path. Values 3 and 4 each get a fixed colour, and any
     * other value, including empty, keeps the colour from the layout.
     */
    private void skinCompatibility() {
       String skinId = SkinEngine.getSkinPath();
        if(!TextUtils.isEmpty(skinId) && "3".equals(skinId)){
            title_mask.setBackgroundColor(Color.parseColor("#e30025"));
        }else if(!TextUtils.isEmpty(skinId) && "4".equals(skinId)){
            title_mask.setBackgroundColor(Color.parseColor("#f04b7a"));
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_community_home;
    }

    /**
     * Resets the title mask to transparent after the base reload; any exception from either step
     * is dropped.
     */
    @Override
    public void onReLoad() {
        try{
        super.onReLoad();
        title_mask.setAlpha(0);
        }catch (Throwable throwable){

        }
    }

    /**
     * Does nothing while a refresh is running, so callers that must force a reload call
     * setRefreshing(false) first. Otherwise it scrolls to the top, shows the spinner and reloads
     * through the base class.
     */
    public void reLoad() {
        try{
        if(!mPullRefreshLayout.isRefreshing()){
            mListView.setSelection(0);
            mPullRefreshLayout.setRefreshing(true);
            super.onReLoad();
            title_mask.setAlpha(0);
        }
        }catch (Throwable throwable){

        }
    }

    private View noMoreFootView;

    /**
     * Sets the no-more footer's button to scroll to the top, show the spinner and reload the feed,
     * then returns the shared footer view.
     */
    private View getNoMoreFootView() {

        noMoreFootView.findViewById(R.id.load_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.setSelection(0);
                mPullRefreshLayout.setRefreshing(true);
                onReLoad();
                UMengHelper.onEvent("RefreshBTN");
            }
        });
        return noMoreFootView;
    }

   private View footerView;
   /**
    * Reconfigures the single shared footer. Passing true shows the login prompt, which opens
    * LoginActivity; passing false shows the follow prompt, which opens FragmentSNSHotGroup. The
    * logged-in branches of onSuccess then set the tag image visibility themselves.
    */
   private View getFootView(boolean isLogin){
       if (isLogin){
           ((ImageView)footerView.findViewById(R.id.tag)).setImageResource(R.drawable.xsj_tag_sns_home_nologin);
           ((TextView)footerView.findViewById(R.id.text)).setText("登录");
           footerView.findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   LoginActivity.Launcher(getContext(),"");
               }
           });
       }else{
           ((ImageView)footerView.findViewById(R.id.tag)).setImageResource(R.drawable.xsj_tag_sns_home_nofollow);
           ((TextView)footerView.findViewById(R.id.text)).setText("去关注");
           footerView.findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   ContentActivity.Launcher(getContext(), FragmentSNSHotGroup.class,null);
               }
           });
       }
        return footerView;
   }

    @Override
    protected void onLoadData() {
        // Request id 0 fetches the banner articles; its response is handled by case 0 of the
        // listener.
        NetHolder.request(new XSJRequest(0, new XSJAPI(), VideoListInfo.class,
                "getXsjAppArticleList&eventId=1173",null, netResponseListener));
        // Cleared on every load, so a failed square index page may be retried once without a
        // token.
        mTokenlessRetried = false;
        // Request id 1 asks for page mStart + 1. On the first page getids returns an empty string;
        // on later pages it returns the next ids from feed_id_list.
        SNSData.showSquareIndex(1, mStart + 1, mTags,getids(), AccountHelper.getToken(),
                netResponseListener);
    }
    protected NetResponseListener netResponseListener = new NetResponseListener() {
        @Override
        public void onCache(final int requestId, final String result) {

        }

        @Override
        public void onSuccess(int requestId, Object obj) {
        	// hasMore is never changed here, so the end of the feed is decided only by comparing
        	// offseiz with total.
        	boolean hasMore = true;
            switch (requestId) {
                case 0:
                    VideoListInfo bannerInfo = ((VideoListInfo) obj);
                    mTopViewAdapter.replace(bannerInfo.getData());
                    headerView.initBanner(mTopViewAdapter);
                    break;
                case 1:
                	LogUtils.e("total===========3333==");
                    NetModelSNSShowSquareIndex info = (NetModelSNSShowSquareIndex) obj;
                    try{
                        // First page: replaces the hot channels and the feed, records the full id
                        // list, and sets offseiz to the number of topics received.
                        if (mStart == 0) {
                            feed_id_list = info.data.feed_id_list;
                            mHotChannelAdapter.replace(info.data.hot_channel_list);
                            mListViewAdapter.replace(info.data.feed_list);
                            if (info.data.feed_list != null){
                                offseiz = info.data.feed_list.size();
                            }

                            try{
                                // total counts the comma-separated ids, so for a,b,c it is 3; an
                                // empty or null list gives 0.
                                if (!TextUtils.isEmpty(feed_id_list)){
                                    total = feed_id_list.split(",").length;
                                }else{
                                    total = 0;
                                }

                            }catch (Exception e){}

                            // For logged-in users, 0 ids shows the follow prompt with its tag
                            // image, 1 to 19 ids shows it without the image, and 20 or more shows
                            // the no-more footer with its reload button. Users who are not logged
                            // in always get the login prompt, and the topic-more row is hidden
                            // only when total is 0.
                            if (AccountHelper.isLogin()){
                                if (total == 0){
                                    headerView.setTopicMoreLLVisibility(View.GONE);
                                    mListViewScrollUtil.setNoMoreView(getFootView(false));
                                    footerView.findViewById(R.id.tag).setVisibility(View.VISIBLE);
                                }
                                else if(total < 20){
                                    headerView.setTopicMoreLLVisibility(View.VISIBLE);
                                    mListViewScrollUtil.setNoMoreView(getFootView(false));
                                    footerView.findViewById(R.id.tag).setVisibility(View.GONE);



                                }else{
                                    headerView.setTopicMoreLLVisibility(View.VISIBLE);
                                    mListViewScrollUtil.setNoMoreView(getNoMoreFootView());
                                }
                            }else{
                                if (total == 0){
                                    headerView.setTopicMoreLLVisibility(View.GONE);
                                }else {
                                    headerView.setTopicMoreLLVisibility(View.VISIBLE);
                                }
                                mListViewScrollUtil.setNoMoreView(getFootView(true));

                            }
                        } else {
                            // Later pages append their topics and advance offseiz, which getids
                            // uses as the start of the next id slice.
                            if (info.data.feed_list != null){
                                offseiz += info.data.feed_list.size();
                            }


                            mListViewAdapter.add(info.data.feed_list);
                        }
                    }catch (Throwable e){
                        e.printStackTrace();
                        LogUtils.e("total=============" + e.getMessage());

                    }

                    LogUtils.e("total=============" + total);
                    LogUtils.e("total============offseiz=" + offseiz);

                    // Reports more items only while fewer topics are loaded than ids exist. With
                    // total 25 and offseiz 20 it passes true; after five more topics it passes
                    // false.
                    mListViewScrollUtil.loadFinish(offseiz>=total ? false : hasMore);

                    mPullRefreshLayout.setRefreshing(false);
                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            LogUtils.e("total===========44444==");
            switch (requestId){
                case 0:
                    // A banner failure only shows a toast; the feed state is untouched.
                    ToastUtil.showToastCenterShort(getActivity(),error.getMessage());
                    break;
                case 1:
                    // The load state and spinner are finished before any retry is sent, and the
                    // retry's response reaches case 1 again.
                    mListViewScrollUtil.loadFinish(true);
                    mPullRefreshLayout.setRefreshing(false);
                    // For these two codes the failed page is asked for once more with an empty
                    // token, and the feed is fetched without the account; otherwise the page
                    // counter is stepped back.
                    if ((error.getCode() == -90001 || error.getCode() == 711) && !mTokenlessRetried){
                        // This retry uses the same listener, so it is sent only once per load.
                        mTokenlessRetried = true;
                        SNSData.showSquareIndex(1, mStart + 1, mTags,getids(), "",
                                netResponseListener);
                    } else {
                        onLoadMoreFailed();
                    }
                    ToastUtil.showToastCenterShort(getActivity(),error.getMessage());
                    break;
                default:
                    break;
            }
        }


    };

    /**
     * Comma-separated ids of the whole feed, taken from the first page and split again by getids.
     */
    private String feed_id_list;
    /**
     * Number of ids in feed_id_list; offseiz counts the topics loaded so far, and paging stops
     * once it reaches this value.
     */
    private int total = 0;
    private int offseiz = 0;
    /**
     * Set once the tokenless retry has been sent for the current load.
     */
    private boolean mTokenlessRetried = false;

    /**
     * Read from settings when the instance is created; the constructor supplies a default when it
     * is empty.
     */
    private String mTags = FileUtils.readSetting("sns_tag");
    /**
     * Returns up to ten ids starting at index offseiz, joined by commas with the trailing comma
     * removed. With ids a,b,c,d and offseiz 2 it gives c,d. On the first page, or before an id
     * list exists, it gives an empty string.
     */
    private String getids(){
        String ids = "";
        try{
        if (feed_id_list != null && mStart != 0){
            String[] idList = feed_id_list.split(",");
            for (int i = offseiz ; i < offseiz +10 && idList.length > i ;i++ ){
                ids +=  idList[i] + ",";
            }
            if (ids.length() > 0){
                ids = ids.substring(0,ids.length()-1);
            }
        }
        }catch (Exception e){}
        return ids;
    }
    @Override
    public void onRefresh() {
        super.onRefresh();
        UMengHelper.onEvent("Refresh");
    }

    @Override
    public void onClick(View v) {
        // The title bar, search icon and search text all open channel search. The ar button opens
        // the map when logged in and the login screen otherwise.
        switch (v.getId()) {
            case R.id.title_ll:
            case R.id.search:
            case R.id.search_text:
                ContentActivity.Launcher(getActivity(), FragmentChannelSearch.class, null);
                UMengHelper.onEvent("SRC_Click");
                break;
            case R.id.more:
                morePopWindow.showPopupWindow(more);
                UMengHelper.onEvent("MORE");
                break;
            case R.id.ar:
                if (AccountHelper.isLogin()) {
                    ContentActivity.Launcher(getActivity(), FragmentMap.class, null);
                } else {
                    LoginActivity.Launcher(getActivity(), "");
                }

                break;
        }
    }

    /**
     * 生成随机数（1 到 100000）
     */
    private int getRandomCount() {
        Random rand = new Random();
        int result = rand.nextInt(100000);
        return result + 1;
    }

    /**
     * Removes the first loaded topic whose feed_id equals the deleted id, leaving the list
     * unchanged when none matches. EventBus delivers methods named onEventMainThread on the main
     * thread.
     */
    public void onEventMainThread(EventTopicDelete event) {
        ModeSNSTopic topicDel = null;
        for (ModeSNSTopic topic : this.mListViewAdapter.getDataList()) {
            if (topic.feed_id.equals(event.id)) {
                topicDel = topic;
                break;
            }
        }

        if (topicDel != null) {
            this.mListViewAdapter.delete(topicDel);
        }

    }

    /**
     * Login states 1, 2 and 3 reload the feed. The spinner is cleared first so that reLoad does
     * not skip the reload.
     */
    public void onEventMainThread(EventLogin event) {
        switch (event.state) {
            case 1:
            case 2:
            case 3: {
                mPullRefreshLayout.setRefreshing(false);
                reLoad();
            }
            break;
            default:
                break;
        }
    }

    /**
     * EventBus delivers methods named onEvent on the posting thread. State 3 reloads at once. Any
     * other state toggles the uid in channgedUIDList, so two changes to the same uid cancel out
     * and onResume has nothing to reload.
     */
    public void onEvent(EventRelationChannged event) {
        if (event.state == 3){
            mPullRefreshLayout.setRefreshing(false);
            reLoad();
        }else{
            if (channgedUIDList.contains(event.uid)) {
                channgedUIDList.remove(event.uid);
            } else {
                channgedUIDList.add(event.uid);
            }

        }


    }


    /**
     * uids with an odd number of pending relation changes; onResume clears it.
     */
    private List<String> channgedUIDList = new ArrayList<String>();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made at the end of initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getPageChange() {
        return 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the shared audio player whenever this fragment is paused.
        AudioPlayer.getInstance().stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads once if any relation change is pending, clearing the list first so the next
        // resume does not reload again.
        if (!channgedUIDList.isEmpty()){
            channgedUIDList.clear();
            mPullRefreshLayout.setRefreshing(false);
            reLoad();
        }

    }
}
