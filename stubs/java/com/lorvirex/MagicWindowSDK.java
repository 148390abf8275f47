// Stand-in for the deep-link SDK's MagicWindowSDK (com.lorvirex): keeps the configuration and opens the
// SDK's stored settings (ConfigManager) with its context. There is no deep-link service behind it.
package com.lorvirex;

import android.util.Log;

import com.lorvirex.common.util.ConfigManager;

public class MagicWindowSDK {
    private static MWConfiguration sConfiguration;

    public static void initSDK(MWConfiguration configuration) {
        sConfiguration = configuration;
        ConfigManager.init(configuration.getContext());
        if (configuration.isDebug()) {
            Log.d("MagicWindowSDK", "init channel=" + configuration.getChannel());
        }
    }

    public static MWConfiguration getConfiguration() {
        return sConfiguration;
    }
}
