/*
 * Sends a probe-exception event to InfocReporter under the name gamesdk_probe_exception.
 * reportProbeException joins the main type, subtype, extra text and GameBoxManager's product id
 * into a query-style string. The int constants are the type and subtype codes that callers pass
 * in.
 */
package com.ixvotec.gamebox.base.crash;

import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.ui.game.InfocReporter;

public class CrashProbe {

	public static final int LEVEL_ONE = 1;

	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;

	public static final int SUBTYPE_TWO = 2;
	public static final int SUBTYPE_ZERO = 0;
	public static final int SUBTYPE_ONE = 1;
	public static final int SUBTYPE_THREE = 3;
	public static final int SUBTYPE_FOUR = 4;
	public static final int SUBTYPE_NONE = 0;

	/**
	 * Report probe exception.
	 */
	public static final void reportProbeException(int mainType,
			int subType, String extraInfo) {
		StringBuilder builder = new StringBuilder();
		builder.append("mtype="+mainType);
		builder.append("&stype="+subType);
		// The extra info is appended without encoding; (3, 1, "x") gives
		// "mtype=3&stype=1&xinfo=x&product=…", and a null becomes "null".
		builder.append("&xinfo="+extraInfo);
		builder.append("&product="+GameBoxManager.getInstance().getKinfocProductId());
		InfocReporter.report("gamesdk_probe_exception",builder.toString());
	}

}
