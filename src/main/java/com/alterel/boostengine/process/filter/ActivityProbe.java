/*
 * Marks processes that show an activity as ones to keep. Foreground importance or lower gives
 * STATE_DANGER and visible importance gives STATE_WARN, both adding SCORE_VISIBLE to subLevel. Any
 * other process passes base through unchanged.
 */
package com.alterel.boostengine.process.filter;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.alterel.boostengine.process.ProcessModel;
import com.alterel.boostengine.process.RunningProcessInfo;

/**
 * Keeps processes that show an activity: the foreground one is left alone, a visible one is kept.
 */
public class ActivityProbe extends ProcessFilter {
	public ActivityProbe(Context context) {
		super(context);
	}

	@Override
	public FilterResult filter(RunningAppProcessInfo process, FilterResult base) {
		// A lower importance number means a more important process, so this covers foreground and
		// anything ranked above it.
		if (process.importance <= RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
			return raise(base, RunningProcessInfo.STATE_DANGER, ProcessModel.SCORE_VISIBLE, null, 0);
		}
		// Only reached above foreground, so this band is visible-only.
		if (process.importance <= RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
			return raise(base, RunningProcessInfo.STATE_WARN, ProcessModel.SCORE_VISIBLE, null, 0);
		}
		return base;
	}
}
