/*
 * Base for a scanner. It holds the context and options, supplies an id that serves as the cache
 * key, and reports each scan through ScanCallback as start, per-item results and finish.
 */
package com.alterel.boostengine.scan;

import android.content.Context;

public abstract class Scanner<T extends ScanOptions> {
	protected Context context;
	protected T options;

	public Scanner(Context context, T options) {
		this.context = context;
		this.options = options;
	}

	public abstract int getId();
	public abstract void scan(ScanCallback callback);
	
	public boolean isEnabled() {
		return options.enabled;
	}
	
	public interface ScanCallback {
		public void onStart();
		public void onResult(Object obj);
		public void onFinished(Object obj);
	}
}
