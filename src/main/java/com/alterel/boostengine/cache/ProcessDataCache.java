/*
 * Process-wide singleton that keeps, for each scanner id, the latest result, an "in progress" flag
 * and the callbacks waiting for that result. A scanner's id is flagged when its scan starts.
 * putModel stores the result, clears the flag, hands the result to every waiting callback once and
 * then empties that waiting list. BoostScanEngine reads the flag and readiness to decide whether
 * to scan, wait or replay. The ids used are ScanFlags values.
 */
package com.alterel.boostengine.cache;

import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProcessDataCache {
	private static ProcessDataCache instance = new ProcessDataCache();
	private Map<Integer, ResultHolder> models = new ArrayMap<Integer, ResultHolder>();
	private Map<Integer, Boolean> flags = new ArrayMap<Integer, Boolean>();
	private Map<Integer, List<DataCallback>> listeners = new ArrayMap<Integer, List<DataCallback>>();

	public static ProcessDataCache getInstance() {
		return instance;
	}

	/**
	 * Returns the holder's item list rather than the holder itself. Returns null both when no
	 * result is cached and when the cached holder has no list.
	 */
	public Object getValue(int id) {
		ResultHolder result = models.get(id);
		if (result != null) {
			return result.items;
		}
		return null;
	}

	public ResultHolder getModel(int id) {
		return models.get(id);
	}

	/**
	 * A null model changes nothing: the flag stays as it was and waiting callbacks are kept.
	 * Callbacks run on the calling thread, before this method returns.
	 */
	public void putModel(int id, ResultHolder model) {
		if (model != null) {
			models.put(id, model);
			setFlag(id, false);
			List<DataCallback> cbs = listeners.get(id);
			if (cbs != null) {
				for (DataCallback cb : cbs) {
					cb.onDataReady(model);
				}
				cbs.clear();
			}
		}
	}

	public void setFlag(int id, boolean flag) {
		flags.put(id, flag);
	}

	public boolean isFlagged(int id) {
		Boolean b = flags.get(id);
		// An id that was never flagged reads as false.
		return b != null ? b.booleanValue() : false;
	}

	public boolean isReady(int id) {
		ResultHolder holder = models.get(id);
		// A cached holder whose list is still null counts as not ready, so the engine scans again.
		return (holder != null && holder.hasItems());
	}

	public void addListener(int id, DataCallback cb) {
		List<DataCallback> cbs = null;
		if (listeners.containsKey(id)) {
			cbs = listeners.get(id);
		} else {
			cbs = new ArrayList<DataCallback>();
			listeners.put(id, cbs);
		}
		if (cbs != null) {
			cbs.add(cb);
		}
	}

	public interface DataCallback {
		public void onDataReady(Object obj);
	}
}
