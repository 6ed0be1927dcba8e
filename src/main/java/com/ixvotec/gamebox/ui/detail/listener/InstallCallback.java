/*
 * Receives the package name the user accepted in AppDetailNavigator's prompt.
 */
package com.ixvotec.gamebox.ui.detail.listener;

/**
 * Told when the user chose to open or install an app from a prompt.
 */
public interface InstallCallback {
    void onInstall(String pkgName);
}
