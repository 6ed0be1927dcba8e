/*
 * Receives a switch as the previous and the current package name.
 */
package com.ixvotec.gamebox.service;

public interface AppSwitchListener {
    void onAppSwitch(String lastPkg, String currentPkg);
}
