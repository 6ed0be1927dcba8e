/*
 * Base for SDK tests under Robolectric. Before each test it resets the listed singletons by
 * reflection, points GameBoxManager at the new application and clears per-process caches and
 * flags. After each test it stops the local server, restores the default uncaught-exception
 * handler, drops the report proxy and quits background loopers. Helpers set manifest meta-data,
 * start the local server and point the SDK at it, write cloud-config and served files, install
 * fake apps and run the main looper until a condition holds. startServer and setMetaData must come
 * before initSdk, and setCloudValues before the SDK's first config read.
 */
package com.ixvotec.gamebox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.localserver.LocalServer;
import com.ixvotec.gamebox.sdk.GameBoxAgent;
import com.ixvotec.gamebox.ui.game.GameMemoryOptimizer;
import com.ixvotec.gamebox.ui.game.picks.PicksController;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Each test starts from a fresh SDK: the singletons that keep a context or state are dropped,
 * since Robolectric gives every test a new application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * Reset in array order. GameBoxManager comes first, so its context is set again before any
     * later singleton is rebuilt with it.
     */
    private static final String[] SINGLETONS = {
            "com.ixvotec.gamebox.core.GameBoxManager",
            "com.ixvotec.gamebox.ui.game.picks.SingleAdsCardImpl", "com.ixvotec.gamebox.ui.game.picks.PicksShowFilter",
            "com.ixvotec.gamebox.ui.game.tip.TipSelector", "com.ixvotec.gamebox.ui.game.extra.FloatWindowManager",
            "com.ixvotec.gamebox.ui.game.GameScanScheduler", "com.ixvotec.gamebox.ui.game.db.GameDataCacheImpl",
            "com.ixvotec.gamebox.ui.game.db.MarketStorage", "com.ixvotec.gamebox.ui.game.GameMemoryOptimizer",
            "com.ixvotec.gamebox.cloudconfig.sync.CloudConfigManager", "com.ixvotec.gamebox.cloudconfig.sync.ConfigCache",
            "com.ixvotec.gamebox.service.GameExitManager", "com.ixvotec.gamebox.service.AppOpenWatcher",
            "com.ixvotec.gamebox.service.AppStateTracker", "com.ixvotec.gamebox.base.ui.GameUiUtils",
            "com.ixvotec.gamebox.base.crash.CrashHandler", "com.ixvotec.gamebox.base.crash.CrashUploader",
            "com.ixvotec.gamebox.base.netimageloader.ImageLoader", "com.ixvotec.gamebox.func.cache.GameModelCache",
            "com.ixvotec.gamebox.core.GameBoxConfig", "com.ixvotec.gamebox.core.ActivityStyleHelper",
            "com.alterel.boostengine.cache.ProcessDataCache", "com.ixvotec.gamebox.cleancloud.core.ProviderDispatcher",
            "com.ixvotec.gamebox.cleancloud.core.DatabaseCleaner",
            // Last: loading a class above may read the local config, before the test writes it.
            "com.ixvotec.gamebox.util.GameConfig"};

    /**
     * Simple class names whose own static instance field is rebuilt at once rather than set to
     * null.
     */
    private static final List<String> EAGER = Arrays.asList("FloatWindowManager", "ProcessDataCache", "AppStateTracker");

    /**
     * A new folder for each test, removed after it. It holds the local server's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Application app;
    protected LocalServer server;
    /**
     * Saved in resetSdk and put back in cleanUp, so a crash handler installed during a test
     * doesn't reach the next one.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void resetSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        for (String name : SINGLETONS) {
            resetSingleton(Class.forName(name));
            // GameBoxManager.getInstance here builds a fresh manager after the reset. Its
            // appContext is set straight away, so the eager singletons rebuilt later in this loop
            // see the current application.
            if (name.endsWith("GameBoxManager")) {
                // Some singletons are built with the application context when their class loads.
                Field context = GameBoxManager.class.getDeclaredField("appContext");
                context.setAccessible(true);
                context.set(GameBoxManager.getInstance(), app);
            }
        }
        PicksController.clearCache();
        // The installed packages are read once a process: here each test installs its own.
        Field packages = Class.forName("com.ixvotec.gamebox.base.util.PackageInfoManager").getDeclaredField("packages");
        packages.setAccessible(true);
        // Null makes PackageInfoManager read the installed packages again on next use, so each
        // test sees the apps it installed.
        packages.set(com.ixvotec.gamebox.base.util.PackageInfoManager.getInstance(), null);
        // The crash handler is installed, and its folder found, once a process: here once a test.
        for (String flag : new String[]{"initialized", "dumpDirReady"}) {
            Field field = Class.forName("com.ixvotec.gamebox.base.crash.CrashHandler").getDeclaredField(flag);
            field.setAccessible(true);
            // Both are static flags, set with a null target.
            field.set(null, false);
        }
    }

    @After
    public void cleanUp() throws Exception {
        if (server != null) {
            // Stored by startServer, so only tests that started a server stop one.
            server.stop();
        }
        // The next test gets its own background threads, the crash handler this one found and no
        // report proxy.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        GameBoxAgent.setReportProxy(null);
        Field worker = GameMemoryOptimizer.class.getDeclaredField("workerHandler");
        worker.setAccessible(true);
        ((Handler) worker.get(GameMemoryOptimizer.getInstance())).getLooper().quit();
        for (String name : new String[]{"thread", "handler"}) {
            Field field = BackgroundThread.class.getDeclaredField(name);
            field.setAccessible(true);
            // Only the thread field holds a HandlerThread that can be quit. The handler field is
            // just nulled, and both start empty for the next test.
            if (field.get(null) instanceof HandlerThread) {
                ((HandlerThread) field.get(null)).quit();
            }
            field.set(null, null);
        }
    }

    /**
     * Lazily built singletons are dropped; those built when their class loads, or in a holder
     * class, are built again.
     */
    private static void resetSingleton(Class<?> type) throws Exception {
        // The class and its nested classes are searched, so a singleton kept in a holder class is
        // found too.
        List<Class<?>> holders = new ArrayList<Class<?>>(Arrays.asList(type.getDeclaredClasses()));
        holders.add(type);
        for (Class<?> holder : holders) {
            for (Field field : holder.getDeclaredFields()) {
                // Static final fields are left as they are, since only static non-final fields of
                // the singleton's own type are changed.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    // Example: a lazily built manager with a private static instance is set to
                    // null, while one kept in a holder class or listed in EAGER gets a new
                    // instance.
                    boolean eager = holder != type || EAGER.contains(type.getSimpleName());
                    field.set(null, eager ? newInstance(type) : null);
                } else if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == holder && holder != type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private static Object newInstance(Class<?> type) throws Exception {
        // Needs a no-argument constructor, which may be private.
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /**
     * Initialises the SDK as a host does in its main process.
     */
    protected void initSdk() {
        GameBoxAgent.initGameBoxSdk(app);
        // Runs the work that initialisation posted to the main looper before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The parameters of the reports to one table, as the host's report proxy gets them.
     */
    protected static Map<String, String> catchReports(final String table) {
        // The map is returned live and fills as reports arrive, so read it after the action under
        // test. Repeated reports to the same table overwrite matching keys.
        final Map<String, String> report = new HashMap<String, String>();
        GameBoxAgent.setReportProxy(new GameBoxAgent.ReportProxy() {
            @Override
            public boolean report(String action, HashMap<String, String> param) {
                if (table.equals(action)) {
                    report.putAll(param);
                }
                // Every report is accepted, whatever its table. cleanUp removes the proxy.
                return true;
            }
        });
        return report;
    }

    protected void setMetaData(String key, String value) {
        // Changes the application info held by the shadow package manager, which the SDK reads as
        // its manifest meta-data.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Creates the bundle on first use, because the shadow's application info may have none.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }

    /**
     * Starts the local server stand-in over a temporary folder and points the SDK's servers at
     * it; call before initSdk.
     */
    protected LocalServer startServer() throws Exception {
        // The server's real port, from getPort, goes into the address and meta-data below.
        server = LocalServer.start(folder.newFolder("server"), 0);
        String address = "http://127.0.0.1:" + server.getPort();
        // The host and port keys are the ones BaseParams reads, so ad requests go to this server.
        setMetaData(GameBoxManager.AuthorityConfig.KEY_PICKS_HOST, "127.0.0.1");
        setMetaData(GameBoxManager.AuthorityConfig.KEY_PICKS_PORT, String.valueOf(server.getPort()));
        setMetaData(GameBoxManager.AuthorityConfig.KEY_CRASH_SERVER, address);
        setMetaData(GameBoxManager.AuthorityConfig.KEY_CLOUD_CONFIG_URL, address + "/config/");
        return server;
    }

    /**
     * A file under the local server's folder.
     */
    protected File serve(String path, String content) throws Exception {
        // Resolved under the "server" folder that startServer made. write creates any missing
        // parent folders.
        File file = new File(folder.getRoot(), "server/" + path);
        write(file, content);
        return file;
    }

    /**
     * Insertion-ordered and kept for the whole test, so every call writes out all sections set so
     * far.
     */
    private final Map<String, String> cloudSections = new LinkedHashMap<String, String>();

    /**
     * Puts values into the cloud config the SDK keeps on disk, as an update would leave them;
     * the SDK reads them on its next first read.
     */
    protected void setCloudValues(String section, String... keysAndValues) throws Exception {
        StringBuilder entry = new StringBuilder("[" + section + "]\n");
        // Reads arguments as key, value pairs; a last key without a value is dropped. Example:
        // ("picks", "a", "1") writes "[picks]\na=1\n".
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            entry.append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]).append('\n');
        }
        cloudSections.put(section, entry.toString());
        File dir = new File(app.getDir("files", Context.MODE_PRIVATE), "cloud_config");
        // main_cfg lists every section at version 1, with its path equal to its file name.
        StringBuilder main = new StringBuilder("[main_cfg]\nversion=1\n");
        for (Map.Entry<String, String> section2 : cloudSections.entrySet()) {
            write(new File(dir, section2.getKey()), section2.getValue());
            main.append('[').append(section2.getKey()).append("]\nversion=1\npath=").append(section2.getKey()).append('\n');
        }
        write(new File(dir, "main_cfg"), main.toString());
        // Drops the config manager, so the files are read on its next first use.
        resetSingleton(Class.forName("com.ixvotec.gamebox.cloudconfig.sync.CloudConfigManager"));
    }

    protected static void write(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Written as UTF-8 bytes, overwriting any existing file.
        out.write(content.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Installs an app with a launcher activity; a game says so through FLAG_IS_GAME.
     */
    protected PackageInfo installApp(String packageName, String label, boolean game) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 1;
        // The install time is the current real time, and the update time is the same.
        info.firstInstallTime = System.currentTimeMillis();
        info.lastUpdateTime = info.firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.dataDir = "/data/data/" + packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // A non-game gets no flags at all.
        info.applicationInfo.flags = game ? ApplicationInfo.FLAG_IS_GAME : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // A MAIN and LAUNCHER filter makes the app show up as launchable.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            // The checked exception is rethrown unchecked, so callers need not declare it.
            throw new RuntimeException(e);
        }
        return info;
    }

    /**
     * Runs the main looper, and the clock, until the condition holds, at most ten seconds.
     */
    protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // The real clock, whatever the looper's clock does.
        long end = Instant.now().toEpochMilli() + 10000;
        while (Instant.now().toEpochMilli() < end) {
            // Moves the clock on too, so that delayed work comes due.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            // The loop ends when the condition holds or after ten seconds of real time, giving
            // false. Each round moves the looper 20 ms and sleeps 20 ms.
            Thread.sleep(20);
        }
        return false;
    }
}
