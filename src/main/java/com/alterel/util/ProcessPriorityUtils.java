/*
 * Reads /proc/<pid>/oom_adj as one integer. Any failure, such as a process that has already
 * exited, gives UNKNOWN_PRIORITY, which is 20. That lies above MIN_KILLABLE_PRIORITY, the
 * threshold callers compare against.
 */
package com.alterel.util;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Reads a process's out-of-memory adjustment, the kernel's priority for killing it: the lower, the
 * more important the process.
 */
public class ProcessPriorityUtils {
	/**
	 * Service processes and everything below them (adj 5 and up) may be killed; foreground,
	 * visible, perceptible, backup and heavy-weight processes may not.
	 */
	public static final int MIN_KILLABLE_PRIORITY = 5;
	/**
	 * Returned when the value cannot be read; the same as ProcessModel's default priority.
	 */
	private static final int UNKNOWN_PRIORITY = 20;

	public static int getPriority(int pid) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/" + pid + "/oom_adj"));
			// An empty file makes readLine return null. The NullPointerException from trim then
			// falls into the catch like a parse error.
			return Integer.parseInt(reader.readLine().trim());
		} catch (Exception e) {
			return UNKNOWN_PRIORITY;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
