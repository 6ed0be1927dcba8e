/*
 * Robolectric tests of H5 games opened from box ads: the Egret runtime activity, its shortcut
 * flow, offline handling and the web page activity. openAd parses a one-ad list from JSON carrying
 * the given URL and opens it through GameUiUtils; the URL's prefix, gamebox_egret or
 * gamebox_html5_webview, decides which activity starts. The activity's private engine and
 * externalInterface fields are read by reflection to drive the game's message channel and check
 * the engine state. setOnline flips the active network through the ConnectivityManager shadow.
 */
package com.ixvotec.gamebox.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.SdkTestCase;
import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.example.HomeLauncher;
import com.ixvotec.gamebox.func.cache.GameModelCache;
import com.ixvotec.gamebox.ui.game.data.AdListResult;
import com.ixvotec.gamebox.ui.game.utils.EgretGameUtils;
import com.ixvotec.gamebox.ui.widget.CmNetworkStateViewFlipper;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

public class H5GameTest extends SdkTestCase {
    /**
     * The package used for the ad, the stored game directory and the shortcut extras.
     */
    private static final String H5 = "com.h5.tiles";

    /**
     * The box opens an ad with this URL, as a picks row does.
     */
    private void openAd(String url) {
        // Builds a single ad with package H5 and the given URL, then opens it as a tap on a picks
        // row would.
        GameUiUtils.openAd(app, AdListResult.parse("110101", "{\"code\":1,\"ads\":[{\"id\":\"h1\",\"title\":\"Tiles\","
                + "\"pkg\":\"" + H5 + "\",\"type\":1,\"ad_type\":0,\"url\":\"" + url + "\"}]}").getAds().get(0), "", "");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses, and
        // throws NoSuchFieldException when the name is absent; setAccessible allows reading
        // private fields.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void setOnline(boolean online) {
        // A Wi-Fi network marked available, whose detailed state and state are both connected or
        // both disconnected.
        NetworkInfo network = ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    private ActivityController<GameEgretActivity> openStoredEgretGame() throws Exception {
        // Storing index.html under filesDir/egret/<pkg>/game before initSdk makes the game local;
        // the activity then shows this exact text.
        write(new File(app.getFilesDir(), "egret/" + H5 + "/game/index.html"), "<title>Tiles</title> tap the tiles");
        initSdk();
        openAd("gamebox_egret:http://127.0.0.1:18080/tiles/index.html");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GameEgretActivity.class.getName(), started.getComponent().getClassName());
        // Returns the controller after setup so tests can either take the activity or drive its
        // lifecycle.
        return Robolectric.buildActivity(GameEgretActivity.class, started).setup();
    }

    @Test
    public void anEgretGameRunsOnItsIndexFileAnswersTheLanguageAndReportsThePlayTime() throws Exception {
        GameEgretActivity game = openStoredEgretGame().get();
        assertTrue(GameBoxWindowTest.texts(game.getWindow().getDecorView()).contains("<title>Tiles</title> tap the tiles"));

        EgretGameEngine.Channel bridge = (EgretGameEngine.Channel) field(game, "externalInterface");
        // A type 1 request with a callback must be answered on egret_dosth with the language.
        bridge.receive("android_dosth", "{\"type\":1,\"isCallBack\":true,\"playtime\":true}");
        assertTrue(bridge.getSent("egret_dosth").contains("\"language\":\"en\""));

        Map<String, String> report = catchReports("gamesdk_whitetilewifiH5");
        // About 1.1 s of play, which must be reported as playtime "1" when the back key closes the
        // game.
        Thread.sleep(1100);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("1", report.get("playtime"));
        assertEquals("stopped", ((EgretGameEngine) field(game, "engine")).getState());
        assertTrue(game.isFinishing());
    }

    @Test
    public void aGameClosedOtherwiseThanByTheBackKeyStopsItsEngine() throws Exception {
        ActivityController<GameEgretActivity> game = openStoredEgretGame();
        // Closing through the lifecycle alone must also stop the engine.
        game.pause().stop().destroy();
        assertEquals("stopped", ((EgretGameEngine) field(game.get(), "engine")).getState());
    }

    @Test
    public void aGameThatAllowsItOffersAShortcutWhoseCreateAsksTheLauncher() throws Exception {
        GameEgretActivity game = openStoredEgretGame().get();
        // The home app has another H5 game's shortcut: that is not this game's.
        PackageInfo home = installApp("com.home", "Home", false);
        // The home app is marked as a system app before HomeLauncher registers it.
        home.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        HomeLauncher.install(app, home);
        // That shortcut targets GameEgretActivity but carries no package extra, so matching on the
        // activity alone would wrongly treat this game as having a shortcut.
        HomeLauncher.add("Other game", new Intent(app, GameEgretActivity.class), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ((EgretGameEngine.Channel) field(game, "externalInterface")).receive("android_dosth",
                "{\"type\":2,\"isCreateShortCut\":true}");
        // After the create-shortcut message, the back key starts the box, and building it shows
        // the shortcut dialog.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        Robolectric.buildActivity(GameBoxActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EgretCreateShortCutDialog);
        dialog.findViewById(R.id.game_create_shortcut).performClick();

        // The box may ask for its own shortcut too, after its first scan.
        Intent shortcut = null;
        // Keeps the install-shortcut broadcast whose target carries this game's package, skipping
        // the box's own.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            Intent target = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())
                    && H5.equals(target.getStringExtra(EgretGameUtils.EXTRA_PKG))) {
                shortcut = target;
            }
        }
        assertNotNull(shortcut);
        assertEquals(GameEgretActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals(EgretGameUtils.FROM_SHORTCUT, shortcut.getIntExtra(EgretGameUtils.EXTRA_FROM, 0));
        assertEquals(5, GameModelCache.getInstance().getGame(H5).getGameType());
    }

    @Test
    public void offlineAShortcutToAGameNotStoredSaysSoAndStartsNoRuntime() throws Exception {
        initSdk();
        setOnline(false);
        // No game files are stored for this test, and the device is offline when the shortcut
        // opens the game.
        Intent shortcut = new Intent(app, GameEgretActivity.class).putExtra(EgretGameUtils.EXTRA_FROM, EgretGameUtils.FROM_SHORTCUT)
                .putExtra(EgretGameUtils.EXTRA_PKG, H5).putExtra(EgretGameUtils.EXTRA_URL, "http://127.0.0.1:18080/tiles/index.html");

        GameEgretActivity game = Robolectric.buildActivity(GameEgretActivity.class, shortcut).setup().get();

        assertTrue(game.isFinishing());
        assertEquals(app.getString(R.string.gamebox_tag_game_no_network), ShadowToast.getTextOfLatestToast());
        // The engine field stays null, so no runtime was started.
        assertNull(field(game, "engine"));
    }

    @Test
    public void theWebGamePageLoadsItsUrlAndOfflineShowsTheNoNetworkPageWhoseRetryReloads() throws Exception {
        initSdk();
        openAd("gamebox_html5_webview:http://127.0.0.1:18080/tiles/index.html");
        Activity page = Robolectric.buildActivity(GameWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The page loads the ad URL without its prefix.
        assertEquals("http://127.0.0.1:18080/tiles/index.html", shadowOf(web).getLastLoadedUrl());

        setOnline(false);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the error and then the finished page must hide
        // the WebView and show the no-network state.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://127.0.0.1:18080/tiles/index.html");
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:18080/tiles/index.html");
        CmNetworkStateViewFlipper states = (CmNetworkStateViewFlipper) page.findViewById(R.id.viewflipper_layout);
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(GameBoxWindowTest.texts(states).contains(app.getString(R.string.gamebox_tag_game_no_network)));

        // Loading a blank page changes the last loaded URL, so the next check proves the retry
        // reloaded the game URL.
        web.loadUrl("about:blank");
        setOnline(true);
        states.findViewById(R.id.btn_retry).performClick();
        assertEquals("http://127.0.0.1:18080/tiles/index.html", shadowOf(web).getLastLoadedUrl());

        // The game's own pages load in the page; any other site opens outside it.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/tiles/level2.html"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page.html"));
        // The outside site is handed to a started activity whose data is that URL.
        assertEquals("http://other.example/page.html", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
