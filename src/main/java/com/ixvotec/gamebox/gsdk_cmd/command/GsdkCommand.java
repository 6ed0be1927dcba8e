/*
 * An immutable pair of a command code and a package name, built from a broadcast's extras; the
 * package is null when the extra is absent.
 */
package com.ixvotec.gamebox.gsdk_cmd.command;

/**
 * A command received by the service process, and the app that sent it.
 */
public class GsdkCommand {
    public final int action;
    public final String packageName;

    public GsdkCommand(int action, String packageName) {
        this.action = action;
        this.packageName = packageName;
    }
}
