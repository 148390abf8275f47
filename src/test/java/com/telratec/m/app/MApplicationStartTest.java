/*
 * Checks start-up on the application object that Robolectric builds from the manifest:
 * GlobalData.application must be that same object, and a DAO session must exist. It then writes an
 * account in the older preferences format, runs initAccount through reflection and clears
 * AccountHelper's cached account so the next reads come from storage. It asserts that the account,
 * token and bound list survived the move and that the old key was removed, and it logs out at the
 * end so no signed-in state is left behind.
 */
package com.telratec.m.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;

import com.telratec.m.business.AccountHelper;
import com.telratec.m.utils.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * MApplication, created from the manifest, starts its database and moves an account kept by an
 * older version into the encrypted store.
 */
@RunWith(RobolectricTestRunner.class)
public class MApplicationStartTest {

    @Test
    public void startOpensDatabaseAndMovesLegacyAccount() throws Exception {
        MApplication app = (MApplication) RuntimeEnvironment.getApplication();
        assertSame(app, GlobalData.application);
        assertNotNull(MApplication.getDaoSession());

        // Both values are written in the older plain JSON form under the keys the migration reads.
        SharedPreferences legacy = app.getSharedPreferences("account_info_v100", Context.MODE_PRIVATE);
        legacy.edit()
                .putString("account_key", "{\"token\":\"t\",\"user\":{\"uid\":\"7\",\"login\":\"carol\"}}")
                .putString("bind_account_list", "[{\"user\":{\"uid\":\"7\",\"login\":\"carol\"}}]")
                .commit();
        // getDeclaredMethod with setAccessible reaches initAccount whatever its access modifier.
        Method initAccount = MApplication.class.getDeclaredMethod("initAccount");
        initAccount.setAccessible(true);
        initAccount.invoke(app);
        Field cached = AccountHelper.class.getDeclaredField("mCurrAccountInfo");
        cached.setAccessible(true);
        // Static field, hence the null target; without this reset the getters could answer from
        // memory instead of the migrated store.
        cached.set(null, null);

        assertEquals("carol", AccountHelper.getAccount());
        assertEquals("t", AccountHelper.getToken());
        assertEquals(1, AccountHelper.getBindAccountList().size());
        // After the move the legacy key is gone from the old file.
        assertFalse(legacy.contains("account_key"));
        // Logs out so the account and bound list do not stay stored for other tests.
        AccountHelper.logOut();
    }
}
