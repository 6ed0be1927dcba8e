/*
 * Builds the game box's launcher shortcut. getShortcutIcon loads the bitmaps of up to four top
 * games, and compose paints them in a 2 x 2 grid on a copy of the grid shortcut background.
 * createShortcut broadcasts the install-shortcut intent with that icon, the box's name and an
 * intent that opens GameBoxActivity, and records a successful send in GameBoxPrefs per package.
 * hasShortcut prefers the default launcher's own answer and falls back to that record only when
 * the launcher can't be queried.
 */
package com.ixvotec.gamebox.ui.game.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.base.util.system.LauncherUtil;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.func.cache.BitmapLoader;
import com.ixvotec.gamebox.ui.game.GameBoxActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The game box's home-screen shortcut and its icon: up to four of the collected games' icons on
 * the box's background.
 */
public class GameIconComposer {
    /**
     * The launcher sends no reply to this broadcast, so a send that throws nothing is all the code
     * can know.
     */
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * The number of grid cells, and also the number of top game ids asked for.
     */
    private static final int MAX_ICONS = 4;

    /**
     * Draws up to four icons in a 2 x 2 grid over the background.
     */
    private static Bitmap compose(Bitmap background, Bitmap[] icons) {
        // With no background there is no icon at all, so createShortcut then puts a null icon in
        // the intent.
        if (background == null) {
            return null;
        }
        // A mutable copy is drawn on, so the background bitmap passed in is never changed.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Cell and padding come from the width only and are used for rows too. Example: 192 px
        // wide gives cell 96 and padding 16.
        int cell = result.getWidth() / 2;
        int padding = cell / 6;
        // Icons past the fourth are ignored, and a null array leaves the plain background.
        int count = icons == null ? 0 : Math.min(icons.length, MAX_ICONS);
        for (int i = 0; i < count; i++) {
            // Null or recycled slots are skipped but keep their place, so the third icon still
            // goes bottom-left. Drawing a recycled bitmap would throw.
            if (icons[i] != null && !icons[i].isRecycled()) {
                // Example with cell 96 and padding 16: i = 2 gives left 0 and top 96, so the icon
                // is scaled into (16, 112, 80, 176), a 64 x 64 square.
                int left = (i % 2) * cell;
                int top = (i / 2) * cell;
                canvas.drawBitmap(icons[i], null, new Rect(left + padding, top + padding, left + cell - padding,
                        top + cell - padding), null);
            }
        }
        return result;
    }

    /**
     * The box's icon, from the last-collected games.
     */
    public static Bitmap getShortcutIcon() {
        List<Bitmap> icons = new ArrayList<Bitmap>();
        List<String> ids = GameUiUtils.getTopGameIds(MAX_ICONS);
        // A null id list gives an empty array and so the background alone. Whatever getBitmap
        // returns, null included, keeps its index for compose.
        for (int i = 0; ids != null && i < ids.size(); i++) {
            icons.add(BitmapLoader.getInstance().getBitmap(ids.get(i)));
        }
        return compose(GameBoxManager.getResourceManager().getBitmapResources().getGridShortcutBackground(),
                icons.toArray(new Bitmap[0]));
    }

    /**
     * The folder icon: the games' icons over the folder background.
     */
    public static Bitmap createFolderIcon(Bitmap background, Bitmap[] icons) {
        return compose(background, icons);
    }

    /**
     * Asks the launcher for the box's shortcut, opening the box from source; true when asked.
     */
    public static boolean createShortcut(Context context, int source) {
        // The extra tells GameBoxActivity which source opened it.
        Intent open = new Intent(context, GameBoxActivity.class);
        open.setAction(Intent.ACTION_MAIN);
        open.putExtra("gamebox_open_from", source);
        Intent intent = new Intent(ACTION_INSTALL_SHORTCUT);
        // Asks the launcher not to add a second copy of an existing shortcut.
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, LauncherUtil.getGameBoxShortcutName());
        // The icon is composed at send time, from the top games at that moment.
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, getShortcutIcon());
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
        try {
            // Any exception from the send returns false before anything is recorded in
            // GameBoxPrefs.
            context.sendBroadcast(intent);
        } catch (Exception e) {
            return false;
        }
        GameBoxPrefs.getInstance(context).setShortcutAdded(context.getPackageName(), true);
        return true;
    }

    /**
     * The shortcut for the games just collected.
     */
    public static boolean createShortcut(List<GameModel> games, boolean fromScan) {
        return createShortcut(GameBoxManager.getAppContext(), 0);
    }

    /**
     * What the launcher shows when it can be read; otherwise, with local, whether the box asked
     * for its shortcut before.
     */
    public static boolean hasShortcut(Context context, boolean local) {
        String launcher = LauncherUtil.getInstance().getDefaultLauncherPackage(false);
        // When the launcher can be queried, its answer is returned even if false, and local is not
        // consulted.
        if (LauncherUtil.canQueryShortcut(launcher)) {
            return LauncherUtil.getInstance().hasShortcut(launcher, GameBoxActivity.class.getName());
        }
        // With local false, a launcher that can't be queried always gives false.
        return local && GameBoxPrefs.getInstance(context).isShortcutAdded(context.getPackageName());
    }

    public static boolean isLauncherSupported(Context context) {
        return LauncherUtil.getInstance().isLauncherSupported(context,
                LauncherUtil.getInstance().getDefaultLauncherPackage(false));
    }
}
