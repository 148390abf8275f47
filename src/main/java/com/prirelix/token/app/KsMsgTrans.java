/*
 * Turns a status code into a message by scanning the ks_code_msg string array, whose entries are
 * "code|message" pairs. An exact code match wins; otherwise the entry whose code is "other" is
 * used, and null is returned if neither exists.
 */
package com.prirelix.token.app;

import android.content.Context;
import android.util.Log;

import com.telratec.m.R;

import junit.framework.Assert;

public class KsMsgTrans {

  public static final String TAG = "KsMsgTrans";

  public static String transCode(Context context, String code) {
    Assert.assertNotNull(code);
    Log.d("MsgTrans", "got code: " + code);

    String[] items = context.getResources().getStringArray(R.array.ks_code_msg);
    for (String item : items) {
      // Limit -1 keeps trailing empty fields, so "x|" splits into two parts with an empty message
      // and the length assertion passes.
      String[] code_msg = item.split("\\|", -1);
      Assert.assertEquals(code_msg.length, 2);
      if (code.equals(code_msg[0])) {
        Log.d("MsgTrans", "return msg: " + code_msg[1]);
        return code_msg[1];
      }
    }

    // Fallback pass, reached only when no entry matched the code exactly.
    for (String item : items) {
      String[] code_msg = item.split("\\|", -1);
      if ("other".equals(code_msg[0])) {
        Log.d("MsgTrans", "return msg: " + code_msg[1]);
        return code_msg[1];
      }
    }
    return null;
  }
}
