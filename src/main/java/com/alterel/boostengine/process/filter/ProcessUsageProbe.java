/*
 * Tags processes in the perceptible band with REASON_ADVICE_KEEP and raises them to at least
 * STATE_WARN without adding a score.
 */
package com.alterel.boostengine.process.filter;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.alterel.boostengine.process.CleanReason;
import com.alterel.boostengine.process.RunningProcessInfo;

/**
 * A process the user perceives while it is in the background (music, navigation, a running
 * download) is in use: cleaning is advised against.
 */
public class ProcessUsageProbe extends ProcessFilter {
	public ProcessUsageProbe(Context context) {
		super(context);
	}

	@Override
	public FilterResult filter(RunningAppProcessInfo process, FilterResult base) {
		// The range is strictly above VISIBLE and up to PERCEPTIBLE. Visible and foreground
		// processes are handled by ActivityProbe and are not tagged here.
		if (process.importance > RunningAppProcessInfo.IMPORTANCE_VISIBLE
				&& process.importance <= RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) {
			return raise(base, RunningProcessInfo.STATE_WARN, 0, CleanReason.REASON_ADVICE_KEEP, 0);
		}
		return base;
	}
}
