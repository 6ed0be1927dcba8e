/*
 * Finds the default home app and reads its shortcuts from the launcher's content provider at
 * <launcher package>.settings. getShortcuts turns the favorites rows into CMShortcutInfo objects,
 * which findShortcut, getOtherShortcuts, getDesktopInfo and hasShortcut then search or group.
 * Reading yields null or false instead of throwing when the provider is absent or refuses access.
 * Helpers take their context from GameBoxManager unless one is passed in.
 */
package com.ixvotec.gamebox.base.util.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.ixvotec.gamebox.core.GameBoxManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The default launcher and its home-screen shortcuts, read from the launcher's favorites table
 * (content://launcher.package.settings/favorites) where it lets other apps read it.
 */
public class LauncherUtil {
    /**
     * Broadcast action that shortcut-accepting launchers listen for; isShortcutSupported asks
     * whether any receiver for it exists.
     */
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final LauncherUtil instance = new LauncherUtil();

    /**
     * A shortcut on the home screen.
     */
    public static class CMShortcutInfo {
        /**
         * The fields map one to one onto the favorites columns. packageName and className come
         * from the row's intent URI and stay null when that URI names no component.
         */
        public String title;
        public int screen;
        public String packageName;
        public String className;
        public byte[] icon;
        public String iconResource;
        public String iconPackageName;
    }

    /**
     * The home screens that hold shortcuts.
     */
    public static class LauncherDesktopInfo {
        /**
         * Distinct screen numbers, each held once.
         */
        public HashSet<Integer> setScreen = new HashSet<Integer>();
    }

    public static LauncherUtil getInstance() {
        return instance;
    }

    private static Context context() {
        return GameBoxManager.getAppContext();
    }

    /**
     * The package of the default home app, or null when none is chosen.
     */
    public String getDefaultLauncherPackage(boolean refresh) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context().getPackageManager().resolveActivity(home, 0);
        // When no default is set, the system resolves home to its chooser in package android, and
        // that counts as no launcher.
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info.activityInfo.packageName;
    }

    private static String authority(String launcherPkg) {
        // For example, "a.b" gives "a.b.settings".
        return launcherPkg + ".settings";
    }

    /**
     * The launcher lets its shortcuts be read.
     */
    public boolean isLauncherSupported(Context context, String launcherPkg) {
        // Checks only that such a provider exists. Reading it can still fail for lack of
        // permission, and getShortcuts turns that into null.
        return launcherPkg != null
                && context.getPackageManager().resolveContentProvider(authority(launcherPkg), 0) != null;
    }

    public static boolean canQueryShortcut(String launcherPkg) {
        return getInstance().isLauncherSupported(context(), launcherPkg);
    }

    /**
     * A launcher that doesn't come with the system.
     */
    public static boolean isThirdPartyLauncher(String launcherPkg) {
        ApplicationInfo info = PackageUtils.getApplicationInfo(context(), launcherPkg);
        // A package with no ApplicationInfo does not count as third party.
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    /**
     * A launcher takes shortcuts sent to it.
     */
    public static boolean isShortcutSupported(Context context) {
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(
                new Intent(ACTION_INSTALL_SHORTCUT), 0);
        return receivers != null && !receivers.isEmpty();
    }

    /**
     * The name of the game box's shortcut.
     */
    public static String getGameBoxShortcutName() {
        return GameBoxManager.getResourceManager().getStringResources().getAppName();
    }

    /**
     * The launcher's shortcuts, or null when they can't be read.
     */
    public List<CMShortcutInfo> getShortcuts(Context context, String launcherPkg) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse("content://" + authority(launcherPkg) + "/favorites"),
                    new String[]{"title", "screen", "intent", "icon", "iconResource", "iconPackage"}, null, null, null);
            if (cursor == null) {
                return null;
            }
            List<CMShortcutInfo> list = new ArrayList<CMShortcutInfo>();
            while (cursor.moveToNext()) {
                CMShortcutInfo info = new CMShortcutInfo();
                info.title = cursor.getString(0);
                info.screen = cursor.getInt(1);
                String intentUri = cursor.getString(2);
                if (intentUri != null) {
                    // A malformed URI throws URISyntaxException, which makes the whole read return
                    // null rather than skipping just that row.
                    Intent intent = Intent.parseUri(intentUri, 0);
                    if (intent.getComponent() != null) {
                        info.packageName = intent.getComponent().getPackageName();
                        info.className = intent.getComponent().getClassName();
                    }
                }
                info.icon = cursor.getBlob(3);
                info.iconResource = cursor.getString(4);
                info.iconPackageName = cursor.getString(5);
                list.add(info);
            }
            return list;
        } catch (Exception e) {
            // Covers a provider that refuses access or is missing, as well as rows that fail to
            // parse.
            return null;
        } finally {
            // The cursor is closed on success and on failure alike.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static CMShortcutInfo findShortcut(List<CMShortcutInfo> shortcuts, String title) {
        if (shortcuts != null && title != null) {
            for (CMShortcutInfo info : shortcuts) {
                // Uses an exact, case-sensitive match, and the first matching shortcut wins.
                if (title.equals(info.title)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * The shortcuts on the same screen as the given one (itself first), at most four; without one,
     * the first four on the first screen.
     */
    public List<CMShortcutInfo> getOtherShortcuts(List<CMShortcutInfo> shortcuts, CMShortcutInfo around) {
        List<CMShortcutInfo> result = new ArrayList<CMShortcutInfo>();
        if (shortcuts == null) {
            return result;
        }
        // Without a reference shortcut, screen 0 is used. around is compared by identity, so an
        // equal copy of it in the list would be added again.
        int screen = around != null ? around.screen : 0;
        if (around != null) {
            result.add(around);
        }
        for (CMShortcutInfo info : shortcuts) {
            // For example, with around on screen 2 and six screen-2 shortcuts in the list, the
            // result is around plus the first three others in list order.
            if (result.size() < 4 && info != around && info.screen == screen) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * shortcuts must not be null, and an empty list gives no screens.
     */
    public LauncherDesktopInfo getDesktopInfo(List<CMShortcutInfo> shortcuts) {
        LauncherDesktopInfo info = new LauncherDesktopInfo();
        for (CMShortcutInfo shortcut : shortcuts) {
            info.setScreen.add(shortcut.screen);
        }
        return info;
    }

    /**
     * The launcher has a shortcut that starts the given activity of this app.
     */
    public boolean hasShortcut(String launcherPkg, String className) {
        List<CMShortcutInfo> shortcuts = getShortcuts(context(), launcherPkg);
        if (shortcuts != null) {
            for (CMShortcutInfo info : shortcuts) {
                // className must not be null, and the shortcut's package is not compared.
                if (className.equals(info.className)) {
                    return true;
                }
            }
        }
        return false;
    }
}
