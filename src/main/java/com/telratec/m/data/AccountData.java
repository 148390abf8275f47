/*
 * Builds and sends account-system requests: bind and unbind, SMS code fetch and check,
 * password-recovery codes, game account actions, QR login and third-party login. Most methods fill
 * a string map, sign it with XoYoSignUtil.getAccountSign for a named action, add the result as
 * "sign", and pass an XSJRequest for AccountAPI to NetHolder, with results returned to the
 * listener under reqCode. The game-service and QR methods instead serialize their fields to JSON
 * with the shared Gson, RSA-encrypt that through JNIForRSA and send it alone as "data" to XoYoAPI.
 * Uuid and token are read from AccountHelper at call time.
 */
package com.telratec.m.data;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.model.ThirdLoginModel;
import com.telratec.m.net.api.AccountAPI;
import com.telratec.m.net.api.XoYoAPI;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJRequest;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.JNIForRSA;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.XoYoSignUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * <p/>
 * 账号体系相关的接口
 */
public class AccountData {
    private Gson gson = new Gson();

    /**
     * The signature covers the map as it stands when called, so each caller adds "sign" only after
     * every other field; a field put afterwards would fall outside the signature.
     */
    public String getSign(Map<String, String> params, String action) {
        return XoYoSignUtil.getAccountSign(params, action);
    }

    /**
     * The password is sent as the Base64 text of its raw 16-byte MD5 digest, not as hex, which
     * always yields a 24-character string with padding.
     */
    private String encodePassword(String password) {
        return Base64.encodeBase64String(DigestUtils.md5(password));
    }

    /**
     * 初始化
     * <p/>
     * 返回 uuid
     */
    public void initUuid(int reqCode, Class clazz, NetResponseListener listener) {
        // Only appId is signed, in a separate map; sign is then added to a second map that goes
        // into the path's query string, with null passed for the parameter map.
        Map<String, String> signMap = new HashMap<String, String>();
        signMap.put("appId", AccountAPI.getAppId());
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", AccountAPI.getAppId());
        String sign = getSign(signMap, "init");
        params.put("sign", sign);
        NetHolder.request(new XSJRequest(reqCode, new AccountAPI(), clazz, "init?" + SystemUtils.encodeParams(params), null, listener));
    }

    /**
     * 普通登录
     */
    public void bind(int reqCode, String account, String pwd, Class clazz, NetResponseListener listener) {
        // Plain login submits isLogin as "0".
        bind(reqCode, account, pwd, "0", clazz, listener);
    }

    /**
     * 登录
     *
     * @param isLogin 作为 isLogin 参数提交
     */
    public void bind(int reqCode, String account, String pwd, String isLogin, Class clazz, NetResponseListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("appId", AccountAPI.getAppId());
        params.put("password", encodePassword(pwd));
        // uuid is only added when AccountHelper has one, so the signature covers it only in that
        // case.
        if (!TextUtils.isEmpty(AccountHelper.getUuid())) {
            params.put("uuid", AccountHelper.getUuid());
        }
        params.put("isLogin", isLogin);
        // MAC address and model are optional the same way; getMacAddress is called twice, once to
        // test and once to store.
        if (!TextUtils.isEmpty(SystemUtils.getMacAddress(GlobalData.application))) {
            params.put("mac", SystemUtils.getMacAddress(GlobalData.application));
        }
        if (!TextUtils.isEmpty(Build.MODEL)) {
            params.put("model", Build.MODEL);//机型
        }
        params.put("os", "android");
        // The signature covers every field put so far, including the password digest and the
        // isLogin flag.
        String sign = getSign(params, "bind");
        params.put("sign", sign);
        // Here the map travels as the request's params argument rather than in the path, unlike
        // init and unbind.
        NetHolder.request(new XSJRequest(reqCode, new AccountAPI(), clazz, "bind", params, listener));
    }

    /**
     * 解绑定
     */
    public void unbind(int reqCode, String account, Class clazz, NetResponseListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("appId", AccountAPI.getAppId());
        // The token is put unconditionally, whatever AccountHelper.getToken returns.
        params.put("token", AccountHelper.getToken());
        if (!TextUtils.isEmpty(AccountHelper.getUuid())) {
            params.put("uuid", AccountHelper.getUuid());
        }
        String sign = getSign(params, "unbind");
        params.put("sign", sign);
        // Like init, the signed map is encoded into the query string and no parameter map is
        // passed.
        NetHolder.request(new XSJRequest(reqCode, new AccountAPI(), clazz, "unbind?" + SystemUtils.encodeParams(params), null, listener));
    }

    /**
     * 获取手机验证码
     */
    public void getPhoneCode(int reqCode, String account, Class clazz, NetResponseListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("appId", AccountAPI.getAppId());
        if (!TextUtils.isEmpty(AccountHelper.getUuid())) {
            params.put("uuid", AccountHelper.getUuid());
        }
        String sign = getSign(params, "get_phonecode");
        params.put("sign", sign);
        NetHolder.request(new XSJRequest(reqCode, new AccountAPI(), clazz, "get_phonecode", params, listener));
    }

    /**
     * 找回密码获取手机验证码
     */
    public void getPasswrodPhoneCode(int reqCode, String account, String idNumber, String phoneNumber, Class clazz, NetResponseListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("appId", AccountAPI.getAppId());
        // Both the id number and the phone are part of the signature under the get_pwd_phonecode
        // action.
        params.put("id_num", idNumber);
        params.put("phone", phoneNumber);
        if (!TextUtils.isEmpty(AccountHelper.getUuid())) {
            params.put("uuid", AccountHelper.getUuid());
        }
        String sign = getSign(params, "get_pwd_phonecode");
        params.put("sign", sign);
        NetHolder.request(new XSJRequest(reqCode, new AccountAPI(), clazz, "get_pwd_phonecode", params, listener));
    }

    /**
     * 校验手机验证码
     */
    public void accountValid(int reqCode, String account, String phonecod, Class clazz, NetResponseListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("appId", AccountAPI.getAppId());
        params.put("phonecode", phonecod);
        if (!TextUtils.isEmpty(AccountHelper.getUuid())) {
            params.put("uuid", AccountHelper.getUuid());
        }
        String sign = getSign(params, "account_valid");
        params.put("sign", sign);
        NetHolder.request(new XSJRequest(reqCode, new AccountAPI(), clazz, "account_valid", params, listener));
    }

    /**
     * 找回密码校验手机验证码
     */
    public void accountPasswordValid(int reqCode, String account, String phone, String phoneCod, Class clazz, NetResponseListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("appId", AccountAPI.getAppId());
        params.put("phone", phone);
        params.put("phonecode", phoneCod);
        if (!TextUtils.isEmpty(AccountHelper.getUuid())) {
            params.put("uuid", AccountHelper.getUuid());
        }
        String sign = getSign(params, "account_pwd_valid");
        params.put("sign", sign);
        NetHolder.request(new XSJRequest(reqCode, new AccountAPI(), clazz, "account_pwd_valid", params, listener));
    }

    /**
     * 游戏账号操作，参数经 RSA 加密后提交
     */
    public void accountHandle(int reqCode, String account, String game, String action, Class clazz, NetResponseListener listener) {
        // The "uuid" field carries the login token, not AccountHelper.getUuid, as in the other
        // game-service and QR methods.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uuid", AccountHelper.getToken());
        params.put("account", account);
        params.put("game", game);
        params.put("action", action);
        // No sign is computed; the JSON of these four fields is encrypted and becomes the only
        // parameter, "data". The JSON key order follows HashMap iteration, not insertion order.
        String data = gson.toJson(params);
        Map<String, String> signMap = new HashMap<String, String>();
        signMap.put("data", JNIForRSA.getInstance().encrypt(data));
        LogUtils.d("data:" + signMap.toString());
        NetHolder.request(new XSJRequest(reqCode, new XoYoAPI(), clazz, "gameservice/handle", signMap, listener));

    }

    /**
     * 查询游戏账号状态
     */
    public void getAccountStatus(int reqCode, String account, String game, Class clazz, NetResponseListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uuid", AccountHelper.getToken());
        params.put("account", account);
        params.put("game", game);
        String data = gson.toJson(params);
        Map<String, String> signMap = new HashMap<String, String>();
        signMap.put("data", JNIForRSA.getInstance().encrypt(data));
        LogUtils.d("params:" + signMap.toString());
        NetHolder.request(new XSJRequest(reqCode, new XoYoAPI(), clazz, "gameservice/info", signMap, listener));
    }

    /**
     * 二维码登录
     */
    public void qrLogin(int reqCode, String account, String cid, Class clazz, NetResponseListener listener) {
        LogUtils.d("params:===========qrLogin");
        Map<String, String> params = new HashMap<String, String>();
        params.put("uuid", AccountHelper.getToken());
        params.put("account", account);
        params.put("cid", cid);
        String data = gson.toJson(params);
        Map<String, String> signMap = new HashMap<String, String>();
        signMap.put("data", JNIForRSA.getInstance().encrypt(data));
        LogUtils.d("params:" + signMap.toString());
        NetHolder.request(new XSJRequest(reqCode, new XoYoAPI(), clazz, "api/qrlogin", signMap, listener));
    }

    /**
     * 二维码登陆 -屏幕反馈
     */
    public void qrLoginConfirm(int reqCode, int confirm, String confirmid, Class clazz, NetResponseListener listener) {
        // An Object-valued map lets confirm serialize as a JSON number rather than a quoted
        // string.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uuid", AccountHelper.getToken());
        params.put("confirm", confirm);
        params.put("confirm_id", confirmid);
        String data = gson.toJson(params);
        Map<String, String> signMap = new HashMap<String, String>();
        signMap.put("data", JNIForRSA.getInstance().encrypt(data));
        LogUtils.d("params:" + signMap.toString());
        NetHolder.request(new XSJRequest(reqCode, new XoYoAPI(), clazz, "api/qrlogin_confirm", signMap, listener));
    }

    /**
     * 第三方登录
     *
     * @param tpExtra 非空时作为 openid 包装成 JSON 提交
     */
    public void thirdPartyLogin(int reqCode, String tpToken, String thirdParty, String tpExtra, NetResponseListener listener) {
        // tpToken, uuid, tpExtra, model and mac are optional; appId, thirdParty and os are always
        // sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", AccountAPI.getAppId());
        if (!TextUtils.isEmpty(tpToken)) {
            params.put("tpToken", tpToken);
        }
        if (!TextUtils.isEmpty(AccountHelper.getUuid())) {
            params.put("uuid", AccountHelper.getUuid());
        }
        params.put("thirdParty", thirdParty);
        // A non-empty tpExtra is wrapped as a one-key JSON object, so "abc" becomes
        // {"openid":"abc"}, and that JSON string is signed like any other value.
        if (!TextUtils.isEmpty(tpExtra)) {
            Map<String, String> tpe = new HashMap<String, String>();
            tpe.put("openid", tpExtra);
            params.put("tpExtra", gson.toJson(tpe));
            LogUtils.d("tpExtra:" + params.get("tpExtra"));
        }
        params.put("os", "android");
        if (!TextUtils.isEmpty(Build.MODEL)) {
            params.put("model", Build.MODEL);
        }
        if (!TextUtils.isEmpty(SystemUtils.getMacAddress(GlobalData.application))) {
            params.put("mac", SystemUtils.getMacAddress(GlobalData.application));
        }
        String sign = getSign(params, "thirdPartyLogin");
        params.put("sign", sign);
        // The response is always parsed into ThirdLoginModel; unlike the other methods, callers
        // can't choose the model class.
        NetHolder.request(new XSJRequest(reqCode, new AccountAPI(), ThirdLoginModel.class, "thirdPartyLogin", params, listener));
    }
}
