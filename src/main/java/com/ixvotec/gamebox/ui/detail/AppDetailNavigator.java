/*
 * Opens detail pages by link: an ad's click URL, its plain URL, or otherwise the market page of
 * its package. It also keeps a single pending install prompt in static fields. showInstallPrompt
 * stores it for an installed package, and confirmPrompt hands the package to the stored callback
 * and clears the callback.
 */
package com.ixvotec.gamebox.ui.detail;

import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.gamebox.base.util.system.PackageUtils;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.ui.detail.listener.InstallCallback;
import com.ixvotec.gamebox.ui.game.data.AdData;

/**
 * Opens an app's detail page: the ad's address, or the market page of its package.
 */
public class AppDetailNavigator {
    /**
     * Static, so only one prompt can be pending at a time; a later showInstallPrompt replaces it.
     */
    private static InstallCallback pendingCallback;
    private static String pendingPackage;

    /**
     * The newer picks layout, switched on by cloud config (switch / game_box_picks_new_layout).
     */
    public static boolean isNewLayout() {
        return CloudConfig.getBoolean("switch", "game_box_picks_new_layout", false);
    }

    public static void open(Context context, AdData ad, String funPos, String pageName) {
        // The click URL takes priority over the plain URL.
        String url = TextUtils.isEmpty(ad.getClickUrl()) ? ad.getUrl() : ad.getClickUrl();
        if (TextUtils.isEmpty(url)) {
            url = "market://details?id=" + ad.getPackageName();
        }
        openDetail(context, url);
    }

    public static void openDetail(Context context, String url) {
        // An empty URL opens nothing.
        if (!TextUtils.isEmpty(url)) {
            PackageUtils.openLink(context, url);
        }
    }

    /**
     * For an installed package, keeps the callback for confirmPrompt and returns true: the caller
     * then shows the prompt. Otherwise opens the package's market page and returns false.
     */
    public static boolean showInstallPrompt(Context context, InstallCallback callback, String pkgName) {
        if (PackageUtils.isInstalled(context, pkgName)) {
            pendingCallback = callback;
            pendingPackage = pkgName;
            return true;
        }
        openDetail(context, "market://details?id=" + pkgName);
        return false;
    }

    /**
     * The user accepted the prompt.
     */
    public static void confirmPrompt() {
        InstallCallback callback = pendingCallback;
        // The callback is cleared before it is called, so a second confirm does nothing.
        // pendingPackage keeps its value.
        pendingCallback = null;
        if (callback != null) {
            callback.onInstall(pendingPackage);
        }
    }
}
