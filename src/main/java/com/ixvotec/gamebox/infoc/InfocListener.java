/*
 * Lets InfocManager offer a report to the host first; a false result makes InfocManager queue the
 * report itself.
 */
package com.ixvotec.gamebox.infoc;

import com.ixvotec.gamebox.sdk.GameBoxAgent;
import com.ixvotec.gamebox.ui.game.GameReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's side of the report channel: a report goes to the host's ReportProxy when one is set.
 */
public class InfocListener {

    /**
     * True when the host took the report.
     */
    public boolean onReport(String table, Map<String, String> values) {
        GameBoxAgent.ReportProxy proxy = GameReporter.getReportProxy();
        // The proxy gets a new HashMap, so changes it makes do not reach the caller's map; with no
        // proxy the result is false and the report is queued.
        return proxy != null && proxy.report(table, new HashMap<String, String>(values));
    }
}
