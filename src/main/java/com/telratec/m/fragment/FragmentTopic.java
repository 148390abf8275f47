/*
 * Shows one topic (feed) with a detail header, its attached sound and image resources, a paged
 * list of reply comments and a child input fragment for replying. initView reads the ModeSNSTopic
 * argument, builds the adapters and posts handler message 0, which leads to onLoadData. Every
 * request except the delete sends its response to the shared netResponseListener, which switches
 * on the request id: 1 is a feed page, 2 a like, 3 a share URL and 4 a bookmark. A first-page
 * response replaces mModeSNSTopic with the server copy, creates the input fragment if there is
 * none and rebuilds the share popup, while later pages append comments. EventBus events let other
 * screens reload this topic, close it or remove a reply from the list.
 */
package com.telratec.m.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.adapter.AdapterTopicReply;
import com.telratec.m.adapter.AdapterTopicResources;
import com.telratec.m.audio.AudioPlayer;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.SNSData;
import com.telratec.m.event.EventContentBack;
import com.telratec.m.event.EventFavoriteChange;
import com.telratec.m.event.EventRefreshContent;
import com.telratec.m.event.EventTopicDelete;
import com.telratec.m.event.EventTopicReplyDelete;
import com.telratec.m.model.ModeContext;
import com.telratec.m.model.ModeSNSResourcesInfo;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.model.ModeSNSTopicComment;
import com.telratec.m.model.ModelDialogOption;
import com.telratec.m.model.TaskNetModel;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSShare;
import com.telratec.m.net.model.NetModelSNSShowFeed;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.BaseSharePopWindow;
import com.telratec.m.widget.SNSSharePopwindow;
import com.telratec.m.widget.SwitchDialog;
import com.telratec.m.widget.ViewTopicDetailed;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FragmentTopic extends BasicFragment implements View.OnClickListener{

	/**
	 * Starts as the passed argument and is replaced by the server copy on each first-page
	 * response, so share, delete, report and bookmark act on the refreshed values.
	 */
	private ModeSNSTopic mModeSNSTopic;
	private TextView title_text;
	
	private AdapterTopicReply mListViewAdapter;
	private ListView mListView;
	protected PullToRefreshView mPullRefreshLayout;
	private ViewTopicDetailed headerView;
	/**
	 * Stays null until the first page arrives, because its arguments are built from the loaded
	 * topic.
	 */
	protected FragmentInputMain mInputFragment = null;
	private View mask;
	/**
	 * Set true in initView and cleared by initViewFirstLoad, so the header view and scroll helper
	 * are attached only on the first successful page response.
	 */
	private boolean isFirstLoad = true;
	private View option;
	private ListViewScrollUtil mListViewScrollUtil;
	private TextView landlord;
	/**
	 * Flipped between 0 and 1 by the landlord view and sent with every showFeed request.
	 */
	private int comment_type =0;
	private AdapterTopicResources mResourcesAdapter;
	/**
	 * Rebuilt on each first-page response; the option button requests a share URL only once this
	 * exists.
	 */
	private SNSSharePopwindow mPopWindow;
	@Override
	protected void initView() {
		isFirstLoad = true;
		title_text = (TextView) parentView.findViewById(R.id.top_title_text);
		landlord = (TextView) parentView.findViewById(R.id.landlord);
		parentView.findViewById(R.id.backview_id).setOnClickListener(this);
		option = parentView.findViewById(R.id.option);
		option.setOnClickListener(this);
		landlord.setOnClickListener(this);
		mask = parentView.findViewById(R.id.mask);
		mask.setOnClickListener(this);
		// Without a ModeSNSTopic argument the activity is finished and the rest of the setup is
		// skipped.
		Bundle args = getArguments();
		Serializable data = args != null ? args.getSerializable("arguments") : null;
		if (data != null && data instanceof ModeSNSTopic) {
			mModeSNSTopic = (ModeSNSTopic) data;
		}else {
			getActivity().finish();
			return;
		}
		LogUtils.d("mModeSNSTopic:"+mModeSNSTopic.toString());
		// Starts with no data and the passed topic's uid; the uid is updated with setmUid after
		// the server copy arrives.
		mListViewAdapter = new AdapterTopicReply(getActivity(), null,mModeSNSTopic.uid,this);
		mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);
		
		mResourcesAdapter = new AdapterTopicResources(getActivity(), null);
		headerView = new ViewTopicDetailed(getActivity(),mResourcesAdapter);
		
		mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
		mPullRefreshLayout.setOnRefreshListener(this);
		// The spinner shows at once, but the request starts only when the delayed message 0
		// reaches handleMessage 200 ms later.
		mPullRefreshLayout.setRefreshing(true);
		mMainHandler.sendEmptyMessageDelayed(0, 200);
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions include the header rows. With one header, tapping the third row maps
				// to adapter item 2, and tapping the header gives -1, which the next check
				// ignores.
				if (mListView.getHeaderViewsCount() > 0) {
                    position -= mListView.getHeaderViewsCount();
                }
                if(position < 0 || position >= mListViewAdapter.getCount()) return;
                ModeSNSTopicComment info = (ModeSNSTopicComment) mListViewAdapter
                        .getItem(position);
                doClick(info);
			}
		});
		
		// Registered only after a valid topic argument, because the earlier return skips this
		// line.
		EventBus.getDefault().register(this);
	}
	
	/**
	 * 回复评论
	 * 
	 */
	public void doClick(ModeSNSTopicComment info) {
	    if (info.is_del == 0) {// 只回复未删除的评论

	        UMengHelper.onEvent("ReplyCMT");

	        // A logged-in user gets a ModeContext with a fresh random id, the comment's feed id as
	        // channel and its comment_id as the reply target, sent to the input fragment as
	        // message 100. Anyone else is sent to login.
	        if (AccountHelper.isLogin()) {
	            ModeContext modeInfo = new ModeContext();
	            modeInfo.id = UUID.randomUUID().toString();
	            modeInfo.channelId = info.feed_id;
	            LogUtils.d("tocommentid:" + info.to_comment_id);
	            modeInfo.toCommentId = "" + info.comment_id;
	            modeInfo.hintText = "回复：" + info.user_info.uname;
	            modeInfo.type = 1;
	            mInputFragment.obtainMessage(100, modeInfo)
	                    .sendToTarget();
	        } else {
	            LoginActivity.Launcher(getActivity(), "LOGIN_FROM_CMT");
	        }
	    }
	}
	/**
	 * Runs on the first page response, so the header is added to the list exactly once and the
	 * scroll helper exists before loadFinish is called on it.
	 */
	private void initViewFirstLoad() {
	    View spaceView = LayoutInflater.from(getActivity()).inflate(
	            R.layout.item_nodata_footer, null);

	    mListView.addHeaderView(headerView.getView());
	    mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter,
	            FragmentTopic.this, true, false);
	    mListViewScrollUtil.setSpaceView(spaceView);
	    mListViewScrollUtil.isHasSpace = true;
	    isFirstLoad = false;
	}
	private void initViewForData(){
		// The old popup is dismissed before being replaced, so only one instance is ever shown.
		if(mPopWindow != null){
			mPopWindow.dismiss();
		}
		mPopWindow = null;
		// Receives the result of isLoginUser for the topic's uid.
		mPopWindow = new SNSSharePopwindow(BaseSharePopWindow.ShareType.FEED,getActivity(), AccountHelper.isLoginUser(mModeSNSTopic.uid),
				new SNSSharePopwindow.OnSNSSharePopwindowCallBack() {

			@Override
			public void OnDelete() {
				new SwitchDialog(getActivity(), "确定要删除这条帖子么？", "确定", "取消",
		                new SwitchDialog.SwitchDialogClick() {

		                    @Override
		                    public void ok() {
		                    	// Uses its own listener, so its request id 1 does not collide with
		                    	// the shared listener's feed-page case.
		                    	SNSData.deleteFeed(1, mModeSNSTopic.feed_id, AccountHelper.getToken(), new NetResponseListener() {
									
									@Override
									public void onSuccess(int requestId, Object response) {
										switch (requestId) {
										case 1:
											ToastUtil.showToastCenterShort(
							                        getActivity(), "删除成功");
											EventTopicDelete mEventTopicDelete = new EventTopicDelete();
											mEventTopicDelete.id = mModeSNSTopic.feed_id;
											// This fragment also receives the event in
											// onEventMainThread, which then navigates back.
											EventBus.getDefault().post(mEventTopicDelete);
											EventBus.getDefault().post(new EventContentBack());
											break;

										default:
											break;
										}
										
									}
									
									@Override
									public void onError(int requestId, XSJNetError error) {
										ToastUtil.showToastCenterShort(getActivity(),
						                        error.getMessage());
									}

									@Override
									public void onCache(int requestId,
											String response) {
									}
								
		                    	});
		                    }

		                    @Override
		                    public void cancel() {
		                    }
		                }).show();
			}
			
			@Override
			public void OnFavorite() {
				if(AccountHelper.isLogin()){
					// The bookmark request uses id 4, so its result is handled in case 4 of the
					// shared listener; nothing is sent when feed_id is empty.
					if(!TextUtils.isEmpty(mModeSNSTopic.feed_id)){
						SNSData.UserBookMark(4, 2, mModeSNSTopic.feed_id, netResponseListener);
					}
				}else{
					LoginActivity.Launcher(getActivity(),
                            "LOGIN_FROM_TopicMark");
				}
				
			}
			
			@Override
			public void OnReport() {
				if (AccountHelper.isLogin()) {

		            ModelDialogOption mModelDialogOption = new ModelDialogOption();
		            mModelDialogOption.id = mModeSNSTopic.feed_id;
		            mModelDialogOption.text = mModeSNSTopic.feed_content;
		            mModelDialogOption.type = "feed";

		            UMengHelper.onEvent("ReportBTN");

		            ContentActivity.Launcher(getActivity(), FragmentReport.class,
		                    mModelDialogOption);
		        } else {
		            LoginActivity.Launcher(getActivity(), null);
		        }
				
			}

			@Override
			public void OnDismiss() {
				// Hides the mask that case 3 showed when the share popup opened.
				mask.setVisibility(View.GONE);
			}
			
		});
		// Only is_mark equal to 1 counts as marked; any other value clears the mark.
		mPopWindow.setMark(  mModeSNSTopic.is_mark!= 1?false:true);
	}
	
	@Override
    public boolean onInterceptBackPressed() {
        // The input fragment gets the first chance to consume back presses once it exists.
        return mInputFragment != null ? mInputFragment.onInterceptBackPressed()
                : super.onInterceptBackPressed();
    }
	@Override
	protected void handleMessage(Message msg) {
		if(msg.what == 0){
			onLoadData();
		}
	}
	@Override
	protected int getLayout() {
		return R.layout.fragment_topic;
	}

	@Override
	protected void onLoadData() {
		// mStart is inherited and zero-based, so mStart 0 requests page 1.
		SNSData.showFeed(1, mStart+1, comment_type, mModeSNSTopic.feed_id, AccountHelper.getToken(), netResponseListener);
	}
	
	@Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backview_id:
                getActivity().onBackPressed();
                break;
            case R.id.option:
            	if(mPopWindow != null){
            		 getShareUrl();
            	}
            	break;
            case R.id.landlord:
            	// Toggles are ignored while a refresh is running, so two loads with different
            	// comment_type values never overlap. Each branch flips the value, restyles the
            	// button and reloads.
            	if(!mPullRefreshLayout.isRefreshing()){
            		if(comment_type == 0){
                		comment_type =1;
                		landlord.setTextColor(Color.parseColor("#FFFFFF"));
                		landlord.setBackgroundResource(R.drawable.xsj_bg_theme_d);
                		mPullRefreshLayout.setRefreshing(true);
    	                onReLoad();
                	}else {
                		comment_type =0;
                		landlord.setTextColor(Color.parseColor("#666666"));
                		landlord.setBackgroundResource(R.drawable.xsj_bg_with_border_grey_no_round_transparent);
                		mPullRefreshLayout.setRefreshing(true);
    	                onReLoad();
            		}
            	}
            	break;
            default:
                break;
        }

    }
    private void getShareUrl() {
    	// Request id 3 routes the share URL to case 3, which opens the popup.
    	SNSData.share(3, "feed", mModeSNSTopic.feed_id, netResponseListener);
    }
    
	protected NetResponseListener netResponseListener = new NetResponseListener() {
		
		@Override
		public void onSuccess(int requestId, Object response) {
			switch (requestId) {
			case 4:
				TaskNetModel taskNetModel = (TaskNetModel) response;
                boolean isMark = false;
                // Code 13 means bookmarked and 14 means unbookmarked. Any other code leaves isMark
                // false but still updates the popup and posts the event. The toast is skipped when
                // hasTaskFinished reports true.
                if (taskNetModel.code == 13) {
                    isMark = true;

                    if (!taskNetModel.hasTaskFinished()) {
                        ToastUtil.showToast(getActivity(), "收藏成功");
                    }

                    UMengHelper.onEvent("Topic_BookmarkBTN");
                } else if (taskNetModel.code == 14) {
                    isMark = false;

                    if (!taskNetModel.hasTaskFinished()) {
                        ToastUtil.showToast(getActivity(), "取消收藏");
                    }

                    UMengHelper.onEvent("Topic_BookmarkCancelBTN");
                }

                mPopWindow.setMark(isMark);
                EventFavoriteChange event = new EventFavoriteChange(2,
                        mModeSNSTopic.feed_id, isMark);
                EventBus.getDefault().post(event);
                break;
			case 1:
				NetModelSNSShowFeed info = (NetModelSNSShowFeed) response;
				if(isFirstLoad){
					initViewFirstLoad();
				}
				// Only the first page refreshes the topic, header, title and popup; later pages
				// only add comments.
				if(mStart == 0){
					mModeSNSTopic = info.data;
					mListViewAdapter.setmUid(mModeSNSTopic.uid);
					if(mInputFragment == null){
						Bundle b = new Bundle();
	            		b.putSerializable("arguments", mModeSNSTopic );
		                mInputFragment = new FragmentInputMain();
		                mInputFragment.setArguments(b);
		                replaceFragment(mInputFragment);
					
					}
					headerView.refresh(info.data);
					initViewForData();
					if(mModeSNSTopic.channel_info != null && !TextUtils.isEmpty(mModeSNSTopic.channel_info.title)){
						title_text.setText(mModeSNSTopic.channel_info.title);
					}
					LogUtils.d("info:"+info.data);
				}
				// Sounds come first with typeInt 0, then images with typeInt 1. When
				// attach_resources is null, the resources adapter keeps its previous list.
				List<ModeSNSResourcesInfo> res = new ArrayList<ModeSNSResourcesInfo>();
				if(info.data.attach_resources != null){
					if(info.data.attach_resources.sound != null)
					for(ModeSNSResourcesInfo modeSNSResourcesInfo:info.data.attach_resources.sound){
						modeSNSResourcesInfo.typeInt = 0;
						res.add(modeSNSResourcesInfo);
					}
					if(info.data.attach_resources.image != null)
					for(ModeSNSResourcesInfo modeSNSResourcesInfo:info.data.attach_resources.image){
						modeSNSResourcesInfo.typeInt = 1;
						res.add(modeSNSResourcesInfo);
					}
					mResourcesAdapter.setTopicInfo(info.data);
					mResourcesAdapter.replace(res);
				}
				if(info.data.comment_data != null){
					if(mStart == 0){
						mListViewAdapter.replace(info.data.comment_data);
					}else {
						mListViewAdapter.add(info.data.comment_data);
					}
					
				}
				// Assumes 10 comments per page. With 25 comments in total, mStart 0 gives 10 <= 25
				// and loading continues, while mStart 2 gives 30 > 25 and loading stops.
				mListViewScrollUtil.loadFinish((mStart+1)*10 <= info.data.comment_data_total);
				
				mPullRefreshLayout.setRefreshing(false);
				hideLoadingView();
				break;

			case 2:
				BaseModel baseModel = (BaseModel) response;
				// Code 11 counts as a like and 12 as an unlike; only the local count and the flag
				// change.
				if(baseModel.code == 11){
					mModeSNSTopic.digg_count = mModeSNSTopic.digg_count + 1;
					mModeSNSTopic.is_digg = 1;
					UMengHelper.onEvent("LikedBTN", "帖子");
					UMengHelper.onEvent("Liked_CHN");
				}else if(baseModel.code == 12){
					mModeSNSTopic.digg_count = mModeSNSTopic.digg_count - 1;
					mModeSNSTopic.is_digg = 0;
					UMengHelper.onEvent("Unliked_CHN");
					UMengHelper.onEvent("UnlikedBTN");
				}
				break;
			case 3:
				try {
					NetModelSNSShare shareUrl = (NetModelSNSShare) response;
					mask.setVisibility(View.VISIBLE);
					String imgUrl = "";
					try {
						// An empty imgUrl makes the popup fall back to the xsj_share_icon
						// drawable.
						imgUrl = mModeSNSTopic.attach_resources.image.get(0).url;
					} catch (Throwable e) {
					}
					String title,content;
					if(TextUtils.isEmpty(mModeSNSTopic.feed_content)){
						title = mModeSNSTopic.user_info.uname;
						content="这条帖子";
					}else {
						// Text longer than 24 characters is cut to 24 by passing it through an
						// EmojiconEditText with a LengthFilter. That cut text becomes both the
						// title and the content.
						if(mModeSNSTopic.feed_content.length()>24){
							EmojiconEditText etv = new EmojiconEditText(getActivity());
							InputFilter[] filters = {new InputFilter.LengthFilter(24)};
							etv.setFilters(filters);
							etv.setText(mModeSNSTopic.feed_content);
							title = etv.getText().toString();
							content = etv.getText().toString();
						}else{
							title = mModeSNSTopic.feed_content;
							content = mModeSNSTopic.feed_content;
						}
					}
					mPopWindow.openShare(title, content+"很精彩，快来看看吧", shareUrl.data.url, TextUtils.isEmpty(imgUrl)?R.drawable.xsj_share_icon:imgUrl);
				} catch (Throwable e) {
					ToastUtil.showToast(getActivity(), "分享出错");
					mask.setVisibility(View.GONE);
				}
				break;
			}
		}
		
		@Override
		public void onError(int requestId, XSJNetError error) {
			ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
			// The spinner is stopped for every failed request. A failed page load shows the error
			// view, and a failed share hides the mask.
			mPullRefreshLayout.setRefreshing(false);
			if(requestId == 1){
				showErrorView();
			}else if(requestId == 3){
				mask.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onCache(int requestId, String response) {
		}
	};
	
	@Override
	protected int getPageChange() {
		return 1;
	}
	
	private void replaceFragment(Fragment nextFragment) {
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        // The fragment is added to input_main only if the child manager does not already hold it,
        // then shown and committed.
        if (getChildFragmentManager().getFragments() == null || !getChildFragmentManager().getFragments().contains(nextFragment)) {
        	t.add(R.id.input_main, nextFragment);
		}
        t.show(nextFragment);
        t.commit();
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only request code 300 is forwarded to the input fragment; other results are ignored.
            case 300:
            	LogUtils.d("onActivityResult:" + requestCode);
                if (mInputFragment != null) {
                    mInputFragment
                            .onActivityResult(requestCode, resultCode, data);
                }
                break;
            
        }

    }
	public void onEvent(EventRefreshContent event) {
        // Runs on the posting thread and reloads only when the event matches this topic's feed_id.
        if (event.id.equals(mModeSNSTopic.feed_id)) {
            onReLoad();
        }
    }
	 public void onEvent(EventTopicReplyDelete event) {
		 List<ModeSNSTopicComment> dataList = mListViewAdapter.getDataList();
		 // Removes the first comment with a matching id and stops there.
		 for (ModeSNSTopicComment c : dataList) {
			if(c.comment_id.equals(event.id)){
				mListViewAdapter.delete(c);
				break;
			}
		}
	 }
	/**
	 * Delivered on the main thread because it navigates back when this topic was deleted.
	 */
	public void onEventMainThread(EventTopicDelete event) {
        if (event.id.equals(mModeSNSTopic.feed_id)) {
            getActivity().onBackPressed();
        }
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the shared AudioPlayer, so an attached sound does not keep playing after the
		// screen pauses.
		AudioPlayer.getInstance().stop();
	}
}
