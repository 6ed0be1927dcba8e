/*
 * Answers questions about other installed apps through the PackageManager, and opens apps or links
 * through ActivityLauncher. Every lookup turns a failure into null or false rather than an
 * exception. Callers test the return value instead of catching.
 */
package com.ixvotec.gamebox.base.util.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Installed-package lookups. A package that isn't installed gives null (false for isInstalled).
 */
public class PackageUtils {

    /**
     * Flags 0 asks for the basic PackageInfo only; any exception, a missing package included,
     * returns null.
     */
    public static PackageInfo getPackageInfo(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The null checks come first, so a null context or package gives false instead of a failed
     * lookup.
     */
    public static boolean isInstalled(Context context, String pkg) {
        return context != null && pkg != null && getPackageInfo(context, pkg) != null;
    }

    public static ApplicationInfo getApplicationInfo(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The app's label, or the package name when it isn't installed.
     */
    public static String getAppName(Context context, String pkg) {
        // getApplicationInfo returns null for an uninstalled package, and also for a null context
        // because its exception is caught.
        ApplicationInfo info = getApplicationInfo(context, pkg);
        return info == null ? pkg : info.loadLabel(context.getPackageManager()).toString();
    }

    public static Drawable getAppIcon(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationIcon(pkg);
        } catch (Exception e) {
            return null;
        }
    }

    public static Intent getLaunchIntent(Context context, String pkg) {
        // The manager returns null when the package has no launcher activity, so null also covers
        // installed apps that cannot be opened.
        return pkg == null ? null : context.getPackageManager().getLaunchIntentForPackage(pkg);
    }

    public static boolean openApp(Context context, String pkg) {
        Intent intent = getLaunchIntent(context, pkg);
        // False when there is no launch intent or when ActivityLauncher reports that the start
        // failed.
        return intent != null && ActivityLauncher.startActivitySafely(context, intent);
    }

    /**
     * Opens a link (a web page, a market page) in the app that handles it.
     */
    public static boolean openLink(Context context, String uri) {
        // A null uri gives false without trying; otherwise Uri.parse takes any string, and the
        // result depends on whether some activity accepts the ACTION_VIEW intent.
        return uri != null && ActivityLauncher.startActivitySafely(context,
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
