/*
 * Chooses scanners by ScanFlags bits, with options for each flag in extras.
 */
package com.alterel.boostengine.scan;

import android.util.ArrayMap;

import java.util.Map;

public class ScanRequest {
	public int flags = 0;
	public boolean forceRefresh = false;
	public Map<Integer, Object> extras = new ArrayMap<Integer, Object>();
}
