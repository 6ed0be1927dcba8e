/*
 * Robolectric tests of the card kinds in the Game Center list. Most tests serve EVERY_CARD, open
 * the box through GameCenterTest's helpers, and wait until the cards show. They then check what
 * renders and what a tap starts, walking up from a found text to the clickable view. Two tests
 * skip the server and feed AdListResult.parse output straight into PicksController.buildPickItems
 * or a RecommendCardView.
 */
package com.ixvotec.gamebox.ui.game.picks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.SdkTestCase;
import com.ixvotec.gamebox.core.ActivityStyleHelper;
import com.ixvotec.gamebox.ui.game.GameBoxActivity;
import com.ixvotec.gamebox.ui.game.GameWebActivity;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.data.AdListResult;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The screen is 3000dp tall so that all seven cards can lay out at once and the text searches
 * reach the last ones.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class PicksCardsTest extends SdkTestCase {
    /**
     * There are seven ads, one for each ad_type. The 1016 card has neither subs nor pkg, and its
     * title must not show. Every other card's title or sub titles must show.
     */
    private static final String EVERY_CARD = "{\"code\":1,\"ads\":["
            + "{\"id\":\"c1\",\"title\":\"Editors pick\",\"ad_type\":1015,\"subs\":["
            + "{\"id\":\"s1\",\"title\":\"Rec One\",\"pkg\":\"com.rec.one\"},{\"id\":\"s2\",\"title\":\"Rec Two\",\"pkg\":\"com.rec.two\"}]},"
            + "{\"id\":\"c2\",\"title\":\"New arrivals\",\"ad_type\":1018,\"subs\":["
            + "{\"id\":\"b1\",\"title\":\"Banner One\",\"pkg\":\"com.banner.one\",\"url\":\"market://details?id=com.banner.one\"}]},"
            + "{\"id\":\"c3\",\"title\":\"Sponsored\",\"ad_type\":1016},"
            + "{\"id\":\"c4\",\"title\":\"Html Card\",\"ad_type\":1023,\"pkg\":\"com.h5.card\","
            + "\"url\":\"gamebox_html5_webview:http://127.0.0.1/game.html\"},"
            + "{\"id\":\"c5\",\"title\":\"Html Banner\",\"ad_type\":1029,\"subs\":["
            + "{\"id\":\"h1\",\"title\":\"H5 One\",\"pkg\":\"com.h5.one\",\"url\":\"gamebox_egret:h5one\"}]},"
            + "{\"id\":\"c6\",\"title\":\"Game Card\",\"ad_type\":1022,\"pkg\":\"com.card.game\"},"
            + "{\"id\":\"c7\",\"title\":\"Single\",\"type\":1,\"ad_type\":0,\"pkg\":\"com.single.app\"}]}";

    private GameBoxActivity openWithEveryCard() throws Exception {
        startServer();
        serve("ads/110101.json", EVERY_CARD);
        initSdk();
        final GameBoxActivity box = GameCenterTest.openGameCenter(app);
        // Single is the last ad, and H5 One is a sub item of the 1029 card. Both must show before
        // any test looks at the list.
        assertTrue(waitFor(() -> GameCenterTest.shows(box, "Single") && GameCenterTest.shows(box, "H5 One")));
        return box;
    }

    @Test
    public void everyCardTypeShowsItsItems() throws Exception {
        GameBoxActivity box = openWithEveryCard();

        for (String title : new String[]{"Editors pick", "Rec One", "Rec Two", "Banner One", "Html Card", "H5 One",
                "Game Card", "Single"}) {
            assertTrue(title, GameCenterTest.shows(box, title));
        }
        assertFalse(GameCenterTest.shows(box, "Sponsored"));
    }

    @Test
    public void aTapOnABannerOpensItsGameAndRecordsTheDay() throws Exception {
        GameBoxActivity box = openWithEveryCard();

        // The tap goes to the text's parent, which is the view of the banner's page.
        View page = GameCenterTest.findText(box.getWindow().getDecorView(), "Banner One");
        ((View) page.getParent()).performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.banner.one", opened.getDataString());
        // Only one banner item was tapped, so the stored banner packages must be exactly its
        // package. A day record must also exist now.
        assertEquals("com.banner.one", ActivityStyleHelper.getInstance(app).getBannerPkgs());
        assertFalse(ActivityStyleHelper.getInstance(app).getBannerDayRecords().isEmpty());
    }

    @Test
    public void anInstalledRecommendedAppAsksToOpenEachTimeItIsTapped() throws Exception {
        GameBoxActivity box = openWithEveryCard();
        // The app is installed only after the rows are bound, so its installed state must be read
        // when the item is tapped.
        installApp("com.rec.one", "Rec One", false);
        View item = GameCenterTest.findText(box.getWindow().getDecorView(), "Rec One");
        while (item.getTag(R.id.recommedLay) == null) {
            item = (View) item.getParent();
        }

        item.performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.dismiss();
        item.performClick();

        // A second tap after dismissing must show a new dialog, so the prompt appears on every
        // tap, not just the first.
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aBannerPickKeepsItsNewGamesWhenAnotherBannerFollows() throws Exception {
        initSdk();
        GameBoxActivity box = GameCenterTest.openGameCenter(app);
        // With (b1, 1, one) the format gives
        // {"id":"b1","ad_type":1018,"subs":[{"id":"s1","pkg":"com.pick.one"}]}. The list therefore
        // holds the slots entry followed by two banners of one sub each.
        String banner = "{\"id\":\"%s\",\"ad_type\":1018,\"subs\":[{\"id\":\"s%s\",\"pkg\":\"com.pick.%s\"}]}";
        // The slots entry (type 10000) leads the list, as the server sends it.
        ArrayList<AdData> items = AdListResult.parse("110101", "{\"code\":1,\"ads\":[{\"id\":\"slots\",\"ad_type\":10000},"
                + String.format(banner, "b1", "1", "one")
                + "," + String.format(banner, "b2", "2", "two") + "]}").getAds();

        // Entry 3 of the built list must be a LoadParams, or the cast throws. Position 0 and count
        // 1 are expected even though a second banner follows.
        LoadParams pick = (LoadParams) new PicksController(box, null, 1).buildPickItems(items).get(3);

        assertEquals(0, pick.position);
        assertEquals(1, pick.count);
    }

    @Test
    public void aRecommendCardWhoseItemsAllHideShowsTheNextAd() throws Exception {
        initSdk();
        GameBoxActivity box = GameCenterTest.openGameCenter(app);
        // c1's only item has hide 1 and c2's has hide 0. Every item of the first card hides, and
        // none of the second card's items do.
        String card = "{\"id\":\"%s\",\"ad_type\":1015,\"subs\":[{\"id\":\"s%s\",\"pkg\":\"com.rec.%s\",\"hide\":%s}]}";
        ArrayList<AdData> items = AdListResult.parse("110101", "{\"code\":1,\"ads\":["
                + String.format(card, "c1", "1", "one", "1") + "," + String.format(card, "c2", "2", "two", "0") + "]}").getAds();
        RecommendCardView cardView = new RecommendCardView(box, new Handler(), new PicksController(box, null, 1), false);
        // Both bindData calls fill this one inflated view, as happens when a list row is recycled.
        // The second bind must undo the GONE that the first one set.
        View view = cardView.inflateView(null, null, LayoutInflater.from(box), "110101");

        cardView.bindData(items.get(0), 0, true, false, 0);
        assertEquals(View.GONE, view.findViewById(R.id.gamebox_all_recommend).getVisibility());
        cardView.bindData(items.get(1), 0, true, false, 0);

        assertEquals(View.VISIBLE, view.findViewById(R.id.gamebox_all_recommend).getVisibility());
    }

    @Test
    public void anHtml5CardOpensItsGamePage() throws Exception {
        GameBoxActivity box = openWithEveryCard();

        View card = GameCenterTest.findText(box.getWindow().getDecorView(), "Html Card");
        while (card.getId() != R.id.gamebox_html_card) {
            card = (View) card.getParent();
        }
        // The tap on the gamebox_html_card view must start GameWebActivity, checked by its class
        // name.
        card.performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(GameWebActivity.class.getName(), opened.getComponent().getClassName());
    }
}
