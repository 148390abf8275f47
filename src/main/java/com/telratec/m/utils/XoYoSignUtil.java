/*
 * Builds request signatures for three services in the same way: encode the parameters with
 * SystemUtils.encodeParams, replace each literal '*' with %2A, append ':' and the URL, and pass
 * the string to the matching SignKey method with the debug flag. Each result is logged before it
 * is returned.
 */
package com.telratec.m.utils;

import java.util.Map;

public class XoYoSignUtil {

    public static String getAccountSign(Map<String, String> params, String url) {
        String sign = SystemUtils.encodeParams(params);
        // e.g. encoded "a=1*2" becomes "a=1%2A2", and the string signed is "a=1%2A2:" followed by
        // the url.
        sign = sign.replace("*", "%2A");
        String strSign = sign;
        strSign += ":" + url;
        String rst = SignKey.getAccountSign(strSign, GlobalData.DEBUG);
        LogUtils.d("sign:" + rst);
        return rst;
    }

    public static String getSNSSign(Map<String, String> params, String url) {
        String sign = SystemUtils.encodeParams(params);
        sign = sign.replace("*", "%2A");
        String strSign = sign;
        strSign += ":" + url;
        String rst = SignKey.getSNSSign(strSign, GlobalData.DEBUG);
        LogUtils.d("sign:" + rst);
        return rst;
    }

    public static String getPushSign(Map<String, String> params, String url) {
        String sign = SystemUtils.encodeParams(params);
        sign = sign.replace("*", "%2A");
        String strSign = sign;
        strSign += ":" + url;
        String rst = SignKey.getPushSign(strSign, GlobalData.DEBUG);
        LogUtils.d("sign:" + rst);
        return rst;
    }

}
