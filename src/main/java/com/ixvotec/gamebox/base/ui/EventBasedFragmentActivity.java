/*
 * Ties each activity's lifetime to GameBoxManager's activity list: the activity is added right
 * after the framework creates it and removed in onDestroy.
 */
package com.ixvotec.gamebox.base.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * Base of the SDK's activities. Each registers with GameBoxManager while it lives, so the manager
 * knows the top activity and hears when the last one closes.
 */
public class EventBasedFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameBoxManager.getInstance().addActivity(this);
    }

    /**
     * Called from a subclass's onCreate instead of super.onCreate: the theme is set before the
     * window is created.
     */
    protected void onCreateWithTheme(Bundle savedInstanceState, int themeId) {
        // setTheme must come before super.onCreate. A subclass that uses this must not also call
        // super.onCreate, or the activity would be created and registered twice.
        setTheme(themeId);
        super.onCreate(savedInstanceState);
        GameBoxManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The activity is removed before super.onDestroy, so the manager no longer counts it by
        // the time the framework tears it down.
        GameBoxManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
