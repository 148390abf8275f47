package com.telratec.m.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.m.R;
import com.telratec.m.activity.AccountManagementActivity;
import com.telratec.m.activity.ActivityMyChannle;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.DownloadActivity;
import com.telratec.m.activity.EditUserInfoActivity;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.activity.MessageActivity;
import com.telratec.m.activity.MyFavoriteActivity;
import com.telratec.m.activity.SettingActivity;
import com.telratec.m.adapter.MeGridViewAdapter;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.SNSData;
import com.telratec.m.event.EventLogin;
import com.telratec.m.event.EventNewMessage;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.model.UnreadDataModel;
import com.telratec.m.model.UnreadDataResp;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSUser;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.LogUtils;

import de.greenrobot.event.EventBus;

/**
 * "Me" tab: shows the account header, a grid of entry points and a drafts button, and updates red
 * dots from EventNewMessage.
 */
public class FragmentMainMe extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    public static final int EDIT_REQUEST_CODE = 1000;
    private SimpleDraweeView mHeadImageView;
    private TextView mNickNameView;
    private TextView mAccountNameView;
    private View mUserInfoItemView;

    private GridView mGridView;

    private MeGridViewAdapter mGridViewAdapter;

    private AccountInfo mAccountInfo;

    private ImageView mSettingView;

    private TextView mDraftView;
    private EventNewMessage eventNewMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_main_me, container, false);
        // Throws NullPointerException if the fragment was created without arguments; the
        // "arguments" extra must hold an EventNewMessage.
        eventNewMessage = (EventNewMessage) getArguments().getSerializable("arguments");
        initView(parentView);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        return parentView;
    }

    private void initView(View root) {
        ((TextView) root.findViewById(R.id.top_title_text)).setText(getActivity().getString(R.string.me));
        mSettingView = (ImageView) root.findViewById(R.id.backview_id);
        mSettingView.setImageResource(R.drawable.setting_icon);
        mSettingView.setOnClickListener(this);
        mDraftView = (TextView) root.findViewById(R.id.top_right_text);
        mDraftView.setText("草稿箱");
        mDraftView.setVisibility(View.VISIBLE);
        mDraftView.setOnClickListener(this);
        mGridView = (GridView) root.findViewById(R.id.me_gridview_id);
        mGridViewAdapter = new MeGridViewAdapter(getActivity(), eventNewMessage);
        mGridView.setAdapter(mGridViewAdapter);
        mGridView.setOnItemClickListener(this);
        mUserInfoItemView = root.findViewById(R.id.me_item_userinfo);
        mUserInfoItemView.setOnClickListener(this);
        mHeadImageView = (SimpleDraweeView) root.findViewById(R.id.me_head_image_id);
        mNickNameView = (TextView) root.findViewById(R.id.me_nickname_id);
        mAccountNameView = (TextView) root.findViewById(R.id.me_username_id);
    }

    @Override
    public void onResume() {

        LogUtils.d("onResume()");

        super.onResume();
        // Shows the account when logged in and clears the header otherwise, so returning from
        // login or logout refreshes it.
        if (AccountHelper.isLogin()) {
            mAccountInfo = AccountHelper.getAccountInfo();
            if (mAccountInfo != null) {
                initAccountInfo();
            }
        } else {
            resetAccountInfo();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions follow the grid order that MeGridViewAdapter builds; reordering the grid items
        // means changing these cases too.
        switch (position) {
            case 0:
                // 我的账号
                if (!AccountHelper.isLogin()) {
                    LoginActivity.Launcher(getActivity(), null);
                } else {
                    UMengHelper.onEvent("MYID");
                    Intent intent = new Intent(getActivity(),
                            AccountManagementActivity.class);
                    startActivity(intent);
                }
                break;

            case 1:
                // 我的频道
                if (AccountHelper.isLogin()) {
                    UMengHelper.onEvent("MYCHN");
                    // Reads the uid from the saved account info, which is assumed non-null once
                    // isLogin is true.
                    ActivityMyChannle.Launcher(getActivity(),
                            AccountHelper.getAccountInfo().getUser().uid);
                } else {
                    LoginActivity.Launcher(getActivity(), "LOGIN_FROM_MYCHN");
                }
                break;

            case 2:
                // 我的话题
                if (!AccountHelper.isLogin()) {
                    LoginActivity.Launcher(getActivity(), "LOGIN_FROM_MYTopic");
                } else {
                    ContentActivity.Launcher(getActivity(), FragmentTopicMore.class, AccountHelper.getAccountInfo().getUser(), "MYTopic");
                }
                break;

            case 3:
                // 我的评论
                if (!AccountHelper.isLogin()) {
                    // Uses the same login source tag as the channel item.
                    LoginActivity.Launcher(getActivity(), "LOGIN_FROM_MYCHN");

                } else {
                    ContentActivity.Launcher(getActivity(), FragmentSNSMessage.class,
                            Integer.valueOf(0), "MYComment");
                    // The flag is cleared on the shared EventNewMessage before it is posted below,
                    // so every subscriber hides the comment dot.
                    eventNewMessage.setHasNewComment(false);
                    mGridViewAdapter.showCommentRedPoint(false);
                }
                break;

            case 4:
                // 我的点赞
                if (!AccountHelper.isLogin()) {
                    LoginActivity.Launcher(getActivity(), "LOGIN_FROM_MYLinked");

                } else {
                    ContentActivity.Launcher(getActivity(), FragmentSNSMessage.class,
                            Integer.valueOf(1), "MYLiked");
                    eventNewMessage.setHasNewPraise(false);
                    mGridViewAdapter.showPraiseRedPoint(false);
                }
                break;

            case 5:
                // 消息中心
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                Bundle bundle = new Bundle();
                // Passes the same EventNewMessage object on, so the message screen receives the
                // current unread flags.
                bundle.putSerializable("arguments", eventNewMessage);
                intent.putExtras(bundle);
                startActivity(intent);
                UMengHelper.onEvent("MYMsg");
                break;
            case 6:
                // 我的礼包
                if (!AccountHelper.isLogin()) {
                    LoginActivity.Launcher(getActivity(), null);
                } else {
                    UMengHelper.onEvent("Mygift");
                    ContentActivity.Launcher(getActivity(), FragmentMyPack.class, "Mygift");
                }
                break;
            case 7:
                // 我的收藏
                if (AccountHelper.isLogin()) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(getActivity(), MyFavoriteActivity.class);
                    startActivity(mIntent);
                    UMengHelper.onEvent("MyBookmark");
                } else {
                    LoginActivity.Launcher(getActivity(), "LOGIN_FROM_MYBookmark");
                }
                break;
            case 8:
                // 我的下载
                DownloadActivity.Launcher(getActivity(), "MYDownload");
                break;

            default:
                break;
        }
        // Posted after every tap, including login redirects, so subscribers redraw from the
        // current flags.
        EventBus.getDefault().post(eventNewMessage);
    }

    private void enterLogingActivity() {
        LoginActivity.Launcher(getActivity(), "LOGIN_FROM_ME_PV");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backview_id:
                // 设置
                Intent intent = new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
                UMengHelper.onEvent("MORESET_CLICK_COUNT");
                break;

            case R.id.me_item_userinfo:
                // 账号信息
                if (!AccountHelper.isLogin()) {
                    enterLogingActivity();
                } else {
                    Intent i = new Intent(getActivity(), EditUserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // mAccountInfo comes from onResume or the login event; it can be null if the
                    // account info was not loaded yet.
                    bundle.putSerializable("key_info", mAccountInfo);
                    i.putExtras(bundle);
                    // The result is handled in onActivityResult, which reloads the user from the
                    // server.
                    startActivityForResult(i, EDIT_REQUEST_CODE);
                }
                break;

            case R.id.top_right_text:
                // 草稿箱
                if (AccountHelper.isLogin()) {
                    UMengHelper.onEvent("Drafts");
                    ContentActivity.Launcher(getActivity(), FragmentDraft.class, "草稿箱");
                } else {
                    enterLogingActivity();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing while mAccountInfo is null, so the previous header stays on screen.
     */
    private void initAccountInfo() {
        if (mAccountInfo != null) {
            FrescoUtils.showImage(mHeadImageView, mAccountInfo.getPortrait());
            mNickNameView.setText(mAccountInfo.getNickName());
            mAccountNameView.setText(AccountHelper.getAccount());
            mAccountNameView.setVisibility(View.VISIBLE);
        }
    }

    private void resetAccountInfo() {
        // Clearing the URI removes the old portrait from the header.
        mHeadImageView.setImageURI(null);
        mNickNameView.setText("点击头像登录~");
        mAccountNameView.setText("");
        mAccountNameView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == EDIT_REQUEST_CODE) {
            // Request id 2 is the one onSuccess treats as a user-info response.
            SNSData.userInfo(2, "", AccountHelper.getToken(),
                    mNetResponseListener);
        }
    }

    @SuppressWarnings("all")
    public void onEvent(EventNewMessage event) {
        // Logs the fragment's own eventNewMessage field, not the posted event, so it depends on
        // that field being non-null.
        LogUtils.d("onEvent:" + eventNewMessage.isHasNewMessage());
        if (event != null) {
            mGridViewAdapter.showMessageRedPoint(event.isHasNewMessage());
            mGridViewAdapter.showCommentRedPoint(event.isHasNewComment());
            mGridViewAdapter.showPraiseRedPoint(event.isHasNewPraise());
        }
    }

    @SuppressWarnings("all")
    public void onEvent(EventLogin event) {
        LogUtils.d("登录成功！！！");
        // AccountHelper's current info is reread on login; initAccountInfo skips the header if it
        // is null.
        mAccountInfo = AccountHelper.getAccountInfo();
        initAccountInfo();
    }

    private NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                case 2:
                    // 用户信息
                    NetModelSNSUser info = (NetModelSNSUser) response;
                    // Assumes mAccountInfo is still non-null when the response arrives; the
                    // fetched user is saved so later reads from AccountHelper see it.
                    mAccountInfo.setUser(info.data);
                    AccountHelper.saveAccountInfo(mAccountInfo);
                    initAccountInfo();
                    break;
                case 3:
                    // 未读数据
                    UnreadDataResp data = (UnreadDataResp) response;
                    UnreadDataModel model = data.getData();
                    // Both branches are empty, so unread counts from request 3 change nothing on
                    // screen.
                    if (model.getUnreadCommentCount() > 0) {
                    }
                    if (model.getUnreadDiggCount() > 0) {
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            LogUtils.d(requestId + ":" + error.getMessage());
        }

        @Override
        public void onCache(int requestId, String response) {
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
