/*
 * Keeps the signed-in account in the static mCurrAccountInfo cache, which is loaded lazily from
 * the "account_info" preference. Also keeps a list of bound accounts under "account_list". Both
 * are stored as Gson JSON passed through SignKey.AESEncrypt and read back through
 * SignKey.AESDecrypt. saveAccountInfo writes the cache, the stored entry and the matching
 * bound-list entry together, and moves the MiPush alias to the new account. logOut unsets the
 * alias, removes both entries, clears the cache and posts login and message events.
 */
package com.telratec.m.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.telratec.m.event.EventLogin;
import com.telratec.m.event.EventNewMessage;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.SPUtils;
import com.telratec.m.utils.SignKey;
import com.telratec.m.utils.SystemUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountHelper {

    /**
     * Preference keys for the plain int and long values below; the account entries use literal
     * keys instead.
     */
    private static final String ACCOUNT_LAST_LOGIN_STATE = "account_last_login_state";
    private static final String ACCOUNT_LAST_COUNT = "account_last_count";
    private static final String ACTIVITY_LAST_MODIFIED = "activity_last_modified";
    /**
     * Shared by every accessor; while non-null it is never reread from preferences, only replaced
     * by saveAccountInfo or cleared by logOut.
     */
    private static AccountInfo mCurrAccountInfo = null;

    /**
     * True only when an account is loaded and has a user whose uid is non-null.
     */
    public static Boolean isLogin(){
        AccountInfo info = getAccountInfo();
        if (info != null && info.getUser() != null && info.getUser().uid != null){
            return true;
        }
        return false;
    }

    public static String getAccount(){
        AccountInfo info = getAccountInfo();
        return info != null ? info.getAccount() : null;
    }

    public static String getToken(){
        AccountInfo info = getAccountInfo();
        return info != null ? info.getToken() : null;
    }

    public static String getSessionId(){
        AccountInfo info = getAccountInfo();
        return info != null ? info.getSessionId() : null;
    }

    /**
     * Preferences are read only while the cache is null. An absent or empty entry leaves it null,
     * so every later call tries again. A decrypt or parse failure is printed, and whatever the
     * cache holds is returned.
     */
    public static AccountInfo getAccountInfo(){
        try {
            if (mCurrAccountInfo == null){

                String value = (String)SPUtils.get(GlobalData.application, "account_info", "");
                 if (!TextUtils.isEmpty(value)){
                    // 帐号信息以加密形式存储
                    value = SignKey.AESDecrypt(value);

                    Gson gson = new Gson();
                    mCurrAccountInfo = gson.fromJson(value, AccountInfo.class);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return mCurrAccountInfo;
    }

    /**
     * A null uid, no loaded account or an account without a user throws NullPointerException
     * inside the try, which is swallowed and gives false.
     */
    public static boolean isLoginUser(String uid){
        try {
            AccountInfo info = AccountHelper.getAccountInfo();
            if (uid.equals(info.getUser().uid)){
                return true;
            }
        } catch (Exception e){}
        return false;
    }

    /**
     * Null input does nothing. The cache is assigned before encrypting, so an exception after that
     * point leaves the cache updated but the preference or list unwritten.
     */
    public static void saveAccountInfo(AccountInfo accountInfo){
        if (accountInfo != null){
            try {
                Gson gson = new Gson();
                String data = gson.toJson(accountInfo);
                if (!TextUtils.isEmpty(data)){

                    // When the cached account name differs from the new one, the old alias is
                    // unset before the new one is set; an empty cached name skips this.
                    if (mCurrAccountInfo != null && !TextUtils.isEmpty(mCurrAccountInfo.getAccount())
                            && !mCurrAccountInfo.getAccount().equals(accountInfo.getAccount())){
                        MiPushClient.unsetAlias(GlobalData.application.getApplicationContext(), mCurrAccountInfo.getAccount(), null);
                    }
                    SystemUtils.setPushAlias(GlobalData.application, accountInfo.getAccount());
                    mCurrAccountInfo = accountInfo;
                    data = SignKey.AESEncrypt(data);
                    SPUtils.put(GlobalData.application, "account_info", data);
                    // Only an existing entry with the same account name is replaced. If none
                    // matches, the list is saved unchanged, and an absent or empty list is left
                    // alone, so appending is left to addToAccountList.
                    List<AccountInfo> infos = getBindAccountList();
                    if (infos != null && !infos.isEmpty()){
                        for (int i = 0; i < infos.size(); i++){
                            if (infos.get(i).getAccount().equals(mCurrAccountInfo.getAccount())){
                                infos.set(i, mCurrAccountInfo);
                                break;
                            }
                        }
                        saveBindAccountList(infos);
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes only the stored entries; the cached mCurrAccountInfo stays set, which is why logOut
     * clears it separately.
     */
    public static void deleteAccountInfo(){
        SPUtils.remove(GlobalData.application, "account_info");
        SPUtils.remove(GlobalData.application, "account_list");
    }

    public static void saveUuid(String uuid){
        if (!TextUtils.isEmpty(uuid)){
            SPUtils.put(GlobalData.application, "uuid", uuid);
        }
    }


    /**
     * Falls back to xsj_unique.txt in the account directory. Its whole content is read as text in
     * the platform default charset and copied into the preference, then the file is deleted.
     * Returns an empty string when neither source has a value.
     */
    public static String getUuid(){
        String uuid = (String)SPUtils.get(GlobalData.application, "uuid", "");
        if (TextUtils.isEmpty(uuid)){
            File file = new File(GlobalData.getAccountDir() + "xsj_unique.txt");
            if (file.exists()){
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while((len = fileInputStream.read(buffer)) != -1){
                        outputStream.write(buffer, 0, len);
                    }
                    byte[] data = outputStream.toByteArray();
                    uuid = new String(data);
                    saveUuid(uuid);
                    file.delete();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return uuid;
    }

    /**
     * Returns null when nothing is stored or decrypting or parsing fails, so callers must check
     * for null as well as empty.
     */
    public static List<AccountInfo> getBindAccountList() {
        try {
            String value = (String)SPUtils.get(GlobalData.application, "account_list", "");
            if (!TextUtils.isEmpty(value)){
                // 帐号列表以加密形式存储
                value = SignKey.AESDecrypt(value);

                Gson gson = new Gson();
                List<AccountInfo> accountList = gson.fromJson(value, new TypeToken<List<AccountInfo>>() {}.getType());
                // When the decrypted text parses to null and someone is signed in, the list is
                // rebuilt with just the current account and written back.
                if (accountList == null && AccountHelper.isLogin()){
                    accountList = new ArrayList<>();
                    accountList.add(getAccountInfo());
                    saveBindAccountList(accountList);
                }
                return accountList;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static void saveBindAccountList(List<AccountInfo> accountList) {
        try {
            Gson gson = new Gson();
            String data = gson.toJson(accountList);
            if (!TextUtils.isEmpty(data)) {
                data = SignKey.AESEncrypt(data);
                SPUtils.put(GlobalData.application, "account_list", data);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Needs a non-null user. An account already in the list only gets its token refreshed, an
     * unknown one is appended at the end, and a missing list becomes a one-entry list.
     */
    public static void addToAccountList(AccountInfo accountInfo){
        if (accountInfo != null && accountInfo.getUser() != null){
            List<AccountInfo> accountInfos = getBindAccountList();
            if (accountInfos != null){
                for (int i = 0; i < accountInfos.size(); i++){
                    if (accountInfos.get(i).getAccount().equals(accountInfo.getAccount())){
                        accountInfos.get(i).setToken(accountInfo.getToken());
                        saveBindAccountList(accountInfos);
                        // If the refreshed entry is the signed-in account, the cached copy takes
                        // the same token and goes through saveAccountInfo, which also puts that
                        // cached object back into the list.
                        if (accountInfos.get(i).getAccount().equals(AccountHelper.getAccount())){
                            AccountInfo current = AccountHelper.getAccountInfo();
                            current.setToken(accountInfos.get(i).getToken());
                            saveAccountInfo(current);
                        }
                        return ;
                    }
                }
                accountInfos.add(accountInfo);
                saveBindAccountList(accountInfos);
            } else {
                accountInfos = new ArrayList<>();
                accountInfos.add(accountInfo);
                saveBindAccountList(accountInfos);
            }
        }
    }

    /**
     * Only the first entry with a matching account name is removed, and the list is written only
     * when one was found.
     */
    public static void deleteFromAccountList(AccountInfo info){
        List<AccountInfo> accountInfos = getBindAccountList();
        if (accountInfos != null && info != null){
            for (int i = 0; i < accountInfos.size(); i++){
                if (accountInfos.get(i).getAccount().equals(info.getAccount())){
                    accountInfos.remove(i);
                    saveBindAccountList(accountInfos);
                    break;
                }
            }
        }
    }

    /**
     * Entries match by account name alone, so objects with different tokens still count as the
     * same account.
     */
    public static Boolean accountListContains(AccountInfo info){
        List<AccountInfo> accountInfos = getBindAccountList();
        if (accountInfos != null && info != null){
            for (AccountInfo accountInfo : accountInfos){
                if (accountInfo.getAccount().equals(info.getAccount())){
                    return true;
                }
            }
        }

        return false;
    }

    public static Boolean accountListContains(String account){
        List<AccountInfo> accountInfos = getBindAccountList();
        if (accountInfos != null && !TextUtils.isEmpty(account)){
            for (AccountInfo accountInfo : accountInfos){
                if (accountInfo.getAccount().equals(account)){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Does nothing when no account is loaded. The cache is cleared before the events are posted,
     * so a subscriber calling isLogin reads the removed preference and sees false.
     */
    public static void logOut(){
        AccountInfo accountInfo = AccountHelper.getAccountInfo();
        if (accountInfo != null){
            MiPushClient.unsetAlias(GlobalData.application, accountInfo.getAccount(), null);
            AccountHelper.deleteAccountInfo();
            mCurrAccountInfo = null;
            EventNewMessage event = new EventNewMessage();
            EventBus.getDefault().post(new EventLogin(3));
            EventBus.getDefault().post(event);
        }
    }

    public static void saveLastLoginState(int state){
        SPUtils.put(GlobalData.application, ACCOUNT_LAST_LOGIN_STATE, state);
    }

    /**
     * Returns -1 when nothing was saved; getLastAccountCount uses the same default.
     */
    public static int getLastLoginState(){
        return (int)SPUtils.get(GlobalData.application, ACCOUNT_LAST_LOGIN_STATE, -1);
    }

    public static void saveLastAccountCount(int count){
        SPUtils.put(GlobalData.application, ACCOUNT_LAST_COUNT, count);
    }

    public static int getLastAccountCount(){
        return (int)SPUtils.get(GlobalData.application, ACCOUNT_LAST_COUNT, -1);
    }

    public static void saveLastModified(long lastModified){
        SPUtils.put(GlobalData.application, ACTIVITY_LAST_MODIFIED, lastModified);
    }

    /**
     * Returns 0 when never saved; a value that cannot be read is removed and gives 0.
     */
    public static long getLastModified(){
        long value = 0;
        try {
            value = (long)SPUtils.get(GlobalData.application, ACTIVITY_LAST_MODIFIED, 0L);
        } catch (Exception e){
            SPUtils.remove(GlobalData.application, ACTIVITY_LAST_MODIFIED);
        }
        return value;
    }

    /**
     * Reads the cache field directly instead of calling getAccountInfo, so it gives false until
     * something has loaded the account.
     */
    public static boolean isSelectedRole(){
        if (mCurrAccountInfo != null && mCurrAccountInfo.getRoleInfo() != null
                && !TextUtils.isEmpty(mCurrAccountInfo.getRoleInfo().name)){
            return true;
        }
        return false;
    }
}
