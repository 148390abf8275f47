/*
 * Builds signed request URLs for an account and token service and sends them through the inherited
 * safe_call, which returns a JSONObject. Each request method takes a timestamp from the corrected
 * OTP time and computes an auth key: the MD5 of a method-specific concatenation of its raw
 * arguments, the timestamp and kingsoftSecretKey. It then fills a URL format string from the app
 * resources with the timestamp, the key and the arguments, URL-encoding account and game names.
 * fixResponse overrides the base class hook for raw response text, and initWithoutCodeUrlStr
 * returns its URL unsent so DownloadKeyWorker can fetch it itself.
 */
package com.prirelix.token.app;

import android.os.Environment;
import android.text.TextUtils;

import com.telratec.m.R;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.prirelix.android.token.core_lib.JsonHttpCaller;
import com.prirelix.android.token.core_lib.OTPKey;
import com.prirelix.android.token.core_lib.utils;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

public class KingsoftHttpCaller extends JsonHttpCaller {
    public static final String TAG = KingsoftHttpCaller.class.getSimpleName();
    private static final String kingsoftSecretKey = "YOUR_SECRET_KEY";
    private static final String oldSecretKey = "YOUR_OLD_SECRET_KEY";
    /**
     * Evaluated once when the class loads, under the external storage root.
     */
    public static final String FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + "kingsoft-yoo-android" + File.separator + "yoo-e.key";
    /**
     * Fixed id mixed into the lock and unlock auth keys; it is not itself placed in those URLs.
     */
    private static final String gameId = "1";
    /**
     * Fixed game name; the in-game OTP methods sign it raw and send it URL-encoded.
     */
    private static final String gameName = "剑侠情缘网络版叁";


    @Override
    public String fixResponse(String response) {
        String ret = response;
        if (!TextUtils.isEmpty(ret)) {
            StringBuilder sb = new StringBuilder();
            if (ret.startsWith("[")) {
                sb.append("{");
                sb.append("\"ok\":'").append(ret).append("'}");
                ret = sb.toString();
            }
            if (!ret.startsWith("{") || "".equals(ret))
                ret = "{\"failed\":\"other\"}";
        }
        return ret;
    }

    String getCurrentTimestamp() {
        // Each request both signs this value and sends it in the URL, so the server can recompute
        // the key from the same timestamp.
        int corrected_otp_time = OTPKey.effectiveCurrentOTPTime(GlobalData.application);
        return String.valueOf(corrected_otp_time);
    }

    /**
     * 获取游戏列表
     */
    public JSONObject getGameList() {
        String gameListUrlFmt;
        String timestamp = getCurrentTimestamp();
        // The signature covers only the timestamp and secret, since this request has no user
        // argument.
        String authKey = utils.getMD5(timestamp + kingsoftSecretKey);
        gameListUrlFmt = GlobalData.application.getString(R.string.gamelist_url_fmt);
        String getGameListUrl = String.format(gameListUrlFmt, timestamp, authKey);
        return safe_call(getGameListUrl);
    }

    /**
     * 获取短信验证码
     */
    public JSONObject getSMSCode(String passport, String gameCode, String sessionId) {
        String smsCodeUrlFmt;
        String timestamp = getCurrentTimestamp();
        String mPassport = encode(passport);
        // The MD5 is taken over the raw passport while the URL carries the encoded one; sessionId
        // is sent but not signed.
        String authKey = utils.getMD5(passport + gameCode + timestamp + kingsoftSecretKey);
        smsCodeUrlFmt = GlobalData.application.getString(R.string.sms_code_url_fmt);
        String getSMSCodeUrl = String.format(smsCodeUrlFmt, timestamp, authKey, mPassport, gameCode, sessionId);
        LogUtils.d("getSMSCode:" + getSMSCodeUrl);
        return safe_call(getSMSCodeUrl);
    }

    /**
     * 登录
     */
    public JSONObject login(String passport) {
        String loginUrlFmt;
        String timestamp = getCurrentTimestamp();
        String mPassport = encode(passport);
        // Signature order is passport then timestamp; the argument order in every method must
        // match what the server recomputes.
        String authKey = utils.getMD5(passport + timestamp + kingsoftSecretKey);
        loginUrlFmt = GlobalData.application.getString(R.string.login_url_fmt);
        String loginUrl = String.format(loginUrlFmt, timestamp, authKey, mPassport);
        LogUtils.d("loginUrl:" + loginUrl);
        return safe_call(loginUrl);
    }

    /**
     * 绑定
     */
    public JSONObject bind(String passport, String eId, String sign, String sessionId) {
        String bindUrlFmt;
        String timestamp = getCurrentTimestamp();
        // The passport is encoded only where it goes into the URL; eId, sign and sessionId are
        // signed and inserted as given, without encoding.
        String authKey = utils.getMD5(passport + eId + sign + timestamp + kingsoftSecretKey);
        bindUrlFmt = GlobalData.application.getString(R.string.bind_url_fmt);
        String bindUrl = String.format(bindUrlFmt, timestamp, authKey, encode(passport), eId, sign, sessionId);
        return safe_call(bindUrl);
    }

    /**
     * 解绑
     */
    public JSONObject unbind(String passport, String eId, String sign, String sessionId) {
        String unbindUrlFmt;
        String timestamp = getCurrentTimestamp();
        String authKey = utils.getMD5(passport + eId + sign + timestamp + kingsoftSecretKey);
        unbindUrlFmt = GlobalData.application.getString(R.string.unbind_url_fmt);
        String unbindUrl = String.format(unbindUrlFmt, timestamp, authKey, encode(passport), eId, sign, sessionId);
        LogUtils.d("unbindUrl:" + unbindUrl);
        return safe_call(unbindUrl);
    }

    /**
     * 查询反向绑定
     */
    public JSONObject querySn(String eId) {
        String queryBindingUrlFmt;
        String timestamp = getCurrentTimestamp();
        // eId is placed in the URL unencoded.
        String authKey = utils.getMD5(eId + timestamp + kingsoftSecretKey);
        queryBindingUrlFmt = GlobalData.application.getString(R.string.query_sn_url_fmt);
        String queryBindingUrl = String.format(queryBindingUrlFmt, timestamp, authKey, eId);
        return safe_call(queryBindingUrl);
    }

    /**
     * 查询绑定的用户
     */
    public JSONObject queryUser(String account) {
        String timestamp = getCurrentTimestamp();
        String authKey = utils.getMD5(account + timestamp + kingsoftSecretKey);
        String mAccount = encode(account);
        String queryUserUrlFmt = GlobalData.application.getString(R.string.query_user_url_fmt);
        String queryUserUrl = String.format(queryUserUrlFmt, timestamp, authKey, mAccount);
        return safe_call(queryUserUrl);
    }

    /**
     * Only builds the URL; DownloadKeyWorker turns it into a URI and issues its own GET.
     */
    public String initWithoutCodeUrlStr() {
        String initWithoutCodeUrlFmt = GlobalData.application.getString(R.string.init_without_code_url_fmt);
        String timestamp = getCurrentTimestamp();
        String authKey = utils.getMD5(timestamp + kingsoftSecretKey);
        String initWithoutCodeUrl = String.format(initWithoutCodeUrlFmt, timestamp, authKey);
        return initWithoutCodeUrl;
    }

    /**
     * 锁定
     */
    public JSONObject lockPassport(String passport, String eId, String sign, String sessionId) {
        String lockPassportUrlFmt;
        String timestamp = getCurrentTimestamp();
        String mPassport = encode(passport);
        // The signature uses the fixed gameId, not eId or sign, although those two still go into
        // the URL with sessionId.
        String authKey = utils.getMD5(passport + gameId + timestamp + kingsoftSecretKey);
        lockPassportUrlFmt = GlobalData.application.getString(R.string.lock_game_url_fmt);
        String lockPassportUrl = String.format(lockPassportUrlFmt, timestamp, authKey, mPassport, eId, sign, sessionId);
        LogUtils.d("lockPassportUrl:" + lockPassportUrl);
        return safe_call(lockPassportUrl);
    }

    /**
     * 解锁
     */
    public JSONObject unlockPassport(String passport, String eId, String sessionId) {
        String unlockPassportUrlFmt;
        String timestamp = getCurrentTimestamp();
        String mPassport = encode(passport);
        // Signed the same way as lockPassport, and there is no sign argument here.
        String authKey = utils.getMD5(passport + gameId + timestamp + kingsoftSecretKey);
        unlockPassportUrlFmt = GlobalData.application.getString(R.string.unlock_game_url_fmt);
        String unlockPassportUrl = String.format(unlockPassportUrlFmt, timestamp, authKey, mPassport, eId, sessionId);
        LogUtils.d("unlockGameUrl:" + unlockPassportUrl);
        return safe_call(unlockPassportUrl);
    }

    /**
     * 开启游戏内OTP保护
     */
    public JSONObject enableOTPInGame(String passport) {
        String enableOtpUrlFmt;
        String timestamp = getCurrentTimestamp();
        String mGameName = encode(gameName);
        String mPassport = encode(passport);
        // The fixed game name is signed raw and sent encoded in place of any caller-supplied game.
        String authKey = utils.getMD5(passport + gameName + timestamp + kingsoftSecretKey);
        enableOtpUrlFmt = GlobalData.application.getString(R.string.enable_otp_in_game_url_fmt);
        String enableOtpUrl = String.format(enableOtpUrlFmt, timestamp, authKey, mPassport, mGameName);
        return safe_call(enableOtpUrl);
    }

    /**
     * 关闭游戏内OTP保护
     */
    public JSONObject disableOTPInGame(String passport, String eId) {
        String disableOtpUrlFmt;
        String timestamp = getCurrentTimestamp();
        String mGameName = encode(gameName);
        String mPassport = encode(passport);
        // Signature order is passport, game name, eId, then timestamp; changing the order changes
        // the MD5 the server expects.
        String authKey = utils.getMD5(passport + gameName + eId + timestamp + kingsoftSecretKey);
        disableOtpUrlFmt = GlobalData.application.getString(R.string.disable_otp_in_game_url_fmt);
        String disableOtpUrl = String.format(disableOtpUrlFmt, timestamp, authKey, mPassport, mGameName, eId);
        return safe_call(disableOtpUrl);
    }

    /**
     * 开启交易保护
     */
    public JSONObject enableTradeProtect(String account, String eId, String sign, String sessionId) {
        String timestamp = getCurrentTimestamp();
        String mPassport = encode(account);
        String authKey = utils.getMD5(account + eId + sign + timestamp + kingsoftSecretKey);
        String enableTradeProtectFmt = GlobalData.application.getString(R.string.enable_trade_otp_protect_fmt);
        String enableTradeProtectUrl = String.format(enableTradeProtectFmt, timestamp, authKey, mPassport, eId, sign, sessionId);
        LogUtils.d("enableTradeProtect:" + enableTradeProtectUrl);
        return safe_call(enableTradeProtectUrl);
    }

    /**
     * 关闭交易保护
     */
    public JSONObject disableTradeProtect(String account, String eId, String sign, String sessionId) {
        String timestamp = getCurrentTimestamp();
        // The one-argument URLEncoder.encode uses the platform default charset, not the explicit
        // UTF-8 of encode(), and a null account throws here instead of becoming an empty string.
        String mPassport = URLEncoder.encode(account);
        String authKey = utils.getMD5(account + eId + sign + timestamp + kingsoftSecretKey);
        String disableTradeProtectFmt = GlobalData.application.getString(R.string.disable_trade_otp_protect_fmt);
        String disableTradeProtectUrl = String.format(disableTradeProtectFmt, timestamp, authKey, mPassport, eId, sign, sessionId);
        LogUtils.d("disableTradeProtect:" + disableTradeProtectUrl);
        return safe_call(disableTradeProtectUrl);
    }

    /**
     * 查询OTP服务状态
     */
    public JSONObject queryAccountStatus(String account) {
        String timestamp = getCurrentTimestamp();
        String mPassport = encode(account);
        String authKey = utils.getMD5(account + timestamp + kingsoftSecretKey);
        String queryAccountStatusUrlFmt = GlobalData.application.getString(R.string.query_account_status_url_fmt);
        String queryAccountStatusUrl = String.format(queryAccountStatusUrlFmt, timestamp, authKey, mPassport);
        return safe_call(queryAccountStatusUrl);
    }

    @Override
    protected String getUserAgent() {
        // The user agent string comes from the shared utils helper, not from this class.
        return utils.genUserAgent();
    }

    /**
     * 关联游戏
     */
    public JSONObject linkGame(String account, String eId, String sign, String gamane, String sessionId) {

        String timestamp = getCurrentTimestamp();
        // Here the game name follows the timestamp in the signature, unlike enableOTPInGame where
        // it precedes it.
        String authKey = utils.getMD5(account + eId + sign + timestamp + gamane + kingsoftSecretKey);
        String linkGameUrlFmt = GlobalData.application.getString(R.string.link_game);
        // Both account and game name are encoded; eId, sign and sessionId are inserted as given.
        String linkGameUrl = String.format(linkGameUrlFmt, timestamp, authKey, encode(account), encode(gamane), eId, sign, sessionId);
        LogUtils.d("linkGameUrl:" + linkGameUrl);
        return safe_call(linkGameUrl);

    }


    /**
     * 取消关联游戏
     */
    public JSONObject unlinkGame(String account, String eId, String sign, String gamane, String sessionId) {

        String timestamp = getCurrentTimestamp();
        // Signed exactly like linkGame, so only the resource format tells the two requests apart.
        String authKey = utils.getMD5(account + eId + sign + timestamp + gamane + kingsoftSecretKey);
        String unlinkGameUrlFmt = GlobalData.application.getString(R.string.unlink_game);
        String unlinkGameUrl = String.format(unlinkGameUrlFmt, timestamp, authKey, encode(account), encode(gamane), eId, sign, sessionId);
        LogUtils.d("unlinkGameUrl:" + unlinkGameUrl);
        return safe_call(unlinkGameUrl);
    }

    /**
     * 查询账户关联的游戏
     */
    public JSONObject getGameList(String account) {

        // This overload signs the account and uses the get_game_list format, unlike the
        // no-argument getGameList, which uses gamelist_url_fmt.
        String timestamp = getCurrentTimestamp();
        String authKey = utils.getMD5(account + timestamp + kingsoftSecretKey);
        String getGameListUrlFmt = GlobalData.application.getString(R.string.get_game_list);
        String getGameListUrl = String.format(getGameListUrlFmt, timestamp, authKey, encode(account));
        return safe_call(getGameListUrl);
    }

    /**
     * 编码
     */
    private String encode(String str) {
        // Returns an empty string when encoding throws, including for a null input, so the URL
        // gets an empty field instead of the call aborting; spaces become '+'.
        String res = "";
        try {
            res = URLEncoder.encode(str, "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }
}
