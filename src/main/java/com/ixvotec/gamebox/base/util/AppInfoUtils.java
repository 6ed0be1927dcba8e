/*
 * Static helpers that other SDK code queries about the host app and the device: the SDK's storage
 * folder, the channel, network-gated auto loading, game detection and home-screen shortcut lookup.
 * Most of them read GameBoxManager's app context, so they must run after that context is set.
 */
package com.ixvotec.gamebox.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Process;

import java.io.File;

import com.ixvotec.gamebox.base.util.system.ConnectivityUtil;
import com.ixvotec.gamebox.base.util.system.LauncherUtil;
import com.ixvotec.gamebox.base.util.system.ProcessUtils;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.util.ApkInfoManager;

public class AppInfoUtils {

    /**
     * The SDK's own folder in the app's files directory, ending in "/"; made when missing.
     */
    public static String getRootDir() {
        // Gives a path such as <files dir>/gamebox/, and the path is returned whether or not
        // mkdirs succeeds.
        File dir = new File(GameBoxManager.getAppContext().getFilesDir(), "gamebox");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public static void killProcess() {
        Process.killProcess(Process.myPid());
        // Reached only if the process is still running after killProcess; it then exits with
        // status 10.
        System.exit(10);
    }

    /**
     * The host's channel, as given to GameBoxAgent.setProcessNameContains.
     */
    public static String getChannel() {
        return ProcessUtils.channelId;
    }

    /**
     * The next page of a list may load by itself only while a network is up.
     */
    public static boolean isAutoLoadAllowed() {
        return ConnectivityUtil.isNetworkConnected(GameBoxManager.getAppContext());
    }

    /**
     * An app is a game when it says so to the system, or when the clean cloud's data knows it
     * as one.
     */
    public static boolean isGame(ApplicationInfo info) {
        if (info == null) {
            return false;
        }
        // The category field exists only from API 26, hence the version check before reading it.
        // On older systems only the flag is checked before falling back to ApkInfoManager.
        if ((info.flags & ApplicationInfo.FLAG_IS_GAME) != 0
                || (Build.VERSION.SDK_INT >= 26 && info.category == ApplicationInfo.CATEGORY_GAME)) {
            return true;
        }
        return ApkInfoManager.isGame(ApkInfoManager.getInstance().getMemUsageStats(info.packageName));
    }

    /**
     * Whether the default launcher has a shortcut titled title that starts className.
     */
    public static boolean hasShortcut(Context context, String title, String className) {
        LauncherUtil util = LauncherUtil.getInstance();
        LauncherUtil.CMShortcutInfo info = LauncherUtil.findShortcut(
                util.getShortcuts(context, util.getDefaultLauncherPackage(false)), title);
        // With no default launcher the package is null, getShortcuts finds no readable provider
        // and returns null, and the result is false. A null className accepts any shortcut with
        // that title.
        return info != null && (className == null || className.equals(info.className));
    }
}
