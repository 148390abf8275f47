/*
 * Runs the process startup sequence. onCreate reads manifest metadata to set the debug, analytics
 * and push switches, migrates old account preferences, opens the encrypted greenDAO database, then
 * sets up networking, images, speech, crash reporting, skins and sessions. Later steps depend on
 * earlier ones: GlobalData.application and the debug flag are set before the code that reads them,
 * and account migration runs before initUmeng queries AccountHelper. The DAO session, push handler
 * and upload manager live in static fields behind static getters.
 */
package com.telratec.m.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.iflytek.cloud.SpeechUtility;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.dao.DaoMaster;
import com.telratec.m.dao.DaoSession;
import com.telratec.m.dao.UpgradeHelper;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.skin.SkinEngine;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.CrashUtil;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.MCPTool;
import com.telratec.m.utils.SPUtils;
import com.telratec.m.utils.SignKey;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.xiaomi.push.PushHandler;
import com.xsj.crasheye.Crasheye;
import com.lorvirex.Session;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MApplication extends Application {
    public static final String TAG = "com.telratec.m";
    private static DaoSession daoSession;
    private static UploadManager uploadManager;
    private static Handler handler = null;
    /**
     * MultiDex.install must run here, before onCreate, so classes in secondary dex files can load
     * during startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public void onCreate() {
        super.onCreate();
        Log.d("xsj", "MApplication onCreate()");
        // Set first, because initAccount passes GlobalData.application to SPUtils.
        GlobalData.application = this;
        GlobalData.setAppInfo(getPackageName());
        // 初始化调试模式
        initDebugMode();
        GlobalData.sdRootDir = "/telratec/";
        GlobalData.sdDir = Environment.getExternalStorageDirectory().toString() + GlobalData.sdRootDir;
        // Runs before initUmeng, whose uploadUmengData reads login state and bound accounts
        // through AccountHelper.
        initAccount();
        initGreenDao();
        initUmeng();
        configUmengPaltform();
        initPush();
        runEeptyTask();
        NetHolder.init(this);
        Fresco.initialize(getApplicationContext());
        GlobalData.setAppInfo(getPackageName());
        SpeechUtility.createUtility(MApplication.this, "appid=YOUR_IFLYTEK_APPID");
        // GlobalData.DEBUG was set earlier by initDebugMode, so crash reporting starts only when
        // debug is off.
        if (!GlobalData.DEBUG) {
            Crasheye.init(MApplication.this, "YOUR_CRASHEYE_APPKEY");
            CrashUtil.getInstance().init(this);
        }
        initSkin();
        Session.setAutoSession(MApplication.this);
    }

    /**
     * Unpacks skin.zip from assets when the skin directory is missing, is not a directory, or has
     * at most one entry. It then clears the saved skin path if the chosen skin folder is absent,
     * or loads SkinEngine resources otherwise.
     */
    private void initSkin(){
        File skinfile=new File(GlobalData.getSkinDir());
        if(!skinfile.exists()||!skinfile.isDirectory()||skinfile.listFiles().length<=1){
            try {
                FileUtils.UnZipFolder(getResources().getAssets().open("skin.zip"),GlobalData.getSkinDir());
            } catch (Exception e) {
                LogUtils.e("e===========" + e.getMessage());
            }
        }
        // getSinkId may overwrite the saved path, so the folder check below uses its return value.
        String skinPaht=getSinkId();
        if(TextUtils.isEmpty(skinPaht)||!new File(GlobalData.getSkinDir()+skinPaht).exists()){
            SkinEngine.saveSkinPath("");
        }else {
            SkinEngine.getInstances().init(MApplication.this.getResources());
            SkinEngine.getInstances().initResourceId();
        }
    }

    /**
     * Keeps the saved skin path unless a fixed calendar window applies. With no selection tag, the
     * window after the first date and before the second forces "3", and the next window forces
     * "4". With tag "1" only the second window applies. Example: no tag, now past the first date
     * but before the second, gives isbig false and isxiaojie true, so "3" is chosen. Any forced id
     * is saved back.
     */
    private String getSinkId(){
        String id = SkinEngine.getSkinPath();
        String selectTag=SkinEngine.getSkinSelect();
        if(TextUtils.isEmpty(selectTag)){
            boolean isbig=compareCurrentDate("2016-2-7");
            boolean isxiaojie=compareCurrentDate("2016-2-14");
            boolean islan=compareCurrentDate("2016-2-15");
            if(isbig==false&&isxiaojie==true){
                id = "3";
                SkinEngine.saveSkinPath(id);
            }else if(isxiaojie==false&&islan==true){
                id="4";
                SkinEngine.saveSkinPath(id);
            }
        }else {
            if("1".equals(selectTag)) {
                boolean isxiaojie=compareCurrentDate("2016-2-14");
                boolean islan=compareCurrentDate("2016-2-15");
                if(isxiaojie==false&&islan==true){
                    id="4";
                    SkinEngine.saveSkinPath(id);
                }
            }
        }
        return id;
    }

    /**
     * Parses the string as midnight of that day in the default time zone. Returns true while that
     * midnight is at or after now, that is, while the day has not yet begun. A parse failure
     * yields false.
     */
    public static boolean compareCurrentDate(String data){
        boolean result = false;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date=new java.util.Date();
            Date dt1 = df.parse(data);
            long l=dt1.getTime();
            long ll = date.getTime();
            if(l>=ll){
                result = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Push registers only when both metadata values are non-empty, and only in the main process.
     * replaceAll removes every occurrence of the key name, so "MI_PUSH_APPID123" becomes "123".
     * The PushHandler is still created before the process check.
     */
    private void initPush(){
        //初始化push推送服务
        String APP_ID = getMetaData("MI_PUSH_APPID");
        String APP_KEY = getMetaData("MI_PUSH_APPKEY");
        if(!TextUtils.isEmpty(APP_ID)&&!TextUtils.isEmpty(APP_KEY)) {
            APP_ID = APP_ID.replaceAll("MI_PUSH_APPID", "");
            APP_KEY = APP_KEY.replaceAll("MI_PUSH_APPKEY", "");
            if (handler == null) {
                handler = new PushHandler(getApplicationContext());
            }
            if(shouldInit()) {
                Log.d("xsj","MI_PUSH_APPID:"+APP_ID);
                MiPushClient.registerPush(this, APP_ID,APP_KEY);
                MiPushClient.setLocalNotificationType(this,2);
            }
        }
    }

    /**
     * An absent or empty UM_SWITCH enables analytics. Any non-empty value disables channel setup,
     * tracking and events.
     */
    private void initUmeng(){
        String umengStatus = getMetaData("UM_SWITCH");
        if(TextUtils.isEmpty(umengStatus)){
            GlobalData.UM_SWITCH = true;
        }else {
            GlobalData.UM_SWITCH = false;
        }
        if(GlobalData.UM_SWITCH) {
            AnalyticsConfig.setChannel(MCPTool.getChannelId(this, "telratec", "Umeng"));
            MobclickAgent.openActivityDurationTrack(true);
            UMengHelper.init(this);
            uploadUmengData();
        }
    }

    private void configUmengPaltform(){
        SignKey.configUmengPaltform();
    }

    /**
     * On for any non-empty DEBUG value other than "UNDEBUG".
     */
    private void initDebugMode() {
        String debugMode = getMetaData("DEBUG");
        if(!TextUtils.isEmpty(debugMode)&&!"UNDEBUG".equals(debugMode)){
            GlobalData.DEBUG = true;
        }else{
            GlobalData.DEBUG = false;
        }
    }
    /**
     * True only when the current pid is listed under the package name, which is the main process
     * name.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives "" if the package lookup fails, and null if the key is absent. Callers test with
     * TextUtils.isEmpty, which treats both as empty.
     */
    private String getMetaData(String key){
        String res = "";
        try {
            ApplicationInfo info=this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            res = info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }

    private void runEeptyTask() {
        // 启动一个空任务
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                return null;
            }
        }.execute();
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * 初始化账号的
     */
    private void initAccount() {
        // Migrates old account data once. When account_info_v100 holds account_key, the account
        // string and the bound-account string are AES-encrypted and stored under new keys, with
        // empty strings skipped. The old file is then cleared, so later launches skip this step.
        // If anything throws first, the clear is skipped and the migration retries next start.
        try {
            String account_key = "account_info_v100";
            String bind_account_key = "bind_account_list";
            if (getSharedPreferences(account_key, Context.MODE_PRIVATE).contains("account_key")) {
                String data = getSharedPreferences(account_key, Context.MODE_PRIVATE).getString("account_key", "");
                if (!TextUtils.isEmpty(data)) {
                    data = SignKey.AESEncrypt(data);
                    SPUtils.put(GlobalData.application, "account_info", data);
                }
                data = getSharedPreferences(account_key, Context.MODE_PRIVATE).getString(bind_account_key, "");
                if (!TextUtils.isEmpty(data)) {
                    data = SignKey.AESEncrypt(data);
                    SPUtils.put(GlobalData.application, "account_list", data);
                }
                getSharedPreferences(account_key, Context.MODE_PRIVATE).edit().clear().commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports login and account-count changes since the last launch, then stores the current
     * values so each change is reported once.
     */
    private void uploadUmengData(){
        int laccount_count = AccountHelper.getLastAccountCount();
        int llstate = AccountHelper.getLastLoginState();
        boolean islogin = AccountHelper.isLogin();
        // Last login state: -1 reports the current state, 0 reports only a logoff, 1 only
        // a login; other values report nothing.
        switch(llstate){
            case -1:
                if(islogin){
                    UMengHelper.onEvent("LOGIN");
                }else{
                    UMengHelper.onEvent("LOGOFF");
                }
                break;
            case 0:
                if(!islogin){
                    UMengHelper.onEvent("LOGOFF");
                }
                break;
            case 1:
                if(islogin){
                    UMengHelper.onEvent("LOGIN");
                }
                break;
            default:
                // 不需要记录数据
                break;
        }
        // Stores the state that would signal a change next time. Example: logged in now stores 0,
        // so a later launch while logged out hits case 0 and sends LOGOFF.
        if(islogin){
            // 记录登录状态
            AccountHelper.saveLastLoginState(0);
        }else{
            AccountHelper.saveLastLoginState(1);
        }
        List<AccountInfo> list = AccountHelper.getBindAccountList();
        int laccount;
        // A null or empty list counts as 0 accounts. That sends no ID_COUNT event, but 0 is still
        // stored.
        if (list != null && list.size()>0) {
            laccount = list.size();
        }
        else {
            laccount = 0;
        }
        switch(laccount){
            case -1:
                break;
            case 0:
                break;
            // For one to three accounts the test reduces to a previous count that is neither 0 nor
            // the current count. Example: previous 2 and now 1 sends ID_COUNT=1, while previous 1
            // sends nothing.
            case 1:
                // Each ID_COUNT event is skipped when the last stored account count was 0.
                if(laccount_count != 0 && (laccount_count == -1 || laccount_count != 1)){
                    UMengHelper.onEvent("ID_COUNT=1");
                }
                break;
            case 2:
                if(laccount_count != 0 && (laccount_count == -1 || laccount_count != 2)){
                    UMengHelper.onEvent("ID_COUNT=2");
                }
                break;
            case 3:
                if(laccount_count != 0 && (laccount_count == -1 || laccount_count != 3)){
                    UMengHelper.onEvent("ID_COUNT=3");
                }
                break;
            default:
                // Sends only when the previous count was -1 or from 1 to 3. Example: previous 3
                // and now 5 sends it, while previous 6 does not.
                if(laccount_count != 0 && (laccount_count == -1 || laccount_count < 4)){
                    UMengHelper.onEvent("ID_COUNT>3");
                }
                break;
        }

        // 记录绑定角色状态
        AccountHelper.saveLastAccountCount(laccount);
    }

    //初始化greenDao
    private void initGreenDao(){
        // The session is static, so it is built once per process.
        if(daoSession==null) {
            UpgradeHelper helper = new UpgradeHelper(this, "xsjgame_db");
            // The key comes from SystemUtils.getUuid, with a fixed fallback when empty, and is
            // passed to getWritableDatabase.
            String encryptkey= SystemUtils.getUuid();
            if(TextUtils.isEmpty(encryptkey)){
                encryptkey="telratec-data-encrypted-key2016";
            }
            DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase(encryptkey));
            daoSession = daoMaster.newSession();
        }
    }

    /**
     * Null until onCreate has run initGreenDao.
     */
    public static DaoSession getDaoSession(){
        return daoSession;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static UploadManager getUploadManager(){
        if(null==uploadManager){
            uploadManager = new UploadManager();
        }
        return uploadManager;
    }
}
