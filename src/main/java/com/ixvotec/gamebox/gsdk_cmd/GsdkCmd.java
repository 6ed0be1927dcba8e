/*
 * Names the broadcast action, its two extras, and the command codes that GsdkCommandManager's
 * receiver reads and dispatches.
 */
package com.ixvotec.gamebox.gsdk_cmd;

/**
 * The command broadcast: action "com.alterel.sdk.cmd" with these extras.
 */
public class GsdkCmd {
    public static final String ACTION_CMD = "com.alterel.sdk.cmd";
    public static final String EXTRA_ACTION = "gsdk_cmd_action";
    /**
     * Read into GsdkCommand.packageName, which is null when the extra is absent.
     */
    public static final String EXTRA_PACKAGE = "gsdk_cmd_package";
    /**
     * Sent every six hours: scan the installed apps for games.
     */
    public static final int CMD_SCAN_GAMES = 512;
    /**
     * Sent every twelve hours: fetch a newer cloud config.
     */
    public static final int CMD_UPDATE_CONFIG = 1024;
}
