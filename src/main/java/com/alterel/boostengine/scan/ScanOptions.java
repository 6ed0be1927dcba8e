/*
 * Base options for a scanner; enabled turns on cache use.
 */
package com.alterel.boostengine.scan;

public class ScanOptions {
	public boolean enabled = false;
}
