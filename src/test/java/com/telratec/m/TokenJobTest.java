package com.telratec.m;

import android.os.Environment;

import com.prirelix.android.token.core_lib.KeyStore;
import com.prirelix.token.app.KingsoftHttpCaller;
import com.prirelix.token.app.YooETokenManager;
import com.telratec.m.dao.CacheDBHelper;
import com.telratec.m.utils.ToastUtil;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** The e-token's screens: each test on a device with an SD card and a new process's token manager. */
public abstract class TokenJobTest extends JobScreenTest {

    /**
     * Robolectric keeps static state from test to test while each gets a new application and new files: the
     * process singletons these screens share start again here (the token manager, KeyStore's listeners, the
     * cache database, ToastUtil's toast), and no key backup is left on the card.
     */
    @Before
    public void freshToken() throws Exception {
        set(YooETokenManager.class, "instance", null);
        set(YooETokenManager.class, "isActivating", false);
        set(CacheDBHelper.class, "instance", null);
        set(ToastUtil.class, "toast", null);
        ((List<?>) field(KeyStore.class, "sListeners").get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(KingsoftHttpCaller.FILE_PATH).delete();
    }

    /** The splash's part: the e-token manager fetches this device's key from the token server. */
    protected static YooETokenManager activateToken() {
        YooETokenManager token = YooETokenManager.getInstance();
        token.init(RuntimeEnvironment.getApplication());
        runUntil("the key", () -> token.getKey() != null);
        return token;
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        field(c, name).set(null, value);
    }
}
