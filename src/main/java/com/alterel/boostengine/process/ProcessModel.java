/*
 * Per-package record built by ProcessScanner. It holds identity, the pids and priorities of the
 * grouped processes, service statistics, memory, and the flags that decide whether and how the
 * package may be killed. shouldKill combines the mark and mode set by markKillable or setMarked
 * with the service count and the lowest recorded priority. canKillWithoutRoot combines the kill
 * level set from service inspection with the category taken from the app's system flag.
 */
package com.alterel.boostengine.process;

import android.content.ComponentName;
import android.text.TextUtils;

import com.alterel.util.ProcessPriorityUtils;

import java.util.ArrayList;

public class ProcessModel {
	public static final int SCORE_SERVICE = 2;
	public static final int SCORE_VISIBLE = 4;
	/**
	 * getMinPriority returns this when no priority was recorded, and shouldKill then refuses to
	 * kill.
	 */
	static final int DEFAULT_PRIORITY = 20;
	public static final int ADVICE_NONE = 0;
	public static final int ADVICE_CLEAN = 1;
	public static final int ADVICE_WARN = 2;
	public static final int ADVICE_KILL = 3;
	public static final int ADVICE_FORCE = 4;
	public static final int ADVICE_ALWAYS = 5;
	public static final int ADVICE_NEVER = 6;
	public static final int SOURCE_DEFAULT = 1;
	public static final int SOURCE_CLOUD = 2;
	public static final int TYPE_NONE = 0;
	public static final int TYPE_SYSTEM = 1;
	public static final int TYPE_USER = 2;
	public static final int TYPE_SERVICE = 3;
	public static final int TYPE_CORE = 4;
	/**
	 * Created on first add. ProcessScanner adds the pid of every process grouped into this model,
	 * and sumPss measures memory for exactly these pids.
	 */
	private ArrayList<Integer> servicePids = null;
	private ArrayList<Integer> priorities = new ArrayList<Integer>();
	private boolean marked = false;
	/**
	 * Stays -1 when the package's app info cannot be found. Otherwise ProcessScanner sets
	 * TYPE_CORE for system apps and TYPE_USER for the rest.
	 */
	public int category = -1;
	private int serviceCount = 0;
	private long lastServiceActivity = 0;
	private int importance;
	private int pid;
	private int totalPss = 0;
	private long lastActiveTime;
	private String processName;
	private String label;
	private ArrayList<ComponentName> exportedServices = null;
	public enum KILL_LEVEL {
		WITHOUT_ROOT,
		WITH_ROOT,
		UNABLE
	}
	
	private KILL_LEVEL killLevel = KILL_LEVEL.WITHOUT_ROOT;
	private long extraMemory = 0;
	private String uniqueName = null;
	private int groupIndex = 0;
	private boolean hidden = false;
	private boolean systemOwned = false;
	/**
	 * Set by markKillable. A mode of 0 makes shouldKill skip the service and priority checks.
	 */
	private int killMode = 2;
	private int lowerBound = 0;
	private int upperBound = 1;
	private int extraScore = 0;
	private boolean persistent = false;
	/**
	 * Set for processes at STATE_DANGER. Ignored models get no service or memory data and no
	 * progress report, but they are still included in the final list.
	 */
	public boolean ignored = false;
	/**
	 * Becomes true on any setMemoryBytes call, even one with 0 bytes.
	 */
	public boolean hasMemory = false;

	// summed PSS of the grouped processes, in bytes
	private long memoryBytes = 0;
	
	public void setBounds(int lower, int upper) {
		lowerBound = lower;
		upperBound = upper;
	}
	
	public int getLowerBound() {
		return lowerBound;
	}
	
	public int getKillMode() {
		return killMode;
	}
	
	/**
	 * Checks run in order. An unmarked model is never killed, and mode 0 always is. Otherwise a
	 * running service, an unknown priority (DEFAULT_PRIORITY) or a lowest priority under
	 * ProcessPriorityUtils.MIN_KILLABLE_PRIORITY keeps the process. Example: marked, mode 2, no
	 * services, priorities {9, 14}: the lowest value, 9, decides the result.
	 */
	public boolean shouldKill() {
		if (!marked) {
			return false;
		}
		
		if (killMode == 0) {
			return true;
		}
		
		if (getServiceCount() > 0) {
			return false;
		}

		int priority = this.getMinPriority();
		if (priority == DEFAULT_PRIORITY) {
			return false;
		}

		if (priority < ProcessPriorityUtils.MIN_KILLABLE_PRIORITY) {
			return false;
		}

		return true;
	}
	
	public int getPriorityWeight() {
		// Persistent models weigh 3 and all others weigh 1.
		return persistent ? 3 : 1;
	}
	
	public void setKillLevel(KILL_LEVEL level) {
		this.killLevel = level;
	}
	
	public KILL_LEVEL getKillLevel() {
		return this.killLevel;
	}
	
	public void setServiceCount(int count) {
		this.serviceCount = count;
	}
	
	public int getServiceCount() {
		return this.serviceCount;
	}
	
	public void setLastServiceActivity(long act) {
		this.lastServiceActivity = act;
	}
	
	public long getLastServiceActivity() {
		return this.lastServiceActivity;
	}
	
	public int getPid() {
		return this.pid;
	}
	
	public void setPid(int pid) {
		this.pid = pid;
	}
	
	public boolean canKillWithoutRoot() {
		// Requires both that no foreground service raised the level to WITH_ROOT and that the app
		// is not a system app.
		return (killLevel == KILL_LEVEL.WITHOUT_ROOT) && (category != TYPE_CORE);
	}
	
	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}
	
	public boolean isPersistent() {
		return this.persistent;
	}
	
	public void setTotalPss(int totalPss) {
		this.totalPss = totalPss;
	}
	
	public int getTotalPss() {
		return this.totalPss;
	}
	
	public long getLastActiveTime() {
		return lastActiveTime;
	}

	public void setLastActiveTime(long time) {
		this.lastActiveTime = time;
	}

	public String getProcessName() {
		return this.processName;
	}

	public void setProcessName(String name) {
		this.processName = name;
	}

	public String getDisplayName() {
		// A null or empty label falls back to the process name.
		return TextUtils.isEmpty(label) ? processName : label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public long getMemoryBytes() {
		return this.memoryBytes;
	}

	public void setMemoryBytes(long bytes) {
		this.memoryBytes = bytes;
		this.hasMemory = true;
	}
	
	public ArrayList<ComponentName> getExportedServices() {
		return exportedServices;
	}
	
	public void addExportedService(ComponentName name) {
		if (exportedServices == null) {
			exportedServices = new ArrayList<ComponentName>();
		}
		// The same component is stored only once.
		if (!exportedServices.contains(name)) {
			exportedServices.add(name);
		}
	}
	
	public void markKillable(boolean marked, int mode) {
		this.marked = marked;
		this.killMode = mode;
	}
	
	public void setMarked(boolean val) {
		this.marked = val;
	}

	/**
	 * Returns the smallest value recorded. Example: {7, 3, 9} gives 3, and an empty list gives 20.
	 */
	public int getMinPriority() {
		synchronized (priorities) {
			if (priorities == null || priorities.size() == 0) {
				return DEFAULT_PRIORITY;
			} else {
				int min = priorities.get(0);
				for (Integer m : priorities) {
					if (m < min) {
						min = m;
					}
				}
				return min;
			}
		}
	}

	public void addPriority(int p) {
		synchronized (priorities) {
			priorities.add(p);
		}
	}

	/**
	 * ProcessScanner stores ApplicationInfo.flags here.
	 */
	public void setImportance(int info) {
		this.importance = info;
	}

	public int getImportance() {
		return this.importance;
	}

	public ArrayList<Integer> getServicePids() {
		return servicePids;
	}

	public int getServicePidCount() {
		return servicePids != null ? servicePids.size() : 0;
	}

	public void addServicePid(int pid) {
		if (servicePids == null) {
			servicePids = new ArrayList<Integer>();
		}

		// A pid is kept only once, however many times it is added.
		if (!servicePids.contains(pid)) {
			servicePids.add(pid);
		}
	}
	
	public String getUniqueName() {
		return uniqueName;
	}
	
	public void setUniqueName(String name) {
		uniqueName = name;
	}
	
	public void setGroupIndex(int index) {
		groupIndex = index;
	}
	
	public int getGroupIndex() {
		return groupIndex;
	}
	
	public boolean isHidden() {
		return hidden;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public boolean isSystemOwned() {
		return systemOwned;
	}
	
	public void setSystemOwned(boolean so) {
		systemOwned = so;
	}
	
	public void setExtraScore(int extra) {
		this.extraScore = extra;
	}
	
	public int getExtraScore() {
		return extraScore;
	}
}
