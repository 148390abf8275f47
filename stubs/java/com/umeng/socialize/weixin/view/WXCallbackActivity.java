// Stand-in for Umeng social's WXCallbackActivity (com.umeng.socialize.weixin.view), the base of the app's
// wxapi.WXEntryActivity: reads WeChat's answer from the intent it was started with, hands it to onResp
// (which passes it, with the intent's extras, to UMShareAPI's pending sign-in) and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.UMShareAPI;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            BaseResp resp = new BaseResp() {
                @Override
                public int getType() {
                    return 1;
                }
            };
            resp.fromBundle(extras);
            onResp(resp);
        }
        finish();
    }

    public void onResp(BaseResp resp) {
        Bundle data = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        if (resp.openId != null) {
            data.putString("openid", resp.openId);
        }
        UMShareAPI.get(this).onWeixinResp(resp.errCode, resp.errStr, data);
    }
}
