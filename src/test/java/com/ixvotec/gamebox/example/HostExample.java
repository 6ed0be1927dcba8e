/*
 * Drives the game box SDK end to end inside one Robolectric test. It fakes a device with two
 * games, a chat app and a home app, copies the server data and starts LocalServer on port 18080.
 * It then initialises the SDK, scans for games, runs the services the SDK asked for, and calls the
 * GameBoxAgent method named by the job property. For jobs that open UI, runJob looks in order for
 * a started activity, a showing dialog and a showing popup, builds the first it finds, prints its
 * visible texts and draws it to a PNG under target/screens. The device must exist before init and
 * scan, and the scan's services must run before the game count can reach two.
 */
package com.ixvotec.gamebox.example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.localserver.LocalServer;
import com.ixvotec.gamebox.sdk.GameBoxAgent;
import com.ixvotec.gamebox.ui.game.GameBoxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app: on a device with two games, a chat app and a home app whose first screen holds
 * their shortcuts and the box's, and the local server stand-in on
 * 127.0.0.1:18080 (the manifest's servers) over stubs/localserver-data, it initialises the SDK,
 * scans for games, calls the GameBoxAgent method named by -Djob (openGameBox by default; -Dpage=1
 * turns the box to Game Center), builds what Android would show, prints its texts and writes a
 * PNG of it under target/screens/. Run with: mvn -B -q test -Dtest=HostExample -Djob=openGameBox
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {
    /**
     * Set at the start of run and used by every helper, so no helper may be called before run sets
     * it.
     */
    private Application app;

    @Test
    public void run() throws Exception {
        // With no -Djob property the box itself is opened.
        String job = System.getProperty("job", "openGameBox");
        app = RuntimeEnvironment.getApplication();
        setUpDevice();
        // startServer returns null when the server cannot start. The run then goes on without it,
        // and the finally only stops a server that did start.
        LocalServer server = startServer();
        try {
            GameBoxAgent.initGameBoxSdk(app);
            System.out.println("init: process " + Application.getProcessName() + ", crash handler "
                    + Thread.getDefaultUncaughtExceptionHandler().getClass().getSimpleName());
            // scanGame only records service starts. runStartedServices builds those services so
            // the scan actually runs, and settle then gives it up to ten seconds to show two
            // games. If the time runs out, the run continues with whatever count there is.
            GameBoxAgent.scanGame(app);
            runStartedServices();
            settle(10000, () -> GameBoxAgent.getShowGameCount() >= 2);
            System.out.println("scanGame: " + GameBoxAgent.getShowGameCount() + " games in the box");
            // The box's shortcut, made on an earlier run, stands beside the apps on the home screen.
            HomeLauncher.add(app.getString(R.string.gamebox_tag_app_name_r1),
                    new Intent(app, GameBoxActivity.class).setAction(Intent.ACTION_MAIN), GameBoxAgent.getGameBoxShortcutIcon());
            runJob(job);
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private void runJob(String job) throws Exception {
        // A plain, fully set-up activity serves as the host for the jobs that need an Activity
        // rather than the application.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        switch (job) {
            case "openGameBox":
                GameBoxAgent.openGameBox(app, 3);
                break;
            case "showGameBoxGuideDialog":
                GameBoxAgent.showGameBoxGuideDialog(host);
                break;
            case "showGameBoxRecommendDialog":
                GameBoxAgent.showGameBoxRecommendDialog(host, 1, 1, dialog -> System.out.println("dismissed"));
                break;
            case "showRecommendDialogByGameStyle":
                GameBoxAgent.showRecommendDialogByGameStyle(app, "com.example.racer");
                break;
            case "showFloatBall":
                GameBoxAgent.showFloatBall(host, android.R.id.content, android.R.id.content);
                break;
            case "createGameBoxShortcut":
                // The job prints the result and the last broadcast the app sent, then returns
                // early because it opens nothing to capture.
                System.out.println(job + " = " + GameBoxAgent.createGameBoxShortcut() + ", broadcast "
                        + shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1));
                return;
            case "getGameBoxShortcutIcon":
                // This query job also writes the icon itself as a PNG. The other query jobs only
                // print their value and return.
                Bitmap icon = GameBoxAgent.getGameBoxShortcutIcon();
                System.out.println(job + " = " + icon.getWidth() + "x" + icon.getHeight());
                writePng(icon, new File("target/screens/" + job + ".png"));
                return;
            case "getRecentGameIcon":
                System.out.println(job + "(2) = " + GameBoxAgent.getRecentGameIcon(2).size() + " icons");
                return;
            case "getShowGameCount":
                System.out.println(job + " = " + GameBoxAgent.getShowGameCount());
                return;
            case "getBoostPercent":
                System.out.println(job + " = " + GameBoxAgent.getBoostPercent());
                return;
            case "shouldEnableGameBoxGuide":
                System.out.println(job + " = " + GameBoxAgent.shouldEnableGameBoxGuide());
                return;
            default:
                // A misspelt -Djob fails the test instead of silently opening nothing.
                throw new IllegalArgumentException("unknown job " + job);
        }
        // The condition is never true, so settle always spends the full half second idling the
        // main looper, letting the job's posted UI work run.
        settle(500, () -> false);

        View root = host.getWindow().getDecorView();
        String shown = "nothing opened";
        // A start can be recorded on the application or on the host activity, depending on the
        // context the SDK used, so both queues are checked, the application's first.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(host).getNextStartedActivity();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // A started activity wins over a dialog, and a dialog over a popup. With none of them, the
        // host's own window is drawn and labelled "nothing opened".
        if (started != null) {
            // The intent must name an explicit component. The activity is built with that same
            // intent so it sees the SDK's extras; asSubclass throws if the class is not an
            // Activity.
            Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, started).setup().get();
            // With -Dpage=1, and only when the view pager exists, page index 1 is selected before
            // the screen settles.
            if ("1".equals(System.getProperty("page")) && activity.findViewById(R.id.gamebox_viewswitcher) != null) {
                ((ViewPager) activity.findViewById(R.id.gamebox_viewswitcher)).setCurrentItem(1);
            }
            // Three seconds of looper time let loads the activity posted finish before the
            // capture.
            settle(3000, () -> false);
            root = activity.getWindow().getDecorView();
            // An activity that closed itself during setup is still captured, but is marked
            // "(finished)".
            shown = type.getName() + (activity.isFinishing() ? " (finished)" : "");
        } else if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
            shown = dialog.getClass().getName();
        } else if (popup != null && popup.isShowing()) {
            root = popup.getContentView();
            shown = "float ball";
        }
        System.out.println(job + " -> " + shown);
        printTexts(root);
        // Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero width or
        // height, as with a view that was never laid out.
        Bitmap screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        writePng(screen, new File("target/screens/" + job + ".png"));
    }

    /**
     * The device: two games the clean-cloud data knows (the shipped data file holds its schema
     * only; a device's copy lists the games it knows), a chat app and the default home app with
     * the three apps' shortcuts on its first screen.
     */
    private void setUpDevice() throws Exception {
        // Only the two game packages get FLAG_IS_GAME. The colours become the launcher-icon fills
        // below.
        install("com.example.racer", "Racer", true, 0xFFE53935);
        install("com.example.puzzle", "Puzzle", true, 0xFF43A047);
        install("com.example.chat", "Chat", false, 0xFF1E88E5);
        // The home package's PackageInfo, returned by install, is passed on so the provider uses
        // its package name and application info.
        HomeLauncher.install(app, install("com.example.home", "Home", false, 0xFF757575));
        PackageManager pm = app.getPackageManager();
        // The home app lists the three apps, and the box's shortcut is added later in run.
        for (String pkg : new String[]{"com.example.racer", "com.example.puzzle", "com.example.chat"}) {
            Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            // The cast holds because install gave every package a ColorDrawable icon. The 48x48
            // shortcut is filled with that colour.
            icon.eraseColor(((ColorDrawable) pm.getApplicationIcon(pkg)).getColor());
            // The launch intent resolves through the launcher filter that install registered for
            // each package's MainActivity.
            HomeLauncher.add(pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString(), pm.getLaunchIntentForPackage(pkg), icon);
        }
        app.getFilesDir().mkdirs();
        // The same schema as GameBoxAgentInitTest.writeGameRows. Only the two game packages get
        // rows, and every row carries the same fixed memory numbers.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(app.getFilesDir(), "appmem2_hf_en.db"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS app_mem(pkg TEXT PRIMARY KEY,avg_mem INTEGER,min_mem INTEGER,"
                + "max_mem INTEGER,default_mem INTEGER,samples INTEGER)");
        for (String pkg : new String[]{"com.example.racer", "com.example.puzzle"}) {
            // INSERT OR REPLACE keeps a rerun from failing on the pkg primary key.
            db.execSQL("INSERT OR REPLACE INTO app_mem VALUES(?,?,?,?,?,?)", new Object[]{pkg, 150000, 100000, 200000, 120000, 5});
        }
        db.close();
    }

    private PackageInfo install(String pkg, String label, boolean game, int iconColor) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Install and update times are both the current time, so every package looks freshly
        // installed and never updated.
        info.firstInstallTime = System.currentTimeMillis();
        info.lastUpdateTime = info.firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.dataDir = "/data/data/" + pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = game ? ApplicationInfo.FLAG_IS_GAME : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(iconColor));
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The shadow calls declare checked exceptions. They are wrapped so install can be called
        // without a throws clause.
        try {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return info;
    }

    /**
     * The stand-in of the ad, report, cloud config and crash servers, over a copy of its data.
     */
    private LocalServer startServer() throws Exception {
        // The data is copied to target/example-server, so the server works on the copy and never
        // changes the files under stubs.
        Path data = new File("stubs/localserver-data").toPath();
        Path root = new File("target/example-server").toPath();
        try (Stream<Path> files = Files.walk(data)) {
            // Files.walk visits a directory before its contents, so each parent is created before
            // the files inside it are copied.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = root.resolve(data.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    // REPLACE_EXISTING lets a rerun overwrite the previous run's copy.
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        try {
            // An IOException here, such as the port already being taken, is printed and turned
            // into null rather than failing the run.
            return LocalServer.start(root.toFile(), 18080);
        } catch (java.io.IOException e) {
            System.out.println("local server not started: " + e);
            return null;
        }
    }

    /**
     * Android starts the services the SDK asked for.
     */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws Exception {
        // Each call removes the intent it returns, so the loop ends once the queue is empty.
        // Services started from within these services are picked up by the same loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Each service is created, then given one start command with flags 0 and start id 1.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /**
     * Runs the main looper until the condition holds or the time is up.
     */
    private static void settle(long millis, java.util.concurrent.Callable<Boolean> until) throws Exception {
        // The deadline uses nanoTime, so wall-clock changes cannot shorten or stretch the wait.
        long end = System.nanoTime() + millis * 1000000L;
        // The condition is checked before each round, so a condition already true returns at once.
        // Otherwise each round runs up to 100 ms of main-looper time, then sleeps 20 ms of real
        // time so background threads can progress.
        while (System.nanoTime() < end && !until.call()) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        // Only visible, non-empty text views are printed. The recursion is depth-first, so the
        // lines follow the view tree's order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void writePng(Bitmap bitmap, File file) throws Exception {
        // The parent directories are made first. The finally closes the stream even if compress
        // throws.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("  screen: " + file.getPath());
    }
}
