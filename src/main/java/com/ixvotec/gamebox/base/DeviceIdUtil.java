/*
 * Supplies the fixed module name that crash reports use.
 */
package com.ixvotec.gamebox.base;

public class DeviceIdUtil {

    /**
     * The name crash reports give the SDK's module.
     */
    public static String getModuleName() {
        return "gamebox_sdk";
    }
}
