/*
 * Checks that state written one way can be read back another way: preference setters and getters
 * with different names that must share keys, a GameModel round-tripped through a Parcel, the game
 * cache database kept on disk and reopened, and a loaded cloud value taking priority over a
 * default.
 */
package com.ixvotec.gamebox.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.ixvotec.gamebox.SdkTestCase;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.func.cache.GameModelCache;
import com.ixvotec.gamebox.sdk.GameBoxAgent;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;

public class SharedStateTest extends SdkTestCase {

    @Test
    public void valuesWrittenUnderOneNameAreReadUnderTheOther() {
        initSdk();
        GameBoxPrefs prefs = GameBoxPrefs.getInstance(app);
        ActivityStyleHelper style = ActivityStyleHelper.getInstance(app);

        // Each pair below writes with one method and reads with another; a pair that does not
        // share its stored key fails here.
        assertFalse(GameBoxAgent.getUserClickFloatBallStatus(app));
        prefs.setUserActivated(true);
        assertTrue(GameBoxAgent.getUserClickFloatBallStatus(app));

        prefs.setLastPopRecord("5_1000");
        assertEquals("5_1000", prefs.getSceneRecord());

        style.setForLaunchShown(true);
        assertTrue(style.isShortcutGuideDone());

        style.setLastShowTime("com.game.one", "2026-12-16");
        assertEquals("2026-12-16", style.getShortcutDate("com.game.one"));

        prefs.setNoDataReason(12);
        assertEquals(12, prefs.getSdkEnoughState());
    }

    @Test
    public void aGameSurvivesTheIntentParcel() {
        GameModel game = new GameModel();
        game.setPackageName("com.game.one");
        game.setTitle("Game One");
        game.setEgretGameUrl("http://127.0.0.1/index.html");
        game.setGameType(5);
        game.setAppSize(2048);

        Parcel parcel = Parcel.obtain();
        game.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed so that reading starts where writing began.
        parcel.setDataPosition(0);
        GameModel copy = GameModel.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("com.game.one", copy.getPackageName());
        assertEquals("Game One", copy.getTitle());
        assertEquals("http://127.0.0.1/index.html", copy.getEgretGameUrl());
        assertEquals(5, copy.getGameType());
        assertEquals(2048, copy.getAppSize());
    }

    @Test
    public void theGameCacheKeepsGamesInItsDatabase() throws Exception {
        // The database of an earlier version, whose table already has the H5 game columns.
        File path = app.getDatabasePath("gamecache.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE games(_id integer primary key autoincrement,pn TEXT,app_name TEXT,app_size INTEGER,"
                + "last_used_time LONG,total_used_counts INTEGER,is_boosted INTEGER DEFAULT 0,game_type INTEGER DEFAULT 0,"
                + "is_user_removed INTEGER DEFAULT 0,install_date LONG,egret_game_url TEXT,egret_game_icon TEXT)");
        old.setVersion(10);
        old.close();
        initSdk();
        GameModel game = new GameModel();
        game.setPackageName("com.game.one");
        game.setTitle("Game One");
        assertTrue(GameModelCache.getInstance().add(game));

        // Clearing both static singletons makes the next getInstance build fresh objects that must
        // read from the database, proving the game was stored rather than kept in memory.
        for (String name : new String[]{"com.ixvotec.gamebox.func.cache.GameModelCache",
                "com.ixvotec.gamebox.ui.game.db.GameDataCacheImpl$DatabaseHelper"}) {
            Field instance = Class.forName(name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }

        assertEquals(1, GameModelCache.getInstance().getGameCount());
        assertEquals("Game One", GameModelCache.getInstance().getGame("com.game.one").getTitle());
    }

    @Test
    public void aLoadedCloudValueBeatsTheDefault() throws Exception {
        initSdk();
        setCloudValues("switch", "game_box_picks_time_out", "4000");

        assertEquals(4000L, CloudConfig.getLong("switch", "game_box_picks_time_out", 10000L));
        // A key with no loaded value falls back to the default passed in, 7.
        assertEquals(7, CloudConfig.getInt("switch", "missing_key", 7));
    }
}
