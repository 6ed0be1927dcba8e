package com.ixvotec.gamebox.base.util;

import android.os.Process;

import com.ixvotec.gamebox.base.util.system.ConnectivityUtil;
import com.ixvotec.gamebox.base.util.system.ProcessUtils;
import com.ixvotec.gamebox.core.GameBoxManager;

public class AppInfoUtils {

    /**
     * The SDK's own folder in the app's files directory, ending in "/".
     */
    public static String getRootDir() {
        return GameBoxManager.getAppContext().getFilesDir().getAbsolutePath() + "/gamebox/";
    }

    public static void killProcess() {
        Process.killProcess(Process.myPid());
        System.exit(10);
    }

    /**
     * The host's channel, as given to GameBoxAgent.setProcessNameContains.
     */
    public static String getChannel() {
        return ProcessUtils.channelId;
    }

    /**
     * The next page of a list may load by itself only while a network is up.
     */
    public static boolean isAutoLoadAllowed() {
        return ConnectivityUtil.isNetworkConnected(GameBoxManager.getAppContext());
    }
}
