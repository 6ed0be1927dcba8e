/*
 * A mutable holder for a package name and the time it was opened.
 */
package com.ixvotec.gamebox.base.model;

/**
 * The app in the foreground and when it came there.
 */
public class AppInfo {
    private String packageName;
    private long lastOpenTime;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setLastOpenTime(long lastOpenTime) {
        this.lastOpenTime = lastOpenTime;
    }

    /**
     * Returns the holder to the state of a new instance: a null package and time 0.
     */
    public void clearInfo() {
        packageName = null;
        lastOpenTime = 0;
    }
}
