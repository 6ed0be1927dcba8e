/*
 * Reads the package of the top running task once, in the constructor. filter then marks every
 * process whose package list contains it STATE_WARN with REASON_LAST_APP. The package stays fixed
 * for the probe's lifetime, so a switch of apps after construction is not seen.
 */
package com.alterel.boostengine.process.filter;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;

import com.alterel.boostengine.process.CleanReason;
import com.alterel.boostengine.process.RunningProcessInfo;

import java.util.List;

/**
 * The app of the top task, the last one the user was in, is kept.
 */
public class RecentTaskProbe extends ProcessFilter {
	/**
	 * Null when the top task could not be read; filter then lets every result through.
	 */
	private String lastPackage = null;

	public RecentTaskProbe(Context context) {
		super(context);
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// getRunningTasks(1) asks for the top task only, and on newer Android versions it may
			// list only the caller's own tasks.
			List<RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
				lastPackage = tasks.get(0).topActivity.getPackageName();
			}
		} catch (Exception e) {
			lastPackage = null;
		}
	}

	@Override
	public FilterResult filter(RunningAppProcessInfo process, FilterResult base) {
		if (lastPackage != null && process.pkgList != null) {
			// One matching package in a shared process is enough.
			for (String pkg : process.pkgList) {
				if (lastPackage.equals(pkg)) {
					return raise(base, RunningProcessInfo.STATE_WARN, 0, CleanReason.REASON_LAST_APP, 0);
				}
			}
		}
		return base;
	}
}
