/*
 * Tests the box's home-screen features against fakes: the install-shortcut broadcast, the guide
 * listing the launcher's shortcuts, the recent game icons with the shown count, and the recommend
 * dialog with its dismiss callback. collect installs game packages with a grey icon and puts them
 * straight into GameModelCache, skipping any scan. installLauncher sets up HomeLauncher with the
 * given shortcut titles. Every test calls initSdk first.
 */
package com.ixvotec.gamebox.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.SdkTestCase;
import com.ixvotec.gamebox.example.HomeLauncher;
import com.ixvotec.gamebox.func.cache.GameModelCache;
import com.ixvotec.gamebox.ui.game.GameBoxActivity;
import com.ixvotec.gamebox.ui.game.GameBoxGuideDialogActivity;
import com.ixvotec.gamebox.ui.game.GameBoxWindowTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShortcutsAndGuidesTest extends SdkTestCase {

    /**
     * The default home app, com.home, whose shortcuts on the first screen have these titles.
     */
    private void installLauncher(String... titles) throws Exception {
        // HomeLauncher.install clears earlier rows, so exactly these titles are listed. Every
        // shortcut shares one solid icon and has a null intent.
        HomeLauncher.install(app, installApp("com.home", "Home", false));
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xFF3366CC);
        for (String title : titles) {
            HomeLauncher.add(title, null, icon);
        }
    }

    private void collect(String... packages) {
        for (String pkg : packages) {
            // The package name doubles as the label.
            installApp(pkg, pkg, true);
            shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(0xFF888888));
            // Games enter the cache directly in the order given. This order is what
            // getRecentGameIcon's newest-first ordering is checked against.
            GameModelCache.getInstance().add(GameBoxWindowTest.game(pkg, pkg));
        }
    }

    private static int icons(View view) {
        // Counts ImageViews holding a drawable in the subtree. The loop condition stops at once
        // for views that are not ViewGroups, so leaves end the recursion.
        int count = view instanceof ImageView && ((ImageView) view).getDrawable() != null ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += icons(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    @Test
    public void theBoxShortcutIsAskedOfTheLauncherWithTheBoxsIcon() {
        initSdk();
        collect("com.game.one", "com.game.two");

        assertTrue(GameBoxAgent.createGameBoxShortcut());

        List<Intent> installs = new ArrayList<Intent>();
        // Only broadcasts with the launcher's install-shortcut action count, and exactly one is
        // expected.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
                installs.add(broadcast);
            }
        }
        assertEquals(1, installs.size());
        assertEquals(app.getString(R.string.gamebox_tag_app_name_r1), installs.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The shortcut must open GameBoxActivity by explicit component.
        Intent open = installs.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(GameBoxActivity.class.getName(), open.getComponent().getClassName());
        assertNotNull(GameBoxAgent.getGameBoxShortcutIcon());
    }

    @Test
    public void theGuideListsTheLaunchersShortcutsAndWithoutAnyCloses() throws Exception {
        initSdk();
        // The box's own title is listed among the shortcuts along with Mail and Maps. The test
        // checks that Mail and Maps appear.
        installLauncher(app.getString(R.string.gamebox_tag_app_name_r1), "Mail", "Maps");

        GameBoxAgent.showGameBoxGuideDialog(app);
        // showGameBoxGuideDialog only records an activity start, so the guide activity is built
        // from that intent.
        Activity guide = Robolectric.buildActivity(GameBoxGuideDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        List<String> texts = GameBoxWindowTest.texts(guide.getWindow().getDecorView());
        assertTrue(texts.contains("Mail"));
        assertTrue(texts.contains("Maps"));
        assertTrue(texts.contains(app.getString(R.string.gamebox_tag_guide_dialog_content)));
        assertTrue(texts.contains(app.getString(R.string.gamebox_tag_btn_ok)));
        // With shortcuts to list, the close button is gone and the guide stays open.
        assertEquals(View.GONE, guide.findViewById(R.id.close_dialog_bt).getVisibility());
        assertFalse(guide.isFinishing());

        // With no shortcut rows, the next guide activity must finish itself during setup.
        HomeLauncher.ROWS.clear();
        GameBoxAgent.showGameBoxGuideDialog(app);
        assertTrue(Robolectric.buildActivity(GameBoxGuideDialogActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get().isFinishing());
    }

    @Test
    public void theRecentIconsAreTheLastCollectedGamesNewestFirstAndTheCountIsTheGamesShown() {
        initSdk();
        collect("com.game.one", "com.game.two", "com.game.three");
        // Games two and three get distinct drawables so assertSame can tell which package each
        // icon came from. Game one keeps the grey icon.
        Drawable two = new ColorDrawable(0xFF00AA00);
        Drawable three = new ColorDrawable(0xFFAA0000);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.game.two", two);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.game.three", three);

        // Two of three games are requested. The expected result is three then two, the last
        // collected first, with game one left out.
        List<Drawable> icons = GameBoxAgent.getRecentGameIcon(2);

        assertEquals(2, icons.size());
        assertSame(three, icons.get(0));
        assertSame(two, icons.get(1));
        // The shown count covers all three games, not only the two icons returned.
        assertEquals(3, GameBoxAgent.getShowGameCount());
    }

    @Test
    public void theRecommendDialogShowsTheGamesAndItsDismissTellsTheHost() {
        initSdk();
        collect("com.game.one", "com.game.two");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicBoolean dismissed = new AtomicBoolean();

        GameBoxAgent.showGameBoxRecommendDialog(host, 1, 2, dialog -> dismissed.set(true));

        // The dialog must be showing, with two image views holding drawables, one per collected
        // game.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, icons(dialog.getWindow().getDecorView()));
        dialog.dismiss();
        // The dismiss notification goes through the main looper, so it is idled before the flag is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(dismissed.get());
    }
}
