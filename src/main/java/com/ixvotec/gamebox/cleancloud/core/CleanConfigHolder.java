package com.ixvotec.gamebox.cleancloud.core;

import com.ixvotec.gamebox.cleancloud.CleanConfig;

/**
 * Static slot for the host's CleanConfig; null until setConfig runs, and each later call replaces
 * it.
 */
public class CleanConfigHolder {
    private static CleanConfig config;

    public static void setConfig(CleanConfig cfg) {
        config = cfg;
    }

    public static CleanConfig getConfig() {
        return config;
    }
}
