/*
 * Shows a card that offers to boost memory for a game, with its size and an estimated gain, and
 * passes the result to the float window and a clean-result dialog. startBoost builds the intent on
 * BackgroundThread. onCreate reads the name and size, and initViews computes both the size shown
 * and boostAmount. A tap on the boost button runs performBoost. memoryBefore and boostAmount are
 * set in initViews and read in performBoost, so the click must come after onCreate. Each visible
 * action is reported with REPORT_PAGE_ID and its ACTION code.
 */
package com.ixvotec.gamebox.ui.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.base.ui.EventBasedFragmentActivity;
import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.base.util.format.MemoryFormatter;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.base.util.system.PackageUtils;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.func.cache.GameModelCache;
import com.ixvotec.gamebox.ui.game.extra.FloatWindowManager;

import java.util.Locale;
import java.util.Random;

public class RecommendBoostActivity extends EventBasedFragmentActivity implements View.OnClickListener {

    private static final String EXTRA_GAME_NAME = "game_name";
    private static final String EXTRA_GAME_SIZE = "game_size";

    private ImageView backIcon;
    private TextView sizeText;
    private TextView contentText;
    private Button boostButton;

    private static final int REPORT_PAGE_ID = 30;
    private static final int ACTION_SHOW = 1;
    private static final int ACTION_BACK = 2;
    private static final int ACTION_BOOST = 3;
    private static final int ACTION_BACK_PRESSED = 4;

    private String gameName;
    private int boostAmount = 0;
    // Available memory before boost.
    private int memoryBefore = 0;
    // Package memory size.
    private long gameSize = 0L;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * NEW_TASK is added when the context is not an Activity, because starting from another kind of
     * context needs it. The size is measured for context.getPackageName(), the caller's own
     * package, not for gameName.
     */
    public static void startBoost(final Context context, final String gameName) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, RecommendBoostActivity.class);
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                long size = GameMemoryOptimizer.getInstance().getAppMemory(context.getPackageName());
                intent.putExtra(EXTRA_GAME_NAME, gameName);
                intent.putExtra(EXTRA_GAME_SIZE, size);
                context.startActivity(intent);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gamebox_tag_activity_witetile_boost);

        // Get game name and size from Intent.
        gameName = getIntent().getStringExtra(EXTRA_GAME_NAME);
        // A missing size reads as 0.
        gameSize = getIntent().getLongExtra(EXTRA_GAME_SIZE, 0L);

        initViews();
        // Report white tile show.
        ReportHelper.reportEvent(REPORT_PAGE_ID,ACTION_SHOW);
    }

    private void initViews() {

        backIcon = (ImageView) findViewById(R.id.back);
        sizeText = (TextView) findViewById(R.id.size);
        contentText = (TextView) findViewById(R.id.content);
        boostButton = (Button) findViewById(R.id.boost_btn);

        backIcon.setOnClickListener(this);
        boostButton.setOnClickListener(this);

        // Show the larger of the passed size and the cached size.
        memoryBefore = MemoryInfo.getUsedPercent();

        GameModel model = GameModelCache.getInstance().getGame(getPackageName());
        // displaySize only affects the text shown. boostAmount below still uses gameSize.
        long displaySize = gameSize;
        if (model != null) {
            long tempSize = model.getAppSize();
            if (tempSize > gameSize) {
                displaySize = tempSize;
            }
        }

        // Package memory.

        String sizeStr = String.format(Locale.US, "%.1f", displaySize / 1024f);
        // Locale.US keeps a dot as the decimal separator. A size of 51200 divided by 1024 shows
        // "50.0".
        sizeText.setText(sizeStr);

        // Boost memory.

        boostAmount = (int) (((gameSize * 100 * 1024) / MemoryInfo.getTotalMemory()));
        // boostAmount, computed just above, is gameSize times 102400 over the total memory, done
        // in long and cast to int. A gameSize of 512 with a total of 1,048,576 gives 52,428,800 /
        // 1,048,576 = 50. The text is parsed by Html.fromHtml, so the string resource can carry
        // markup.
        String tempStr = String.format(getString(R.string.gamebox_tag_white_tile_boost),
                gameName,
                GameUiUtils.getRandomTempForLevel(boostAmount));
        contentText.setText(Html.fromHtml(tempStr));

        // Button.

        boostButton.setText(getString(R.string.gamebox_tag_boost_now));

        View whiteBg = findViewById(R.id.white_bg);
        View blueBg = findViewById(R.id.blue_bg);
        // The corner radius is 7 dp converted to pixels. The white card uses it in all eight
        // radius entries; the blue one uses it only in the first four, with the rest set to 0.
        float radius = DisplayUtils.dpToPx(GameBoxManager.getInstance().getContext(), 7.0F);
        int beginColor = 0xFF4085ED;
        int endColor = 0xFF267AF2;
        int endcolor2 = 0xFF2C7EEE;

        int whiteColors[]={Color.WHITE,Color.WHITE,Color.WHITE};
        float allRadii[]={radius,radius,radius,radius,radius,radius,radius,radius};
        GameUiUtils.setGradientBackground(whiteBg,whiteColors, allRadii);

        int blueColors[]={beginColor,endColor,endcolor2};
        float[] topRadii = {radius,radius,radius,radius,0,0,0,0};
        GameUiUtils.setGradientBackground(blueBg,blueColors,topRadii);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back icon finishes and reports ACTION_BACK. The boost button reports from inside
        // performBoost.
        if (id == R.id.back) {
            closeActivity();
            // Report click at back icon.
            ReportHelper.reportEvent(REPORT_PAGE_ID, ACTION_BACK);
        } else if (id == R.id.boost_btn) {
            performBoost();
        }

    }

    @SuppressWarnings("unused")
    private int randomBoostSize(){
        // Boost random size(K) 10M-29M
        int temp = 0;
        Random random = new Random(System.currentTimeMillis());
        temp = random.nextInt(20);
        temp = temp + 10;

        return temp << 10;
    }

    @Override
    public void onBackPressed() {
        // Reports ACTION_BACK_PRESSED, which is kept separate from the icon's ACTION_BACK.
        super.onBackPressed();
        closeActivity();
        // Report back key.
        ReportHelper.reportEvent(REPORT_PAGE_ID, ACTION_BACK_PRESSED);
    }

    private void closeActivity() {
        finish();
    }

    private void performBoost() {
        // Gives the float window the used percent minus the estimate: for example, 70 - 50 = 20.
        FloatWindowManager.getInstance().setMemoryPercent(memoryBefore - boostAmount);

        finish();
        // Report click at button.
        ReportHelper.reportEvent(REPORT_PAGE_ID, ACTION_BOOST);

        // getRandomTempForLevel is called again here rather than reusing the value from the text.
        // The dialog receives this package's app label and gameSize formatted by
        // MemoryFormatter.formatKbToMb with "MB" appended.
        int boostTemp = GameUiUtils.getRandomTempForLevel(boostAmount);
        GameDialogLauncher.showCleanResult(this, boostTemp, gameSize,
                (String) PackageUtils.getApplicationInfo(this, getPackageName()).loadLabel(getPackageManager()),
                ((MemoryFormatter.formatKbToMb(gameSize) + "MB")), 81);
    }
}
