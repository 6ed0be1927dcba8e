/*
 * Runs the scanners selected by a ScanRequest in order, on one background thread, and relays their
 * events to a ScanListener. For enabled scanners, ProcessDataCache prevents repeated work. An id
 * already flagged as running waits for that result, and an id with a ready cached result replays
 * it at once. Otherwise the engine flags the id and scans.
 */
package com.alterel.boostengine.scan;

import android.content.Context;

import com.alterel.boostengine.ScanFlags;
import com.alterel.boostengine.cache.ProcessDataCache;
import com.alterel.boostengine.process.ProcessScanOptions;
import com.alterel.boostengine.process.ProcessScanner;

import java.util.ArrayList;
import java.util.List;

//usage:
//BoostScanEngine engine = new BoostScanEngine(context, request);
//engine.startScan(listener);
public class BoostScanEngine {
	private List<Scanner> scanners = new ArrayList<Scanner>();
	private ScanListener listener = null;
	private Context context = null;
	private ProcessDataCache cache;

	public BoostScanEngine(Context ctx, ScanRequest request) {
		context = ctx;
		initScanners(request);
		cache = ProcessDataCache.getInstance();
	}

	/**
	 * The listener must not be null, because every callback invokes it directly.
	 */
	public void startScan(ScanListener l) {
		listener = l;
		Thread t = new ScanThread();
		t.setName("BoostScanEngine scan");
		t.start();
	}

	/**
	 * Only FLAG_PROCESS creates a scanner. A missing extra, or one of the wrong type, yields
	 * default options, which are disabled.
	 */
	private void initScanners(ScanRequest request) {
		if ((request.flags & ScanFlags.FLAG_PROCESS) != 0) {
			ProcessScanOptions options = null;
			Object extra = request.extras.get(ScanFlags.FLAG_PROCESS);
			
			if (extra == null) {
				options = new ProcessScanOptions();
			} else {
				options = (extra instanceof ProcessScanOptions) ? (ProcessScanOptions) extra : new ProcessScanOptions();
			}
			
			ProcessScanner scanner = new ProcessScanner(context, options);
			scanners.add(scanner);
		}
	}

	private class ScanThread extends Thread {
		@Override
		public void run() {
			for (final Scanner scanner : scanners) {
				// Disabled scanners bypass the cache and always scan. Their results are never
				// stored.
				if (scanner.isEnabled()) {
					if (cache.isFlagged(scanner.getId())) {
						// When the result arrives, started and finished are delivered together, on
						// the thread that calls putModel.
						ProcessDataCache.DataCallback cb = new ProcessDataCache.DataCallback() {
							@Override
							public void onDataReady(Object obj) {
								listener.onScanStarted(scanner.getId());
								listener.onScanFinished(scanner.getId(), obj);
							}
						};
						cache.addListener(scanner.getId(), cb);
						continue;
					} else if (cache.isReady(scanner.getId())) {
						listener.onScanStarted(scanner.getId());
						listener.onScanFinished(scanner.getId(),cache.getModel(scanner.getId()));
						continue;
					} else {
						// The id is flagged before scanning, so another engine started meanwhile
						// waits instead of scanning too.
						cache.setFlag(scanner.getId(), true);
					}
				}
				
				scanner.scan(new Scanner.ScanCallback() {
					@Override
					public void onStart() {
						listener.onScanStarted(scanner.getId());
					}

					@Override
					public void onResult(Object r) {
						listener.onScanProgress(scanner.getId(), r);
					}

					@Override
					public void onFinished(Object r) {
						listener.onScanFinished(scanner.getId(), r);
					}

				});
			}
		}
	}
	
	public interface ScanListener {
		public void onScanStarted(int id);
		public void onScanProgress(int id, Object result);
		public void onScanFinished(int id, Object result);
	}
}
