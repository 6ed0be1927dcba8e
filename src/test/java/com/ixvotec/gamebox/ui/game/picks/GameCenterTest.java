/*
 * Robolectric tests of the game box's Game Center tab, run against the local ad server. The server
 * tests serve an ad list, call initSdk, open the box with openGameCenter, and then poll with
 * waitFor, because the rows arrive asynchronously. findText and shows search the box window's
 * whole view tree for an exact text. Callers walk findText's result up through getParent to the
 * view that takes a tap.
 */
package com.ixvotec.gamebox.ui.game.picks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.SdkTestCase;
import com.ixvotec.gamebox.sdk.GameBoxAgent;
import com.ixvotec.gamebox.ui.game.ColorPointMoveLoadingView;
import com.ixvotec.gamebox.ui.game.GameBoxActivity;
import com.ixvotec.gamebox.ui.game.GameBoxWindowTest;
import com.ixvotec.gamebox.ui.game.data.AdListResult;
import com.ixvotec.gamebox.ui.game.fragment.GameCenterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class GameCenterTest extends SdkTestCase {
    /**
     * Two single-app rows (type 1, ad_type 0). The tap test expects the second row's url as the
     * data of the intent it opens.
     */
    public static final String TWO_ADS = "{\"code\":1,\"ads\":["
            + "{\"id\":\"a1\",\"title\":\"Racer\",\"pkg\":\"com.ads.racer\",\"type\":1,\"ad_type\":0,\"desc\":\"Fast cars\","
            + "\"url\":\"market://details?id=com.ads.racer\"},"
            + "{\"id\":\"a2\",\"title\":\"Puzzle\",\"pkg\":\"com.ads.puzzle\",\"type\":1,\"ad_type\":0,\"desc\":\"Tiles\","
            + "\"url\":\"market://details?id=com.ads.puzzle\"}]}";

    /**
     * Opens the box and turns to the Game Center tab.
     */
    static GameBoxActivity openGameCenter(android.app.Application app) {
        // Robolectric records the intent that openGameBox starts rather than launching it, so the
        // box is built from that intent. setup() creates and resumes it, and page 1 of the pager
        // is the Game Center.
        GameBoxAgent.openGameBox(app, 3);
        GameBoxActivity box = Robolectric.buildActivity(GameBoxActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ((ViewPager) box.findViewById(R.id.gamebox_viewswitcher)).setCurrentItem(1);
        return box;
    }

    /**
     * The search starts from the decor view of the box's window, so any view attached to that
     * window counts, not only one fragment's views.
     */
    static boolean shows(GameBoxActivity box, String text) {
        return GameBoxWindowTest.texts(box.getWindow().getDecorView()).contains(text);
    }

    /**
     * The search is depth-first in child order. The first TextView whose whole text equals text
     * wins, and null means nothing matched.
     */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theGameCenterShowsTheAdServersRows() throws Exception {
        // The list is served before initSdk and before the box opens, so the first ad request
        // already finds it.
        startServer();
        serve("ads/110101.json", TWO_ADS);
        initSdk();

        final GameBoxActivity box = openGameCenter(app);

        assertTrue(waitFor(() -> shows(box, "Racer") && shows(box, "Puzzle")));
        assertTrue(shows(box, "Fast cars"));
    }

    @Test
    public void aSecondOpenShowsTheRowsKeptFromTheFirst() throws Exception {
        startServer();
        serve("ads/110101.json", TWO_ADS);
        initSdk();
        final GameBoxActivity first = openGameCenter(app);
        assertTrue(waitFor(() -> shows(first, "Racer")));
        // With the server stopped, the second box can only show rows kept from the first load.
        server.stop();

        final GameBoxActivity second = openGameCenter(app);
        waitFor(() -> true);

        assertTrue(shows(second, "Racer"));
        assertTrue(shows(second, "Puzzle"));
    }

    @Test
    public void afterAServerErrorTheNextTryLoadsTheRows() throws Exception {
        // Nothing is served here, so the ad request gets LocalServer's 404 for a missing file.
        startServer();
        initSdk();
        final GameBoxActivity box = openGameCenter(app);
        // requests.txt proves a request reached the server. The extra second lets the failed
        // answer settle before the check that no rows show.
        assertTrue(waitFor(() -> new java.io.File(server.getReceived(), "requests.txt").isFile()));
        final long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertFalse(shows(box, "Racer"));

        serve("ads/110101.json", TWO_ADS);
        // centerFragment is private, so reflection reaches it by that exact name.
        java.lang.reflect.Field field = GameBoxActivity.class.getDeclaredField("centerFragment");
        field.setAccessible(true);
        GameCenterFragment center = (GameCenterFragment) field.get(box);
        assertTrue(center.tryLoad());

        assertTrue(waitFor(() -> shows(box, "Racer")));
    }

    @Test
    public void theFootersLoadingDotsMoveAgainWhenTheListAttachesThemAgain() {
        initSdk();
        // The footer's dots, as a list that recycles its footer detaches and attaches them.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(page);
        page.setContentView(parent);
        ColorPointMoveLoadingView dots = new ColorPointMoveLoadingView(page);
        parent.addView(dots);

        // Removing the view detaches it from the window, which must stop the dots. Adding it back
        // must restart them without any other call.
        parent.removeView(dots);
        assertFalse(dots.isAnimating());
        parent.addView(dots);

        assertEquals(View.VISIBLE, dots.getVisibility());
        assertTrue(dots.isAnimating());
        dots.stopAnimation();
    }

    @Test
    public void aTapOnARowOpensTheAppsPage() throws Exception {
        startServer();
        serve("ads/110101.json", TWO_ADS);
        initSdk();
        final GameBoxActivity box = openGameCenter(app);
        assertTrue(waitFor(() -> shows(box, "Puzzle")));
        // Another list binds a row of its own position.
        SingleAdsCardImpl.getInstance().getView(AdListResult.parse("15000", TWO_ADS).getAds().get(0), 0, null, false, false,
                new Handler(), box, "15000");
        // The map is caught after another list bound row 0 for position 15000 through the shared
        // SingleAdsCardImpl. The site it carries must still be the box's 110101, not the position
        // bound last.
        Map<String, String> report = catchReports("gamesdk_tabshow");

        View row = findText(box.getWindow().getDecorView(), "Puzzle");
        // The loop climbs from the title to the ancestor with id listitem_layout, which takes the
        // row's tap.
        while (row.getId() != R.id.listitem_layout) {
            row = (View) row.getParent();
        }
        row.performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.ads.puzzle", opened.getDataString());
        assertEquals("110101", report.get("site"));
    }
}
