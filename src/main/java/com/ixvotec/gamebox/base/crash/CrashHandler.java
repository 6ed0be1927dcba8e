/*
 * Captures uncaught exceptions for the whole process. It writes a crash file with a device header
 * and the exception chain, reports the resulting dump key and triggers crash-file upload. It may
 * then open a feedback screen, and finally hands the crash to the previous default handler or
 * kills the process. init has to run first: it keeps the prior default handler, installs the
 * singleton, caches app details and hooks an ANR listener. ANR and trace files reuse the same
 * header, listLogFiles and cleanOldFiles cap each directory by filename order, and static fields
 * such as dumpKey carry state between crash steps.
 */
package com.ixvotec.gamebox.base.crash;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.base.DeviceIdUtil;
import com.ixvotec.gamebox.base.util.AppInfoUtils;
import com.ixvotec.gamebox.base.util.anr.AnrWatcher;
import com.ixvotec.gamebox.base.util.extra.ExtraInfoHelper;
import com.ixvotec.gamebox.base.util.file.PathUtil;
import com.ixvotec.gamebox.base.util.file.StorageInfo;
import com.ixvotec.gamebox.base.util.file.StorageUtils;
import com.ixvotec.gamebox.base.util.system.PackageUtils;
import com.ixvotec.gamebox.base.util.system.ProcessUtils;
import com.ixvotec.gamebox.base.util.system.StoragePaths;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.util.DebugConfig;
import com.ixvotec.gamebox.util.DeviceIdProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import com.ixvotec.gamebox.cleancloud.core.DeviceInfo;
import com.ixvotec.gamebox.base.util.system.LauncherUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String DEFAULT_CHANNEL = "101";

    /**
     * Cap on files of one prefix kept by cleanOldFiles; for example, six crash_ files are cut down
     * to the three with the greatest names.
     */
    private static final int MAX_LOG_FILES = 3;

    /**
     * Name of the scratch file in the app cache dir that logcat writes to for readLogcat; it is
     * deleted before each run and again after reading.
     */
    private static final String LOGCAT_TEMP_FILE = "logcat_txt.temp";

    /**
     * Set by the first init call and never cleared, so later init calls return at once even if
     * that first call failed partway.
     */
    private static boolean initialized = false;

    private static CrashHandler instance = null;

    private static String versionName;

    private static String appName;

    /**
     * Copy of ApplicationInfo.flags; it stays 0 if init has not run or threw, which makes
     * isDebugBuild return false.
     */
    private static int appFlags = 0;

    /**
     * Set by saveCrashLog from the throwable, then read by reportDumpKey, the feedback check in
     * uncaughtException and sendFeedback, so saveCrashLog has to run before those during a crash.
     */
    private static String dumpKey = "0";

    private static boolean dumpDirReady = false;

    /**
     * Filled lazily by loadImei; null means not yet tried, and an empty string means the lookup
     * threw.
     */
    private static String imei = null;

    /**
     * Starts as the default channel in init and is overwritten later on the background thread, so
     * a crash soon after init may report the default.
     */
    private static String channel = null;

    private static String sqliteVersion = null;

    /**
     * Minimum gap between two feedback screens: 600000 ms is 10 minutes, compared against the
     * stored last feedback time.
     */
    private static int minReportIntervalMillis = 600000;

    /**系统默认的UncaughtException处理类*/
    private static Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Cleared only during handleExceptionWithFlag's call. When false, uncaughtException still
     * saves the log, and uploads files on non-debug builds, but skips dump-key reporting, feedback
     * and the final hand-off or kill.
     */
    private boolean reportEnabled = true;

    /**
     * Lazily created singleton; synchronized so that concurrent first calls share one instance,
     * which handleException and saveCrashLog also reach through this method.
     */
    public static synchronized CrashHandler getInstance(){
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private static String dumpDir = null;

    /**
     * 初始化
     */
    public void init(final Context ctx) {
        //防止反复初始化
        if (initialized) {
            return;
        }
        initialized = true;

        // Reset before the try so that a failure in any later step leaves empty strings rather
        // than null in the device header.
        versionName = "";
        appName = "";
        CrashHandler.appFlags = 0;
        try{
            // 给channel赋初始值
            channel = DEFAULT_CHANNEL;
            // Channel and IMEI lookups run on the background thread; until the posted task
            // finishes, reports carry the default channel, and if the lookup throws the channel
            // becomes empty.
            BackgroundThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try{
                        channel = AppInfoUtils.getChannel();
                        loadImei();
                    }catch (Exception e){
                        channel = "";
                    }
                }
            });
            // Saved before installing this handler so that uncaughtException can pass unhandled
            // crashes on to the previous handler instead of ending the chain.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // 设置该CrashHandler为程序的默认处理器
            Thread.setDefaultUncaughtExceptionHandler(this);
            // 获取应用名称
            appName = PackageUtils.getAppName(ctx, ctx.getPackageName());
            // 获取应用版本名称
            versionName = GameBoxManager.getInstance().getVersionName();
            ApplicationInfo appInfo = ctx.getApplicationInfo();
            if (appInfo != null)
                CrashHandler.appFlags = appInfo.flags;
        }catch (Exception e){
            versionName = "";
            appName = "";
            channel = "";
            // Ignore errors
        }

        final long time = System.currentTimeMillis();
        // The listener samples roughly one ANR in twenty: nextInt(100) yields 0..99, and only
        // values 0..4 write a file.
        AnrWatcher.getInstance().setAnrListener(new AnrWatcher.AnrListener() {
            @Override
            public void onAnr(String s) {
                // write anr log
                if(new Random().nextInt(100) < 5)// 5% capture ANR
                    writeAnrLog(s);
            }
        });
    }

    /**
     * Copies the stream line by line into the writer, rewriting every line ending as "\n"; a read
     * error ends the copy silently, and neither the reader nor the writer is closed here.
     */
    private void copyStream(InputStream is, FileWriter writer) {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        try {
            String line = in.readLine();
            while (line != null) {
                writer.write(line + "\n");
                line = in.readLine();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Writes a one-off file into the ANR directory with the device header, the given reason and
     * pid, and the stack of every live thread.
     */
    public void dumpSystemTrace(String reason, long pid) {
        FileWriter writer = null;
        try {
            // Cleanup runs before the new file is created, so up to MAX_LOG_FILES + 1 anr_ files
            // can exist afterwards; SYSTEM_TRACE files share the anr_ prefix and therefore the
            // same cap.
            File[] dumpFiles = listLogFiles(getAnrDir(), "anr_");
            cleanOldFiles(false, dumpFiles);
            // 获取年月日
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyyMMdd_HHmmss");
            // The yyyyMMdd_HHmmss stamp makes name order match time order, which cleanOldFiles and
            // listLogFiles rely on; two writes within the same second produce the same name, and
            // the later one replaces the earlier.
            String timestamp = simpleDateFormat.format(new Date());

            File logDir = new File(getAnrDir());
            if (null != logDir && !logDir.exists()) {
                logDir.mkdir();
            }
            String fileName = getAnrDir() + "anr_SYSTEM_TRACE_" + appName + "_" + timestamp +".txt";
            File dumpFile = new File(fileName);

            if (null != dumpFile) {
                writer = new FileWriter(dumpFile);
                if (null != writer) {
                    String strLog = buildDeviceInfo();
                    strLog += "\n\n";
                    strLog += "=============== SYSTEM TRACE CPU OVERRUN ============";
                    strLog += reason;
                    strLog += "(PID=";
                    strLog += pid;
                    strLog += ")";
                    strLog += "\n\n";
                    writer.write(strLog);

                    String strThreadsCallstack = "";
                    // Each thread is written as its toString line followed by one tab-indented
                    // line per stack frame.
                    Map<Thread, StackTraceElement[]> allStack = Thread.getAllStackTraces();
                    for(Iterator<?> it = allStack.entrySet().iterator(); it.hasNext();) {
                        Map.Entry<?, ?> pEntry = (Map.Entry<?, ?>)it.next();
                        strThreadsCallstack += pEntry.getKey().toString() + "\n";
                        for(StackTraceElement tse : (StackTraceElement[])pEntry.getValue())
                            strThreadsCallstack += "\t" + tse.toString() + "\n";
                    }
                    writer.write(strThreadsCallstack);
                    // The explicit close flushes the content; closeQuietly in finally then covers
                    // the paths where an exception skipped this line.
                    writer.close();
                }
            }
        } catch (Exception e) {
            // Ignore exceptions
            e.printStackTrace();
        } finally {
            // Closed however the writing ended.
            closeQuietly(writer);
        }
    }

    /**
     * Called from the ANR listener with the ANR text; writes the device header followed by that
     * text to a new anr_ file, with the same cleanup before writing as dumpSystemTrace.
     */
    private void writeAnrLog(String s) {
        FileWriter writer = null;
        try {
            File[] dumpFiles = listLogFiles(getAnrDir(), "anr_");
            cleanOldFiles(false, dumpFiles);
            // 获取年月日
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyyMMdd_HHmmss");
            String timestamp = simpleDateFormat.format(new Date());

            File logDir = new File(getAnrDir());
            if (null != logDir && !logDir.exists()) {
                logDir.mkdir();
            }
            String fileName = getAnrDir() + "anr_" + appName + "_" + timestamp + ".txt";
            File dumpFile = new File(fileName);

            if (null != dumpFile) {
                writer = new FileWriter(dumpFile);
                if (null != writer) {
                    String strLog = buildDeviceInfo();
                    strLog += "\n\n";
                    strLog += s;
                    writer.write(strLog);
                    writer.close();
                }
            }
        } catch (Exception e) {
            // Ignore exceptions
            e.printStackTrace();
        } finally {
            // Closed however the writing ended.
            closeQuietly(writer);
        }
    }

    /**
     * 删除日志文件
     *
     * @param deleteAll true时全部删除, 否则只保留最新的MAX_LOG_FILES个
     * @param dumpFiles 日志文件
     */
    public void cleanOldFiles(boolean deleteAll, File[] dumpFiles) {
        // Works with any array order because it sorts ascending by file name itself; a null array
        // is ignored, and with deleteAll false nothing is deleted until there are more than
        // MAX_LOG_FILES entries.
        if (null != dumpFiles) {
            if (deleteAll) {
                for (int i = 0; i < dumpFiles.length; ++i) {
                    dumpFiles[i].delete();
                }
            } else if (dumpFiles.length > MAX_LOG_FILES) {
                // 将dumpfile按文件名排序
                Arrays.sort(dumpFiles, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        return file1.getName().compareTo(file2.getName());
                    }
                });

                // 只保留最新的MAX_LOG_FILES个
                final int diff = dumpFiles.length - MAX_LOG_FILES;
                // Example: seven files sorted ascending give diff 4, so indexes 0..3, the oldest
                // by timestamped name, are deleted and the last three remain; delete results are
                // not checked.
                for (int i = 0; i < diff; ++i) {
                    dumpFiles[i].delete();
                }
            }
        }
    }

    /**
     * getMemInfo
     *
     * @return total pss/dalvik pss/native pss/other pss/max memory/other stats
     */
    public static String getMemInfo() {
        // Builds "totalPss/dalvikPss/nativePss/otherPss/maxMemory/otherStats", where the PSS
        // values are the kB figures from Debug.MemoryInfo and max memory is in bytes.
        Debug.MemoryInfo mi = new Debug.MemoryInfo();
        Debug.getMemoryInfo(mi);

        StringBuffer sb = new StringBuffer(128);
        try {
            // otherStats is read by reflection from a non-public field; if it is missing or
            // inaccessible the exception is swallowed and the last segment stays empty, e.g.
            // "52000/12000/30000/10000/268435456/".
            Field field = mi.getClass().getDeclaredField("otherStats");
            field.setAccessible(true);
            int[] otherStats = (int[]) field.get(mi);
            if (null != otherStats && otherStats.length > 0) {
                for (int idx = 0; idx < otherStats.length; ++idx) {
                    sb.append(otherStats[idx]);
                    if (idx < otherStats.length - 1)
                        sb.append(',');
                }
            }
        } catch (Exception e) {
        }

        // 总PSS,Dalvik PSS, Native PSS, Other PSS
        String sResult = "" + mi.getTotalPss() + "/" + mi.dalvikPss + "/"
                + mi.nativePss + "/" + mi.otherPss + "/"
                + Runtime.getRuntime().maxMemory() + "/" + sb.toString();
        return sResult;
    }

    /**
     * Counts entries under /proc/self/fd: 0 when that path does not exist, -2 when it is not a
     * directory, and -1 when anything throws, including listFiles returning null.
     */
    private static int countOpenFds() {
        int fds = -1;
        try {
            File fdFile = new File("/proc/self/fd");
            if (!fdFile.exists())
                fds = 0;
            else {
                if (fdFile.isDirectory()) {
                    File[] fdArray = fdFile.listFiles();
                    fds = fdArray.length;
                } else {
                    fds = -2;
                }
            }
        } catch (Exception e) {
            // Expection
        }
        return fds;
    }

    /**
     * Looks up the IMEI once; after either success or failure the field is no longer null, so
     * later calls do nothing.
     */
    private void loadImei() {
        try {
            if (imei == null) {
                imei = DeviceIdProvider.getImei(GameBoxManager.getAppContext());
            }
        } catch (Exception e) {
            imei = "";
        }
    }

    private void loadSqliteVersion() {
        if (sqliteVersion == null) {
            try {
                sqliteVersion = "5";
            } catch (Throwable tm) {
                sqliteVersion = "-1";
            }
        }
    }

    public String getDeviceInfo() {
        return buildDeviceInfo();
    }

    /**
     * Assembles the plain-text key=value header shared by crash, ANR and trace files: cached app
     * fields, system properties with "unknown" as fallback, locale, channel, activity state,
     * memory, open fds, uptime, storage and process name.
     */
    private String buildDeviceInfo() {
        String storage = "";
        // Storage reads "available/total" in whatever units StorageInfo holds, and stays empty
        // when no storage info is returned.
        StorageInfo storageInfo = StorageUtils.getStorageInfo();
        if (storageInfo != null) {
           storage =  storageInfo.availableSize + "/" + storageInfo.totalSize;
        }

        // Both loaders run here so each header gets values even when init's background task has
        // not finished yet.
        loadImei();
        loadSqliteVersion();
        StringBuilder sb = new StringBuilder();
        sb.append("-----infromation----\n");
        sb.append("me=").append(appName).append("\n");
        sb.append("codeme=").append(versionName).append("\n");
        sb.append("appflags=").append(CrashHandler.appFlags).append("\n");
        sb.append("debug=").append(isDebugBuild()).append("\n");
        sb.append("imei=").append(imei).append("\n");
        sb.append("aid=").append(imei).append("\n");
        sb.append("board=").append(SystemProperties.get("ro.product.board", "unknown")).append("\n");
        sb.append("bootloader=").append(SystemProperties.get("ro.bootloader", "unknown")).append("\n");
        sb.append("brand=").append(SystemProperties.get("ro.product.brand", "unknown")).append("\n");
        sb.append("cpu_abi=").append(SystemProperties.get("ro.product.cpu.abi", "unknown")).append("\n");
        sb.append("cpu_abi2=").append(SystemProperties.get("ro.product.cpu.abi2", "unknown")).append("\n");
        sb.append("device=").append(SystemProperties.get("ro.product.device", "unknown")).append("\n");
        sb.append("display=").append(SystemProperties.get("ro.build.display.id", "unknown")).append("\n");
        sb.append("fingerprint=").append(SystemProperties.get("ro.build.fingerprint", "unknown")).append("\n");
        sb.append("hardware=").append(SystemProperties.get("ro.hardware", "unknown")).append("\n");
        sb.append("host=").append(SystemProperties.get("ro.build.host", "unknown")).append("\n");
        sb.append("id=").append(SystemProperties.get("ro.build.id", "unknown")).append("\n");
        sb.append("manufacturer=").append(SystemProperties.get("ro.product.manufacturer", "unknown")).append("\n");
        sb.append("model=").append(SystemProperties.get("ro.product.model", "unknown")).append("\n");
        sb.append("product=").append(SystemProperties.get("ro.product.name", "unknown")).append("\n");
        sb.append("radio=").append(SystemProperties.get("gsm.version.baseband", "unknown")).append("\n");
        sb.append("tags=").append(SystemProperties.get("ro.build.tags", "unknown")).append("\n");
        sb.append("type=").append(SystemProperties.get("ro.build.type", "unknown")).append("\n");
        sb.append("user=").append(SystemProperties.get("ro.build.user", "unknown")).append("\n");
        sb.append("codename=").append(SystemProperties.get("ro.build.version.codename", "unknown")).append("\n");
        sb.append("incremental=").append(SystemProperties.get("ro.build.version.incremental", "unknown")).append("\n");
        sb.append("release=").append(SystemProperties.get("ro.build.version.release", "unknown")).append("\n");
        sb.append("sdk=").append(SystemProperties.get("ro.build.version.sdk", "unknown")).append("\n");
        sb.append("language=").append(Locale.getDefault().getLanguage()).append("\n");
        sb.append("channel=").append(channel).append("\n");
        sb.append("actnumber=").append(GameBoxManager.getInstance().getActivityCount()).append("\n");//activity count
        sb.append("foregact=").append(GameBoxManager.getInstance().getTopActivityName()).append("\n");//foreground activity
        sb.append("meminfo=").append(getMemInfo()).append("\n");
        sb.append("nativefd=").append(countOpenFds()).append("\n");
        // Runtime is the milliseconds elapsed since the start time recorded by GameBoxManager.
        sb.append("runtime=").append(System.currentTimeMillis() - GameBoxManager.getInstance().getStartTime()).append("\n");//application runtime
        sb.append("Launcher=").append(LauncherUtil.getInstance().getDefaultLauncherPackage(false)).append("\n");
        sb.append("Root=").append(Integer.toString(0)).append("\n");
        sb.append("storage=").append(storage).append("\n");
        sb.append("procname=").append(GameBoxManager.getInstance().getCachedProcessName()).append("\n");
        sb.append("msver=").append(DeviceInfo.getVersionCode()).append("\n");
        sb.append("sqlite_ver=").append(sqliteVersion).append("\n");
        // This last fixed line has no trailing newline; the extra block below supplies its own
        // leading "\n".
        sb.append("prodid=").append(2);

        // 附加信息
        ExtraInfoHelper extraInfoHelper = new ExtraInfoHelper();
        String[] info = extraInfoHelper.getExtraInfo(GameBoxManager.getAppContext().getPackageName());

        // Only a two-element result is used, and only its second element is appended; any other
        // length, or null, adds nothing.
        if (info != null && info.length == 2)
            sb.append("\n" + info[1]);

        return sb.toString();
    }

    public boolean isDebugBuild() {
        // Tests the debuggable bit of the cached flags; uncaughtException uses this to decide
        // whether dump-key reports and uploads happen.
        return (CrashHandler.appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Runs logcat with the given options into a cache file, waits for it to exit, then returns at
     * most its last 301 lines, each tab-indented. Any failure, such as a missing output file,
     * returns whatever was built so far, usually an empty string.
     */
    private String readLogcat(String opt) {
        StringBuilder sb = new StringBuilder();
        ArrayList<String> errLines = new ArrayList<String>();
        try {
            File outputDir = GameBoxManager.getAppContext().getCacheDir();
            File outputFile = new File(outputDir, LOGCAT_TEMP_FILE);
            if (outputFile.exists()) {
                outputFile.delete();
            }
            String cmd = "logcat " + opt + " -f "
                    + outputFile.getAbsolutePath();
            // Only IOException from exec is caught here; an InterruptedException from waitFor
            // falls to the outer catch, which yields an empty string.
            try {
                Process p = Runtime.getRuntime().exec(cmd);
                p.waitFor();
                p.destroy();
            } catch (IOException e) {
                // ignore
            }

            BufferedReader reader = new BufferedReader(new FileReader(
                    outputFile));
            String line = reader.readLine();
            while (line != null) {
                if (errLines.size() > 300)
                    errLines.remove(0);
                errLines.add(line);
                line = reader.readLine();
            }
            reader.close();
            outputFile.delete();

            for (String err : errLines) {
                sb.append("\t" + err + "\n");
            }
        } catch (Throwable e) {
            // ignore
        }
        return sb.toString();
    }

    /**
     *
     * @return
     * "****** MAIN LOG ******\n"
     * "****** SYSTEM LOG ******"
     */
    private String getLogs(){
        // Both buffers are dumped once (-d) in threadtime format, each limited by logcat to its
        // last 600 entries before readLogcat trims them to 301 lines.
        StringBuilder sb = new StringBuilder();
        sb.append("****** MAIN LOG ******\n");
        sb.append(readLogcat("-d -v threadtime -b main -t 600"));
        sb.append("\n\n****** SYSTEM LOG ******");
        sb.append(readLogcat("-d -v threadtime -b system -t 600"));
        return sb.toString();
    }

    /**
     * 保存崩溃日志到文件
     *
     * @return 日志内容
     */
    private String saveCrashLog(Throwable ex, String attachInfo) {
        // Writes the crash file and returns the report text used for feedback. The two differ: the
        // returned text has no dump key section, while both carry the device header, message,
        // optional diagnostics, the exception chain and attach info.
        String strLog = "";
        FileWriter writer = null;
        // 收集设备参数信息
        try {
            try {
                // Falls back to the fixed key "1000" if key generation throws; logUncaught uses
                // the same fallback.
                dumpKey = DumpKeyGenerator.generate(ex);
            } catch (Exception e) {
                dumpKey = "1000";
            }
            // 获取年月日
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyyMMdd_HHmmss");
            String timestamp = simpleDateFormat.format(new Date());

            File logDir = new File(getDumpDir());
            if (null != logDir && !logDir.exists()) {
                logDir.mkdir();
            }

            String dumpName = getDumpDir() + "crash_" + appName + "_" + timestamp + ".txt";
            File dumpFile = new File(dumpName);

            if (null != dumpFile) {
                writer = new FileWriter(dumpFile);
                if (null != writer) {
                    strLog = buildDeviceInfo();
                    strLog += "\n\n";
                    strLog += "----exception localized message----\n";
                    String lm = ex.getLocalizedMessage();
                    if (null != lm)
                        strLog += lm;
                    strLog += "\n\n";
                    strLog += "----exception stack trace----\n";
                    // For exceptions the classifier marks, collected diagnostics are added. When
                    // free data space is under 30 MiB (31457280 bytes), the dump key is replaced
                    // by a fixed value. getAvailableDataSize returns 0 on failure, which also
                    // counts as low space.
                    if (ExceptionClassifier.needsExtraDiagnostics(ex)) {
                        String asset = CrashDiagnostics.collect(GameBoxManager.getAppContext());
                        strLog += asset + "\n";

                        long availableSize = getAvailableDataSize();
                        boolean no30MSpace = (availableSize < (30 * 1024 * 1024));
                        if (no30MSpace) {
                            dumpKey = "65535";
                        }
                    }
                    writer.write(strLog);

                    PrintWriter printWriter = new PrintWriter(writer);
                    if (null != printWriter) {
                        // Walks the cause chain, printing each throwable to the file and also
                        // capturing it into the returned text; printStackTrace itself includes
                        // "Caused by" sections, so deeper causes appear more than once.
                        while (ex != null) {
                            ex.printStackTrace(printWriter);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            PrintWriter pw = new PrintWriter(baos);
                            ex.printStackTrace(pw);
                            pw.flush();
                            String stack = new String(baos.toByteArray());
                            strLog += stack;
                            strLog += "\n";
                            ex = ex.getCause();
                        }
                        writer.write("-----dumpkey----");
                        // Only the file gets the dump key line; callers read dumpKey from the
                        // static field instead.
                        String key = "\ndumpkey=" + dumpKey + "\n\n";
                        writer.write(key);
                        if (!TextUtils.isEmpty(attachInfo)) {
                            strLog += "\n\n";
                            strLog += "----attachinfo----\n";
                            strLog += attachInfo;
                            writer.write("\n\n----attachinfo----\n");
                            writer.write(attachInfo);
                        }
                        printWriter.close();
                    }
                    writer.close();
                    // Listed after the new file is written, so the newest MAX_LOG_FILES stay.
                    cleanOldFiles(false, listLogFiles(getInstance().getDumpDir(), "crash_"));
                }
            }
        } catch (Exception e) {
            // Ignore exceptions
            e.printStackTrace();
        } finally {
            // Closed however the writing ended.
            closeQuietly(writer);
        }
        return strLog;
    }

    /**
     * Returns files in dumpDir whose names start with prefix, newest name first; returns null when
     * the directory is missing or nothing matches, and cleanOldFiles accepts that null.
     */
    public File[] listLogFiles(String dumpDir, final String prefix) {
        File logDir = new File(dumpDir);
        if (null == logDir || !logDir.exists()) {
            return null;
        }
        String[] dumpFiles = logDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String fn) {
                return fn.startsWith(prefix);
            }
        });
        if (null == dumpFiles || 0 == dumpFiles.length) {
            return null;
        }
        
        // Descending name order; with timestamped names this puts the most recent file at index 0.
        Arrays.sort(dumpFiles, new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                return str2.compareTo(str1);
            }
        });

        File[] fileReturn = new File[dumpFiles.length];
        for (int i = 0; i < dumpFiles.length; ++i) {
            fileReturn[i] = new File(PathUtil.appendSeparator(dumpDir) + dumpFiles[i]);
        }
        
        return fileReturn;
    }

    /**
     * Closes the stream and ignores IOException; closing an already closed FileWriter again here
     * has no effect.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Builds a GET query from the given values and appends a CRC32 check value before passing the
     * URL to CrashReportService; parameter values are appended as given, without URL encoding.
     */
    public void submitReport(String url, String dumpKey, String packageName,
                             String launcherName, String sdkVersion,
                             String processName, String appName, String imei, String channel) {
        StringBuilder builder = new StringBuilder();
        // append returns the same builder, so baseUrl and builder are one object, and baseUrl ends
        // up holding the whole query built below, not just the url.
        StringBuilder baseUrl = builder.append(url);
        builder.append("?ver=1.6");
        builder.append("&upflag=0");
        builder.append("&dumpkey=");
        builder.append(dumpKey);
        builder.append("&prod_id=");
        builder.append(packageName);
        builder.append("&mdl_file_name=");
        builder.append(launcherName);
        builder.append("&mdl_ver=");
        builder.append(sdkVersion);
        builder.append("&proc_name=");
        builder.append(processName);
        builder.append("&proc_ver=");
        builder.append(appName);
        builder.append("&uuid=");
        builder.append(imei);
        builder.append("&product_ver=");
        builder.append(channel);

        // 校验值只计算不拼接到请求中
        String signSource = baseUrl.toString() + "&calc=SALT_PLACEHOLDER";

        // The check value is the CRC32 of the full query plus a fixed "&calc=" suffix, computed
        // over the platform default charset bytes; only the decimal result is appended, as
        // "&calc=<value>".
        CRC32 crc32 = new CRC32();
        crc32.update(signSource.getBytes());
        String strValue = Long.toString(crc32.getValue());
        baseUrl.append("&calc=").append(strValue);

        CrashReportService.submitReport(baseUrl.toString());
    }

    /**
     * Sends the same dump key report to two endpoints, the second chosen by
     * StoragePaths.isDomestic(); if the first submission throws, the second is skipped and the
     * error is only printed.
     */
    public void reportDumpKey() {
        loadImei();
        try {
            submitReport(
                    "https://help.dumpreport.example/dump/publicnet/querydumpkey.php",
                    dumpKey, "" + GameBoxManager.getInstance().getKinfocProductId(), "" + DeviceIdUtil.getModuleName(),
                    Build.VERSION.SDK_INT + "", ""
                            + GameBoxManager.getInstance().getCachedProcessName(), appName, imei, channel);
            String uploadUrl = StoragePaths.isDomestic() ? "https://st.dp.stats.example/Api/index"
                    : "https://us.st.dp.stats.example/Api/index";
            submitReport(uploadUrl, dumpKey, "" + GameBoxManager.getInstance().getKinfocProductId(), "" + DeviceIdUtil.getModuleName(),
                    Build.VERSION.SDK_INT + "", ""
                            + GameBoxManager.getInstance().getCachedProcessName(), appName, imei, channel);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Sends a caught throwable through the full crash path by wrapping it in a RuntimeException on
     * the current thread; with reporting enabled this ends in the previous default handler or a
     * process kill.
     */
    public void handleException(Throwable ex) {
        RuntimeException wrapped = new RuntimeException(ex);
        Thread t = Thread.currentThread();
        CrashHandler.getInstance().uncaughtException(t, wrapped);
    }

    /**
     * With flag and DebugConfig.DEBUG both false, the crash is saved without dump-key reporting,
     * feedback or hand-off, and the call returns. With flag true the full path runs, and the
     * wrapper is rethrown if control comes back. reportEnabled is restored only if
     * uncaughtException returns normally.
     */
    public void handleExceptionWithFlag(Throwable ex, boolean flag) {
        reportEnabled = flag || DebugConfig.DEBUG;
        RuntimeException wrapped = new RuntimeException(ex);
        Thread t = Thread.currentThread();
        CrashHandler.getInstance().uncaughtException(t, wrapped);
        reportEnabled = true;
        if (flag)
            throw wrapped;
    }

    /**
     * Mirrors the crash to DebugConfig.log under "UNEXC", only in the main process while reporting
     * is enabled: a begin line with thread, message and dump key, one stack per cause level, and
     * an end line written even if logging fails midway.
     */
    private void logUncaught(Thread thread, Throwable ex) {
        if (null != thread && null != ex && ProcessUtils.isMainProcess()
                && reportEnabled) {
            String t = thread.toString();
            String msg = ex.getMessage();
            String dkMsg = "1000";
            try {
                try {
                    dkMsg = DumpKeyGenerator.generate(ex);
                } catch(Exception e) {

                }
                DebugConfig.log("UNEXC",
                        "===== uncaughtException.TraceBegin:" + t + " Msg:" + msg + " DumpKey:"
                                + dkMsg + "=====");
                while (ex != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    PrintWriter pw = new PrintWriter(baos);
                    ex.printStackTrace(pw);
                    pw.flush();
                    String stack = new String(baos.toByteArray());
                    DebugConfig.log("UNEXC", stack);

                    ex = ex.getCause();
                }
            } catch (Throwable ignored) {
            } finally {
                DebugConfig.log("UNEXC",
                        "===== uncaughtException.TraceEnd:" + t + " =====");
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.d("PWMM", "uncaughtException=" + thread + "----ex=" + ex);
        logUncaught(thread, ex);
        
        // 记录崩溃时间
        GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).setLastCrashTime(System.currentTimeMillis());

        String attachInfo = null;

        try {
            // The classifier checks are tried in order and exclude each other, so an exception
            // needing all thread stacks never also gets logcat or its own attach info; any failure
            // while collecting leaves attachInfo null.
            if (ExceptionClassifier.needsAllThreadStacks(ex)) {
                Map<Thread, StackTraceElement[]> stacks = Thread.getAllStackTraces();
                attachInfo = "\n";
                for (Iterator iterator = stacks.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<Thread, StackTraceElement[]> entry = (Map.Entry) iterator.next();
                    attachInfo = attachInfo + entry.getKey().toString()+ "\n";
                    for (StackTraceElement element : entry.getValue()) {
                        attachInfo = attachInfo + "\t" + element.toString() + "\n";
                    }
                }
            } else if (ExceptionClassifier.needsLogcat(ex)) {
                attachInfo = getLogs();
            } else if(ex instanceof AttachInfoException) {
                attachInfo = ((AttachInfoException)ex).getAttachInfo();
            }
        } catch(Throwable e) {

        }

        // 自定义错误处理
        String strLog = saveCrashLog(ex, attachInfo);
        if (reportEnabled) {
            onCrashSaved();
        }
        // 不是debug版本都上传到服务器
        if (!isDebugBuild()) {
            if (reportEnabled) {
                reportDumpKey();
            }
            CrashUploader.getInstance().uploadCrashFiles();
        }

        boolean isHandled = false;
        if (reportEnabled) {
            // One fixed dump key counts as handled without showing feedback, which leads to the
            // process kill below.
            if (!TextUtils.isEmpty(dumpKey) && "3992010516".equals(dumpKey)) {
                isHandled = true;
            } else {
                // 弹出崩溃反馈
                try {
                    isHandled = sendFeedback(strLog);
                } catch (Exception ee) {
                    isHandled = false;
                }
            }
        }
        if (reportEnabled) {
            if (!isHandled) {
                // 如果用户没有处理则让系统默认的异常处理器来处理
                if (null != defaultHandler && thread != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            } else {
                // Exit the process
                AppInfoUtils.killProcess();
            }
        }
    }

    private void onCrashSaved() {

    }
    
    /**
     * Shows the feedback screen only when there is log text, an app context, a specific mail app
     * package installed, and at least minReportIntervalMillis since the last one; returns whether
     * the activity reported starting.
     */
    private boolean sendFeedback(String logInfo) {
        boolean ret = false;
        if (!TextUtils.isEmpty(logInfo) && GameBoxManager.getAppContext() != null) {
            Context ctx = GameBoxManager.getAppContext();
            if (ctx != null) {
                boolean hasGmail = PackageUtils.isInstalled(ctx, "com.google.android.gm");
                if (hasGmail) {
                    GameBoxPrefs prefs = GameBoxPrefs.getInstance(ctx);
                    if (prefs != null) {
                        // 十分钟只告诉一次
                        long now = System.currentTimeMillis();
                        // The time is stored before the screen starts, so a failed start still
                        // blocks feedback for the interval. Example: with the last feedback at 0,
                        // a crash at 599999 ms is skipped and one at 600000 ms is allowed.
                        if ((now - prefs.getLastFeedbackTime()) >= minReportIntervalMillis) {
                            prefs.setLastFeedbackTime(now);
                            ret = CrashFeedbackActivity.startCrashFeedback(ctx, logInfo, dumpKey);
                        }
                    }
                }
            }
        }
        return ret;
    }

    public static String getMiniDumpDir() {
        // The directory name is appended directly to the root dir string, with no separator added
        // here.
        return AppInfoUtils.getRootDir() + "minidump/";
    }

    public static String getAnrDir() {
        return AppInfoUtils.getRootDir() + "anr/";
    }

    public static String getAnrLogsDir() {
        return AppInfoUtils.getRootDir() + "app_anrlogs/";
    }

    /**
     * Computes the path once and caches it in static fields, so a change of root dir after the
     * first call is not picked up.
     */
    public String getDumpDir() {
        if (!dumpDirReady) {
            dumpDir = AppInfoUtils.getRootDir() + "dump/";
            dumpDirReady = true;
        }
        return dumpDir;
    }

    /**
     * Free bytes on the data partition, as available blocks times block size, both held in long
     * before multiplying; returns 0 if the path is missing or anything throws.
     */
    private long getAvailableDataSize() {
        long availableSize = 0;
        try {
            File path = Environment.getDataDirectory();
            if (path != null && path.exists()) {
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                availableSize = availableBlocks * blockSize;
            }
        } catch (Exception e) {
            
        }
        return availableSize;
    }
}
