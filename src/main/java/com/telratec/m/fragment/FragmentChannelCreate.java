/*
 * Builds a screen for creating a channel, where the user enters a name, a description and a
 * category, and picks an icon image. Pressing create validates the form, then runs three steps in
 * a chain: it fetches an upload token (request 1), uploads the cropped icon with the Qiniu
 * UploadManager, and calls SNSData.createChannel (request 2). The shared NetResponseListener sends
 * each response to the next step by request id. A wait dialog stays up across the whole chain and
 * is hidden on final success or on any failure. The icon comes from the gallery or the camera, is
 * cropped in ImageCutActivity, and its path is kept in mImagePath for the upload.
 */
package com.telratec.m.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.ImageCutActivity;
import com.telratec.m.app.MApplication;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.SNSData;
import com.telratec.m.model.CreateChannelResp;
import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.model.SNSChannelData;
import com.telratec.m.model.UploadTokenResp;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LoadingUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.ChannleCategoryListPopup;
import com.telratec.m.widget.WanDialog;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class FragmentChannelCreate extends BasicFragment implements View.OnClickListener {

    private TextView mChannelTypeText;
    private View mChannelTypeView;
    private ChannleCategoryListPopup mChannleCategoryListPopup;
    private EditText name;
    private EditText desc;
    private ImageView icon;

    /**
     * These three request codes link the activity results back to the gallery pick, the camera
     * capture and the crop screen, and are matched in onActivityResult.
     */
    private static final int PHOTO_REQUEST_CODE = 1;//gallery
    private static final int CAMERA_REQUEST_CODE = 2;//camera
    private static final int SELECT_IMAGE_REQUEST = 3;//select image
    private LoadingUtil mLoadingUtil;
    /**
     * Holds the id chosen in the category popup, or "" until one is chosen; checkInputEnable
     * treats "" as missing.
     */
    private String categoryId;

    /**
     * Upload token from request 1, read by uploadChannelIcon. It is set before every upload
     * because each create press fetches a fresh one.
     */
    private String mToken;
    /**
     * Local path of the cropped icon, returned by ImageCutActivity. Creating a channel requires it
     * to be set.
     */
    private String mImagePath;
    /**
     * Public URL of the uploaded icon, built from the upload key. It is reused as the thumb of the
     * new channel.
     */
    private String mIconUrl;

    protected NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                // The token arrived, so the chain moves on to uploading the icon; the wait dialog
                // stays visible.
                case 1:
                    UploadTokenResp tokenResp = (UploadTokenResp) response;
                    mToken = tokenResp.getData().getToken();
                    uploadChannelIcon(mImagePath);
                    break;
                // The final step of the chain, where the channel now exists.
                case 2:
                    mLoadingUtil.hideWaitDialog();
                    CreateChannelResp resp = (CreateChannelResp) response;
                    SNSChannelData channelData = resp.getData();
                    if (channelData != null) {
                        ModeSNSChannel info = new ModeSNSChannel();
                        info.channel_id = channelData.getChannelId()+"";
                        info.title = channelData.getTitle();
                        // The description comes from the input field, not from the response, so
                        // the new screen shows what the user typed.
                        info.description = desc.getText().toString();
                        info.thumb = mIconUrl;
                        // Opens the new channel's screen and closes the previous one, so back does
                        // not return to this form.
                        ContentActivity.LauncherAndKillPreviou(getActivity(), FragmentChannel.class, info);
                        ToastUtil.showToast(getActivity(), "创建成功");
                    }
                    break;
            }
        }

        @Override
        public void onCache(int requestId, String response) {

        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            // The dialog is hidden first, whichever request failed, so a failure in the middle of
            // the chain never leaves it on screen.
            mLoadingUtil.hideWaitDialog();
            switch (requestId) {
                // A failed token request shows the error only when the device is offline;
                // otherwise it is only logged and the user sees nothing.
                case 1:
                    LogUtils.d("onError:" + error.getMessage());
                    if (!SystemUtils.isNetworkAvailable()) {
                        ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
                        break;
                    }
                    break;
                case 2:
                    ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        parentView.findViewById(R.id.back).setOnClickListener(this);
        parentView.findViewById(R.id.create).setOnClickListener(this);
        parentView.findViewById(R.id.head_ll).setOnClickListener(this);
        name = (EditText) parentView.findViewById(R.id.name);
        icon = (ImageView) parentView.findViewById(R.id.icon);
        desc = (EditText) parentView.findViewById(R.id.desc);
        mChannelTypeText = (TextView) parentView.findViewById(R.id.channel_type_text);
        mChannelTypeView = parentView.findViewById(R.id.channel_type_ll);
        mChannelTypeView.setOnClickListener(this);
        categoryId = "";
        mLoadingUtil = new LoadingUtil(getActivity());
        // The fragment needs a non-null arguments Bundle. An optional String under "arguments"
        // pre-fills the name field, and the cursor is placed after the last character.
        Object object = getArguments().getSerializable("arguments");
        if (object != null && object instanceof String) {
            name.setText((String) object);
            name.setSelection(((String) object).length());
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_channel_create;
    }

    @Override
    protected void onLoadData() {
    }

    private void getUploadToken() {
        SNSData.getUploadToken(1, AccountHelper.getToken(), UploadTokenResp.class, mNetResponseListener);
    }

    private void createChannel(String name, String desc, String icon) {
        // The values go to SNSData in this order: request id 2, category, name, icon URL,
        // description, account token.
        SNSData.createChannel(2, categoryId, name, icon, desc, AccountHelper.getToken(), CreateChannelResp.class, mNetResponseListener);
    }

    private void showSelecteDialog() {
        WanDialog dlg=new WanDialog(getActivity(), "选取频道图标");
        dlg.setItemContent(new String[]{"相册",
                "拍照"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        openAlbums();
                        break;
                    case 1:
                        // The camera needs runtime permission. If it is missing, request code 102
                        // sends the result to onPermissionsGranted or onPermissionsDenied.
                        if(EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA)){
                            openCamera();
                        }else{
                            EasyPermissions.requestPermissions(FragmentChannelCreate.this, getString(R.string.take_picture_need_camera_permission), 102, Manifest.permission.CAMERA);
                        }
                        break;

                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.create:
                // Only a fully filled form starts the token, upload and create chain, so none of
                // those steps re-checks the input.
                if (checkInputEnable()) {
                    mLoadingUtil.showWaitDialog();
                    getUploadToken();
                }
                break;
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.head_ll:
                showSelecteDialog();
                break;
            case R.id.channel_type_ll:
                mChannleCategoryListPopup = new ChannleCategoryListPopup(getActivity(), categoryId, new ChannleCategoryListPopup.OnSelectedListener() {
                    @Override
                    public void onSelected(String id, String name) {
                        // Stores the selected category id and shows its name. The id is also
                        // passed back into the next popup as the current selection.
                        categoryId = id;
                        mChannelTypeText.setText(name);
                        onLoadData();
                    }
                });
                mChannleCategoryListPopup.showAtBottom();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHOTO_REQUEST_CODE:
                // A cancelled gallery pick gives null data and is ignored. Otherwise the chosen
                // image URI goes to the crop screen with action 2.
                if (data != null) {
                    Intent intent=new Intent(getActivity(), ImageCutActivity.class);
                    intent.putExtra("action", 2);
                    intent.setData(data.getData());
                    getActivity().startActivityForResult(intent, SELECT_IMAGE_REQUEST);
                }
                break;
            case CAMERA_REQUEST_CODE:
                // The camera writes to the temp file set in openCamera, so only RESULT_OK is
                // checked, and the crop screen is opened with action 1 and no data URI.
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent=new Intent(getActivity(), ImageCutActivity.class);
                    intent.putExtra("action", 1);
                    getActivity().startActivityForResult(intent, SELECT_IMAGE_REQUEST);
                }
                break;
            case SELECT_IMAGE_REQUEST:
                // The crop screen returns the saved file path under "image_path". It is kept for
                // upload and decoded only for the preview.
                if (data != null) {
                    final String path = data.getStringExtra(
                            "image_path");
                    mImagePath = path;
                    LogUtils.d("mImagePath:"+mImagePath);
                    Bitmap mBmp = BitmapFactory.decodeFile(path);
                    if (icon != null) {
                        icon.setImageBitmap(mBmp);
                    }
                }
                break;
            // 100 is the request code given to AppSettingsDialog in onPermissionsDenied. This case
            // runs when the user comes back from system settings, and the camera opens only if
            // permission was granted there.
            case 100:
                // returning from the app settings screen
                if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
                    openCamera();
                }
                break;
            default:
                break;
        }
    }

    protected void openCamera() {
        Intent getImageByCamera = new Intent(
                "android.media.action.IMAGE_CAPTURE");
        // The full-size photo goes to a fixed file in the app temp directory instead of coming
        // back as a thumbnail in the result intent.
        String tempPath = GlobalData.getTmpDir() + "tmep.jpg";
        Log.i("test", "tempPath :" + tempPath);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(tempPath)));
        getActivity().startActivityForResult(getImageByCamera, CAMERA_REQUEST_CODE);
    }

    protected void openAlbums() {
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT, null);
        getAlbum.setType("image/*");
        getActivity().startActivityForResult(getAlbum, PHOTO_REQUEST_CODE);
    }

    /**
     * Checks fields in a fixed order and shows a toast only for the first one missing: name,
     * category, description, then icon.
     */
    private boolean checkInputEnable() {
        boolean enable = false;
        if (TextUtils.isEmpty(name.getText().toString())) {
            ToastUtil.showToastCenterShort(getActivity(), "请输入频道名称");
        } else if (TextUtils.isEmpty(categoryId)) {
            ToastUtil.showToastCenterShort(getActivity(), "请选择频道分类");
        } else if (TextUtils.isEmpty(desc.getText().toString())) {
            ToastUtil.showToastCenterShort(getActivity(), "请输入频道描述");
        } else if (TextUtils.isEmpty(mImagePath)) {
            ToastUtil.showToastCenterShort(getActivity(), "请上传频道头像");
        } else{
            enable = true;
        }
        return enable;
    }

    /**
     * The upload key is the file's base name plus the current millis plus the original extension.
     * For example, ".../crop.jpg" becomes "crop_<millis>.jpg", which keeps repeated uploads of the
     * same file from using the same key. The path must end in a file name that has a dot, because
     * lastIndexOf returning -1 would make substring throw.
     */
    private void uploadChannelIcon(String path) {
        UploadManager uploadManager = MApplication.getUploadManager();
        String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
        String key = fileName.substring(0, fileName.lastIndexOf("."));
        String end = fileName.substring(fileName.lastIndexOf("."));
        key = key + "_" + System.currentTimeMillis() + end;
        uploadManager.put(path, key, mToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // The callback's key is the one that was stored, and the icon URL is built
                        // from it. Name and description are read again from the fields at this
                        // moment.
                        if (info.isOK()) {
                            mIconUrl = "http://icons.example/" + key;
                            String name = FragmentChannelCreate.this.name.getText().toString();
                            String desc = FragmentChannelCreate.this.desc.getText().toString();
                            createChannel(name, desc, mIconUrl);
                        } else {
                            mLoadingUtil.hideWaitDialog();
                            ToastUtil.showToastCenterShort(getActivity(), "创建频道失败");
                        }
                    }
                }, null);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtils.d("onPermissionsGranted:"+requestCode);
        // Only request code 102, the camera request from showSelecteDialog, is handled.
        if(requestCode == 102){
            openCamera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtils.d("onPermissionsDenied:"+requestCode);
        if(requestCode == 102){
            // A toast is not enough when the user has chosen "don't ask again". Instead, a dialog
            // leads to app settings, and its request code 100 sends the return to
            // onActivityResult.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this, getString(R.string.setting_open_camera))
                        .setTitle(getString(R.string.permissions_request))
                        .setPositiveButton(getString(R.string.setting))
                        .setNegativeButton(getString(R.string.cancel), null /* click listener */)
                        .setRequestCode(100)
                        .build()
                        .show();
            }
        }
    }
}
