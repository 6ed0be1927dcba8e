/*
 * Loads an optional properties file into one lazily created instance and offers typed reads of
 * fixed keys. The file is found through GameBoxManager's app context, so that context must be set
 * before the first getInstance. A missing context, missing external storage or missing file all
 * leave the set empty, and every getter then returns false or 0.
 */
package com.ixvotec.gamebox.util;

import android.content.Context;

import com.ixvotec.gamebox.core.GameBoxManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Local overrides for testing the game logic: a properties file, gamebox_config.properties, in
 * the app's external files directory. Without the file no key is set and callers keep their
 * defaults. It is read once, on first use.
 */
public class GameConfig {
    public static final String FILE_NAME = "gamebox_config.properties";
    private static GameConfig instance;
    private final Properties values = new Properties();

    private GameConfig() {
        Context context = GameBoxManager.getAppContext();
        File dir = context == null ? null : context.getExternalFilesDir(null);
        if (dir != null && new File(dir, FILE_NAME).isFile()) {
            try {
                InputStream in = new FileInputStream(new File(dir, FILE_NAME));
                try {
                    values.load(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                // A failed load clears whatever was read before the failure, so the set holds
                // either the whole file or nothing.
                values.clear();
            }
        }
    }

    /**
     * Synchronized, so concurrent first calls build only one instance. This class never builds it
     * again.
     */
    public static synchronized GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    /**
     * Lets a caller tell an absent key from one whose value parses to the default false or 0.
     */
    public boolean hasKey(String key) {
        return values.containsKey(key);
    }

    private boolean getBoolean(String key) {
        // Case-insensitive after trimming, so "TRUE" or " true " give true, while "1", "yes" or a
        // missing key give false.
        return Boolean.parseBoolean(values.getProperty(key, "false").trim());
    }

    private int getInt(String key) {
        try {
            // A missing key or a value that isn't an integer, such as "10s", gives 0.
            return Integer.parseInt(values.getProperty(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isProbabilityEnabled() {
        return getBoolean("probility_enabled");
    }

    public int getPromptCountInOneDay() {
        return getInt("prompt_count_in_one_day");
    }

    public boolean isLogOpen() {
        return getBoolean("tag_log_open");
    }

    public boolean isDebugLog() {
        return getBoolean("debug_log");
    }

    public boolean isVerboseLog() {
        return getBoolean("verbose_log");
    }

    /**
     * Milliseconds a game must run before leaving it counts as a session.
     */
    public int getGameTimeThreshold() {
        return getInt("game_time_threshold");
    }

    public int getProblemType() {
        return getInt("problem_type");
    }
}
