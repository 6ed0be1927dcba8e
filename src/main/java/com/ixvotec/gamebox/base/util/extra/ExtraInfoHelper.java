/*
 * Builds a title and text pair that describes a package's installer and install times.
 */
package com.ixvotec.gamebox.base.util.extra;

import android.content.pm.PackageInfo;

import com.ixvotec.gamebox.base.util.system.PackageUtils;
import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * Extra lines for a crash report about the app: {title, text}.
 */
public class ExtraInfoHelper {

    public String[] getExtraInfo(String pkg) {
        PackageInfo info = PackageUtils.getPackageInfo(GameBoxManager.getAppContext(), pkg);
        // No package info means no extra lines.
        if (info == null) {
            return null;
        }
        String installer = GameBoxManager.getAppContext().getPackageManager().getInstallerPackageName(pkg);
        // An unknown installer appears as "installer=null", and both times are milliseconds since
        // the epoch.
        return new String[]{"----extra----", "installer=" + installer + "\nfirstinstall="
                + info.firstInstallTime + "\nlastupdate=" + info.lastUpdateTime};
    }
}
