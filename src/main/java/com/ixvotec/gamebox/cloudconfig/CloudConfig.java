/*
 * Typed accessors over CloudConfigManager's string values; each converts the string and falls back
 * to the caller's default.
 */
package com.ixvotec.gamebox.cloudconfig;

import com.ixvotec.gamebox.cloudconfig.sync.CloudConfigManager;
import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * Typed reads of the cloud config values loaded by CloudConfigManager. A missing value, or one
 * that doesn't parse as the type asked for, gives the default.
 */
public class CloudConfig {

    public static String getString(String section, String key, String def) {
        return CloudConfigManager.getInstance().getValue(section, key, def);
    }

    /**
     * With localized set, a value for the user's language, under key_language (e.g.
     * "title_zh-tw"), is preferred to the plain one.
     */
    public static String getString(String section, String key, String def, boolean localized) {
        String value = getString(section, key, def);
        // The plain value becomes the fallback for the localized lookup; with key "title" and
        // language tag "zh-tw", the order tried is "title_zh-tw", then "title", then def.
        return localized ? getString(section, key + "_" + GameBoxManager.getLanguageTag(), value) : value;
    }

    public static int getInt(String section, String key, int def) {
        try {
            // The default is passed as a string so that a missing key parses back to def; " 12 "
            // gives 12, while "12a" or a number too large for an int gives def.
            return Integer.parseInt(getString(section, key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long getLong(String section, String key, long def) {
        try {
            return Long.parseLong(getString(section, key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * "true" and "1" are true, "false" and "0" false, case aside.
     */
    public static boolean getBoolean(String section, String key, boolean def) {
        String value = getString(section, key, String.valueOf(def)).trim();
        // Any other text, such as "yes" or "", gives def.
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        return def;
    }
}
