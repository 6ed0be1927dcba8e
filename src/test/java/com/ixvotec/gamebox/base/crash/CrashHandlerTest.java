/*
 * Exercises the crash handling that initSdk installs: a recording handler is set first, so the
 * handler the SDK sets on top of it can be seen passing each crash on. crash() calls whatever
 * default handler is current, and the tests then read the crash files left in the dump folder, the
 * report service intents that were started, and what reached the test server.
 * runStartedCrashReports drains the started-service queue and runs each report service in place,
 * so its requests reach the server inside the test.
 */
package com.ixvotec.gamebox.base.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvotec.gamebox.SdkTestCase;
import com.ixvotec.gamebox.base.util.AppInfoUtils;
import com.ixvotec.gamebox.core.GameBoxManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

public class CrashHandlerTest extends SdkTestCase {
    /**
     * Collects every throwable that reaches the handler installed before initSdk; a size of one
     * proves the SDK handler forwarded the crash exactly once.
     */
    private final List<Throwable> passedOn = new ArrayList<Throwable>();

    /**
     * The order matters: the recording handler must be the default before initSdk runs, or the SDK
     * has no previous handler to forward to.
     */
    private void initWithPreviousHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.add(e);
            }
        });
        initSdk();
    }

    private static void crash(String message) {
        // Calls the handler directly instead of throwing, so the test thread survives; the stack
        // trace therefore holds CrashHandlerTest.crash, which the first test looks for.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException(message));
    }

    private File[] crashFiles() {
        File[] files = new File(AppInfoUtils.getRootDir(), "dump").listFiles((dir, name) -> name.startsWith("crash_"));
        // The names differ only in their trailing stamp, so sorting by name sorts by age:
        // 20200101_000001 comes before 20200101_000002, and the last entry is the newest.
        Arrays.sort(files);
        return files;
    }

    private void runStartedCrashReports() {
        // Each call removes one intent from the queue, so the loop ends with the queue empty;
        // intents for other services are dropped unrun.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (CrashReportService.class.getName().equals(intent.getComponent().getClassName())) {
                // Creates the service and delivers the intent with flags 0 and start id 1,
                // synchronously on this thread.
                Robolectric.buildService(CrashReportService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    @Test
    public void aCrashIsWrittenTheNewestThreeKeptAndPassedToThePreviousHandler() throws Exception {
        // No crash server named: the reports go to the built-in ones, over https.
        setMetaData(GameBoxManager.AuthorityConfig.KEY_CRASH_SERVER, null);
        initWithPreviousHandler();
        File dump = new File(AppInfoUtils.getRootDir(), "dump");
        dump.mkdirs();
        // Three older files plus the new crash make four; keeping the newest three must drop the
        // 000001 file.
        for (String stamp : new String[]{"20200101_000001", "20200101_000002", "20200101_000003"}) {
            write(new File(dump, "crash_Game Box_" + stamp + ".txt"), "old");
        }

        crash("boom in the box");

        File[] files = crashFiles();
        assertEquals(3, files.length);
        assertFalse(new File(dump, "crash_Game Box_20200101_000001.txt").exists());
        String newest = new String(Files.readAllBytes(files[2].toPath()), "UTF-8");
        assertTrue(newest.contains("boom in the box"));
        assertTrue(newest.contains("CrashHandlerTest.crash"));
        assertTrue(newest.contains("brand="));
        assertEquals(1, passedOn.size());
        // A crash must not open any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent report = shadowOf(app).getNextStartedService();
        // Other services may have been started first, so intents are skipped until the report
        // service's one.
        while (!CrashReportService.class.getName().equals(report.getComponent().getClassName())) {
            report = shadowOf(app).getNextStartedService();
        }
        assertTrue(report.getStringExtra(CrashReportService.EXTRA_URL).startsWith("https://"));
    }

    @Test
    public void theDumpKeyReachesTheCrashServer() throws Exception {
        startServer();
        initWithPreviousHandler();

        crash("reported");
        runStartedCrashReports();

        File requests = new File(server.getReceived(), "requests.txt");
        // The upload runs in the background, so this polls until both the API call and the dump
        // key query appear in the server log.
        assertTrue(waitFor(() -> requests.isFile()
                && new String(Files.readAllBytes(requests.toPath()), "UTF-8").contains("/Api/index?")
                && new String(Files.readAllBytes(requests.toPath()), "UTF-8").contains("querydumpkey.php?")));
        String received = new String(Files.readAllBytes(requests.toPath()), "UTF-8");
        assertTrue(received.contains("/dump/publicnet/querydumpkey.php?ver=1.6&upflag=0&dumpkey="));
        assertTrue(received.contains("&prod_id=1&"));
        assertTrue(received.contains("&calc="));
    }

    @Test
    public void onWifiTheCrashFilesGoUpZippedAtMostOnceInHalfAnHour() throws Exception {
        startServer();
        initWithPreviousHandler();
        // Off Wi-Fi nothing goes up, and the next crash on Wi-Fi may try again.
        crash("offline");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        crash("first");
        // Exactly one zip must arrive, and its first entry is a crash file.
        assertTrue(waitFor(() -> zips().length == 1));
        ZipInputStream zip = new ZipInputStream(Files.newInputStream(zips()[0].toPath()));
        assertTrue(zip.getNextEntry().getName().startsWith("crash_"));
        zip.close();

        // The second crash falls well inside the half-hour window, so no second zip may arrive;
        // the sleep after it gives an upload time to show up if one were sent.
        Thread.sleep(1000);
        crash("second");
        Thread.sleep(1000);
        assertEquals(1, zips().length);
    }

    private File[] zips() {
        File[] files = server.getReceived().listFiles((dir, name) -> name.endsWith(".zip"));
        // listFiles gives null while the received folder does not exist yet, which counts as no
        // zips.
        return files == null ? new File[0] : files;
    }
}
