package com.ixvotec.gamebox.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvotec.gamebox.sdk.GameBoxAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app: initialises the SDK, calls the GameBoxAgent method named by -Djob (openGameBox by
 * default), builds the Activity that Android would start, prints its texts and writes a PNG of it
 * under target/screens/. Run with: mvn -B -q test -Dtest=HostExample -Djob=openGameBox
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    @Test
    public void run() throws Exception {
        String job = System.getProperty("job", "openGameBox");
        Application app = RuntimeEnvironment.getApplication();
        GameBoxAgent.initGameBoxSdk(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        switch (job) {
            case "openGameBox":
                GameBoxAgent.openGameBox(app, 3);
                break;
            case "showGameBoxGuideDialog":
                GameBoxAgent.showGameBoxGuideDialog(host);
                break;
            case "showGameBoxRecommendDialog":
                GameBoxAgent.showGameBoxRecommendDialog(host, 1, 1, null);
                break;
            case "showRecommendDialogByGameStyle":
                GameBoxAgent.showRecommendDialogByGameStyle(app, app.getPackageName());
                break;
            case "showFloatBall":
                GameBoxAgent.showFloatBall(host, android.R.id.content, android.R.id.content);
                break;
            default:
                throw new IllegalArgumentException("unknown job " + job);
        }
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(host).getNextStartedActivity();
        }
        Activity shown = host;
        if (started != null) {
            Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, started).setup().get();
            ShadowLooper.idleMainLooper();
        }
        View root = shown.getWindow().getDecorView();
        System.out.println(job + " -> " + shown.getClass().getName());
        printTexts(root);
        writePng(root, new File("target/screens/" + job + ".png"));
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void writePng(View root, File file) throws Exception {
        file.getParentFile().mkdirs();
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("  screen: " + file.getPath());
    }
}
