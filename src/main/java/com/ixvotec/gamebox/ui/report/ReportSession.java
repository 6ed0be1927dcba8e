/*
 * Makes one random UUID when the class is first loaded and returns that same string on every call,
 * so the id changes only when the process restarts.
 */
package com.ixvotec.gamebox.ui.report;

import java.util.UUID;

/**
 * The id that ties together the reports sent by one run of the process.
 */
public class ReportSession {
    private static final String SESSION = UUID.randomUUID().toString();

    public static String current() {
        return SESSION;
    }
}
