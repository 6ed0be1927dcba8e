/*
 * Holds the process-wide singleton that starts the SDK and then serves shared state to the rest of
 * it. The host calls init once with a context. init stores that context and reads the manifest
 * meta-data into the nested AuthorityConfig. It then sets up reporting, image caching and the
 * cleanup cloud (fed by CleanCloudDataProvider), and starts work that depends on which process is
 * running. After that, static helpers such as getAppContext, getMetaData, getLanguageTag and
 * getResourceManager read the stored context and config; until init runs, getAppContext and
 * getMetaData return null. The class also tracks open activities, posts work to the main thread
 * and schedules two repeating command broadcasts.
 */
package com.ixvotec.gamebox.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.base.crash.CrashHandler;
import com.ixvotec.gamebox.base.util.PackageInfoManager;
import com.ixvotec.gamebox.base.util.monitor.MonitorManager;
import com.ixvotec.gamebox.base.util.system.LocaleInfo;
import com.ixvotec.gamebox.base.util.system.ProcessUtils;
import com.ixvotec.gamebox.cleancloud.CleanCloud;
import com.ixvotec.gamebox.cleancloud.CleanConfig;
import com.ixvotec.gamebox.cloudconfig.CloudConfigUpdateCallback;
import com.ixvotec.gamebox.cloudconfig.util.version.VersionComparator;
import com.ixvotec.gamebox.cloudconfig.sync.CloudConfigManager;
import com.ixvotec.gamebox.gaid.GaidManager;
import com.ixvotec.gamebox.gamedb.GameDbHelper;
import com.ixvotec.gamebox.gsdk_cmd.GsdkCmd;
import com.ixvotec.gamebox.gsdk_cmd.GsdkCommandManager;
import com.ixvotec.gamebox.kinfoc.InfocReporter;
import com.ixvotec.gamebox.kinfoc.base.InfocManager;
import com.ixvotec.gamebox.kinfoc.base.InfocServerControllerBase;
import com.ixvotec.gamebox.infoc.InfocListener;
import com.ixvotec.gamebox.infoc.InfocServerListener;
import com.ixvotec.gamebox.service.PermanentService;
import com.ixvotec.gamebox.ui.game.GameBoxActivity;
import com.ixvotec.gamebox.ui.game.GameEgretActivity;
import com.ixvotec.gamebox.util.ConfigurationErrorException;
import com.ixvotec.gamebox.util.DebugConfig;
import com.drarivik.cloudconfig.callback.CloudConfigCallback;
import com.drarivik.cloudconfig.deepcloudconfig.ConfigInfo;
import com.drarivik.cloudconfig.deepcloudconfig.ConfigManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import com.ixvotec.gamebox.cleancloud.core.DeviceInfo;
import com.ixvotec.gamebox.base.netimageloader.ImageLoader;

public class GameBoxManager {
    private static GameBoxManager instance = null;
    /**
     * Static caches filled by the first getMid and getKinfocProductId calls. If that first call
     * finds no meta-data, for example before init, "0" is cached and kept for the rest of the
     * process.
     */
    private static String mid = null;
    private static String productId;
    private static final String LOG_TAG = "gameboox_sdk";

    private static final boolean ENABLED = true;
    private Context appContext = null;
    private ResourceManager resourceManager = null;
    private Handler mainHandler = null;
    /**
     * 6 h × 60 min × 60 s × 1000 ms = 21,600,000 ms, used as both the first delay and the repeat
     * interval in scheduleSixHourAlarm.
     */
    private static final long SIX_HOURS_MILLIS = 21600000L;
    /**
     * 12 h × 3,600,000 ms = 43,200,000 ms, used as both the first delay and the repeat interval in
     * scheduleTwelveHourAlarm.
     */
    private static final long TWELVE_HOURS_MILLIS = 43200000L;

    /**
     * Static, so it exists before any instance. Its methods reach getAppContext, so they only
     * return real paths once init has stored the context.
     */
    private static CleanCloudDataProvider cleanDataProvider = new CleanCloudDataProvider();

    private long startTime;
    private String processName;

    /**
     * Stays -1 until setPageType is called.
     */
    private int pageType = -1;

    private Locale locale;

    /**
     * Open activities in the order they were added, guarded by locking on the list itself. The
     * last element is what getTopActivityName reports.
     */
    private ArrayList<Activity> activeActivities = new ArrayList<Activity>();

    private CloudConfigCallback cloudConfigCallback;

    private String versionName;

    private GameBoxManager() {
    }

    public static synchronized GameBoxManager getInstance() {
        if (instance == null) {
            instance = new GameBoxManager();
        }
        return instance;
    }

    /**
     * Returns the context stored by init, or null before init.
     */
    public static Context getAppContext() {
        return getInstance().getContext();
    }

    /**
     * Order matters here. The context must be stored before anything calls getAppContext, and the
     * meta-data must be loaded before anything reads getMetaData, such as
     * CleanCloudDataProvider.getAuthority. Work for the service process is started on background
     * handlers rather than inside this call. Every process that calls init ends by sending
     * ACTION_KEEP to PermanentService.
     */
    public void init(Context ctx) {
        Log.d(LOG_TAG, "start init");
        appContext = ctx;
        MonitorManager.getInstance().init(ctx);
        PackageInfoManager.getInstance().init();
        metaConfig.loadMetaData(appContext);
        // The process name is recorded in ProcessUtils before the isServiceProcess and
        // isInfocProcess checks further down.
        ProcessUtils.setProcessName(getProcessName(ctx));
        //初始化KinfocManager
        InfocManager.setListener(new InfocListener());
        InfocServerControllerBase.setListener(new InfocServerListener());
        //图片缓存
        ImageLoader.getInstance(ctx);
        //CleanCloud 垃圾云 db load
        CleanCloud.init(ctx);
        //外部设置CleanCloud 配置，传入数据
        CleanCloud.setConfig(cleanDataProvider);
        // Service process only: the command manager starts after 1000 ms, the prefs are marked
        // initialized, and the cloud-config callback registration and database preparation are
        // queued on the background handler.
        if (ProcessUtils.isServiceProcess()) {
            GsdkCommandManager.getInstance().startDelayed(1000L);
            GameBoxPrefs.getInstance(ctx).setInitialized(true);
            // Posted with 0 ms delay, so this runs later on the BackgroundThread handler's looper
            // instead of inside init.
            BackgroundThread.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(LOG_TAG, "start prepaire hf db from service");
                    CloudConfigManager.getInstance().registerCallback(new com.ixvotec.gamebox.cloudconfig.CloudConfigUpdateCallback());
                    cleanDataProvider.prepareData();
                }
            }, 0L);
        }
        // 延迟记录谷歌广告id
        BackgroundThread.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms after init. requestGaidIfNeeded does nothing in the service process.
                requestGaidIfNeeded();
            }
        }, 300L);

        // Wall-clock milliseconds taken near the end of init; getStartTime returns 0 until then.
        startTime = System.currentTimeMillis();

        // Kept for getCachedProcessName. getAppContext returns the ctx stored at the top of init.
        processName = getProcessName(getAppContext());

        CrashHandler.getInstance().init(getAppContext());

        if (ProcessUtils.isInfocProcess()) {
            InfocReporter.start();
        }
        restartPermanentService(ctx);
    }

    /**
     * Fetches the advertising ID in every process except the service process.
     */
    private void requestGaidIfNeeded() {
        if (!ProcessUtils.isServiceProcess()) {
            GaidManager.getInstance().fetchAdvertisingId(); // 获取google adv id
        }
    }

    private void restartPermanentService(Context context) {
        startPermanentService(context, PermanentService.ACTION_KEEP, false);
    }

    /**
     * Returns true only when some running service has PermanentService's class name and belongs to
     * one of the command manager's target packages. A missing ActivityManager, an empty or null
     * target list, or no running services all return false. On newer Android versions
     * getRunningServices reports only the caller's own services.
     */
    private boolean isPermanentServiceRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }

        List<String> targetNames = GsdkCommandManager.getInstance().getTargetPackages(context);
        if (targetNames == null || targetNames.isEmpty()) {
            return false;
        }

        List<ActivityManager.RunningServiceInfo> infos = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        if (infos == null || infos.isEmpty()) {
            return false;
        }

        for (ActivityManager.RunningServiceInfo info : infos) {
            String pkgName = info.service.getPackageName();
            String className = info.service.getClassName();
            // The package check comes first, so a service of the same class name in a non-target
            // app is skipped.
            if (!targetNames.contains(pkgName)) {
                continue;
            }

            if (TextUtils.equals(className, PermanentService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Supplies CleanCloud's settings: its data directory is the app's files dir, its language is
     * getLanguageTag, its device id comes from DeviceInfo and its authority comes from the
     * meta-data.
     */
    public static class CleanCloudDataProvider extends CleanConfig {

        /**
         * prepareData builds the target path as filesDir + "/" + this name.
         */
        private static final String DB_FILE_NAME = "appmem2_hf_en.db";

        @Override
        public String getDataDir() {
            return getAppContext().getFilesDir().getAbsolutePath();
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public String getLanguage() {
            return GameBoxManager.getLanguageTag();
        }

        @Override
        public String getDeviceId() {
            return DeviceInfo.getDeviceId();
        }

        @Override
        public String getAuthority() {
            // Null if the manifest lacked this key or init has not loaded the meta-data.
            return GameBoxManager.getInstance().getMetaData(AuthorityConfig.KEY_AUTHORITIES_GAME_DATA);
        }

        @Override
        public void prepareData() {
            // Before init there is no context, so nothing is prepared.
            if (getAppContext() != null) {
                String databaseFilename = getAppContext().getFilesDir().getAbsolutePath() + "/" + DB_FILE_NAME;
                Log.d(LOG_TAG, "preparing data: " + databaseFilename);
                GameDbHelper.prepareDatabase(databaseFilename, DB_FILE_NAME);
            }
        }
    }

    public static void startPermanentService(Context context, int action) {
        startPermanentService(context, action, false);
    }

    /**
     * Sends the action as EXTRA_ACTION to PermanentService. A null context is ignored. A null
     * ComponentName from startService is only logged. Any exception, such as background-start
     * limits on newer Android, is caught and printed, so callers never see a failure.
     */
    public static void startPermanentService(Context context, int action, boolean recalculatePos) {

        if (context == null) {
            return;
        }
        Intent startIntent = new Intent(context, PermanentService.class);
        startIntent.putExtra(PermanentService.EXTRA_ACTION, action);
        startIntent.putExtra("cheOnAppUsageChangeExck_type", 0);
        try {
            ComponentName cn = context.startService(startIntent);
            if (cn == null) {
                Log.e(LOG_TAG, "start service fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys of the application meta-data in AndroidManifest.xml
     */
    public static class AuthorityConfig {

        public static final String KEY_AUTHORITIES_CONFIG = "GAMEBOX_AUTHORITIES_CONFIG";
        public static final String KEY_AUTHORITIES_GAME_DATA = "GAMEBOX_AUTHORITIES_GAME_DATA";
        public static final String KEY_AUTHORITIES_SYNC_IPC = "GAMEBOX_AUTHORITIES_SYNC_IPC";
        public static final String KEY_MID = "GAMEBOX_MID";
        public static final String KEY_MAIN_POS_ID = "GAMEBOX_MAIN_POS_ID";
        public static final String KEY_GAME_CENTER_POS_ID = "GAMEBOX_GAME_CENTER_POS_ID";
        public static final String KEY_FACEBOOK_ID = "GAMEBOX_FACEBOOK_ID";
        public static final String KEY_KINFOC_PRODUCT_ID = "GAMEBOX_KINFOC_PRODUCT_ID";
        /**
         * Where the servers are, when a host or a run points the SDK at other ones: the ad
         * server's host and port, the crash servers' "scheme://host[:port]" and the cloud
         * config's folder URL.
         */
        public static final String KEY_PICKS_HOST = "GAMEBOX_PICKS_HOST";
        public static final String KEY_PICKS_PORT = "GAMEBOX_PICKS_PORT";
        public static final String KEY_CRASH_SERVER = "GAMEBOX_CRASH_SERVER";
        public static final String KEY_CLOUD_CONFIG_URL = "GAMEBOX_CLOUD_CONFIG_URL";

        /**
         * Every value is stored as a String, with ints converted via String.valueOf, so getValue
         * returns a String or null.
         */
        private HashMap<String, String> values = new HashMap<String, String>(5);

        /**
         * Reads the application's meta-data bundle during init. Required keys are checked only in
         * debug builds, where a missing string or an int of 0 throws ConfigurationErrorException.
         * In release builds a missing string is stored as null and a missing int as "0". The
         * facebook id and the four server keys are optional and are stored only when present.
         */
        final void loadMetaData(Context ctx) {
            try {
                ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                        PackageManager.GET_META_DATA);
                // Returning here leaves every getValue result null; getMid and getKinfocProductId
                // then fall back to "0".
                if (appInfo == null || appInfo.metaData == null) {
                    return;
                }
                Bundle metadata = appInfo.metaData;
                assertObjectSet(metadata, "<meta-data> isn't be setted in <application> node!");
                String authoritiesConfig = metadata.getString(KEY_AUTHORITIES_CONFIG);
                assertStringSet(authoritiesConfig, "application meta-data " + KEY_AUTHORITIES_CONFIG + " set error,may be not set!");
                values.put(KEY_AUTHORITIES_CONFIG, authoritiesConfig);
                String authoritiesGameData = metadata.getString(KEY_AUTHORITIES_GAME_DATA);
                assertStringSet(authoritiesGameData, "application meta-data " + KEY_AUTHORITIES_GAME_DATA + " set error,may be not set!");
                values.put(KEY_AUTHORITIES_GAME_DATA, authoritiesGameData);
                String authoritiesSyncIpc = metadata.getString(KEY_AUTHORITIES_SYNC_IPC);
                assertStringSet(authoritiesSyncIpc, "application meta-data " + KEY_AUTHORITIES_SYNC_IPC + " set error,may be not set!");
                values.put(KEY_AUTHORITIES_SYNC_IPC, authoritiesSyncIpc);
                // Bundle.getInt yields 0 for an absent key or one of another type, which is why
                // assertIntSet treats 0 as unset.
                int mid = metadata.getInt(KEY_MID);
                assertIntSet(mid, "application meta-data " + KEY_MID + " set error,may be not set!");
                values.put(KEY_MID, String.valueOf(mid));
                int mainPosId = metadata.getInt(KEY_MAIN_POS_ID);
                assertIntSet(mainPosId, "application meta-data " + KEY_MAIN_POS_ID + " set error,may be not set!");
                values.put(KEY_MAIN_POS_ID, String.valueOf(mainPosId));
                int gameCenterPosId = metadata.getInt(KEY_GAME_CENTER_POS_ID);
                assertIntSet(gameCenterPosId, "application meta-data " + KEY_GAME_CENTER_POS_ID + " set error,may be not set!");
                values.put(KEY_GAME_CENTER_POS_ID, String.valueOf(gameCenterPosId));
                String facebookId = metadata.getString(KEY_FACEBOOK_ID);
                if (facebookId != null) {
                    values.put(KEY_FACEBOOK_ID, facebookId);
                }
                int kinfocProductId = metadata.getInt(KEY_KINFOC_PRODUCT_ID);
                assertIntSet(kinfocProductId, "application meta-data " + KEY_KINFOC_PRODUCT_ID + " set error,may be not set!");
                values.put(KEY_KINFOC_PRODUCT_ID, String.valueOf(kinfocProductId));
                // metadata.get keeps whatever type the manifest produced, since a port may arrive
                // as an Integer. String.valueOf turns it into text, for example 8080 becomes
                // "8080".
                for (String key : new String[]{KEY_PICKS_HOST, KEY_PICKS_PORT, KEY_CRASH_SERVER, KEY_CLOUD_CONFIG_URL}) {
                    if (metadata.get(key) != null) {
                        values.put(key, String.valueOf(metadata.get(key)));
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the own package is not found, the error is logged, and an
                // IllegalArgumentException is thrown only in debug builds.
                DebugConfig.log(LOG_TAG, "initAuthorities exception:" + e.toString());
                if (DebugConfig.DEBUG) {
                    throw new IllegalArgumentException("meta-data exception");
                }
            }
        }

        /**
         * Like the two checks below, this does nothing unless DebugConfig.DEBUG is set.
         */
        private void assertObjectSet(Object object, String message) {
            if (!DebugConfig.DEBUG) {
                return;
            }
            if (object == null) {
                throw new ConfigurationErrorException(message);
            }
        }

        /**
         * An empty string counts as unset, the same as null.
         */
        private void assertStringSet(String string, String message) {
            if (!DebugConfig.DEBUG) {
                return;
            }
            if (TextUtils.isEmpty(string)) {
                throw new ConfigurationErrorException(message);
            }
        }

        /**
         * 0 counts as unset, so a real id of 0 is rejected in debug builds.
         */
        private void assertIntSet(int i, String message) {
            if (!DebugConfig.DEBUG) {
                return;
            }
            if (i == 0) {
                throw new ConfigurationErrorException(message);
            }
        }

        /**
         * Returns null for any key not loaded, including optional keys absent from the manifest.
         */
        final String getValue(String key) {
            return values.get(key);
        }
    }

    //Activity class
    public Class<?> mainActivityClass() {
        return GameBoxActivity.class;
    }

    public Class<?> egretActivityClass() {
        return GameEgretActivity.class;
    }

    public String mainActivityName() {
        return GameBoxActivity.class.getName();
    }

    public boolean isCloudEnabled() {
        return false;
    }

    public static Class<?> getMainActivityClass() {
        return getInstance().mainActivityClass();
    }

    public static Class<?> getEgretActivityClass() {
        return getInstance().egretActivityClass();
    }

    public static String getMainActivityName() {
        return getInstance().mainActivityName();
    }

    /**
     * Delegates to isCloudEnabled, which returns false, so this reports false.
     */
    public static boolean isSdkEnabled() {
        return getInstance().isCloudEnabled();
    }

    /**
     * Created with the instance, so getMetaData works, returning null, even before init fills the
     * map.
     */
    private AuthorityConfig metaConfig = new AuthorityConfig();

    public String getMetaData(String key) {
        return metaConfig.getValue(key);
    }

    /**
     * 产品ID
     */
    public String getKinfocProductId() {
        // Read from the meta-data on the first call and cached statically, for example a manifest
        // value of 1234 gives "1234" from then on. "0" is used when the value is absent.
        if (productId == null) {
            productId = getMetaData(AuthorityConfig.KEY_KINFOC_PRODUCT_ID);
            if (productId == null) {
                productId = "0";
            }
        }
        return productId;
    }

    /**
     * 获取MID
     */
    public String getMid() {
        // Same caching and "0" fallback as getKinfocProductId, but for KEY_MID.
        if (mid == null) {
            mid = getMetaData(AuthorityConfig.KEY_MID);
            if (mid == null) {
                mid = "0";
            }
        }
        return mid;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Synchronized, so concurrent first callers share one instance. The manager is built with
     * appContext as it is at that moment, so a call before init leaves it holding null.
     */
    public synchronized ResourceManager getOrCreateResourceManager() {
        if (resourceManager == null) {
            resourceManager = new ResourceManager(appContext);
        }
        return resourceManager;
    }

    public static ResourceManager getResourceManager() {
        return getInstance().getOrCreateResourceManager();
    }

    /**
     * Builds a lowercase tag from the stored locale info. For example "EN" and "US" give "en-us",
     * and "ZH" with an empty country gives "zh". When both parts are null or empty the result is
     * "en".
     */
    public static String getLanguageTag() {
        LocaleInfo localeInfo = GameBoxPrefs.getInstance(getAppContext()).getLocaleInfo(getAppContext());
        String language = localeInfo.getLanguage();
        String country = localeInfo.getCountry();
        if (language != null) {
            language = language.toLowerCase(Locale.ENGLISH);
        }

        if (country != null) {
            language = (TextUtils.isEmpty(language) ? "" : language) +
                    ((TextUtils.isEmpty(country)) ? "" : "-" + country.toLowerCase(Locale.ENGLISH));
        }

        if (TextUtils.isEmpty(language)) {
            return "en";
        }

        return language;
    }

    /**
     * When versionName is empty, this derives a name from the package versionCode on each call
     * without storing it. If the package lookup fails, it returns the field as it is.
     */
    public String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            try {
                return VersionComparator.toVersionName(getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    /**
     * The handler on the app's main looper is created on first use. The method is synchronized so
     * racing threads cannot create two handlers. appContext must already be set by init.
     */
    public synchronized void postToMainThread(Runnable r) {
        if (mainHandler == null) {
            Looper myLooper = appContext.getMainLooper();
            mainHandler = new Handler(myLooper);
        }
        mainHandler.post(r);
    }

    /**
     * Uses the same lazily created handler as postToMainThread; the delay is in milliseconds.
     */
    public synchronized void postToMainThreadDelayed(Runnable r, long delayMillis) {
        if (mainHandler == null) {
            Looper myLooper = appContext.getMainLooper();
            mainHandler = new Handler(myLooper);
        }
        mainHandler.postDelayed(r, delayMillis);
    }

    /**
     * 获取当前进程名
     *
     * @return 进程名
     */
    public String getProcessName(Context context) {
        // From Android 9 the framework names the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return android.app.Application.getProcessName();
        }
        String selfProcessName;
        // Before API 28, the name is read from /proc/self/cmdline, which holds the name followed
        // by NUL bytes. trim() strips those because it removes every char ≤ U+0020, for example
        // "com.app:svc\0\0" becomes "com.app:svc". When the file is absent, empty or unreadable,
        // the manifest's process name is used.
        File file = new File("/proc/self/cmdline");
        if (file.exists() && !file.isDirectory()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                selfProcessName = reader.readLine();
                if (!TextUtils.isEmpty(selfProcessName)) {
                    selfProcessName = selfProcessName.trim();
                } else {
                    selfProcessName = context.getApplicationInfo().processName;
                }
            } catch (Exception e) {
                e.printStackTrace();
                selfProcessName = context.getApplicationInfo().processName;
            } finally {
                // Runs on every path, so the reader is closed even when readLine throws.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            selfProcessName = context.getApplicationInfo().processName;
        }
        return selfProcessName;
    }

    public void setCloudConfigCallback(CloudConfigCallback callback) {
        this.cloudConfigCallback = callback;
    }

    public CloudConfigCallback getCloudConfigCallback() {
        return cloudConfigCallback;
    }

    /**
     * A callback set through setCloudConfigCallback replaces the ConfigManager lookup entirely;
     * ConfigManager is queried only when no callback is set.
     */
    public String getCloudConfigValue(Integer extid, String key) {
        if (cloudConfigCallback != null) {
            return cloudConfigCallback.getValue(extid, key);
        } else {
            return ConfigManager.getInstance().getValue(extid, key);
        }
    }

    /**
     * Same precedence as getCloudConfigValue: the callback first, otherwise ConfigManager.
     */
    public List<ConfigInfo> getCloudConfigInfos(Integer extId, String key) {
        if (cloudConfigCallback != null) {
            return cloudConfigCallback.getConfigInfos(extId, key);
        }
        return ConfigManager.getInstance().getConfigInfos(extId, key);
    }

    public void setChannelId(String channelId) {
        // A null or empty id is ignored, so an earlier channel id stays in place.
        if (!TextUtils.isEmpty(channelId)) {
            ProcessUtils.channelId = channelId;
        }
    }

    /**
     * Service process only: broadcasts CMD_SCAN_GAMES to this package every 6 hours. Request code
     * 0 with FLAG_UPDATE_CURRENT makes each call's PendingIntent match the previous one, so cancel
     * followed by setRepeating replaces the old alarm instead of adding another. Every failure is
     * caught and printed.
     */
    public void scheduleSixHourAlarm() {
        if (!ProcessUtils.isServiceProcess()) {
            return;
        }
        try {
            Context context = getInstance().getContext();
            Intent intentWatcher = new Intent();
            // setPackage restricts delivery to receivers in this app.
            intentWatcher.setPackage(context.getPackageName());
            intentWatcher.setAction(GsdkCmd.ACTION_CMD);
            intentWatcher.putExtra(GsdkCmd.EXTRA_ACTION, GsdkCmd.CMD_SCAN_GAMES);
            intentWatcher.putExtra(GsdkCmd.EXTRA_PACKAGE, context.getPackageName());

            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app even while it is in
            // the stopped state.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                intentWatcher.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }

            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 0, intentWatcher, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                    Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);

            // RTC_WAKEUP wakes the device. For example, a call at time T fires first at T +
            // 21,600,000 ms. On API 19+ setRepeating is inexact, so the system may shift the
            // delivery time.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + SIX_HOURS_MILLIS
                    , SIX_HOURS_MILLIS, pendingIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as scheduleSixHourAlarm, but with CMD_UPDATE_CONFIG, request code 1 (so the two alarms
     * don't replace each other) and a twelve-hour first delay and interval.
     */
    public void scheduleTwelveHourAlarm() {
        if (!ProcessUtils.isServiceProcess()) {
            return;
        }
        try {
            Context context = getInstance().getContext();
            Intent intentWatcher = new Intent();
            intentWatcher.setPackage(context.getPackageName());
            intentWatcher.setAction(GsdkCmd.ACTION_CMD);
            intentWatcher.putExtra(GsdkCmd.EXTRA_ACTION, GsdkCmd.CMD_UPDATE_CONFIG);
            intentWatcher.putExtra(GsdkCmd.EXTRA_PACKAGE, context.getPackageName());
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                intentWatcher.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 1, intentWatcher, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                    Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // A call at time T fires first at T + 43,200,000 ms and repeats at that interval.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + TWELVE_HOURS_MILLIS,
                    TWELVE_HOURS_MILLIS, pendingIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Cached on the first call from the app configuration's locale, with "en" used when
     * appContext, its resources or its configuration is missing. The field is not reset anywhere,
     * so later configuration changes are not seen.
     */
    public Locale getLocale() {
        if (locale == null) {
            if (appContext == null || appContext.getResources() == null || appContext.getResources().getConfiguration() == null) {
                locale = new Locale("en");
            } else {
                locale = appContext.getResources().getConfiguration().locale;
            }
            if (locale == null) {
                locale = new Locale("en");
            }
        }
        return locale;
    }


    /**
     * Duplicates are ignored, so each activity counts once.
     */
    public void addActivity(Activity activity) {
        synchronized (activeActivities) {
            if (!activeActivities.contains(activity)) {
                activeActivities.add(activity);
            }
        }
    }

    /**
     * When the list is empty after removal, a memory trim is requested and
     * EVENT_ALL_ACTIVITIES_CLOSED is fired, both while the lock is held. Removing an activity that
     * is not in the list also triggers this if the list is already empty.
     */
    public void removeActivity(Activity activity) {
        synchronized (activeActivities) {
            activeActivities.remove(activity);
            if (activeActivities.size() == 0) {
                trimMemory();
                MonitorManager.getInstance().triggerMonitor(MonitorManager.EVENT_ALL_ACTIVITIES_CLOSED, null, null);
            }
        }
    }

    /**
     * Calls scheduleTrimMemory(TRIM_MEMORY_COMPLETE) on this process's application thread through
     * reflection on framework classes, so the app gets a trim-memory callback at that level. Every
     * error, including methods missing on a given Android version, is swallowed.
     */
    public void trimMemory() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Class<?> iThreadClass = Class.forName("android.app.IApplicationThread");
            Method currentActivityThreadMethod = activityThread.getMethod("currentActivityThread");
            Method getApplicationThreadMethod = activityThread.getMethod("getApplicationThread");
            Method scheduleTrimMemoryMethod = iThreadClass.getMethod("scheduleTrimMemory", int.class);
            Object activityThreadObj = currentActivityThreadMethod.invoke(null);
            scheduleTrimMemoryMethod.invoke(getApplicationThreadMethod.invoke(activityThreadObj), android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        } catch (NoSuchMethodError ex) {
        } catch (Throwable ex1) {
        }
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Null until init has run.
     */
    public String getCachedProcessName() {
        return this.processName;
    }

    public int getActivityCount() {
        synchronized (activeActivities) {
            return activeActivities.size();
        }
    }

    /**
     * Returns the class name of the most recently added open activity, or "" when none is open.
     */
    public String getTopActivityName() {
        synchronized (activeActivities) {
            return activeActivities.size() == 0 ? "" : activeActivities.get(activeActivities.size() - 1).getClass().getName();
        }
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getPageType() {
        return pageType;
    }
}
