/*
 * Robolectric tests of the game box window: its title and game grid, launching a game, the
 * first-run scan, the memory-guide rocket entry and the add tile. Games reach the box in one of
 * two ways: GameModelCache.add puts them there directly, or GameBoxAgentInitTest.writeGameRows
 * writes rows that the first scan reads. openBox opens the box as the host does and builds the
 * activity from the captured intent. The window fills asynchronously, so tests poll the visible
 * texts gathered by walking the view tree. H5GameTest reuses texts, and game builds a model with
 * only its package, title and game flag set.
 */
package com.ixvotec.gamebox.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.SdkTestCase;
import com.ixvotec.gamebox.ui.GameBoxStarsRainningView;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.func.cache.GameModelCache;
import com.ixvotec.gamebox.sdk.GameBoxAgent;
import com.ixvotec.gamebox.sdk.GameBoxAgentInitTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class GameBoxWindowTest extends SdkTestCase {

    /**
     * The texts the window shows.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    /**
     * Walks the tree depth first, parent before children. isShown is false for a hidden view or
     * any view under a hidden ancestor, so hidden texts are left out and tests can assert that a
     * text is absent.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static GameModel game(String pkg, String title) {
        GameModel game = new GameModel();
        game.setPackageName(pkg);
        game.setTitle(title);
        game.setGame(true);
        return game;
    }

    /**
     * Opens the box as the host does and builds the Activity Android would start.
     */
    private GameBoxActivity openBox() {
        GameBoxAgent.openGameBox(app, 3);
        Intent started = shadowOf(app).getNextStartedActivity();
        // Checks the captured intent targets GameBoxActivity before building an activity from it.
        assertEquals(GameBoxActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(GameBoxActivity.class, started).setup().get();
    }

    /**
     * Returns the first match in depth-first order, checking the root itself first, or null if
     * none matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theBoxShowsItsTitleAndTheCollectedGames() throws Exception {
        installApp("com.game.one", "Game One", true);
        installApp("com.game.two", "Game Two", true);
        initSdk();
        GameModelCache.getInstance().add(game("com.game.one", "Game One"));
        GameModelCache.getInstance().add(game("com.game.two", "Game Two"));

        final Activity box = openBox();

        // Waits for the second game to appear, then reads the tree once more to check the title
        // and the first game.
        assertTrue(waitFor(() -> texts(box.getWindow().getDecorView()).contains("Game Two")));
        List<String> shown = texts(box.getWindow().getDecorView());
        assertTrue(shown.contains("Game Box"));
        assertTrue(shown.contains("Game One"));
    }

    @Test
    public void aTapOnAGameLaunchesIt() throws Exception {
        installApp("com.game.one", "Game One", true);
        initSdk();
        GameModelCache.getInstance().add(game("com.game.one", "Game One"));
        final Activity box = openBox();
        assertTrue(waitFor(() -> texts(box.getWindow().getDecorView()).contains("Game One")));

        GameBoxDragGridView grid = find(box.getWindow().getDecorView(), GameBoxDragGridView.class);
        View item = grid.getChildAt(0);
        // Position 0 is Game One, the only game in the box.
        grid.performItemClick(item, 0, grid.getItemIdAtPosition(0));

        // The launch may be started from the box or from the application context, so both are
        // checked.
        Intent launched = shadowOf(box).getNextStartedActivity();
        if (launched == null) {
            launched = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("com.game.one", launched.getComponent().getPackageName());
    }

    @Test
    public void theFirstOpenScansForGamesAndShowsThem() throws Exception {
        installApp("com.game.one", "Game One", true);
        installApp("com.chat.app", "Chat", false);
        initSdk();
        // Only com.game.one is in the rows, so the installed Chat app must stay out of the box and
        // the count must be 1.
        GameBoxAgentInitTest.writeGameRows(app.getFilesDir(), "com.game.one");

        final Activity box = openBox();

        assertTrue(waitFor(() -> texts(box.getWindow().getDecorView()).contains("Game One")));
        assertEquals(1, GameModelCache.getInstance().getGameCount());
        assertTrue(!texts(box.getWindow().getDecorView()).contains("Chat"));
    }

    @Test
    public void theMemoryGuideRocketOpensWithoutPagesThroughTheFirstScanAndTheBoost() throws Exception {
        installApp("com.game.one", "Game One", true);
        initSdk();
        GameBoxAgentInitTest.writeGameRows(app.getFilesDir(), "com.game.one");
        Bundle extras = new Bundle();
        extras.putBoolean(":game_mem_guide_rocket", true);
        extras.putBoolean(":show_boost_animation", true);

        // The flags travel inside a Bundle under "extra_bundle", and the activity is built
        // directly instead of through openBox.
        final GameBoxActivity box = Robolectric.buildActivity(GameBoxActivity.class,
                new Intent(app, GameBoxActivity.class).putExtra("extra_bundle", extras)).setup().get();

        assertTrue(waitFor(() -> GameBoxPrefs.getInstance(app).isContentEnabled()));
        final long settled = System.currentTimeMillis() + 6000;
        // Lets six seconds of wall time pass for the scan and the boost to finish; the result is
        // ignored because the wait ends only by timing out.
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(1, GameModelCache.getInstance().getGameCount());
        // The stars the boost rained are the view's own: once released, the box's star image is
        // still whole.
        ((GameBoxStarsRainningView) box.findViewById(R.id.stars_rainning_view)).release();
        assertFalse(((BitmapDrawable) box.getResources().getDrawable(R.drawable.gamebox_tag_result_icon_star_0))
                .getBitmap().isRecycled());
    }

    @Test
    public void theAddTileListsAnInstalledGameNotInTheBoxAndAddPutsItThere() throws Exception {
        installApp("com.game.one", "Game One", true);
        installApp("com.game.two", "Game Two", true);
        initSdk();
        GameModelCache.getInstance().add(game("com.game.one", "Game One"));
        final Activity box = openBox();
        assertTrue(waitFor(() -> texts(box.getWindow().getDecorView()).contains("Game One")));

        GameBoxDragGridView grid = find(box.getWindow().getDecorView(), GameBoxDragGridView.class);
        // The add tile is the adapter's last item; with one game and the tile, the count of 2 puts
        // the tile at position 1.
        int addTile = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(addTile), addTile, grid.getItemIdAtPosition(addTile));
        Intent add = shadowOf(box).getNextStartedActivity();
        assertEquals(com.ixvotec.gamebox.ui.game.add.GameAddActivity.class.getName(), add.getComponent().getClassName());
        final Activity addScreen = Robolectric.buildActivity(com.ixvotec.gamebox.ui.game.add.GameAddActivity.class, add)
                .setup().get();

        // The add screen must list the installed game that is not in the box and leave out the one
        // already there.
        assertTrue(waitFor(() -> texts(addScreen.getWindow().getDecorView()).contains("Game Two")));
        assertTrue(!texts(addScreen.getWindow().getDecorView()).contains("Game One"));
        addScreen.findViewById(com.ixvotec.activesdk.R.id.addBtn).performClick();

        // Tapping add must eventually put Game Two into the cache.
        assertTrue(waitFor(() -> GameModelCache.getInstance().isGame("com.game.two")));
    }
}
