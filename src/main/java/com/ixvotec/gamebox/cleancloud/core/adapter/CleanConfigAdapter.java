/*
 * Null-tolerant view of a CleanConfig.
 */
package com.ixvotec.gamebox.cleancloud.core.adapter;

import android.text.TextUtils;

import com.ixvotec.gamebox.cleancloud.CleanConfig;

/**
 * The config as the providers read it: a missing config or value reads as empty.
 */
public class CleanConfigAdapter {
    private final CleanConfig config;

    public CleanConfigAdapter(CleanConfig config) {
        this.config = config;
    }

    public boolean isEnabled() {
        // A missing config reads as disabled, which makes SimpleQueryProvider refuse every URI.
        return config != null && config.isEnabled();
    }

    public String getDataDir() {
        // Null and empty both become "", so callers always get a string.
        return config == null || TextUtils.isEmpty(config.getDataDir()) ? "" : config.getDataDir();
    }
}
