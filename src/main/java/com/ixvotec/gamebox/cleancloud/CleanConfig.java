/*
 * Abstract settings the host supplies to the clean cloud; CleanConfigHolder stores one and
 * CleanConfigAdapter reads it for the providers.
 */
package com.ixvotec.gamebox.cleancloud;

/**
 * What the host's SDK tells the clean cloud: where its data lives and on which authority its
 * provider answers.
 */
public abstract class CleanConfig {
    public abstract String getDataDir();

    public abstract boolean isEnabled();

    public abstract String getLanguage();

    public abstract String getDeviceId();

    public abstract String getAuthority();

    /**
     * Makes the data ready to query, e.g. copies the shipped database into place.
     */
    public abstract void prepareData();
}
