/*
 * Runs a settings screen with two option lists and a logout button. The first list's top row
 * either clears the cache or checks for an update, and the cache-size label is refilled by a
 * background task on every resume. The version check (request id 1) and the logout unbind (request
 * id 2) both report to mNetResponseListener, which branches on that id. Downloading an update
 * needs external storage permission: request code 101 asks for it, and 100 returns from the system
 * settings screen. Both paths start the download only once an update record has been kept.
 */
package com.telratec.m.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.socialize.UMShareAPI;
import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.adapter.SettingFirstListViewAdapter;
import com.telratec.m.adapter.SettingSecondListViewAdapter;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.business.UpdateVersionHelper;
import com.telratec.m.component.SharePopwindow;
import com.telratec.m.data.AccountData;
import com.telratec.m.model.BaseResponse;
import com.telratec.m.model.UpdateVersionInfo;
import com.telratec.m.model.UpdateVersionResponse;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.ui.other.KalagameAboutActivity;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ProgressDialogUtil;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.BaseSharePopWindow;
import com.telratec.m.widget.WanDialog;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SettingActivity extends BasicActivity implements View.OnClickListener {
    private ImageView mBackView;
    private ListView mFirstListView;
    private SettingFirstListViewAdapter mFirstAdapter;

    private ListView mSecondListView;
    private SettingSecondListViewAdapter mSecondAdapter;

    private Button mLoginOutButton;
    /**
     * Wait dialog for the logout request only; the version check uses mDialog instead.
     */
    private ProgressDialogUtil mPd;

    private AccountData mAccountData;

    private UpdateVersionHelper mUpdateVersionHelper;
    /**
     * First result of the latest version check, kept so the permission callbacks can start the
     * download after the prompt has closed.
     */
    private UpdateVersionInfo mUpdateVersionInfo;
    protected ProgressDialogUtil mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The helper gets this activity and the base class's mMainHandler; its receiver is
        // registered in onResume and unregistered in onPause.
        mUpdateVersionHelper = new UpdateVersionHelper(this, mMainHandler);

        mAccountData = new AccountData();
        TextView textview = (TextView) findViewById(R.id.top_title_text);
        textview.setText(getString(R.string.setting));

        mBackView = (ImageView) findViewById(R.id.backview_id);
        mBackView.setOnClickListener(this);

        mFirstListView = (ListView) findViewById(R.id.setting_listview_first);
        mFirstAdapter = new SettingFirstListViewAdapter(this);
        mFirstListView.setAdapter(mFirstAdapter);
        mFirstListView.setOnItemClickListener(mFirstListViewListener);

        mSecondListView = (ListView) findViewById(R.id.setting_listview_second);
        mSecondAdapter = new SettingSecondListViewAdapter(this);
        mSecondListView.setAdapter(mSecondAdapter);
        mSecondListView.setOnItemClickListener(mSecondListViewListener);

        mLoginOutButton = (Button) findViewById(R.id.setting_login_out_button);
        mLoginOutButton.setOnClickListener(this);

        // Visibility is set from the login state only at creation; a successful logout hides the
        // button again before finishing.
        if (!AccountHelper.isLogin()) {
            mLoginOutButton.setVisibility(View.GONE);
        } else {
            mLoginOutButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUpdateVersionHelper.registerReceiver();
        // Recomputed on each resume, so the size label reflects anything written while the screen
        // was away.
        calculatedBuffSize();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUpdateVersionHelper.unregisterReceiver();
    }

    private AdapterView.OnItemClickListener mFirstListViewListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions are adapter rows. For example, with buildVersion 120 and an installed
            // version code of 120 the top row clears the cache, but with 119 it checks for an
            // update. A buildVersion of 0 or less always takes the update branch.
            switch (position) {
                case 0:
                    // 已是最新构建时第一项为清除缓存，否则为检查更新
                    if (GlobalData.buildVersion > 0 && SystemUtils.getVersionCode(SettingActivity.this) >= GlobalData.buildVersion) {
                        showClearBuffDialog(view);
                        UMengHelper.onEvent("CLEAR_CACHE_CLICK_COUNT");
                    } else {
                        UMengHelper.onEvent("Check_Update");
                        // Created once and reused for later checks; hideLoadingDialog dismisses it
                        // when the response arrives.
                        if (mDialog == null) {
                            mDialog = new ProgressDialogUtil(SettingActivity.this, "检查中……");
                        }
                        mDialog.show();
                        // Request id 1 routes the reply to case 1 of mNetResponseListener's
                        // onSuccess and onError.
                        mUpdateVersionHelper.checkVersion(1, mNetResponseListener);
                    }
                    break;
                case 1:
                    showClearBuffDialog(view);
                    UMengHelper.onEvent("CLEAR_CACHE_CLICK_COUNT");
                    break;
            }
        }
    };


    private AdapterView.OnItemClickListener mSecondListViewListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    String content = getString(R.string.app_share_content);
                    String url = getString(R.string.downlaod_url);
                    // The share body is the content text with the download URL appended, and the
                    // URL is also passed on its own as the share target.
                    openSharedFragment(SettingActivity.this, getString(R.string.xsj_app),
                            content + url, url);
                    break;
                case 1:
                    Intent intent = new Intent(SettingActivity.this, KalagameAboutActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backview_id:
                super.onBackPressed();
                break;
            case R.id.setting_login_out_button:
                UMengHelper.onEvent("EXIT_ACCOUNT_CLICK_COUNT");
                showLoginOutDialog();
                break;
        }

    }

    private void calculatedBuffSize() {
        // Totals three places: the app cache directory, the directory from
        // FileUtils.getCacheDir(this, 0), and GlobalData.sdDir when write permission is held.
        // Partial totals are published along the way so the label grows while the slower scans
        // run.
        AsyncTask<Integer, String, String> mGetSizeTask = new AsyncTask<Integer, String, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Integer... params) {
                try {
                    long cachesize = getFolderSize(getCacheDir());
                    LogUtils.d("GlobalData.sdDir:" + getCacheDir().getAbsolutePath());
                    // The first update shows the internal cache alone, and the next one adds the
                    // second directory to that figure.
                    publishProgress(new String[]{SystemUtils.formatFileSize(getResources().getString(R.string.zero), cachesize)});
                    long size = SettingActivity.getFolderSize(FileUtils.getCacheDir(SettingActivity.this, 0));
                    publishProgress(new String[]{SystemUtils.formatFileSize(getResources().getString(R.string.zero), cachesize + size)});
                    long sdSize = 0;
                    // Without storage permission sdSize stays 0, so the total leaves out the
                    // external directory.
                    if (EasyPermissions.hasPermissions(SettingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        sdSize = SettingActivity.getFolderSize(new File(GlobalData.sdDir));
                    }
                    LogUtils.d("GlobalData.sdDir:" + new File(GlobalData.sdDir).getAbsolutePath());
                    LogUtils.d("cachesize:" + cachesize + " size:" + size + " sdSize:" + sdSize);
                    return SystemUtils.formatFileSize(getResources().getString(R.string.zero), cachesize + size + sdSize);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure shows the raw string "0" rather than a formatted size.
                    return "0";
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                // Each publish carries exactly one string, so only values[0] is read.
                mFirstAdapter.updateBufferSize(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String result) {
                mFirstAdapter.updateBufferSize(result);
            }

        };
        // The Integer argument is never read by doInBackground.
        mGetSizeTask.execute(new Integer[]{0});
    }

    /**
     * Asks for confirmation, then clears in the background. The tapped row stays disabled from
     * onPreExecute until the task finishes or is cancelled, so it cannot start a second clear
     * while one is running.
     */
    private void showClearBuffDialog(final View view) {
        WanDialog wd = new WanDialog(this, getString(R.string.hint), getString(R.string.sure_clear_buffer));
        wd.setBtnNo(getString(R.string.cancel), null);

        wd.setBtnOk(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 清理操作

                AsyncTask<Integer, String, Integer> clearTask = new AsyncTask<Integer, String, Integer>() {

                    @Override
                    protected void onCancelled() {
                        if (view != null) {
                            view.setEnabled(true);
                        }
                        super.onCancelled();
                    }

                    @Override
                    protected void onPreExecute() {
                        if (view != null) {
                            view.setEnabled(false);
                        }
                        super.onPreExecute();
                    }

                    @Override
                    protected Integer doInBackground(Integer... params) {
                        // The empty value is ignored; the call only triggers onProgressUpdate,
                        // which shows the in-progress label on the main thread.
                        publishProgress(new String[]{""});
                        // The external directory is deleted only with write permission; the
                        // internal cache is always cleared, and the account directory is skipped
                        // inside both.
                        if (EasyPermissions.hasPermissions(SettingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            deleteFolderFile(GlobalData.sdDir, true);
                        }
                        deleteFolderFile(getCacheDir().getAbsolutePath(), true);
                        // After the files are removed, Fresco's memory and disk caches are cleared
                        // as well, so images load afresh.
                        Fresco.getImagePipeline().clearMemoryCaches();
                        Fresco.getImagePipeline().clearDiskCaches();
                        Fresco.getImagePipeline().clearCaches();
                        return 0;
                    }

                    @Override
                    protected void onProgressUpdate(String... values) {
                        super.onProgressUpdate(values);
                        mFirstAdapter.updateBufferSize(getString(R.string.are_cleaning));
                    }

                    @Override
                    protected void onPostExecute(Integer result) {

                        // The label is set to a fixed zero string instead of being measured again;
                        // the next resume recalculates it.
                        mFirstAdapter.updateBufferSize(getString(R.string.zero_mb));
                        if (view != null) {
                            view.setEnabled(true);
                        }
                    }

                };

                // The confirmation dialog closes right away while the task keeps running on its
                // own.
                clearTask.execute(new Integer[]{1});
                dialog.dismiss();
            }
        });

        wd.show();
    }


    /**
     * 获取文件夹大小
     *
     * @param file File实例
     * @return long 单位为字节
     */
    public static long getFolderSize(File file) {
        // Recursively adds up the lengths of regular files. For a folder holding a 100-byte file
        // and a subfolder with a 50-byte file it returns 150. A missing path gives 0, and so does
        // a plain file, because listFiles returns null for it. An exception stops the walk and
        // returns the sum reached so far.
        long size = 0;
        if (file.exists()) {
            try {
                File[] fileList = file.listFiles();
                if (fileList != null) {
                    for (int i = 0; i < fileList.length; i++) {
                        // 如果下面还有文件
                        if (fileList[i].isDirectory()) {
                            size = size + getFolderSize(fileList[i]);
                        } else {
                            size = size + fileList[i].length();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * 删除指定目录下文件及目录（跳过帐号目录）
     *
     * @param filePath       要删除的路径
     * @param deleteThisPath 是否同时删除该路径本身
     */
    public void deleteFolderFile(String filePath, boolean deleteThisPath) {
        // An empty or null path does nothing. Each child is deleted recursively with
        // deleteThisPath true, and every level compares against the account directory, so that
        // directory survives at any depth.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    // 如果是文件夹
                    if (file.isDirectory()) {
                        File files[] = file.listFiles();
                        if (files != null) {
                            for (int i = 0; i < files.length; i++) {
                                if (!files[i].getAbsolutePath().equals(new File(GlobalData.getAccountDir()).getAbsolutePath())) {
                                    deleteFolderFile(files[i].getAbsolutePath(), true);
                                }
                            }
                        }
                    }
                    // A directory is removed only once it is empty, so any folder still holding
                    // the account directory is kept. Exceptions are printed and not rethrown.
                    if (deleteThisPath) {
                        if (!file.isDirectory()) {
                            file.delete();
                        } else {
                            if (file.listFiles().length == 0) {
                                file.delete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private NetResponseListener mNetResponseListener = new NetResponseListener() {

        @Override
        public void onSuccess(int requestId, Object response) {
            // requestId 1 is the version check and 2 is the logout unbind, matching the ids passed
            // when each request is sent.
            switch (requestId) {
                case 1:
                    hideLoadingDialog();
                    UpdateVersionResponse VersionResponse = (UpdateVersionResponse) response;
                    List<UpdateVersionInfo> versionList = VersionResponse.getResults();
                    // Only the first entry is used; a null or empty list closes the loading dialog
                    // and shows nothing else.
                    if (versionList != null && !versionList.isEmpty()) {
                        mUpdateVersionInfo = versionList.get(0);
                        if (mUpdateVersionHelper.checkHasNewVersion(mUpdateVersionInfo)) {
                            final WanDialog wd = new WanDialog(SettingActivity.this, getString(R.string.new_version_come), mUpdateVersionInfo.getReleaseNotes());
                            wd.setBtnNo(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            wd.setBtnOk(getString(R.string.download), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Without permission the download waits for a request with
                                    // code 101; onPermissionsGranted then starts it from
                                    // mUpdateVersionInfo.
                                    if (EasyPermissions.hasPermissions(SettingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        mUpdateVersionHelper.startDownloadApk(mUpdateVersionInfo, false);
                                    } else {
                                        EasyPermissions.requestPermissions(SettingActivity.this, "需要开启存储权限", 101, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    }

                                    dialog.dismiss();
                                }
                            });
                            wd.show();
                        } else {
                            ToastUtil.showToastCenterShort(getApplicationContext(), getString(R.string.current_version_is_latest));
                        }
                    }
                    break;
                case 2:
                    hideWaitDialog();
                    // On a successful unbind the button is hidden, the event is logged to file,
                    // local login state is cleared through AccountHelper, and the screen closes.
                    mLoginOutButton.setVisibility(View.GONE);
                    LogUtils.writeFile("设置界面主动成功退出登录！");
                    AccountHelper.logOut();
                    finish();
                    break;
            }

        }

        @Override
        public void onCache(int requestId, String response) {

        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            // Each failure closes the dialog its own request opened and shows the error message.
            switch (requestId) {
                case 1:
                    hideLoadingDialog();
                    ToastUtil.showToastCenterShort(SettingActivity.this, error.getMessage());
                    break;
                case 2:
                    hideWaitDialog();
                    ToastUtil.showToastCenterShort(SettingActivity.this, error.getMessage());
                    break;
            }

        }

    };

    /**
     * Confirms logging out of all accounts, then sends the unbind request with id 2 for the
     * current account while the wait dialog is showing.
     */
    private void showLoginOutDialog() {
        WanDialog wd = new WanDialog(this, "提示", "确定要退出所有帐号吗？切换单个帐号请到\"我-帐号管理\"中进行");
        wd.setBtnNo(getString(R.string.cancel), null);
        wd.setBtnOk(getString(R.string.exit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //退出登录请求
                showWaitDialog();
                SettingActivity.this.mAccountData.unbind(2, AccountHelper.getAccount(), BaseResponse.class, mNetResponseListener);
                UMengHelper.onEvent("LOGOFF_comfirm");
                dialog.dismiss();
            }
        });

        wd.show();
    }

    /**
     * Created lazily, and shown only when not already visible, so repeated calls do not stack
     * dialogs.
     */
    public void showWaitDialog() {
        if (mPd == null) {
            mPd = new ProgressDialogUtil(this, getString(R.string.please_wait));
        }
        if (!mPd.isShowing()) {
            mPd.showDialog();
        }
    }

    public void hideWaitDialog() {
        if (mPd != null && mPd.isShowing()) {
            mPd.hideDialog();
        }
    }

    private void hideLoadingDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK so a share started from this screen can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Code 100 is the request code given to AppSettingsDialog. Coming back from system
        // settings with the permission now granted starts the pending download.
        if (requestCode == 100 && EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && mUpdateVersionInfo != null) {
            mUpdateVersionHelper.startDownloadApk(mUpdateVersionInfo, false);
        }
    }

    /**
     * The context is cast to Activity for the popup, so it has to be an Activity.
     */
    public static void openSharedFragment(Context context, String title, String content, String targeturl) {
        SharePopwindow popwindow = new SharePopwindow(BaseSharePopWindow.ShareType.APP, (Activity) context, null);
        popwindow.openShare(title, content, targeturl, R.drawable.xsj_share_icon);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Code 101 is the runtime request made from the download button.
        if (requestCode == 101 && mUpdateVersionInfo != null) {
            mUpdateVersionHelper.startDownloadApk(mUpdateVersionInfo, false);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // 存储权限被永久拒绝时，引导用户到系统设置中开启
        if (requestCode == 101) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this, "在设置-应用-示例应用-权限中开启存储空间权限，才能正常使用升级功能")
                        .setTitle(getString(R.string.permissions_request))
                        .setPositiveButton(getString(R.string.setting))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setRequestCode(100)
                        .build()
                        .show();
            }
        }
    }
}
