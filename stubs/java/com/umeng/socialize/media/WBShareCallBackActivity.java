// Stand-in for Umeng social's WBShareCallBackActivity (com.umeng.socialize.media), the base of the app's
// WBShareActivity that Weibo returns to after a share. ShareAction has already reported the share, so it
// only closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
