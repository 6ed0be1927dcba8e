/*
 * Receives AppOpenWatcher's foreground changes in three forms: an opened app, the changed top task
 * with the previous one, and a package switch.
 */
package com.ixvotec.gamebox.service;

/**
 * What AppOpenWatcher tells its callbacks when the foreground app changes.
 */
public interface AppOpenCallback {
    void onAppOpened(String pkgName, long time, String className);

    void onTaskChanged(RunningTaskModel task, RunningTaskModel last);

    void onAppSwitched(String pkg, int numRunning, String lastPackage);
}
