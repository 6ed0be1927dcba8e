/*
 * Holds one listener, shared by every caller, that InfocUploader asks for the report server. It
 * stays null until setListener is called.
 */
package com.ixvotec.gamebox.kinfoc.base;

import com.ixvotec.gamebox.infoc.InfocServerListener;

/**
 * Which report server the queued reports go to, as the SDK's server listener says.
 */
public class InfocServerControllerBase {
    private static InfocServerListener listener;

    public static void setListener(InfocServerListener l) {
        listener = l;
    }

    static InfocServerListener getListener() {
        return listener;
    }
}
