/*
 * Keeps the box screens' settings in the private SharedPreferences file "activity_style", behind
 * one instance per process. Each getter reads one key with a fixed default. Each setter writes
 * that one key with commit(), so the value is on disk before the setter returns, and the calling
 * thread waits for the write. No values are held in fields of this object; every call goes to the
 * preferences. The boost flag is the only pair of calls that work together: onActivityStart clears
 * it, and isBoostPending reports it until setBoostHandled(true) is called.
 */
package com.ixvotec.gamebox.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored state of the box's screens: the picks slots' switches and records, the game order, the
 * float ball and the memory figures they show.
 */
public class ActivityStyleHelper {
    /**
     * Created by the first getInstance call and kept for the life of the process; later calls
     * ignore their Context argument.
     */
    private static ActivityStyleHelper instance;
    private final Context context;

    private ActivityStyleHelper(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // an Activity after it is destroyed.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads making the first call cannot each build an instance.
     */
    public static synchronized ActivityStyleHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityStyleHelper(context);
        }
        return instance;
    }

    /**
     * Looked up on every access instead of being kept in a field; within a process the framework
     * hands back the same preferences object for the same name.
     */
    private SharedPreferences store() {
        return context.getSharedPreferences("activity_style", Context.MODE_PRIVATE);
    }

    /**
     * Every switch reads false until its setter has stored a value.
     */
    public boolean isSwitch1018On() {
        return store().getBoolean("switch_1018", false);
    }

    public void setSwitch1018On(boolean value) {
        store().edit().putBoolean("switch_1018", value).commit();
    }

    public boolean isSwitch1024On() {
        return store().getBoolean("switch_1024", false);
    }

    public void setSwitch1024On(boolean value) {
        store().edit().putBoolean("switch_1024", value).commit();
    }

    public boolean isSwitch1025On() {
        return store().getBoolean("switch_1025", false);
    }

    public void setSwitch1025On(boolean value) {
        store().edit().putBoolean("switch_1025", value).commit();
    }

    public boolean isSwitch1027On() {
        return store().getBoolean("switch_1027", false);
    }

    public void setSwitch1027On(boolean value) {
        store().edit().putBoolean("switch_1027", value).commit();
    }

    public boolean isSwitch1028On() {
        return store().getBoolean("switch_1028", false);
    }

    public void setSwitch1028On(boolean value) {
        store().edit().putBoolean("switch_1028", value).commit();
    }

    public boolean isSwitch1045On() {
        return store().getBoolean("switch_1045", false);
    }

    public void setSwitch1045On(boolean value) {
        store().edit().putBoolean("switch_1045", value).commit();
    }

    /**
     * Package lists are stored and returned as plain strings, "" until first set; this class
     * neither parses nor checks their format.
     */
    public String getBannerPkgs() {
        return store().getString("banner_pkgs", "");
    }

    public void setBannerPkgs(String value) {
        store().edit().putString("banner_pkgs", value).commit();
    }

    public String getFourPicksPkgs() {
        return store().getString("four_picks_pkgs", "");
    }

    public void setFourPicksPkgs(String value) {
        store().edit().putString("four_picks_pkgs", value).commit();
    }

    public String getEightPicksPkgs() {
        return store().getString("eight_picks_pkgs", "");
    }

    public void setEightPicksPkgs(String value) {
        store().edit().putString("eight_picks_pkgs", value).commit();
    }

    /**
     * The day records are also opaque strings that read as "" until written.
     */
    public String getBannerDayRecords() {
        return store().getString("banner_day_records", "");
    }

    public void setBannerDayRecords(String value) {
        store().edit().putString("banner_day_records", value).commit();
    }

    public String getFourPicksDayRecords() {
        return store().getString("four_picks_day_records", "");
    }

    public void setFourPicksDayRecords(String value) {
        store().edit().putString("four_picks_day_records", value).commit();
    }

    public String getEightPicksDayRecords() {
        return store().getString("eight_picks_day_records", "");
    }

    public void setEightPicksDayRecords(String value) {
        store().edit().putString("eight_picks_day_records", value).commit();
    }

    public String getGameOrder() {
        return store().getString("game_order", "");
    }

    public void setGameOrder(String value) {
        store().edit().putString("game_order", value).commit();
    }

    /**
     * The time the box was last opened: picks recorded after it are new to the user.
     */
    public long getLastRecordTime() {
        // Reads the key that setLastOpenTime writes. 0 means no opening has been stored yet, so
        // any positive record time counts as after it.
        return store().getLong("last_open_time", 0L);
    }

    public void setLastOpenTime(long value) {
        store().edit().putLong("last_open_time", value).commit();
    }

    public void setLastMyGameTime(long value) {
        store().edit().putLong("last_my_game_time", value).commit();
    }

    /**
     * 0 until a percentage has been stored.
     */
    public int getLastMemoryPercent() {
        return store().getInt("last_memory_percent", 0);
    }

    public void setLastMemoryPercent(int value) {
        store().edit().putInt("last_memory_percent", value).commit();
    }

    /**
     * 0 until the float ball's show time has been stored.
     */
    public long getLastShownTime() {
        return store().getLong("float_last_shown_time", 0L);
    }

    public void setLastShownTime(long value) {
        store().edit().putLong("float_last_shown_time", value).commit();
    }

    /**
     * The float position reads as 0,0 until a position has been stored.
     */
    public int getFloatX() {
        return store().getInt("float_x", 0);
    }

    public void setFloatX(int value) {
        store().edit().putInt("float_x", value).commit();
    }

    public int getFloatY() {
        return store().getInt("float_y", 0);
    }

    public void setFloatY(int value) {
        store().edit().putInt("float_y", value).commit();
    }

    public boolean isFirstShow() {
        // Defaults to true, so the first show is reported until setFirstShow(false) has been
        // committed.
        return store().getBoolean("float_first_show", true);
    }

    public void setFirstShow(boolean value) {
        store().edit().putBoolean("float_first_show", value).commit();
    }

    public boolean isShortcutGuideDone() {
        // Reads the key that setForLaunchShown writes, and is false until then.
        return store().getBoolean("for_launch_shown", false);
    }

    public void setForLaunchShown(boolean value) {
        store().edit().putBoolean("for_launch_shown", value).commit();
    }

    /**
     * The day ("yyyy-MM-dd") the create-shortcut offer was last shown for a game, or "".
     */
    public String getShortcutDate(String pkg) {
        // Builds one key per package by appending the package name; for example, pkg "a.b" uses
        // "shortcut_date_a.b", so each game keeps its own day.
        return store().getString("shortcut_date_" + pkg, "");
    }

    public void setLastShowTime(String pkg, String day) {
        // Stores the caller's day string under the same per-package key that getShortcutDate
        // reads.
        store().edit().putString("shortcut_date_" + pkg, day).commit();
    }

    /**
     * Each opening of the box leaves a boost to be handled by the memory ball.
     */
    public void onActivityStart() {
        setBoostHandled(false);
    }

    public boolean isBoostPending() {
        // The stored flag means handled and defaults to true, so nothing is pending before the
        // first onActivityStart; the negation turns it into pending.
        return !store().getBoolean("boost_handled", true);
    }

    public void setBoostHandled(boolean value) {
        store().edit().putBoolean("boost_handled", value).commit();
    }
}
