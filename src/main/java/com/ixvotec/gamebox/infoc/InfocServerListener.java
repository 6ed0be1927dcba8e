/*
 * Builds a new ReportServer on the application context on every getServer call; nothing is kept
 * between calls.
 */
package com.ixvotec.gamebox.infoc;

import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.kinfoc.ReportServer;

/**
 * The report server the queued reports go to.
 */
public class InfocServerListener {

    public ReportServer getServer() {
        return new ReportServer(GameBoxManager.getAppContext());
    }
}
