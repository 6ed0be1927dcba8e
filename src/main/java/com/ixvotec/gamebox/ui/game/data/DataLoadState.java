/*
 * Keeps one process-wide loading flag behind a singleton: setLoading and reset write it, and the
 * static isFooterVisible reads it.
 */
package com.ixvotec.gamebox.ui.game.data;

/**
 * Whether a page of picks is loading, which the Game Center list shows in its footer. It starts
 * over each time the box opens.
 */
public class DataLoadState {
    private static final DataLoadState instance = new DataLoadState();
    /**
     * volatile, so a write on one thread is seen by reads on another.
     */
    private volatile boolean loading = false;

    public static DataLoadState getInstance() {
        return instance;
    }

    public void reset() {
        loading = false;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public static boolean isFooterVisible() {
        return instance.loading;
    }
}
