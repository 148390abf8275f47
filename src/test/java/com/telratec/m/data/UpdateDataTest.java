/*
 * Reads the seeded game list, app version, build version and tool list through UpdateData and
 * checks each against the values the server holds.
 */
package com.telratec.m.data;

import static org.junit.Assert.assertEquals;

import com.telratec.m.model.BuildVersionModel;
import com.telratec.m.model.GameListResponse;
import com.telratec.m.model.GameToolsModel;
import com.telratec.m.model.UpdateVersionResponse;

import org.junit.Test;

public class UpdateDataTest extends StandInTest {

    @Test
    public void gameListVersionsAndToolsComeFromTheSeed() {
        GameListResponse games = ok(call(a -> UpdateData.getGameList(1, a)));
        // Three games are seeded, and the first is checked by name.
        assertEquals(3, games.getData().size());
        assertEquals("云海仙踪", games.getData().get(0).getGameName());

        UpdateVersionResponse version = ok(call(a -> UpdateData.checkUpateVersion(2, UpdateVersionResponse.class, a)));
        assertEquals(300344, version.getResults().get(0).getBuildnumber());
        BuildVersionModel build = ok(call(a -> UpdateData.getBuildVersion(3, a)));
        // The minimum version comes back as 300000, below the 300344 build number listed above.
        assertEquals(300000, build.minVersion);
        GameToolsModel tools = ok(call(a -> UpdateData.getToolList(4, "1", a)));
        assertEquals(3, tools.toolList.size());
    }
}
