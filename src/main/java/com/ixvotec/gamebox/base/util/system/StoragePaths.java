package com.ixvotec.gamebox.base.util.system;

import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * Where crash reports go: the region of the report server and its folders for each kind of
 * log.
 */
public class StoragePaths {

    /**
     * Users in mainland China report to the domestic server.
     */
    public static boolean isDomestic() {
        return "CN".equalsIgnoreCase(GameBoxManager.getInstance().getLocale().getCountry());
    }

    public static String getCrashUploadDir() {
        return "crash";
    }

    public static String getMiniDumpUploadDir() {
        return "minidump";
    }

    public static String getAnrUploadDir() {
        return "anr";
    }

    public static String getDataAnrUploadDir() {
        return "data_app_anr";
    }
}
