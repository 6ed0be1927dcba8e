/*
 * A reason with a level that a process filter attaches to a process. ProcessScanner compares the
 * reason string against these constants to mark, hide or flag the model.
 */
package com.alterel.boostengine.process;

public class CleanReason {
	public static final String REASON_DEF_NOT_CLEAN = "DefNotClean";
	public static final String REASON_ADVICE_KEEP = "AdviceKeep";
	public static final String REASON_ACCOUNT = "Accout";
	public static final String REASON_CLOUD_CTRL = "CloudCtrl";
	public static final String REASON_ABNORMAL_MEM = "AbnormalMem";
	public static final String REASON_SOCIAL_PROC = "SocialProc";
	public static final String REASON_LAST_APP = "LastApp";
	public static final String REASON_UNUSED_SERVICE = "UnuesdSvc";
	public String reason;
	public int level = 0;
}
