// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase): the answer WeChat hands back to the
// app's wxapi.WXEntryActivity. errCode 0 is success and -2 a cancel by the user.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("errCode");
        errStr = bundle.getString("errStr");
        transaction = bundle.getString("transaction");
        openId = bundle.getString("openId");
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt("errCode", errCode);
        bundle.putString("errStr", errStr);
        bundle.putString("transaction", transaction);
        bundle.putString("openId", openId);
    }
}
