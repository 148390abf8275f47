/*
 * Shows a user's profile page: a ViewUserDetailed header above a list of that user's feeds, a
 * follow button and a cover-image changer. Profile and feeds arrive together from one userInfo
 * request (id 1), and follow and unfollow use ids 2 and 3. Changing the cover chains a camera or
 * album pick, ImageCutActivity cropping, an upload-token request (id 4), an upload and a profile
 * update (id 5). One NetResponseListener switches on these ids, and mModeSNSUser is the shared
 * copy of the user that these replies, the follow button and EventBus relation events update. The
 * fragment registers on EventBus in initView and unregisters in onDestroy.
 */
package com.telratec.m.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.ImageCutActivity;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.adapter.AdapterUserTopic;
import com.telratec.m.app.MApplication;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.SNSData;
import com.telratec.m.event.EventRelationChannged;
import com.telratec.m.model.ModeSNSUser;
import com.telratec.m.model.UploadMultiTokenResp;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSFollow;
import com.telratec.m.net.model.NetModelSNSUser;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.BitmapTool;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.LoadingUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.GetSystemPhotoPopup;
import com.telratec.m.widget.ViewUserDetailed;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

import org.json.JSONObject;

public class FragmentUser extends BasicFragment implements View.OnClickListener, ViewUserDetailed.UserDetailedCallBack {
	private ListView mListView;
	private AdapterUserTopic mListViewAdapter;
	private ListViewScrollUtil mListViewScrollUtil;
	protected PullToRefreshView mPullRefreshLayout;
	private ViewUserDetailed headerView;
	private ModeSNSUser mModeSNSUser;
	private TextView follow;
	private View mask;// 遮罩
	private View title_ll;
	/**
	 * Set while a follow or unfollow request is in flight so that repeated taps are refused; the
	 * success and error paths for ids 2 and 3 both clear it.
	 */
	private boolean isFollowing = false;
	private LoadingUtil mLoadingUtil = null;
	private GetSystemPhotoPopup mGetSystemPhotoPopup;
	/**
	 * Path of the last cropped image, read by uploadImage once the upload token arrives.
	 */
	private String mImagePath;
	private View title_mask;

	@Override
	protected void initView() {

		Serializable data = getArguments().getSerializable("arguments");
		if (data != null && data instanceof ModeSNSUser) {
			mModeSNSUser = (ModeSNSUser) data;
		} else {
			getActivity().finish();
		}
		
		UMengHelper.onEvent("Read_PSNINF");
		mLoadingUtil = new LoadingUtil(getActivity());
		title_ll = parentView.findViewById(R.id.title_ll);
		title_mask = parentView.findViewById(R.id.title_mask);
		// The title backdrop starts fully transparent and fades in with scrolling; see the scroll
		// listener below.
		title_mask.setAlpha(0f);
		
		// 返回按钮
		parentView.findViewById(R.id.back).setOnClickListener(this);

		mListViewAdapter = new AdapterUserTopic(getActivity(), null);
		mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);
		follow = (TextView) parentView.findViewById(R.id.follow);
		follow.setOnClickListener(this);//点击是关注还是取消关注
		// Hidden until the profile reply shows whether this is the logged-in user's own page.
		follow.setVisibility(View.GONE);
		mask = parentView.findViewById(R.id.mask);
		mask.setOnClickListener(this);

		headerView = new ViewUserDetailed(getActivity());
		headerView.setmUserDetailedCallBack(this);
		headerView.refresh(mModeSNSUser);
		// The profile header is a list header view, so it scrolls together with the feeds.
		mListView.addHeaderView(headerView.getView());
		mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);
		// 下拉刷新
		mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
		mPullRefreshLayout.setOnRefreshListener(this);

		mPullRefreshLayout.setOnRefreshDistanceChangedListener(new PullToRefreshView.OnRefreshDistanceChangedListener() {

			@Override
			public void onRefreshDistanceChanged(int offset) {
				// Hides the title bar while the list is pulled down and restores it once the pull
				// returns to zero.
				if (offset > 0) {
					title_ll.setAlpha(0);
				} else if (offset == 0) {
					title_ll.setAlpha(1);
				}
			}
		});
		
		mListViewScrollUtil.setScrollDistanceListener(new ListViewScrollUtil.ScrollDistanceListener() {
			
			@Override
			public void onScrollDistanceChanged(int delta, int total) {
				// Alpha grows linearly with scroll distance, e.g. total 250 gives 250/625 = 0.4.
				// At 500 and beyond the alpha is no longer updated, so it stays at its last value
				// of about 0.8, and the mask becomes clickable.
				if(total < 500){
					float s = total * 1.0f / 625;
					title_mask.setAlpha(s);
					title_mask.setClickable(false);
				}else {
					title_mask.setClickable(true);
				}
			}
		});

		// Turns the spinner on for the first load; the follow click handler refuses taps while it
		// is on.
		mPullRefreshLayout.setRefreshing(true);
		mGetSystemPhotoPopup = new GetSystemPhotoPopup(getActivity(), "更换封面");
        mGetSystemPhotoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mask.setVisibility(View.GONE);
			}
		});
		EventBus.getDefault().register(this);
		onLoadData();
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_user;
	}

	@Override
	protected void onLoadData() {
		SNSData.userInfo(1, mModeSNSUser.uid, AccountHelper.getToken(), netResponseListener);
	}

	protected NetResponseListener netResponseListener = new NetResponseListener() {

		@Override
		public void onSuccess(int requestId, Object response) {
			switch (requestId) {
			case 1:
				NetModelSNSUser info = (NetModelSNSUser) response;
				// Only the first page refreshes the header, the stored user and the follow button;
				// later pages just append feeds.
				if (mStart == 0) {
					headerView.refresh(info.data);
					mModeSNSUser = info.data;
					if(AccountHelper.isLoginUser(mModeSNSUser.uid))
						follow.setVisibility(View.GONE);
					else{
						follow.setVisibility(View.VISIBLE);
                    setFollowState();
					}
					mListViewAdapter.replace(info.data.feed_list);
				} else {
					mListViewAdapter.add(info.data.feed_list);
				}

				// Passes false after every profile reply, whatever the page.
				mListViewScrollUtil.loadFinish(false);
				mPullRefreshLayout.setRefreshing(false);

				break;
            // Follow (2) and unfollow (3) replies are handled alike: the server's is_follow
            // replaces the local value and the button is redrawn.
            case 2:
            	isFollowing = false;
            	NetModelSNSFollow followinfo = (NetModelSNSFollow) response;
            	mModeSNSUser.is_follow = followinfo.data.is_follow;
            	setFollowState();
            	break;
            case 3:
            	isFollowing = false;
            	NetModelSNSFollow followinfo2 = (NetModelSNSFollow) response;
            	mModeSNSUser.is_follow = followinfo2.data.is_follow;
            	setFollowState();
            	break;
			case 4:
				UploadMultiTokenResp tokenResp = (UploadMultiTokenResp) response;
				// peek takes the first token of the returned collection and hands it to the
				// upload.
				uploadImage(tokenResp.getData().getToken().peek());
				break;
			case 5:
				// Profile update after a finished upload; its only effect here is to close the
				// wait dialog opened in onActivityResult.
				mLoadingUtil.hideWaitDialog();
				break;
			}
		}

		@Override
		public void onCache(int requestId, String response) {
		}

		@Override
		public void onError(int requestId, XSJNetError error) {
			ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
			onLoadMoreFailed();
			// Every error ends the refresh and the loader and closes the wait dialog, whatever the
			// request. Only ids 2 and 3 also release the follow lock.
			mListViewScrollUtil.loadFinish(true);
			mPullRefreshLayout.setRefreshing(false);
            if(requestId == 2||requestId ==3)
            	isFollowing = false;
            mLoadingUtil.hideWaitDialog();
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().onBackPressed();
			break;
		case R.id.follow:
			// Taps are refused while the profile is loading or an earlier follow request is
			// pending. Guests are sent to login with request code 10001, whose result reloads the
			// page.
			if(mPullRefreshLayout.isRefreshing())
				ToastUtil.showToast(getActivity(),"努力载中别捉急...");
			else if(isFollowing){
				ToastUtil.showToast(getActivity(),"你的手速太快~");
			}else if(AccountHelper.isLogin()){
				isFollowing = true;
				// is_follow 0 means not followed, so a follow is sent; any nonzero value sends an
				// unfollow.
				if(mModeSNSUser.is_follow==0)
					SNSData.followUser(2, mModeSNSUser.uid, netResponseListener);
				else 
					SNSData.unFollowUser(3, mModeSNSUser.uid, netResponseListener);
			}else{
				LoginActivity.LauncherForResult(getActivity(), 10001, 1, "LOGIN_FROM_TOPICLiked");
			}
			break;
		}
	}
	
	private void setFollowState(){
		// Maps is_follow to text and background: 0 follow, 1 followed, 2 mutual, any other value
		// hides the button. Only the 0 branch makes the button visible, so 1 and 2 rely on it
		// already being shown.
		if(mModeSNSUser.is_follow==0){
			follow.setVisibility(View.VISIBLE);
			follow.setText("+关注");
			follow.setBackgroundResource(R.drawable.xsj_bg_round_theme);
		}else if(mModeSNSUser.is_follow==1){
			follow.setText("√已关注");
			follow.setBackgroundResource(R.drawable.xsj_bg_round_grey_alpha_50);
		}else if(mModeSNSUser.is_follow==2){
			follow.setText("√相互关注");
			follow.setBackgroundResource(R.drawable.xsj_bg_round_grey_alpha_50);
		}else
			follow.setVisibility(View.GONE);
	}

	private void uploadImage(String mToken) {
		UploadManager uploadManager = MApplication.getUploadManager();
		/* Tool 压缩图片质量 */
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes the full bitmap rather than just its bounds, and outMimeType from this decode
		// goes to the compressor.
		options.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(mImagePath, options);
		byte[] btmBytes = BitmapTool.compressImage(bmp, options.outMimeType,
				60, 200);
		// The bitmap is recycled once its compressed bytes exist, since only the byte array is
		// uploaded.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
		/* 上传 */
		uploadManager.put(btmBytes, null, mToken, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info,
					JSONObject response) {
				// On success the public URL is built from the returned key and saved as the user's
				// cover through updateUserInfo (id 5). On failure the wait dialog closes and a
				// toast reports it.
				if (info.isOK()) {
					String url = "http://cdn.example/"
							+ response.optString("key");

					LogUtils.d("url:" + url);

					SNSData.updateUserInfo(5, "", url, "", "", "",
							netResponseListener);
				} else {
					mLoadingUtil.hideWaitDialog();
					ToastUtil.showToastCenterShort(getActivity(), "上传背景失败");
				}
			}
		}, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10001:
			// Back from login (10001): the profile is reloaded so that the follow state matches
			// the new account.
			mPullRefreshLayout.setRefreshing(true);
			onLoadData();
			break;
		// Camera (10002) and album (10003) results both open ImageCutActivity, with action 1 or 2,
		// and meet again at 10004 with the cropped file.
		case 10002:// 拍照
			if (resultCode == Activity.RESULT_OK) {
				Intent cameraIntent = new Intent(getActivity(),ImageCutActivity.class);
				cameraIntent.putExtra("action", 1);
				getActivity().startActivityForResult(cameraIntent, 10004);
			}
			break;
		case 10003:// 相册
			if (data != null) {
				Intent albumIntent = new Intent(getActivity(),ImageCutActivity.class);
				albumIntent.putExtra("action", 2);
				albumIntent.setData(data.getData());
				getActivity().startActivityForResult(albumIntent, 10004);
			}
			break;
			// 裁剪后的图片返回
		case 10004:
	        if (data != null) {
	            String imagePath = data.getStringExtra("image_path");
	            
	            if(headerView != null){
		            Uri uri = Uri.parse("file://" + imagePath);
			        //remove  from fresco cache
			        Fresco.getImagePipeline().evictFromCache(uri);
			        // 刷新背景
		            headerView.refreshMask("file://" + imagePath);
		            mLoadingUtil.showWaitDialog();
		            
			        // Requests one upload token (id 4); its reply calls uploadImage, which reads
			        // mImagePath set just below.
			        SNSData.getMulitUploadToken(4, AccountHelper.getToken(), 1, UploadMultiTokenResp.class, netResponseListener);
	            }
	            mImagePath = imagePath;
	            
	        }
	        break;
		}
	}

	public void onEventMainThread(EventRelationChannged event) {
        // EventBus calls onEventMainThread on the main thread. State 1 adds one to follow_num, 2
        // subtracts one, and any other value only redraws the count.
        switch (event.state) {
            case 1:
                mModeSNSUser.follow_num++;
                break;
            case 2:
                mModeSNSUser.follow_num--;
                break;
        }
        headerView.refreshFollowCount(mModeSNSUser.follow_num);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected int getPageChange() {
		return 1;
	}

	@Override
	public void onBGClick() {
		// Called when the header background is tapped. A popup that is already showing is closed
		// first, then the dim mask and the cover popup are shown; the popup's dismiss listener
		// hides the mask again.
		if(mGetSystemPhotoPopup != null){
            if (mGetSystemPhotoPopup.isShowing()) {
            	mGetSystemPhotoPopup.dismiss();
            }
            mask.setVisibility(View.VISIBLE);
            mGetSystemPhotoPopup.showPopupWindow(parentView);
        }
	}

}
