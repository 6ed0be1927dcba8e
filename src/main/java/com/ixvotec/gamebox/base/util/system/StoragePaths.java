/*
 * Chooses the crash-report server from the user's locale and the host's meta-data, and names the
 * remote folders ZipUploader sends each kind of log to.
 */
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
        // The locale is read from GameBoxManager on every call, so a locale change applies to the
        // next upload.
        return "CN".equalsIgnoreCase(GameBoxManager.getInstance().getLocale().getCountry());
    }

    /**
     * The url on the crash server the host's GAMEBOX_CRASH_SERVER meta-data names
     * ("scheme://host[:port]"), or the url itself without one.
     */
    public static String toServer(String url) {
        String server = GameBoxManager.getInstance().getMetaData(GameBoxManager.AuthorityConfig.KEY_CRASH_SERVER);
        if (server == null || url == null) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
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
