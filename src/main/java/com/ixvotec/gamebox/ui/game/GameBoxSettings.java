/*
 * Keeps the box's guide, open, icon and back-press states in one private preferences file, reached
 * through a single shared instance. Each accessor opens the file again from GameBoxManager's app
 * context, so that context must be set before any call.
 */
package com.ixvotec.gamebox.ui.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * Stored states of the box window's guides and of its icon.
 */
public class GameBoxSettings {
    /**
     * Created when the class loads; it holds no state of its own, since every value lives in the
     * preferences file.
     */
    private static final GameBoxSettings instance = new GameBoxSettings();

    public static GameBoxSettings getInstance() {
        return instance;
    }

    private SharedPreferences store() {
        return GameBoxManager.getAppContext().getSharedPreferences("gamebox_settings", Context.MODE_PRIVATE);
    }

    public int getInstallGuideState() {
        // Guide states and the notification guide time read 0 until a value has been stored.
        return store().getInt("install_guide_state", 0);
    }

    public void setInstallGuideState(int value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        store().edit().putInt("install_guide_state", value).commit();
    }

    public int getProblemGuideState() {
        return store().getInt("problem_guide_state", 0);
    }

    public void setProblemGuideState(int value) {
        store().edit().putInt("problem_guide_state", value).commit();
    }

    public long getNotificationGuideTime() {
        return store().getLong("notification_guide_time", 0L);
    }

    public void setBoxOpenState(int value) {
        store().edit().putInt("box_open_state", value).commit();
    }

    public void setIconCreateState(int value) {
        store().edit().putInt("icon_create_state", value).commit();
    }

    public void setLastBackPressTime(long value) {
        store().edit().putLong("last_back_press_time", value).commit();
    }
}
