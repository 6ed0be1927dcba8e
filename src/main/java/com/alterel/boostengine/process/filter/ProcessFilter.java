/*
 * Base of the probes that ProcessScanner chains. Each filter call gets the result left by the
 * earlier probes and returns that same object or a new one built by raise, so the order of the
 * chain decides what base holds.
 */
package com.alterel.boostengine.process.filter;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.alterel.boostengine.process.CleanReason;

/**
 * One probe of ProcessScanner's chain. It looks at a running process and returns the levels left
 * by the probes before it, raised where it finds a reason to keep the process.
 */
public abstract class ProcessFilter {
	/**
	 * The probes' Context, used for system services such as the package manager.
	 */
	protected Context context;

	public ProcessFilter(Context context) {
		this.context = context;
	}

	public abstract FilterResult filter(RunningAppProcessInfo process, FilterResult base);

	/**
	 * A result at least as severe as base, with score added to its subLevel and a reason tag when
	 * reason is not null.
	 */
	protected static FilterResult raise(FilterResult base, int severity, int score, String reason, int level) {
		// A new object, so base itself is never changed by a probe.
		FilterResult result = new FilterResult();
		// Severity never drops. For example, base {severity 1, subLevel 3} raised with severity 0
		// and score 2 gives {severity 1, subLevel 5}.
		result.severity = Math.max(base.severity, severity);
		result.subLevel = base.subLevel + score;
		// With reason null the new result gets no reason object.
		if (reason != null) {
			result.reason = new CleanReason();
			result.reason.reason = reason;
			result.reason.level = level;
		}
		return result;
	}

	/**
	 * severity takes RunningProcessInfo's STATE_ values; subLevel is an extra score.
	 */
	public static class FilterResult {
		public CleanReason reason = null;
		public int severity = 0;
		public int subLevel = 0;
	}
}
