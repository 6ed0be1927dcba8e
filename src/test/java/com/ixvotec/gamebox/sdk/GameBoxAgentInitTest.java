/*
 * Checks GameBoxAgent start-up under Robolectric. It covers init in the main process, a game scan
 * run through PermanentService, reports routed to a host proxy, and debug mode failing on missing
 * metadata. The tests rely on SdkTestCase for app, initSdk, installApp and waitFor. Robolectric
 * only records service starts, so the scan test builds PermanentService from the recorded intent
 * itself.
 */
package com.ixvotec.gamebox.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.ixvotec.gamebox.SdkTestCase;
import com.ixvotec.gamebox.base.crash.CrashHandler;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.func.cache.GameModelCache;
import com.ixvotec.gamebox.service.PermanentService;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.util.ConfigurationErrorException;
import com.ixvotec.gamebox.util.DebugConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class GameBoxAgentInitTest extends SdkTestCase {

    /**
     * Rows of the clean cloud's memory data: the packages it knows as games.
     */
    public static void writeGameRows(File filesDir, String... packages) {
        // The file is created in filesDir if absent, and the table only if missing. Rows are
        // upserted on pkg, so repeating a package leaves one row. Every package gets the same
        // fixed memory numbers.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(filesDir, "appmem2_hf_en.db"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS app_mem(pkg TEXT PRIMARY KEY,avg_mem INTEGER,min_mem INTEGER,"
                + "max_mem INTEGER,default_mem INTEGER,samples INTEGER)");
        for (String pkg : packages) {
            db.execSQL("INSERT OR REPLACE INTO app_mem VALUES(?,?,?,?,?,?)", new Object[]{pkg, 150000, 100000, 200000, 120000, 5});
        }
        db.close();
    }

    @Test
    public void initInTheMainProcessSetsUpAndStartsThePermanentService() {
        initSdk();

        // Init is expected to install CrashHandler as the default uncaught-exception handler and
        // to read the host's metadata.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals("1", GameBoxManager.getInstance().getMid());
        assertEquals("YOUR_FACEBOOK_PLACEMENT_ID", GameBoxManager.getInstance().getMetaData("GAMEBOX_FACEBOOK_ID"));
        // Init must have asked for PermanentService with ACTION_KEEP. The 0 default makes a
        // missing extra fail the comparison.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PermanentService.class.getName(), service.getComponent().getClassName());
        assertEquals(PermanentService.ACTION_KEEP, service.getIntExtra(PermanentService.EXTRA_ACTION, 0));
    }

    @Test
    public void scanGameCollectsTheInstalledGamesTheCleanCloudKnows() throws Exception {
        installApp("com.game.one", "Game One", true);
        installApp("com.game.two", "Game Two", true);
        installApp("com.chat.app", "Chat", false);
        initSdk();
        // The game rows are written after initSdk, so only the later scan can see them.
        writeGameRows(app.getFilesDir(), "com.game.one", "com.game.two");

        GameBoxAgent.scanGame(app);
        Intent scan = null;
        // Every started service is drained, keeping the last one, which the test expects to be the
        // scan request.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            scan = intent;
        }
        assertEquals(PermanentService.ACTION_SCAN_GAMES, scan.getIntExtra(PermanentService.EXTRA_ACTION, 0));
        // Robolectric only records the start, so the service is created and given the scan intent
        // by hand.
        Robolectric.buildService(PermanentService.class, scan).create().startCommand(0, 1);

        // waitFor polls until the cache holds exactly two games. Chat has neither the game flag
        // nor a row, so its presence would make the count three.
        assertTrue(waitFor(() -> GameModelCache.getInstance().getGameCount() == 2));
        HashSet<String> titles = new HashSet<String>();
        for (GameModel game : GameModelCache.getInstance().getGames()) {
            titles.add(game.getTitle());
        }
        assertEquals(new HashSet<String>(java.util.Arrays.asList("Game One", "Game Two")), titles);
    }

    @Test
    public void aReportReachesTheHostsProxy() {
        initSdk();
        final List<String> received = new ArrayList<String>();
        GameBoxAgent.setReportProxy(new GameBoxAgent.ReportProxy() {
            @Override
            public boolean report(String action, HashMap<String, String> param) {
                // Each call is recorded as the action and the "package" parameter joined by a
                // space, so a single string can be compared.
                received.add(action + " " + param.get("package"));
                return true;
            }
        });
        try {
            GameReporter.report(2, 1, "com.game.one", "");
        } finally {
            // The proxy is cleared in the finally, so it does not outlive this test even if report
            // throws.
            GameBoxAgent.setReportProxy(null);
        }
        assertEquals(1, received.size());
        assertEquals("gamesdk_pageevent com.game.one", received.get(0));
    }

    @Test
    public void enableDebugMakesMissingMetaDataFail() {
        // GAMEBOX_MID is removed from the app's metadata in the package manager's own PackageInfo,
        // so initSdk reads the changed copy.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
                .metaData.remove("GAMEBOX_MID");
        initSdk();
        // Without debug, init still completes with a missing GAMEBOX_MID and still yields a mid.
        assertNotNull(GameBoxManager.getInstance().getMid());

        // After enableDebug, the same init must throw ConfigurationErrorException.
        // DebugConfig.DEBUG is reset in the finally so later tests run without debug.
        GameBoxAgent.enableDebug();
        try {
            initSdk();
            fail("a host without GAMEBOX_MID is told in debug builds");
        } catch (ConfigurationErrorException e) {
            // expected
        } finally {
            DebugConfig.DEBUG = false;
        }
    }
}
