/*
 * Checks BoostScanEngine's process scan under Robolectric. Each test fills the shadow
 * ActivityManager with running processes, runs a FLAG_PROCESS scan with default ProcessScanOptions
 * and waits on a latch for the finish callback. The listener collects every progress model and
 * keeps the final list, which the assertions compare with the processes given.
 */
package com.alterel.boostengine.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.alterel.boostengine.ScanFlags;
import com.alterel.boostengine.process.ProcessList;
import com.alterel.boostengine.process.ProcessModel;
import com.alterel.boostengine.process.ProcessScanOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BoostScanEngineTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * A synchronized list, so adds from whichever thread runs the callbacks are seen after the
	 * latch opens.
	 */
	private final List<ProcessModel> progress = Collections.synchronizedList(new ArrayList<ProcessModel>());
	private final CountDownLatch finished = new CountDownLatch(1);
	/**
	 * Set before countDown, so once await returns the list is visible to the test thread.
	 */
	private Object result;

	private static RunningAppProcessInfo process(String name, int pid, String pkg) {
		RunningAppProcessInfo info = new RunningAppProcessInfo(name, pid, new String[] {pkg});
		// Each fake process gets uid 10100 + pid (for example pid 101 gives 10201) and cached
		// importance.
		info.uid = 10100 + pid;
		info.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		return info;
	}

	private void scan() throws InterruptedException {
		ScanRequest request = new ScanRequest();
		request.flags = ScanFlags.FLAG_PROCESS;
		request.extras.put(ScanFlags.FLAG_PROCESS, new ProcessScanOptions());
		new BoostScanEngine(context, request).startScan(new BoostScanEngine.ScanListener() {
			public void onScanStarted(int id) {
			}

			public void onScanProgress(int id, Object model) {
				progress.add((ProcessModel) model);
			}

			public void onScanFinished(int id, Object list) {
				result = list;
				finished.countDown();
			}
		});
		// A scan that never finishes fails here after ten seconds instead of hanging the test.
		assertTrue(finished.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void scanGivesOneModelPerPackageWithItsPid() throws Exception {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Two processes belong to com.game.a, its main process and :remote, and one to com.chat.b,
		// so grouping by package should give two models.
		shadowOf(am).setProcesses(Arrays.asList(process("com.game.a", 101, "com.game.a"),
				process("com.game.a:remote", 102, "com.game.a"), process("com.chat.b", 201, "com.chat.b")));

		scan();

		List<ProcessModel> items = ((ProcessList) result).getItems();
		// Exactly one progress callback per model, and as many as in the final list.
		assertEquals(2, items.size());
		assertEquals(2, progress.size());
		for (ProcessModel model : items) {
			if (model.getProcessName().equals("com.game.a")) {
				assertEquals(101, model.getPid());
				// The main process named as the package gives pid 101, and both of the package's
				// pids, 101 and 102, are listed in that order.
				assertEquals(Arrays.asList(101, 102), model.getServicePids());
			} else {
				assertEquals("com.chat.b", model.getProcessName());
				assertEquals(201, model.getPid());
			}
		}
	}

	@Test
	public void emptyProcessListStillFinishes() throws Exception {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The only check in this test is the finish-within-ten-seconds assertion inside scan.
		shadowOf(am).setProcesses(new ArrayList<RunningAppProcessInfo>());

		// The system reports no processes as a null list: the scan must still finish.
		scan();
	}
}
