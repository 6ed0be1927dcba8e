/*
 * Supplies the Android context, source paths and per-file version storage used to fetch config
 * files and record their versions.
 */
package com.ixvotec.gamebox.cloudconfig.sync;

import android.content.Context;

public abstract class ConfigProvider {
    protected abstract Context getContext();

    protected abstract String getMainConfigPath();

    // prefix for the entry paths listed in the main config
    protected abstract String getDataDir();

    protected abstract String readVersion(String name);

    protected abstract void writeVersion(String name, String version);
}
