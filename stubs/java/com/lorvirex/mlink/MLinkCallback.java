// Stand-in for the deep-link SDK's MLinkCallback (com.lorvirex.mlink): what a routed link runs.
package com.lorvirex.mlink;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public interface MLinkCallback {
    void execute(Map<String, String> paramMap, Uri uri, Context context);
}
