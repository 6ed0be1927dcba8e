/*
 * Tags processes of exactly IMPORTANCE_SERVICE with REASON_UNUSED_SERVICE at level 1 and adds
 * SCORE_SERVICE to their subLevel.
 */
package com.alterel.boostengine.process.filter;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.alterel.boostengine.process.CleanReason;
import com.alterel.boostengine.process.ProcessModel;
import com.alterel.boostengine.process.RunningProcessInfo;

/**
 * A process that only runs services, with no activity in use, is tagged as an unused service and
 * marked for cleaning.
 */
public class ServiceProbe extends ProcessFilter {
	public ServiceProbe(Context context) {
		super(context);
	}

	@Override
	public FilterResult filter(RunningAppProcessInfo process, FilterResult base) {
		if (process.importance == RunningAppProcessInfo.IMPORTANCE_SERVICE) {
			// STATE_NORMAL does not lower a severity that earlier probes raised, because raise
			// keeps the larger of the two.
			return raise(base, RunningProcessInfo.STATE_NORMAL, ProcessModel.SCORE_SERVICE,
					CleanReason.REASON_UNUSED_SERVICE, 1);
		}
		return base;
	}
}
