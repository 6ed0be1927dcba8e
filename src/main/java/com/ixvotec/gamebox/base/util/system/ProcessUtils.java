/*
 * Classifies the current process from a name stored once through setProcessName, so that must run
 * first or both checks return false. For example, "com.host" is the main process and
 * "com.host:gamebox" is the service process.
 */
package com.ixvotec.gamebox.base.util.system;

/**
 * Tells the SDK's processes apart by the name GameBoxManager.init reads. The manifest runs the
 * SDK's services (PermanentService and the services it talks to, the report uploader among them)
 * in the process named by SERVICE_PROCESS_SUFFIX; the host's own process has no suffix.
 */
public class ProcessUtils {
    public static final String SERVICE_PROCESS_SUFFIX = ":gamebox";
    /**
     * The host's channel, set through GameBoxAgent.setProcessNameContains.
     */
    public static String channelId = "";
    /**
     * Null until setProcessName runs.
     */
    private static String processName = null;

    public static void setProcessName(String name) {
        processName = name;
    }

    public static boolean isMainProcess() {
        // Any colon marks a secondary process, so "com.host:other" is neither main nor service.
        return processName != null && !processName.contains(":");
    }

    public static boolean isServiceProcess() {
        return processName != null && processName.endsWith(SERVICE_PROCESS_SUFFIX);
    }

    public static boolean isInfocProcess() {
        // Gives the same answer as isServiceProcess.
        return isServiceProcess();
    }
}
