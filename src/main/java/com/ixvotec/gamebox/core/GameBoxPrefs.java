/*
 * Keeps the game box's persistent flags, counters, timestamps and strings in the gmstore
 * shared-preferences file, plus a few in-memory values that start over on every process start:
 * page counts, loader counters, the max app count and the white-list and raw flags. Each persisted
 * accessor opens its store through GameBoxManager.getAppContext() on every call, so that context
 * must be available before any of them runs. Praise flags live in a separate file read by
 * isPraised, and putLong2/getLong2 open gmstore in multi-process mode on API 11 and later.
 * parseDataItems and parseDataGroups turn JSON array text into AdData and DataGroup lists, and
 * parseDataItems uses the in-memory white-list flag to tag URLs. All callers share one lazily
 * created instance.
 */
package com.ixvotec.gamebox.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.base.util.date.DateDiffUtils;
import com.ixvotec.gamebox.base.util.system.LocaleInfo;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.data.DataGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preferences and in-memory state for the game box. Setters open the store and call commit(),
 * which writes synchronously on the calling thread; the success flag it returns is ignored.
 * Getters fall back to 0, false or the shown default when a key is missing.
 */
public class GameBoxPrefs {

    /**
     * Both store() and the explicit getSharedPreferences calls use this name, and
     * putLong2/getLong2 open the same name in multi-process mode, so keys written through any of
     * these paths end up in one file.
     */
    public static final String PREF_STORE = "gmstore";// preference名

    /**
     * A separate file holding one boolean per game, keyed by the game id's decimal string;
     * isPraised is the only method here that reads it.
     */
    public static final String PREF_PRAISE = "gamebox_praise";
    public static final String KEY_SYS_FREE_MEM = "sys_free_mem";
    public static final String KEY_REQUEST_MEM = "request_mem";
    public static final String KEY_PRESS_BACK_TIME = "press_back_key_time";

    private static final String KEY_LAST_TIP_TIME = "last_tip_time";// 上次显示的	
    private static final String KEY_RED_POINT_PROBLEM = "gamebox_red_point_status_at_permanent_notification_with_problem";	//游戏盒子图标右上角红点状态：常驻和问题（隐藏or显示）
    private static final String KEY_RED_POINT_INSTALL = "gamebox_red_point_status_at_permanent_notification_install_game";	//游戏盒子图标右上角红点状态：安装（隐藏or显示）
    private static final String KEY_RED_POINT_SHOW_TIME = "permanent_notification_show_red_point_at_gamebox_icon_time";	//游戏盒子图标右上角红点状态：显示时间
    private static final String KEY_AD_OFFSET_SHOWED_TODAY = "info_ad_have_showed_offset_cur_day";		//当天已展示信息和广告的广告偏移
    private static final String KEY_AD_ALL_SHOWED_TODAY ="info_ad_have_showed_all_cur_day";			//当天是否已全部展示信息和广告
    private static final String KEY_PICKS_BROWSE_START = "picks_browse_start_time";			//精选内容浏览起始时间（默认为0）

    private static final long  TIP_INTERVAL_DEFAULT = 259200L;// 默认3天的秒数=3*24*3600

	//常量
    public static final int MAX_PRAISE_TIMES = 3;// 最多给我们点赞次数
	
	//单体实例
    public static GameBoxPrefs getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The same instance as getInstance(); the store is opened through GameBoxManager's context.
     */
    public static GameBoxPrefs getInstance(Context context) {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance() call, and class
     * initialization guarantees it is created only once.
     */
    private static class SingletonHolder {  
        static GameBoxPrefs instance = new GameBoxPrefs();  
    } 

    //缓存数据集
    private SparseIntArray optimizedMemCache = new SparseIntArray();
    private int pageLoaderCount;				//记录加载过游戏小提示的推荐位游戏个数
    private int pageLoaderAdNo = 0;				//记录加载小提示推荐位时，需要插入小提示的序号
    private int pageLoaderAdPreOffset = 1;		//记录加载小提示推荐位时，无广告的页面偏移，默认偏移1个

    /**
     * Held in memory only and starts at 0, so after a process start the first positive count
     * passed to updateMaxAppCount becomes the maximum.
     */
    private int maxAppCount; // 保存一次桌面上最多显示的游戏数量
    /**
     * In-memory only, so it is false again after every process start; parseDataItems reads it.
     */
    private boolean whiteListEnabled = false;
    /**
     * In-memory only and false after each process start; only getFlagRaw and setFlagRaw touch it.
     */
    private boolean flagRaw = false;

    /**
     * Private so the only instance is the one SingletonHolder creates.
     */
    private GameBoxPrefs() {
    }

    public void setPicksBrowseStartTime(long time){
        GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).edit().putLong(KEY_PICKS_BROWSE_START, time).commit();
    }
    /**
     * Returns 0L until setPicksBrowseStartTime has stored a value.
     */
    public long getPicksBrowseStartTime(){
        return GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).getLong(KEY_PICKS_BROWSE_START, 0L);
    }

    public void setAdAllShowedToday( boolean value ){
        GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).edit().putBoolean(KEY_AD_ALL_SHOWED_TODAY, value).commit();
    }
    public boolean isAdAllShowedToday(){
        // False until setAdAllShowedToday(true) is called; nothing in this class clears it when
        // the day changes.
        return GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).getBoolean(KEY_AD_ALL_SHOWED_TODAY, false);
    }

    /**
     * The offset is stored as given, with no range check, and nothing in this class resets it when
     * the day changes, unlike the launch count that updateShowTime restarts each day.
     */
    public void setAdOffsetShowedToday( int value ){
        GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).edit().putInt(KEY_AD_OFFSET_SHOWED_TODAY, value).commit();
    }
    public int getAdOffsetShowedToday(){
        return GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).getInt(KEY_AD_OFFSET_SHOWED_TODAY, 0);
    }
	
    //红点当前状态和显示时间
    public void setRedPointShowTime( long value ){
        GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).edit().putLong(KEY_RED_POINT_SHOW_TIME, value).commit();
    }
    public long getRedPointShowTime(){
        // Returns 0 until setRedPointShowTime has stored a time.
        return GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).getLong(KEY_RED_POINT_SHOW_TIME, 0);
    }

    /**
     * The status is an int stored as given; getRedPointProblemStatus falls back to 0 when it was
     * never written.
     */
    public void setRedPointProblemStatus( int value ){
        GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).edit().putInt(KEY_RED_POINT_PROBLEM, value).commit();
    }
    public int getRedPointProblemStatus( ){
        return GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).getInt(KEY_RED_POINT_PROBLEM, 0);
    }


    /**
     * Kept under its own key, separate from the problem status, so the two red-point states can be
     * set independently.
     */
    public void setRedPointInstallStatus( int value ){
        GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).edit().putInt(KEY_RED_POINT_INSTALL, value).commit();
    }
    public int getRedPointInstallStatus(  ){
        return GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).getInt(KEY_RED_POINT_INSTALL, 0);
    }
	
    //获取/设置 上一次点击反馈提示的时机
    public void setPressBackKeyTime(long value) {
        GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).edit().putLong(KEY_PRESS_BACK_TIME, value).commit();
    }
    /**
     * Reads KEY_LAST_TIP_TIME, which is a different key from the one setPressBackKeyTime writes.
     */
    public long getLastTipTime() {
        return GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).getLong(KEY_LAST_TIP_TIME, 0);
    }

    /**
     * Compares calendar dates in the default time zone: 23:59 and 00:01 of the next day differ,
     * while 00:01 and 23:59 of the same day match.
     */
    private boolean isSameDay(long t1, long t2) {
        String date1, date2;
        // A fresh formatter is built on each call, so concurrent callers never share one;
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd");
        // format(Object) receives the long boxed as a Long and treats it as epoch milliseconds.
        date1 = simpleDateformat.format(t1);
        date2 = simpleDateformat.format(t2);

        return (date1.equals(date2));
    }

    private long getTipInterval() {
        // Reads the game_tip_show_internal entry in the switch group of the cloud config and
        // passes TIP_INTERVAL_DEFAULT, 259200 seconds or 3 × 86400, as the default argument.
        return CloudConfig.getLong("switch", "game_tip_show_internal", TIP_INTERVAL_DEFAULT);
    }

    /**
     * Writes "red_count" in this store directly; setRedCountValue goes through GameBoxConfig
     * instead.
     */
    public void setRedCount(int value) {
        GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).edit().putInt("red_count", value).commit();
    }

    /**
     * Returns null for null or empty input. On malformed JSON it returns the list built so far,
     * holding only the items parsed before the error. Positions are 1-based in array order. While
     * the white list is enabled, each URL gets "|udef=1" appended.
     */
    public List<AdData> parseDataItems(String value) {
        List<AdData> items = null;
        if (!TextUtils.isEmpty(value)) {
            items = new ArrayList<AdData>();
            try {
                // Text that is not a JSON array, such as "{}" or "abc", throws here before any
                // item is added, so the method returns an empty but non-null list.
                JSONArray array = new JSONArray(value);
                if (null != array) {
                    for (int i = 0; i < array.length(); i++) {
                        // An element that is not an object throws here: for the text [{...}, 5]
                        // the first item is added, getJSONObject(1) throws, and a one-item list is
                        // returned.
                        JSONObject object = array.getJSONObject(i);
                        AdData data = new AdData();
                        // The object parseJson returns replaces the one just constructed, and that
                        // returned object is the one that gets the URL suffix and the position.
                        data = data.parseJson(object);
                        // The white-list flag is read again on every iteration, through the same
                        // singleton as this.
                        if( GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).isWhiteListEnabled() ){
                            // A URL "abc" becomes "abc|udef=1".
                            data.setUrl( data.getUrl() + "|udef=1" );
                        }
                        // The element at index 0 gets position 1, and the element at index 2 gets
                        // position 3.
                        data.setPosition(i + 1);
                        items.add(data);
                    }
                }
            } catch (JSONException e) {
            }
        }
        return items;
    }

    /**
     * Same contract as parseDataItems: null for empty input, and a partial list on a JSON error.
     */
    public List<DataGroup> parseDataGroups(String data) {
        List<DataGroup> items = null;
        if (!TextUtils.isEmpty(data)) {
            items = new ArrayList<DataGroup>();
            try {
                // As in parseDataItems, text that is not a JSON array leaves an empty, non-null
                // list.
                JSONArray array = new JSONArray(data);
                if (null != array) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        DataGroup dataGroup = new DataGroup();
                        // The group that parseJson returns is the one added to the list, not the
                        // freshly constructed one.
                        dataGroup = dataGroup.parseJson(object);
                        items.add(dataGroup);
                    }
                }
            } catch (JSONException e) {
            }
        }

        return items;
    }

    @SuppressLint("InlinedApi")
    public boolean isPraised(int gameId) {
        SharedPreferences shared = null;
        // Mode 4 is Context.MODE_MULTI_PROCESS, which exists from API 11; older releases use
        // MODE_PRIVATE. In multi-process mode the file is re-checked for changes written by other
        // processes.
        if (Build.VERSION.SDK_INT < 11) {
            shared = GameBoxManager.getAppContext().getSharedPreferences(PREF_PRAISE, Activity.MODE_PRIVATE);
        } else {
            shared = GameBoxManager.getAppContext().getSharedPreferences(PREF_PRAISE, 4);
        }
        // The key is the id's decimal form: gameId 42 reads "42" and -5 reads "-5". A game never
        // marked praised returns false.
        return shared.getBoolean(String.valueOf(gameId), false);
    }

    /**
     * Put page count into cache
     *
     * @param pageNum        page number
     */
    public void putPageCount(int pageNum, int iconDataSliced) {
        // Negative counts are stored as 0, so -3 becomes 0.
        if (iconDataSliced < 0) {
            iconDataSliced = 0;
        }
        // Putting a page again replaces its earlier count instead of adding to it.
        optimizedMemCache.put(pageNum, iconDataSliced);
    }

    /**
     * Held in memory only. A page that was never put returns 0, the same as a clamped negative.
     */
    public int getPageCount(int pageNum) {
        return optimizedMemCache.get(pageNum);
    }

    public void setPageLoaderCount(int count) {
        // Held in memory only, so the count is 0 again after every process start.
        this.pageLoaderCount = count;
    }

    public int getPageLoaderCount() {
        return pageLoaderCount;
    }

    /**
     * Persists to "info_pageloader_ad_no"; the field pageLoaderAdNo is set only by setTipCount.
     */
    public void setPageLoaderAdNo( int pageNum ){
        GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).edit().putInt("info_pageloader_ad_no", pageNum).commit();
    }

    /**
     * Stored as given; getPageLoaderAdOffset returns 0 until this has been called.
     */
    public void setPageLoaderAdOffset( int offset ){
        GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).edit().putInt("info_pageloader_ad_offset", offset).commit();
    }
    public int getPageLoaderAdOffset( ){
        return GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).getInt("info_pageloader_ad_offset", 0);
    }

    /**
     * Only the persisted value under "info_pageloader_ad_pre_offset" is written here; no method in
     * this class reads that key back.
     */
    public void setPageLoaderAdPreOffset( int offset ){
        GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).edit().putInt("info_pageloader_ad_pre_offset", offset).commit();
    }

    public void setWhiteListEnabled(boolean enable) {
        this.whiteListEnabled = enable;
    }

    public boolean isWhiteListEnabled() {
        return whiteListEnabled;
    }


    public boolean getFlagRaw(){
        return this.flagRaw;
    }

    public void setFlagRaw(boolean value){
        this.flagRaw = value;
    }

    public void updateMaxAppCount(int count) {
        // Only grows: a smaller count leaves the largest value seen so far.
        if (count > maxAppCount) {
            maxAppCount = count;
        }
    }

    /**
     * Sets the in-memory pageLoaderAdNo field, not the value stored by setPageLoaderAdNo.
     */
    public void setTipCount(int count) {
        this.pageLoaderAdNo = count;
    }

    /**
     * On API 11 and later the same store is opened multi-process, so getLong2 in another process
     * can see this write.
     */
    @SuppressLint("InlinedApi")
    public void putLong2(String key, long value) {
        SharedPreferences shared = null;
        if (Build.VERSION.SDK_INT < 11) {
            shared = GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE);
        } else {
            shared = GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, 4);
        }
        // The edit is committed on the multi-process instance, which opens the same gmstore file
        // used by the single-process setters.
        shared.edit().putLong(key, value).commit();
    }

    @SuppressLint("InlinedApi")
    public long getLong2(String key) {
        SharedPreferences shared = null;
        if (Build.VERSION.SDK_INT < 11) {
            shared = GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE);
        } else {
            shared = GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, 4);
        }
        // A missing key returns 0L. Because the file is gmstore, this can read longs written by
        // the other setters, such as getLong2("last_clean_time"). A key that holds an int, such as
        // "game_count", makes SharedPreferences.getLong throw ClassCastException.
        return shared.getLong(key, 0L);
    }

    public void setLastReportTime(long value) {
        // Stored under "game_start_last_report_time"; getLastReportTime returns 0L until this has
        // been written.
        GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).edit().putLong("game_start_last_report_time", value).commit();
    }

    public long getLastReportTime() {
        return GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).getLong("game_start_last_report_time", 0L);
    }

    /**
     * Sets the in-memory pageLoaderAdPreOffset field, which starts at 1, not the value stored by
     * setPageLoaderAdPreOffset.
     */
    public void setOptimizeCount(int count) {
        this.pageLoaderAdPreOffset = count;
    }

    public void setRedCountValue(int count) {
        GameBoxConfig.getInstance(GameBoxManager.getAppContext()).setRedCount(count);
    }

    public void setOpenOptimizeMem(long value) {
        GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).edit().putLong("game_open_optimize_mem", value).commit();
    }
    public long getOpenOptimizeMem() {
        // Returns 0 until setOpenOptimizeMem has stored a value.
        return GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).getLong("game_open_optimize_mem", 0);
    }
    /**
     * GameMemoryCleaner sets this to the current time at the start of every full scan, whatever
     * the request type.
     */
    public void setBallClickOptimizeMem(long value) {
        GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).edit().putLong("game_click_boost_ball_optimize_mem", value).commit();
    }
    public long getBallClickOptimizeMem() {
        return GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE).getLong("game_click_boost_ball_optimize_mem", 0);
    }

    private SharedPreferences store() {
        // The platform keeps one SharedPreferences object per file name, so calling this on every
        // access reuses the loaded instance rather than reading the file again.
        return GameBoxManager.getAppContext().getSharedPreferences(PREF_STORE, Activity.MODE_PRIVATE);
    }

    /**
     * The language and country of the app's current configuration.
     */
    public LocaleInfo getLocaleInfo(Context context) {
        java.util.Locale locale = context.getResources().getConfiguration().locale;
        // A locale without a region gives an empty country, so a plain "en" locale yields language
        // "en" and country "".
        return new LocaleInfo(locale.getLanguage(), locale.getCountry());
    }

    public boolean isUserActivated() {
        // The key is "float_ball_clicked", so "activated" here means that flag has been set; it is
        // false until setUserActivated(true).
        return store().getBoolean("float_ball_clicked", false);
    }

    public void setUserActivated(boolean value) {
        store().edit().putBoolean("float_ball_clicked", value).commit();
    }

    /**
     * True until the first scan of the installed apps has been recorded by setScanned(true).
     */
    public boolean isInitialScanNeeded() {
        return !store().getBoolean("games_scanned", false);
    }

    public void setScanned(boolean value) {
        // Writing false makes isInitialScanNeeded report true again.
        store().edit().putBoolean("games_scanned", value).commit();
    }

    public boolean isContentEnabled() {
        return store().getBoolean("data_ready", false);
    }

    public void setDataReady(boolean value) {
        // isContentEnabled reads this same "data_ready" key.
        store().edit().putBoolean("data_ready", value).commit();
    }

    public boolean hasInstalledGames() {
        return store().getBoolean("game_added", false);
    }

    public void setGameAdded(boolean value) {
        // hasInstalledGames reads this same "game_added" key.
        store().edit().putBoolean("game_added", value).commit();
    }

    public boolean isNewUser() {
        return store().getBoolean("game_add_new_user", false);
    }

    public void setNewUser(boolean value) {
        store().edit().putBoolean("game_add_new_user", value).commit();
    }

    public boolean isFirstLaunch() {
        // Defaults to true, and no method here writes true, so once clearFirstLaunch has run, this
        // stays false for as long as the stored value lasts.
        return store().getBoolean("first_launch", true);
    }

    public void clearFirstLaunch() {
        // Stores false instead of removing the key, so isFirstLaunch no longer falls back to its
        // default of true.
        store().edit().putBoolean("first_launch", false).commit();
    }

    public boolean isBoostEnabled() {
        return store().getBoolean("boost_enabled", false);
    }

    public void setBoostEnabled(boolean value) {
        store().edit().putBoolean("boost_enabled", value).commit();
    }

    public boolean isExitGuidePending() {
        return store().getBoolean("exit_guide_pending", false);
    }

    public void setExitGuidePending(boolean value) {
        store().edit().putBoolean("exit_guide_pending", value).commit();
    }

    public boolean isGuideDialogShown() {
        return store().getBoolean("guide_dialog_shown", false);
    }

    public void setGuideDialogShown(boolean value) {
        store().edit().putBoolean("guide_dialog_shown", value).commit();
    }

    public void setCloseReportNeeded(boolean value) {
        store().edit().putBoolean("close_report_needed", value).commit();
    }

    public void setNetworkSynced(boolean value) {
        store().edit().putBoolean("network_synced", value).commit();
    }

    public void setScanPending(boolean value) {
        store().edit().putBoolean("scan_pending", value).commit();
    }

    /**
     * hasFirstStart reads this same "initialized" key.
     */
    public void setInitialized(boolean value) {
        store().edit().putBoolean("initialized", value).commit();
    }

    public boolean isVisibleReportEnabled() {
        // Defaults to true when the key was never written; no method in this class writes
        // "visible_report_enabled".
        return store().getBoolean("visible_report_enabled", true);
    }

    public boolean isCloudOpen() {
        // Likewise true by default; no method in this class writes "cloud_open".
        return store().getBoolean("cloud_open", true);
    }

    /**
     * The SDK has started once in its service process (setInitialized).
     */
    public boolean hasFirstStart() {
        return store().getBoolean("initialized", false);
    }

    public boolean isSpecial() {
        return store().getBoolean("special", false);
    }

    public void setSpecial(boolean value) {
        store().edit().putBoolean("special", value).commit();
    }

    public boolean hasCreatedShortcut() {
        return store().getBoolean("created_shortcut", false);
    }

    public void setCreatedShortcut(boolean value) {
        store().edit().putBoolean("created_shortcut", value).commit();
    }

    public boolean isShortcutAdded(String pkg) {
        // Each package gets its own key: "com.example.game" maps to
        // "shortcut_added_com.example.game", and a null pkg maps to "shortcut_added_null" through
        // string concatenation.
        return store().getBoolean("shortcut_added_" + pkg, false);
    }

    public void setShortcutAdded(String pkg, boolean value) {
        store().edit().putBoolean("shortcut_added_" + pkg, value).commit();
    }

    /**
     * Set once the user has clicked the memory ball to boost.
     */
    public boolean hasBoosted() {
        return store().getBoolean("boost_clicked", false);
    }

    /**
     * Writes "boost_clicked", the key that hasBoosted reads.
     */
    public void setClicked(boolean value) {
        store().edit().putBoolean("boost_clicked", value).commit();
    }

    public void setClickState(int value) {
        store().edit().putInt("click_state", value).commit();
    }

    public long getLastTipShowTime() {
        return store().getLong("last_tip_show_time", 0L);
    }

    public void setLastTipShowTime(long value) {
        store().edit().putLong("last_tip_show_time", value).commit();
    }

    public long getTipTypeShowTime() {
        // No method in this class writes "tip_type_show_time", so this returns 0L unless putLong2
        // has stored a long under that key.
        return store().getLong("tip_type_show_time", 0L);
    }

    public void setLastCleanTime(long value) {
        store().edit().putLong("last_clean_time", value).commit();
    }

    public void setLastCrashTime(long value) {
        store().edit().putLong("last_crash_time", value).commit();
    }

    public long getLastFeedbackTime() {
        return store().getLong("last_feedback_time", 0L);
    }

    public void setLastFeedbackTime(long value) {
        store().edit().putLong("last_feedback_time", value).commit();
    }

    public long getLastCrashUploadTime() {
        return store().getLong("last_crash_upload_time", 0L);
    }

    public void setLastCrashUploadTime(long value) {
        store().edit().putLong("last_crash_upload_time", value).commit();
    }

    public void setLastExitGameTime(long value) {
        store().edit().putLong("last_exit_game_time", value).commit();
    }

    public long getLastPopCheckTime() {
        return store().getLong("last_pop_check_time", 0L);
    }

    public void setLastPopCheckTime(long value) {
        store().edit().putLong("last_pop_check_time", value).commit();
    }

    public long getLastRequestTime() {
        return store().getLong("last_request_time", 0L);
    }

    public void setLastRequestTime(long value) {
        store().edit().putLong("last_request_time", value).commit();
    }

    public long getPushAppCardDay() {
        return store().getLong("push_app_card_day", 0L);
    }

    public void setPushAppCardDay(long value) {
        store().edit().putLong("push_app_card_day", value).commit();
    }

    public long getFestivalAppCardDay() {
        return store().getLong("festival_app_card_day", 0L);
    }

    public void setFestivalAppCardDay(long value) {
        store().edit().putLong("festival_app_card_day", value).commit();
    }

    public void setFirstLaunchTime(long value) {
        store().edit().putLong("first_launch_time", value).commit();
    }

    public long getLastLaunchTime() {
        return store().getLong("last_launch_time", 0L);
    }

    public void setLaunchTime(long value) {
        store().edit().putLong("last_launch_time", value).commit();
    }

    public long getFirstPickTipTime() {
        // No setter in this class writes "first_pick_tip_time", so this returns 0L unless putLong2
        // has stored a long under that key.
        return store().getLong("first_pick_tip_time", 0L);
    }

    /**
     * The memory the last boost freed, in KB.
     */
    public long getCleanedMemory() {
        return store().getLong("cleaned_memory", 0L);
    }

    public void setCleanedMemory(long value) {
        store().edit().putLong("cleaned_memory", value).commit();
    }

    public int getTipShowCount() {
        return store().getInt("tip_show_count", 0);
    }

    public void setTipShowCount(int value) {
        store().edit().putInt("tip_show_count", value).commit();
    }

    public int getFetchCount() {
        // increaseFetchCount is the only method here that writes "fetch_count".
        return store().getInt("fetch_count", 0);
    }

    public int getPushAppCardCount() {
        return store().getInt("push_app_card_count", 0);
    }

    public void setPushAppCardCount(int value) {
        store().edit().putInt("push_app_card_count", value).commit();
    }

    public int getFestivalAppCardCount() {
        return store().getInt("festival_app_card_count", 0);
    }

    public void setFestivalAppCardCount(int value) {
        store().edit().putInt("festival_app_card_count", value).commit();
    }

    public int getFullScreenCardShowCount() {
        return store().getInt("full_screen_card_count", 0);
    }

    public void setFullScreenCardShowCount(int value) {
        store().edit().putInt("full_screen_card_count", value).commit();
    }

    public int getProblemPopCount() {
        return store().getInt("problem_pop_count", 0);
    }

    public void setProblemPopCount(int value) {
        store().edit().putInt("problem_pop_count", value).commit();
    }

    public int getPromptCountToday() {
        return store().getInt("prompt_count_today", 0);
    }

    public void setPromptCountToday(int value) {
        store().edit().putInt("prompt_count_today", value).commit();
    }

    public int getSdkEnoughState() {
        // Reads "no_data_reason", the key that setNoDataReason writes, so both names refer to one
        // stored value.
        return store().getInt("no_data_reason", 0);
    }

    public void setNoDataReason(int value) {
        store().edit().putInt("no_data_reason", value).commit();
    }

    public int getGameCount() {
        return store().getInt("game_count", 0);
    }

    public void setGameCount(int value) {
        store().edit().putInt("game_count", value).commit();
    }

    public int getCurrentPower() {
        return store().getInt("current_power", 0);
    }

    public void setTopGameState(int value) {
        store().edit().putInt("top_game_state", value).commit();
    }

    public void setLastTemperature(int value) {
        store().edit().putInt("last_temperature", value).commit();
    }

    public int getCrashUploadCount() {
        return store().getInt("crash_upload_count", 0);
    }

    public void setCrashUploadCount(int value) {
        store().edit().putInt("crash_upload_count", value).commit();
    }

    public int getGuideType() {
        return store().getInt("guide_type", 0);
    }

    public void increaseFetchCount() {
        // A missing count is read as 0, so the first call stores 1. At Integer.MAX_VALUE the
        // addition wraps to Integer.MIN_VALUE.
        store().edit().putInt("fetch_count", getFetchCount() + 1).commit();
    }

    public int getUnhandledCount(String sceneId) {
        // Each scene has its own key: scene "7" reads "unhandled_count_7", and a scene never set
        // returns 0.
        return store().getInt("unhandled_count_" + sceneId, 0);
    }

    public void setUnhandledCount(String sceneId, int value) {
        store().edit().putInt("unhandled_count_" + sceneId, value).commit();
    }

    /**
     * Counts the box's opens of the day: the count starts again on a new day.
     */
    public void updateShowTime() {
        long last = store().getLong("last_show_time", 0L);
        // If the last show was yesterday with a stored count of 4, the count starts again from 0
        // and 1 is stored; if it was earlier today with a count of 2, 3 is stored.
        int count = DateDiffUtils.isToday(last) ? getLaunchCountToday() : 0;
        // The time and the count go into one edit and one commit, so the file never holds a new
        // time with an old count or the reverse.
        store().edit().putLong("last_show_time", System.currentTimeMillis())
                .putInt("launch_count_today", count + 1).commit();
    }

    public int getLaunchCountToday() {
        // Once the day of last_show_time has passed, this returns 0 even though the stored count
        // keeps the old day's value until the next updateShowTime.
        return DateDiffUtils.isToday(store().getLong("last_show_time", 0L))
                ? store().getInt("launch_count_today", 0) : 0;
    }

    public void saveOnPause() {
        // The time comes from System.currentTimeMillis() rather than from the caller; no method in
        // this class reads "last_pause_time".
        store().edit().putLong("last_pause_time", System.currentTimeMillis()).commit();
    }

    public String getPickedPackages() {
        // Returns "" rather than null when no packages were stored.
        return store().getString("picked_packages", "");
    }

    public String getRequestTag() {
        return store().getString("request_tag", "");
    }

    public String getSceneRecord() {
        // Reads "scene_record", the key that setLastPopRecord writes.
        return store().getString("scene_record", "");
    }

    public void setLastPopRecord(String value) {
        store().edit().putString("scene_record", value).commit();
    }

    public void setLastGameName(String value) {
        store().edit().putString("last_game_name", value).commit();
    }

    public String getLastGamePackage() {
        // Returns "" until setLastGamePackage has stored a package.
        return store().getString("last_game_package", "");
    }

    public void setLastGamePackage(String value) {
        store().edit().putString("last_game_package", value).commit();
    }

    public String getRecentGames() {
        // Returns "" when nothing has been stored; the string is kept exactly as setRecentGames
        // received it, with no parsing here.
        return store().getString("recent_games", "");
    }

    public void setRecentGames(String value) {
        store().edit().putString("recent_games", value).commit();
    }

    public void setDeviceId(String value) {
        store().edit().putString("device_id", value).commit();
    }

    public String getSettingValue() {
        return store().getString("setting_value", "");
    }

    public void setSettingValue(String value) {
        store().edit().putString("setting_value", value).commit();
    }
}
