/*
 * Caches the PackageManager's list of installed packages in a shared singleton.
 * getInstalledPackages fills the cache lazily, and a package broadcast receiver registered by init
 * drops it so that the next call reads the list afresh. Both sides lock on the same instance, so a
 * clear never interleaves with a fill.
 */
package com.ixvotec.gamebox.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.ixvotec.gamebox.core.GameBoxManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed packages, read once and read again after a package is added, removed or
 * replaced.
 */
public class PackageInfoManager {
    private static final PackageInfoManager instance = new PackageInfoManager();
    private List<PackageInfo> packages = null;

    public static PackageInfoManager getInstance() {
        return instance;
    }

    /**
     * Called by GameBoxManager.init once its context is set.
     */
    public void init() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        GameBoxManager.getAppContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (PackageInfoManager.this) {
                    packages = null;
                }
            }
        }, filter);
    }

    public synchronized List<PackageInfo> getInstalledPackages() {
        if (packages == null) {
            try {
                packages = GameBoxManager.getAppContext().getPackageManager().getInstalledPackages(0);
            } catch (Exception e) {
                // A failed query returns an empty list and caches nothing, so the next call tries
                // again.
                return new ArrayList<PackageInfo>();
            }
        }
        // Returns a copy, so callers may change their list without touching the cache.
        return new ArrayList<PackageInfo>(packages);
    }

    public List<String> getInstalledPackageNames() {
        List<String> names = new ArrayList<String>();
        for (PackageInfo info : getInstalledPackages()) {
            names.add(info.packageName);
        }
        return names;
    }
}
