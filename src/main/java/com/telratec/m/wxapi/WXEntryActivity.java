/*
 * Passes each WeChat response straight to the inherited callback-activity handling.
 */
package com.telratec.m.wxapi;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	
	@Override
	public void onResp(BaseResp resp) {
		super.onResp(resp); 
	}
}
