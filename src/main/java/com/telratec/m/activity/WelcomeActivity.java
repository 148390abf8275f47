/*
 * Runs the splash screen and starts the main screen only when several startup tasks have finished.
 * onCreate starts a 3-second timer, fetches or reuses a device uuid, checks for an app update and
 * fetches a minimum build version. Each task reports to mHandler through a numbered message, on
 * success and on error alike, and the update check also does so when its dialog is dismissed. The
 * handler sets a flag per message and opens MainActivity once the timer, uuid, update and
 * build-version flags are all set and storage permission is held. Permission and settings
 * callbacks post the timer message again, so entry is re-checked after the user grants access.
 */
package com.telratec.m.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.business.UpdateVersionHelper;
import com.telratec.m.data.AccountData;
import com.telratec.m.data.SNSData;
import com.telratec.m.data.UpdateData;
import com.telratec.m.data.WelcomeData;
import com.telratec.m.event.EventPatchError;
import com.telratec.m.fileloader.MagicFileLoader;
import com.telratec.m.model.BuildVersionModel;
import com.telratec.m.model.InitUuidResp;
import com.telratec.m.model.MessageInfo;
import com.telratec.m.model.UpdateVersionInfo;
import com.telratec.m.model.UpdateVersionResponse;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.MCPTool;
import com.telratec.m.utils.SNSMessageUtil;
import com.telratec.m.utils.SPUtils;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.WanDialog;
import com.prirelix.token.app.YooETokenManager;
import com.lorvirex.MLink;
import com.lorvirex.MWConfiguration;
import com.lorvirex.MagicWindowSDK;
import com.lorvirex.mlink.MLinkCallback;
import com.lorvirex.mlink.MLinkIntentBuilder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class WelcomeActivity extends BasicActivity {

    protected static final String TAG = "WelcomeActivity";
    /**
     * Minimum time in milliseconds the splash stays up, used as the delay of message 2 in
     * onCreate.
     */
    private static final long SPLASHTIME = 3000l;

    /**
     * Readiness flags, one per handler message; mTimeActive, mCheckUpdate, mQRSuuid and
     * mBuildVersionActive are the ones tested before entering the main screen.
     */
    private boolean mTimeActive = false;
    private boolean mCheckUpdate = false;
    private boolean mAnimActive = false;
    private boolean mActive = false;
    protected boolean mQRSuuid;
    private boolean mBuildVersionActive = false;
    private AccountData mAccountData;
    private SimpleDraweeView mIvWelcome;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private View mUpdateView;
    private UpdateVersionHelper mUpdateVersionHelper;
    private UpdateVersionInfo mVersionInfo;
    /**
     * Formats today as a day string; it names the day's activity JSON file and is the value saved
     * when the user declines an update, so the prompt is skipped for the rest of that day.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    static {
        // Runs once when the class is loaded, before any instance exists; System.loadLibrary
        // throws UnsatisfiedLinkError if the native library cannot be found.
        System.loadLibrary("ApkPatchLibrary");
    }

    /**
     * Built during construction on the main thread, so messages are handled there; once the
     * activity is finishing every message is ignored.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                // Message codes: 2 timer elapsed, 3 update check done, 4 uuid done, 6 build
                // version fetched, 5 clears the timer flag.
                switch (msg.what) {
                    case 0:
                        mAnimActive = true;
                        SystemUtils.println("资源拷贝完成2");
                        break;

                    case 1:
                        mActive = true;
                        SystemUtils.println("检查登录完成1");
                        break;

                    case 2:
                        mTimeActive = true;
                        SystemUtils.println("到达指定时间4");
                        break;
                    case 3:
                        mCheckUpdate = true;
                        SystemUtils.println("检查升级完成3");
                        break;
                    case 4:
                        mQRSuuid = true;
                        SystemUtils.println("二维码uuid完成");
                        break;
                    case 5:
                        // Clearing the timer flag means another message 2 must arrive before entry
                        // can happen.
                        mTimeActive = false;
                        break;
                    case 6:
                        mBuildVersionActive = true;
                        LogUtils.d("已获取buildVersion");
                        break;
                    default:
                        break;
                }
                // Tested after every message, so whichever required task finishes last triggers
                // entry; after enterMainActivity calls finish, the isFinishing guard stops later
                // messages from launching a second time.
                if (mTimeActive && mQRSuuid && mCheckUpdate && mBuildVersionActive && EasyPermissions.hasPermissions(WelcomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    enterMainActivity();
                }
                super.handleMessage(msg);
            }
        }

    };
    /**
     * Shared by all requests started here; requestId selects the branch: 1 update check, 2 uuid, 3
     * app-info report, 4 build version.
     */
    private NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onCache(int requestId, String data) {

        }

        @Override
        public void onSuccess(int requestId, Object result) {
            switch (requestId) {
                case 2:
                    // A failed cast or a null nested field lands in the catch, so message 4 below
                    // is still sent.
                    try {
                        InitUuidResp uuidResponse = (InitUuidResp) result;
                        String uuid = uuidResponse.getData().getUuid();

                        Log.d("xsj", "baseResponse uuid:" + uuid);
                        if (!TextUtils.isEmpty(uuid)) {
                            AccountHelper.saveUuid(uuid);
                            // The app info is reported only after a non-empty uuid has been saved.
                            reportAppInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sent whatever the outcome, so a missing uuid never holds the splash.
                    mHandler.sendEmptyMessage(4);
                    break;
                case 1:
                    Log.d("xsj", "onSuccess:" + requestId);
                    UpdateVersionResponse VersionResponse = (UpdateVersionResponse) result;
                    List<UpdateVersionInfo> versionList = VersionResponse.getResults();
                    // No dialog when there is no helper, no version list, or today's string equals
                    // the saved "updata" setting; in each of these cases the update step is marked
                    // done.
                    if (mUpdateVersionHelper == null || versionList == null || versionList.isEmpty() || isHasSetting(df.format(new Date()))) {
                        mHandler.sendEmptyMessage(3);
                    } else {
                        // Only the first entry of the returned list is compared with the installed
                        // version.
                        mVersionInfo = versionList.get(0);
                        if (mUpdateVersionHelper.checkHasNewVersion(mVersionInfo)) {
                            String messgae;
                            // A forced update shows its force tip and gets no cancel button, so
                            // the user can only upgrade.
                            if (mVersionInfo.isIdForced()) {
                                messgae = mVersionInfo.getForceupdatetip();
                            } else {
                                messgae = mVersionInfo.getReleaseNotes();
                            }
                            WanDialog wd = new WanDialog(WelcomeActivity.this, "新版本来了", messgae);
                            wd.setCancelable(false);

                            if (!mVersionInfo.isIdForced()) {
                                wd.setBtnNo(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Saving today here is what makes isHasSetting skip the
                                        // prompt on later launches the same day.
                                        FileUtils.writeSetting("updata", df.format(new Date()));
                                        mHandler.sendEmptyMessage(3);
                                    }
                                });
                            }
                            // This path sends no message 3, so the splash stays while the download
                            // runs; handleMessage updates the progress view shown here.
                            wd.setBtnOk("立即升级", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mUpdateView.setVisibility(View.VISIBLE);
                                    mUpdateVersionHelper.startDownloadApk(mVersionInfo, false);
                                }
                            });
                            wd.show();
                        } else {
                            mHandler.sendEmptyMessage(3);
                        }
                    }
                    break;
                case 3:
                    // Stores the version name, version code, SDK version and uuid that were just
                    // reported.
                    LogUtils.d("report success!!!");
                    SPUtils.put(WelcomeActivity.this, "report_VersionName", GlobalData.appVersionNmae);
                    SPUtils.put(WelcomeActivity.this, "report_VersionCode", GlobalData.appVersion);
                    SPUtils.put(WelcomeActivity.this, "report_SdkVersion", GlobalData.sdkVersion);
                    SPUtils.put(WelcomeActivity.this, "report_uuid", AccountHelper.getUuid());
                    break;
                case 4:
                    BuildVersionModel bvm = (BuildVersionModel) result;
                    // The server's minimum version is kept globally before the build-version step
                    // is marked done.
                    GlobalData.buildVersion = bvm.minADVersion;
                    mHandler.sendEmptyMessage(6);
                    break;
            }
        }

        // The parameter shadows the field df; it holds an already formatted day string, and an
        // empty one always yields false.
        private boolean isHasSetting(String df) {
            if (!TextUtils.isEmpty(df)) {
                String updataStr = FileUtils.readSetting("updata");
                if (df.equals(updataStr)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            Log.d("xsj", "onError:" + requestId);
            switch (requestId) {
                case 2:
                    ToastUtil.showToastCenterShort(getApplicationContext(), "获取uuid失败！");
                    mHandler.sendEmptyMessage(4);
                    break;
                case 1:
                    mHandler.sendEmptyMessage(3);
                    break;
                case 4:
                    mHandler.sendEmptyMessage(6);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not return from onCreate, so the setup below still runs for this instance
        // after the link is routed.
        if (getIntent().getData() != null){
            MLink.getInstance(this).router(getIntent().getData());
            finish();
        }
        MWConfiguration config = new MWConfiguration(this);
        // The channel id is read with MCPTool under the given keys and passed to the MagicWindow
        // configuration before the SDK is initialised.
        config.setChannel(MCPTool.getChannelId(this, "telratec", "Umeng"))
                .setDebugModel(true)
                .setSharePlatform(0);
        MagicWindowSDK.initSDK(config);
        // When this activity is not the root of its task it is finished without building the
        // screen or starting any request.
        if (!isTaskRoot()) {
            finish();
        } else {
            setContentView(R.layout.activity_welcome);
            mAccountData = new AccountData();
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Request code 101 is the one the permission callbacks below check.
                EasyPermissions.requestPermissions(this, "需要开启存储权限", 101, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            YooETokenManager.getInstance().init(getApplicationContext());
            // Delayed timer message; entry can never happen before it arrives.
            mHandler.sendEmptyMessageDelayed(2, SPLASHTIME);
            mIvWelcome = (SimpleDraweeView) findViewById(R.id.kalagame_id_iv_welcome);
            mProgressBar = (ProgressBar) findViewById(R.id.progressbar_id);
            mUpdateView = findViewById(R.id.update_progress_view);
            mProgressText = (TextView) findViewById(R.id.progress_text);
            setResImage();
            MobclickAgent.updateOnlineConfig(this);
            initUuid();
            // Download progress for the update is read in handleMessage below from messages whose
            // what is 1.
            mUpdateVersionHelper = new UpdateVersionHelper(this, mMainHandler);
            mUpdateVersionHelper.checkVersion(1, mNetResponseListener);    //正常检查升级
            // Request ids 1 and 4 route the responses to the matching listener branches.
            UpdateData.getBuildVersion(4, mNetResponseListener);  //检查buildVersion
            MagicFileLoader.checkCache();  //检查魔法
            unsetMiPushAlias();//在用户登录前，打开APP中取消该设备自动绑定的Alias；
            // Registration makes onEvent receive patch errors; onDestroy unregisters it.
            EventBus.getDefault().register(this);
            register(this);
        }
    }

    /**
     * Registers MLink callbacks: unmatched links build an intent for this activity, and the
     * "userdetailed" key builds one for LoginActivity.
     */
    private void register(Context context) {
        MLink.getInstance(context).registerDefault(new MLinkCallback() {
            @Override
            public void execute(Map<String, String> paramMap, Uri uri, final Context context) {
                LogUtils.e("=========register====registerDefault===========");
                MLinkIntentBuilder.buildIntent(paramMap, context, WelcomeActivity.class);
            }
        });

        MLink.getInstance(context).register("userdetailed", new MLinkCallback() {
            @Override
            public void execute(Map<String, String> paramMap, Uri uri, final Context context) {
                LogUtils.e("=========register====userdetailed===========");
                MLinkIntentBuilder.buildIntent(paramMap, context, LoginActivity.class);
            }
        });

    }


    /**
     * Shows today's local splash image when the day's JSON file and the image it names both exist,
     * and makes the image clickable; a missing file or any parse error falls back to
     * WelcomeData.update.
     */
    private void setResImage() {
        String filePath = GlobalData.getActivityDir();
        String actJsonPath = filePath + df.format(new Date()) + ".geojson";
        final File actJSON = new File(actJsonPath);
        WelcomeData wd = new WelcomeData(this);
        if (actJSON.exists()) {
            try {
                String infoStr = FileUtils.readFileByLines(actJsonPath);
                final MessageInfo info = new Gson().fromJson(infoStr, MessageInfo.class);
                // The image name from the JSON is resolved against the same activity directory.
                String actFilePath = filePath + info.getImageName();
                final File actJPG = new File(actFilePath);
                if (actJPG.exists()) {
                    FrescoUtils.showImage(mIvWelcome, "file://" + actFilePath);
                    mIvWelcome.setOnClickListener(getOnClickListener(info));
                    wd.checkZIP();
                } else {
                    wd.update(mIvWelcome);
                }
            } catch (Throwable e) {
                wd.update(mIvWelcome);
            }
        } else {
            wd.update(mIvWelcome);
        }
    }

    private void enterMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Forwards the "message_info" bundle from the launching intent so the main screen receives
        // it.
        Bundle bundle = getIntent().getBundleExtra("message_info");
        if (bundle != null) {
            intent.putExtra("message_info", bundle);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUpdateVersionHelper.registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages, including the delayed timer message, so none is handled after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this); // 去掉订阅者的注册
        if (mUpdateVersionHelper != null) {
            mUpdateVersionHelper.unregisterReceiver();
            mUpdateVersionHelper = null;
        }
    }

    private void initUuid() {
        // A saved uuid is reused: the uuid step is marked done at once and the app info is
        // reported without a network call.
        if (!TextUtils.isEmpty(AccountHelper.getUuid())) {
            Log.d("xsj", "initUuid:" + AccountHelper.getUuid());
            mHandler.sendEmptyMessage(4);
            reportAppInfo();
        } else {
            mAccountData.initUuid(2, InitUuidResp.class, mNetResponseListener);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                LogUtils.d("filesize:" + msg.arg2 + " download size:" + msg.arg1);
                // Computed in double to avoid integer division; 512 of 2048 bytes gives 0.25 × 100
                // = 25, shown as "25%".
                int progress = (int) ((msg.arg1) * 1d / msg.arg2 * 100d);
                mProgressBar.setProgress(progress);
                mProgressText.setText(progress + "%");
                LogUtils.d("progress:" + progress);
                break;
        }
    }

    private View.OnClickListener getOnClickListener(final MessageInfo msgInfo) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap hands the parsed message info and mHandler to SNSMessageUtil for dispatch.
                SNSMessageUtil.dispatchEvent4WelcomeActivity(WelcomeActivity.this, mHandler, msgInfo);
            }
        };
        return listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code of the settings dialog built in onPermissionsDenied; returning
        // with permission re-posts the timer message, otherwise the app closes.
        if (requestCode == 100) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                mHandler.sendEmptyMessage(2);
            } else {
                finish();
            }
        } else {
            // Any other result also re-posts message 2 so the entry check runs again.
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * EventBus handler for patch errors; it acts only when an update was selected, and OK restarts
     * the download with true as its second argument.
     */
    public void onEvent(EventPatchError event) {
        if (mVersionInfo != null) {
            WanDialog wd = new WanDialog(this, "警告", event.getErrorMsg());
            wd.setCancelable(false);
            wd.setBtnOk(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mUpdateVersionHelper.startDownloadApk(mVersionInfo, true);
                }
            });
            wd.show();
        }
    }

    private void unsetMiPushAlias() {
        // Before login, every alias registered for this device with MiPush is removed.
        if (!AccountHelper.isLogin()) {
            List<String> alias = MiPushClient.getAllAlias(this);
            for (String aliasName : alias) {
                MiPushClient.unsetAlias(this, aliasName, null);
            }
        }
    }

    private void reportAppInfo() {
        // Request id 3 routes the response to the branch that stores the reported values.
        SNSData.report(3, mNetResponseListener);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtils.d("onPermissionsGranted:" + requestCode);
        if (requestCode == 101) {
            // Re-posting message 2 runs the entry check again now that the permission is held.
            mHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtils.d("onPermissionsDenied:" + requestCode);
        if (requestCode == 101) {
            // A permanent denial opens the app settings dialog whose result returns to
            // onActivityResult with code 100; cancelling it, or any other denial, finishes the
            // activity.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(
                        this, "在设置-应用-西山居游戏-权限中开启存储空间权限，程序才能正常运行")
                        .setTitle(getString(R.string.permissions_request))
                        .setPositiveButton(getString(R.string.setting))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setRequestCode(100)
                        .build()
                        .show();
            } else {
                finish();
            }
        }
    }
}
