/*
 * Answers whether a package is a home-screen app, using a set that is built once in the
 * constructor. Launchers installed or removed later show up only in a new instance.
 */
package com.ixvotec.gamebox.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The launchers installed when it is built: apps whose home screen the user returns to.
 */
public class PackageWhitelist {
    private final Set<String> launchers = new HashSet<String>();

    public PackageWhitelist(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY keeps only the activities that accept the default category along with
        // HOME.
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(home,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (infos != null) {
            for (ResolveInfo info : infos) {
                launchers.add(info.activityInfo.packageName);
            }
        }
    }

    public boolean isLauncher(String pkg) {
        // A null package is never a launcher.
        return pkg != null && launchers.contains(pkg);
    }
}
