/*
 * Lists running app processes and passes each one through a chain of probes that attach clean
 * reasons and levels. Processes of the same package are grouped, then one ProcessModel is built
 * per package and filled with service data and, optionally, memory data. Inside runScan the steps
 * run in this order: collectProcesses, which also groups processes and unifies their levels; then
 * buildModelMap; then a fill for each model. The ProcessList result goes to ProcessDataCache and
 * is reported through ScanCallback: onStart, then onResult for each non-ignored model, then
 * onFinished.
 */
package com.alterel.boostengine.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import android.util.ArrayMap;

import com.alterel.boostengine.ScanFlags;
import com.alterel.boostengine.cache.ProcessDataCache;
import com.alterel.boostengine.process.filter.ActivityProbe;
import com.alterel.boostengine.process.filter.PersistentProbe;
import com.alterel.boostengine.process.filter.ProcessFilter;
import com.alterel.boostengine.process.filter.ProcessFilter.FilterResult;
import com.alterel.boostengine.process.filter.ProcessUsageProbe;
import com.alterel.boostengine.process.filter.RecentTaskProbe;
import com.alterel.boostengine.process.filter.ServiceProbe;
import com.alterel.boostengine.scan.Scanner;
import com.alterel.util.ProcessPriorityUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProcessScanner extends Scanner<ProcessScanOptions> {
	/**
	 * Limit passed to getRunningServices. Services beyond it are not counted for any model.
	 */
	static final int MAX_SERVICES = 256;
	/**
	 * The order matters, because each probe receives the levels left by the probes before it.
	 */
	private ArrayList<ProcessFilter> collectors = new ArrayList<ProcessFilter>();
	/**
	 * Set only in basic mode; 0 means no limit.
	 */
	private int maxCount = 0;
	private boolean includeMemory = false;
	/**
	 * Reflective methods, looked up on first use and then reused for later calls.
	 */
	private Method memoryInfoMethod = null;
	private Method totalPssMethod = null;
	private ProcessDataCache cache;

	public ProcessScanner(Context context, ProcessScanOptions options) {
		super(context, options);
		collectors.add(new ActivityProbe(context));

		// Basic mode runs only ActivityProbe. Every other mode adds the service, usage and
		// recent-task probes.
		if (options.scanLevel != ProcessScanOptions.MODE_BASIC) {
			ServiceProbe serviceProbe = new ServiceProbe(context);
			ProcessUsageProbe usageProbe = new ProcessUsageProbe(context);
			RecentTaskProbe taskProbe = new RecentTaskProbe(context);
			collectors.add(serviceProbe);
			collectors.add(usageProbe);
			collectors.add(taskProbe);
			
			if (options.includeServices) {
				PersistentProbe persistentProbe = new PersistentProbe(context);
				collectors.add(persistentProbe);
			}
		} else {
			maxCount = options.threshold;
		}

		includeMemory = options.aggressive;
		cache = ProcessDataCache.getInstance();
	}
	
	@Override
	public int getId() {
		return ScanFlags.FLAG_PROCESS;
	}
	
	@Override
	public void scan(ScanCallback callback) {
		// Any exception ends the scan without calling onFinished. An empty result is cached instead,
		// so engines waiting on this scan are released.
		try {
			runScan(callback);
		} catch (Exception e) {
			e.printStackTrace();
			if (cache.isFlagged(getId())) {
				cacheResult(new ProcessList());
			}
		}
	}

	private void runScan(ScanCallback callback) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> raps = am.getRunningAppProcesses();
		ArrayList<RunningProcessInfo> pis = null;
		ArrayMap<String,ProcessModel> group = null;

		// No process list came from the system. Start and finish are still reported, so listeners
		// see a complete run, and an empty result releases engines waiting on this scan.
		if (raps == null) {
			if (callback != null) {
				callback.onStart();
				callback.onFinished(null);
			}
			cacheResult(new ProcessList());
			return;
		}

		if (callback != null) {
			callback.onStart();
		}

		ArrayList<ProcessModel> models = new ArrayList<ProcessModel>();
		pis = collectProcesses(raps);
		group = buildModelMap(pis);
		// The group is null when no process survived collection. The result is then an empty list,
		// and onFinished is still called.
		if (group != null && group.size() > 0) {
			// Fetched once and shared by all models.
			List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(MAX_SERVICES);
			for (ProcessModel model : group.values()) {
				if (!model.ignored) {
					fillServiceInfo(services, model);
					fillMemory(am, model);
					if (callback != null) {
						callback.onResult(model);
					}
				}
			}
			// Ignored models are included in the result as well.
			models.addAll(group.values());
		}
		ProcessList result = new ProcessList();
		// setItems computes totalMemory from the models. This total is 0 unless memory was
		// measured.
		result.setItems(models);
		// The result is cached before onFinished, so engines waiting on this id receive it no
		// later than this caller does.
		cacheResult(result);
		if (callback != null) {
			callback.onFinished(result);
		}
	}

	private ArrayList<RunningProcessInfo> collectProcesses(List<ActivityManager.RunningAppProcessInfo> raps) {
		ArrayList<RunningProcessInfo> pis = new ArrayList<RunningProcessInfo>();
		FilterResult resultTemp = null;
		int uid = context.getApplicationInfo().uid;

		for (ActivityManager.RunningAppProcessInfo rap : raps) {
			// Processes running under this app's own uid are skipped, and they do not count toward
			// maxCount.
			if (rap.uid == uid) {
				continue;
			}

			RunningProcessInfo rpi = new RunningProcessInfo();
			rpi.pid = rap.pid;
			rpi.uid = rap.uid;
			rpi.name = rap.processName;
			rpi.priority = ProcessPriorityUtils.getPriority(rap.pid);
			if (rap.pkgList != null) {
				rpi.packages.addAll(Arrays.asList(rap.pkgList));
			}

			// each filter gets the levels left by the filters before it
			FilterResult resultBase = new FilterResult();
			for (ProcessFilter cl : collectors) {
				resultTemp = cl.filter(rap, resultBase);
				if (resultTemp.reason != null) {
					rpi.reasons.add(resultTemp.reason);
				}
				// Each result replaces the levels outright rather than keeping a maximum, so the
				// last probe's values are the final ones.
				resultBase.severity = resultTemp.severity;
				resultBase.subLevel = resultTemp.subLevel;
			}
			
			rpi.severity = resultBase.severity;
			rpi.subLevel = resultBase.subLevel;
			
			pis.add(rpi);

			// Example: with maxCount 10, collection stops after the tenth kept process. Grouping
			// then covers only those ten.
			if ((maxCount != 0) && pis.size() >= maxCount) {
				break;
			}
		}

		groupProcesses(pis);
		return pis;
	}

	/**
	 * Groups processes sharing a package (or, before API 17, a uid)
	 * and gives each group the same levels.
	 */
	private void groupProcesses(ArrayList<RunningProcessInfo> pis) {
		// A working copy that shrinks as processes are grouped. Each process's group is itself
		// plus the matching entries still left in the copy.
		ArrayList<RunningProcessInfo> clone = new ArrayList<RunningProcessInfo>(pis);

		for (RunningProcessInfo rpi : pis) {
			collectGroup(rpi, clone);
		}
	}

	/**
	 * Raises every member to the group's highest severity and highest subLevel. Example:
	 * severities {0, 2, 1} and subLevels {3, 0, 5} become 2 and 5 for all members.
	 */
	private void unifyLevels(ArrayList<RunningProcessInfo> pis) {
		int maxSeverity = 0, maxSubLevel = 0;
		for (RunningProcessInfo pi : pis) {
			if (pi.severity > maxSeverity) {
				maxSeverity = pi.severity;
			}
			
			if (pi.subLevel > maxSubLevel) {
				maxSubLevel = pi.subLevel;
			}
		}
		
		for (RunningProcessInfo pi : pis) {
			pi.severity = maxSeverity;
			pi.subLevel= maxSubLevel;
		}
	}
	
	private void collectGroup(
			RunningProcessInfo rpi, ArrayList<RunningProcessInfo> clone) {
		boolean sharedUid = false;
		// Before API 17, only a shared uid counts as a match, because the package check sits in
		// the else branch. From API 17 on, sharing any package is a match.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			sharedUid = true;
		}
		boolean sharedPkg = rpi.packages.size() > 0;

		ArrayList<RunningProcessInfo> group = new ArrayList<RunningProcessInfo>();
		group.add(rpi);

		RunningProcessInfo target = null;
		// The loop walks backwards so that remove(i) does not shift entries that have not been
		// visited yet.
		for (int i = clone.size() - 1; i >= 0; --i) {
			target = clone.get(i);
			// The process's own entry is removed from the copy but is never added to the group
			// twice.
			if (rpi.pid == target.pid) {
				clone.remove(i);
				continue;
			}
			
			boolean matched = false;
			if (sharedUid
					&& (target.uid == rpi.uid)) {
				matched = true;
			} else if (sharedPkg){
				for (String pkg: rpi.packages) {
					if (matched) {
						break;
					}
					
					for (String n : target.packages) {
						if (pkg.equals(n)) {
							matched = true;
							break;
						}
					}
				}
			}
			
			if (matched) {
				group.add(target);
				clone.remove(i);
			}
		}

		unifyLevels(group);
	}

	/**
	 * One model per first package name. Processes with no package are dropped, and several
	 * processes can share one model.
	 */
	private ArrayMap<String,ProcessModel> buildModelMap(List<RunningProcessInfo> pis) {
		if (pis == null || pis.size() == 0) {
			return null;
		}
		
		ArrayMap<String,ProcessModel> group = new ArrayMap<String,ProcessModel>();
		
		ProcessModel pm = null;

		for (RunningProcessInfo pi : pis) {
			pm = findOrCreateModel(group, pi);
			if (pm == null) {
				continue;
			}
			
			// Each process mapped to a model overwrites persistent and extraScore. Once a DANGER
			// process sets ignored, it stays set.
			if (pi.severity == RunningProcessInfo.STATE_DANGER) {
				pm.ignored = true;
			}else {
				pm.setPersistent(pi.severity == RunningProcessInfo.STATE_NORMAL);
				pm.setExtraScore(pi.subLevel);
			}

			if (pi.reasons == null || pi.reasons.size() <= 0) {
				continue;
			}
			
			// ACCOUNT at level 0 marks the model with kill mode 0, so shouldKill returns true.
			// UNUSED_SERVICE at level 1 marks it but keeps its kill mode. ABNORMAL_MEM hides the
			// model, and CLOUD_CTRL flags it as system owned. Any other reason has no effect.
			for (CleanReason r : pi.reasons) {
				if (TextUtils.isEmpty(r.reason)) {
					continue;
				} else if (r.reason.equals(CleanReason.REASON_ACCOUNT)) {
					if (r.level == 0) {
						pm.markKillable(true, r.level);
					}
					continue;
				} else if (r.reason.equals(CleanReason.REASON_UNUSED_SERVICE)) {
					if (r.level == 1) {
						pm.setMarked(true);
					}
					continue;
				} else if (r.reason.equals(CleanReason.REASON_ABNORMAL_MEM)) {
					pm.setHidden(true);
					continue;
				} else if (r.reason.equals(CleanReason.REASON_CLOUD_CTRL)) {
					pm.setSystemOwned(true);
					continue;
				} else if (r.reason.equals(CleanReason.REASON_DEF_NOT_CLEAN)) {
					continue;
				} else if (r.reason.equals(CleanReason.REASON_ADVICE_KEEP)) {
					continue;
				}
			}
		}

		return group;
	}

	private ProcessModel findOrCreateModel(ArrayMap<String,ProcessModel> group, RunningProcessInfo rpi) {
		if (group == null || rpi == null || rpi.packages == null || rpi.packages.size() <= 0) {
			return null;
		}

		ProcessModel pm = null;
		// The first package is both the map key and the model's process name. The pid of the first
		// process seen is the one kept.
		String packageName = rpi.packages.get(0);
		pm = group.get(packageName);
		if (pm == null) {
			pm = new ProcessModel();
			pm.setProcessName(packageName);
			pm.setPid(rpi.pid);
			
			ApplicationInfo app = getAppInfo(packageName);
			if (app != null) {
				pm.setImportance(app.flags);
				pm.category = ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ?
						ProcessModel.TYPE_CORE : ProcessModel.TYPE_USER;
			}
			group.put(packageName, pm);
		}
		// Runs for every process mapped to the model, so sumPss covers all of them.
		pm.addServicePid(rpi.pid);
		pm.addPriority(rpi.priority);

		return pm;
	}

	private void fillServiceInfo(List<ActivityManager.RunningServiceInfo> services,
			ProcessModel model) {
		if (services == null || model == null) {
			return;
		}

		int serviceCount = 0;
		long lastServiceActivity = 0;

		for (ActivityManager.RunningServiceInfo si : services) {
			// Services are matched by their package name, which equals the model's process name.
			// lastServiceActivity ends up with the value of the last matched service in list
			// order.
			if (si.service.getPackageName().equals(model.getProcessName())) {
				++serviceCount;
				lastServiceActivity = si.lastActivityTime;
				ServiceInfo info = null;
				try {
					info = context.getPackageManager().getServiceInfo(si.service, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A foreground service that is exported and has no permission is recorded as
				// exported. Any other foreground service raises the kill level to WITH_ROOT. When
				// the lookup failed, the service is counted but changes neither of these.
				if (si.foreground && info != null) {
					if (info.exported
							&& TextUtils.isEmpty(info.permission)) {
						model.addExportedService(si.service);
					} else {
						model.setKillLevel(ProcessModel.KILL_LEVEL.WITH_ROOT);
					}
				}
			}
		}

		model.setServiceCount(serviceCount);
		model.setLastServiceActivity(lastServiceActivity);
	}

	private void fillMemory(ActivityManager am, ProcessModel model) {
		if (includeMemory) {
			model.setMemoryBytes(sumPss(am, model.getServicePids()));
		}
	}

	private void cacheResult(ProcessList p) {
		// Results reach the cache only when the options are enabled.
		if (options.enabled) {
			cache.putModel(getId(), p);
		}
	}

	private long sumPss(ActivityManager am, ArrayList<Integer> pids) {
		if (pids == null || pids.size() == 0) {
			return 0;
		}

		long total = 0;
		Debug.MemoryInfo[] infos = null;
		int count = pids.size();
		int[] pidarr = new int[count];
		for (int i = 0; i < count; i++) {
			pidarr[i] = pids.get(i).intValue();
		}
		try {
			infos = getMemoryInfos(am, pidarr);
			if (infos != null && infos.length > 0) {
				for (Debug.MemoryInfo info : infos) {
					total += readTotalPss(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// getTotalPss reports kilobytes. Example: 10240 kB plus 5120 kB gives 15360 × 1024 =
		// 15,728,640 bytes. Any failure leaves the total at whatever was summed, which can be 0.
		return total * 1024;
	}

	private Debug.MemoryInfo[] getMemoryInfos(ActivityManager am, int[] pids) {
		Debug.MemoryInfo[] result = null;
		try {
			if (memoryInfoMethod == null) {
				// A failed lookup or invoke returns null, and sumPss then reports 0.
				memoryInfoMethod = ActivityManager.class.getMethod("getProcessMemoryInfo", int[].class);
			}

			result = (Debug.MemoryInfo[]) memoryInfoMethod.invoke(am, new Object[] {pids});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private int readTotalPss(Debug.MemoryInfo info) {
		int result = 0;

		try {
			if (totalPssMethod == null) {
				// The method is looked up from the first info's class and reused for every later
				// info.
				totalPssMethod = info.getClass().getMethod("getTotalPss");
			}

			result = (Integer) totalPssMethod.invoke(info);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns null for an empty name or for any lookup failure.
	 */
	private ApplicationInfo getAppInfo(String packageName) {
		ApplicationInfo info = null;
		if (!TextUtils.isEmpty(packageName)) {
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(packageName, 0);
				if (pi != null) {
					info = pi.applicationInfo;
				}
			} catch (Exception e) {
			}
		}
		return info;
	}
}
