package com.telratec.m;

import android.os.Environment;

import com.prirelix.android.token.core_lib.KeyStore;
import com.prirelix.token.app.KingsoftHttpCaller;
import com.prirelix.token.app.YooETokenManager;
import com.telratec.m.activity.ScreenTest;
import com.telratec.m.utils.ToastUtil;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** The e-token's screens: each test on a device with an SD card and a new process's token manager. */
public abstract class TokenJobTest extends ScreenTest {

    /**
     * The process singletons these screens share start again (the token manager, KeyStore's listeners,
     * ToastUtil's toast), and no key backup is left on the card.
     */
    @Before
    public void freshToken() throws Exception {
        // Statics outlive a single test in the same class loader, so they are reset here by
        // reflection.
        setStatic(YooETokenManager.class, "instance", null);
        setStatic(YooETokenManager.class, "isActivating", false);
        setStatic(ToastUtil.class, "toast", null);
        Field listeners = KeyStore.class.getDeclaredField("sListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The delete result is ignored, since a missing file needs no deleting.
        new File(KingsoftHttpCaller.FILE_PATH).delete();
    }

    /** The splash's part: the e-token manager fetches this device's key from the token server. */
    protected static YooETokenManager activateToken() {
        YooETokenManager token = YooETokenManager.getInstance();
        token.init(RuntimeEnvironment.getApplication());
        // This waits until the token server's answer has set the key.
        runUntil("the key", () -> token.getKey() != null);
        return token;
    }
}
