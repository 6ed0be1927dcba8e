/*
 * Working record for one running process during a scan. It holds identity, packages and probe
 * reasons, plus the severity and subLevel that are later unified across the process's group and
 * copied into the ProcessModel. The default priority of 20 equals ProcessModel.DEFAULT_PRIORITY.
 */
package com.alterel.boostengine.process;

import java.util.ArrayList;

public class RunningProcessInfo {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_WARN = 1;
	public static final int STATE_DANGER = 2;
	public static final int LEVEL_NORMAL = 0;
	public static final int LEVEL_WARN = 1;
	public static final int LEVEL_DANGER = 2;
	public String name = null;
	public ArrayList<String> packages = new ArrayList<String>();
	public ArrayList<CleanReason> reasons = new ArrayList<CleanReason>();
	public int severity = 0; // level
	public int subLevel = 0; // extra score
	public int priority = 20;
	public int uid = 0;
	public int pid = 0;
}
