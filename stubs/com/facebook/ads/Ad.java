/*
 * Stand-in for Facebook Audience Network's Ad type (not served by a registry). Only what the SDK
 * calls.
 */
package com.facebook.ads;

/**
 * This stub declares no methods, while the Audience Network Ad interface declares at least
 * destroy().
 */
public interface Ad {
}
