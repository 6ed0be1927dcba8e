/*
 * Settings for ProcessScanner. scanLevel chooses which probes run. threshold caps the number of
 * processes collected in basic mode, with 0 meaning no cap. includeServices adds the persistent
 * probe, and aggressive turns on memory measurement.
 */
package com.alterel.boostengine.process;

import com.alterel.boostengine.scan.ScanOptions;

import java.util.ArrayList;

public class ProcessScanOptions extends ScanOptions {
	public static final int MODE_BASIC = 0;
	public static final int MODE_ADVANCED = 1;
	public int scanLevel = MODE_ADVANCED;
	public int threshold = 0;
	public boolean includeServices = false;
	public boolean killAllowed = true;
	public boolean showAdvice = true;
	public boolean aggressive = false;
	public ArrayList<String> excludedPackages = new ArrayList<String>();
}
