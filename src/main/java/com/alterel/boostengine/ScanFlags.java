/*
 * Bit flags that a ScanRequest combines to choose which scanners run.
 */
package com.alterel.boostengine;

public class ScanFlags {
	public static int FLAG_PROCESS = 1;
	public static int FLAG_BETA = 2;
	public static int FLAG_GAMMA = 4;
	public static int FLAG_DELTA = 8;
}
