/*
 * Picks the account to edit, shows its avatar as a list header with the other fields in
 * AccountInfoAdapter, and on save sends the fields to the server. Saving chains requests through
 * one listener keyed by request id. With no new avatar it goes straight to REQUEST_UPDATE with an
 * empty URL. With a new avatar it first gets an upload token (REQUEST_TOKEN), uploads the cropped
 * file through the shared UploadManager, and then sends the update with the resulting URL. The
 * wait dialog stays up for the whole chain and is hidden when any step fails or when the update
 * succeeds.
 */
package com.telratec.m.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.adapter.AccountInfoAdapter;
import com.telratec.m.app.MApplication;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.SNSData;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.model.UploadMultiTokenResp;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.LoadingUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.GetSystemPhotoPopup;

import org.json.JSONObject;

/**
 * 编辑资料：头像、昵称、生日、性别（账号只读）。
 * Extra: Bundle "key_info" → AccountInfo, the account to edit (the stored one when it is missing).
 * Result: RESULT_OK once the server took the change; the callers then fetch the user info again.
 * The avatar goes through GetSystemPhotoPopup (10002 camera, 10003 gallery), ImageCutActivity
 * (10004) and a Qiniu upload before update_user_info.
 */
public class EditUserInfoActivity extends BasicActivity implements View.OnClickListener {

    public static final String KEY_INFO = "key_info";

    /**
     * Request ids that mNetResponseListener switches on to move the save chain forward.
     */
    private static final int REQUEST_TOKEN = 1;
    private static final int REQUEST_UPDATE = 2;

    private ListView mListView;
    private AccountInfoAdapter mAdapter;
    private SimpleDraweeView portrait;
    private View mask;

    private AccountInfo mAccountInfo;
    private GetSystemPhotoPopup mGetSystemPhotoPopup;
    private LoadingUtil mLoadingUtil;

    /** The cropped avatar waiting for upload; null when the avatar is unchanged. */
    private String mImagePath;

    @Override
    protected int getLayout() {
        return R.layout.activity_edit_user_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // The instanceof check also turns away a missing or wrongly typed extra, which then falls
        // back to the stored account.
        if (bundle != null && bundle.getSerializable(KEY_INFO) instanceof AccountInfo) {
            mAccountInfo = (AccountInfo) bundle.getSerializable(KEY_INFO);
        } else {
            mAccountInfo = AccountHelper.getAccountInfo();
        }
        // With no account the screen closes before any view or helper is set up, which is why
        // onDestroy checks its fields for null.
        if (mAccountInfo == null) {
            finish();
            return;
        }

        mLoadingUtil = new LoadingUtil(this);
        ((TextView) findViewById(R.id.top_title_text)).setText(R.string.edit_user_info_title);
        findViewById(R.id.backview_id).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        mask = findViewById(R.id.mask);

        mListView = (ListView) findViewById(R.id.listview);
        View header = LayoutInflater.from(this).inflate(R.layout.layout_edit_user_header, mListView, false);
        portrait = (SimpleDraweeView) header.findViewById(R.id.portrait);
        FrescoUtils.showImage(portrait, mAccountInfo.getPortrait());
        header.setOnClickListener(this);
        // The header is added as not selectable, so taps reach it only through its own click
        // listener, which onClick matches by R.id.edit_user_header.
        mListView.addHeaderView(header, null, false);

        mAdapter = new AccountInfoAdapter(this, mListView, mAccountInfo);
        mListView.setAdapter(mAdapter);

        mGetSystemPhotoPopup = new GetSystemPhotoPopup(this, "更换头像");
        // The mask is shown when the popup opens. Hiding it here covers every way the popup can
        // close.
        mGetSystemPhotoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mask.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backview_id:
                // Each branch hides the keyboard first, because a field in the list may still have
                // focus.
                SystemUtils.hideKeyboard(mListView);
                finish();
                break;
            case R.id.save:
                SystemUtils.hideKeyboard(mListView);
                save();
                break;
            case R.id.edit_user_header:
                SystemUtils.hideKeyboard(mListView);
                mask.setVisibility(View.VISIBLE);
                mGetSystemPhotoPopup.showPopupWindow(mListView);
                break;
            default:
                break;
        }
    }

    private void save() {
        // The nickname is trimmed before the check, so input of only spaces is refused with a
        // toast and no request is sent.
        if (TextUtils.isEmpty(mAdapter.getNickName().trim())) {
            ToastUtil.showToastCenterShort(this, "请输入昵称");
            return;
        }
        mLoadingUtil.showWaitDialog();
        if (TextUtils.isEmpty(mImagePath)) {
            // The avatar is unchanged, so no upload is done and an empty avatar URL is sent.
            updateUserInfo("");
        } else {
            // One token for the one avatar file.
            SNSData.getMulitUploadToken(REQUEST_TOKEN, AccountHelper.getToken(), 1, UploadMultiTokenResp.class, mNetResponseListener);
        }
    }

    private void updateUserInfo(String avatarUrl) {
        // Arguments in order: request id, avatar URL, an empty field, birthday, sex turned into a
        // string (1 becomes "1"), and the trimmed nickname.
        SNSData.updateUserInfo(REQUEST_UPDATE, avatarUrl, "", mAdapter.getBirthday(), mAdapter.getSex() + "",
                mAdapter.getNickName().trim(), mNetResponseListener);
    }

    /**
     * Needs mImagePath to be set; it is only called from the token response, which save requests
     * only when a cropped image exists.
     */
    private void uploadAvatar(String token) {
        UploadManager uploadManager = MApplication.getUploadManager();
        // No key is given, so the stored key is read back from the response and joined to a fixed
        // host prefix to form the avatar URL.
        uploadManager.put(mImagePath, null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // An upload failure ends the chain with a toast and no retry; mImagePath is kept,
                // so the next save uploads again.
                if (info.isOK()) {
                    String url = "http://cdn.example/" + response.optString("key");
                    LogUtils.d("avatar url:" + url);
                    updateUserInfo(url);
                } else {
                    mLoadingUtil.hideWaitDialog();
                    ToastUtil.showToastCenterShort(EditUserInfoActivity.this, "上传头像失败");
                }
            }
        }, null);
    }

    protected NetResponseListener mNetResponseListener = new NetResponseListener() {

        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                case REQUEST_TOKEN:
                    UploadMultiTokenResp tokenResp = (UploadMultiTokenResp) response;
                    // One token was requested, so only the head of the token collection is used.
                    uploadAvatar(tokenResp.getData().getToken().peek());
                    break;
                case REQUEST_UPDATE:
                    mLoadingUtil.hideWaitDialog();
                    ToastUtil.showToastCenterShort(EditUserInfoActivity.this, "保存成功");
                    // RESULT_OK is set only after the update call succeeds, so callers reload the
                    // user info only when the server took the change.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            // A failure of either the token request or the update stops the chain here and shows
            // the server's message.
            mLoadingUtil.hideWaitDialog();
            ToastUtil.showToastCenterShort(EditUserInfoActivity.this, error.getMessage());
        }

        @Override
        public void onCache(int requestId, String response) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the camera, the gallery or the crop leaves the current avatar as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 10002:// 拍照
                // The camera writes to the temp file that ImageCutActivity reads itself, so no
                // data needs to be passed on; action 1 selects that file.
                Intent cameraIntent = new Intent(this, ImageCutActivity.class);
                cameraIntent.putExtra("action", 1);
                startActivityForResult(cameraIntent, 10004);
                break;
            case 10003:// 相册
                if (data != null) {
                    Intent albumIntent = new Intent(this, ImageCutActivity.class);
                    albumIntent.putExtra("action", 2);
                    // The gallery result's Uri is passed on as the intent data, and action 2 tells
                    // the cropper to read it.
                    albumIntent.setData(data.getData());
                    startActivityForResult(albumIntent, 10004);
                }
                break;
            case 10004:// 裁剪后的图片
                if (data != null) {
                    // From here on, save uploads this file; the avatar is only previewed locally
                    // until then.
                    mImagePath = data.getStringExtra("image_path");
                    Uri uri = Uri.parse("file://" + mImagePath);
                    // The crop is always written to the same file, so the old copy leaves the cache.
                    Fresco.getImagePipeline().evictFromCache(uri);
                    FrescoUtils.showImage(portrait, uri.toString());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The null checks cover the early finish in onCreate, where these helpers were never
        // created.
        super.onDestroy();
        if (mLoadingUtil != null) {
            mLoadingUtil.hideWaitDialog();
        }
        if (mGetSystemPhotoPopup != null && mGetSystemPhotoPopup.isShowing()) {
            mGetSystemPhotoPopup.dismiss();
        }
    }
}
