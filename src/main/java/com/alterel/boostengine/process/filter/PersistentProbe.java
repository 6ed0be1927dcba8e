/*
 * Marks a process STATE_DANGER with REASON_DEF_NOT_CLEAN when it runs under a system uid or any
 * package it hosts is flagged persistent. Every other process passes base through unchanged.
 */
package com.alterel.boostengine.process.filter;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;

import com.alterel.boostengine.process.CleanReason;
import com.alterel.boostengine.process.RunningProcessInfo;

/**
 * System-uid processes and persistent apps restart as soon as they are killed, so they are never
 * cleaned.
 */
public class PersistentProbe extends ProcessFilter {
	public PersistentProbe(Context context) {
		super(context);
	}

	@Override
	public FilterResult filter(RunningAppProcessInfo process, FilterResult base) {
		// The uid test runs first, so system processes skip the package lookups.
		if (process.uid < Process.FIRST_APPLICATION_UID || isPersistentApp(process.pkgList)) {
			return raise(base, RunningProcessInfo.STATE_DANGER, 0, CleanReason.REASON_DEF_NOT_CLEAN, 0);
		}
		return base;
	}

	private boolean isPersistentApp(String[] packages) {
		// A process with no package list counts as not persistent.
		if (packages == null) {
			return false;
		}
		for (String pkg : packages) {
			// A package that cannot be looked up, e.g. one no longer installed, is skipped rather
			// than counted as persistent; the loop goes on to the next package.
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
				if ((info.flags & ApplicationInfo.FLAG_PERSISTENT) != 0) {
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}
}
