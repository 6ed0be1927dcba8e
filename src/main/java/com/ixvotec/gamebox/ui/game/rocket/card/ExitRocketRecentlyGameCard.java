/*
 * Builds an exit card that shows icons of the games picked in GameBoxActivity, plus an ad's title,
 * a memory-release subtitle and button labels. setAdData inflates the content layout and adds one
 * icon per picked package. It then binds text from the ad's card text when that text has at least
 * four "||" pieces; only then does it increment the push-card count, record the package as shown
 * and queue a show report. Confirm opens the ad's click URL and notifies animCallback; cancel only
 * notifies animCallback. Reports use the boost result's packageName as the source key and run on
 * BackgroundThread.
 */
package com.ixvotec.gamebox.ui.game.rocket.card;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.func.cache.BitmapLoader;
import com.ixvotec.gamebox.template.PlaceholderFiller;
import com.ixvotec.gamebox.ui.game.GameBoxActivity;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.ui.game.picks.PicksShowFilter;
import com.ixvotec.gamebox.ui.game.rocket.GameBoxBoostResultView;
import com.ixvotec.gamebox.ui.game.utils.GameLaunchUtils;
import com.ixvotec.gamebox.ui.navigation.AppDetailNavigator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import com.ixvotec.gamebox.base.util.text.StringSplitter;

public class ExitRocketRecentlyGameCard extends BaseCardView implements BaseCardView.CardActionListener {
    private Context context;
    private LinearLayout appListLayout;
    private GameBoxBoostResultView.BoostCallback animCallback;
    private GameBoxBoostResultView.BoostResultData adData;
    private TextView titleText;
    private TextView subtitleText;
    /**
     * Icon edge of 45 dp, converted to pixels once at class load using the application context.
     */
    public static final int ICON_SIZE = DisplayUtils.dpToPx(GameBoxManager.getAppContext(), 45.00f);

    public ExitRocketRecentlyGameCard(Context context) {
        super(context);
        initialize();
    }

    public ExitRocketRecentlyGameCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        this.context = getContext();

        // Unlike the other cards, no content is inflated here. The layout is added only when
        // setAdData runs.
        this.listener = this;
    }

    public void setAdData(GameBoxBoostResultView.BoostResultData data) {
        this.adData = data;
        // Must run first: it inflates the layout and finds titleText and subtitleText, which
        // bindAdData writes to.
        populateRecentApps();
        bindAdData();
    }

    public void setBoostCallback(GameBoxBoostResultView.BoostCallback callback) {
        this.animCallback = callback;
    }

    private void populateRecentApps() {
        LayoutInflater.from(this.context).inflate(R.layout.gamebox_tag_exit_rocket_recently_game_card, cardContainer);
        this.titleText = ((TextView) findViewById(R.id.card_b_text_top));
        this.subtitleText = ((TextView) findViewById(R.id.gamebox_exit_rocket_b_text));
        this.appListLayout = ((LinearLayout) findViewById(R.id.recently_play_game_layout));

        Set<String> localObject = null;
        // Only a GameBoxActivity context supplies picked packages. Any other context, or a null
        // set, leaves the icon row empty.
        if (context instanceof GameBoxActivity) {
            localObject = ((GameBoxActivity) this.context).getPickedPackages();
        }
        if (localObject != null) {
            PackageManager localPackageManager = this.context.getPackageManager();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Weight 1 gives every cell an equal
            // share of the row, so three packages give three equal thirds.
            LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-1, -2);
            localLayoutParams1.weight = 1.0f;
            // One params object is reused for every icon, sizing each as an ICON_SIZE square.
            LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(ICON_SIZE, ICON_SIZE);
            Iterator localIterator = localObject.iterator();
            while (localIterator.hasNext()) {
                String packageName = (String) localIterator.next();
                LinearLayout localViewHoshow = new LinearLayout(this.context);
                localViewHoshow.setLayoutParams(localLayoutParams1);
                // 17 is Gravity.CENTER, which centers the icon in its cell.
                localViewHoshow.setGravity(17);
                ImageView imageView = new ImageView(this.context);
                // The package name is handed to BitmapLoader as an installed-APK task that fills
                // this ImageView.
                BitmapLoader.getInstance().loadImage(imageView, packageName, BitmapLoader.TaskType.INSTALLED_APK);
                localViewHoshow.addView(imageView, localLayoutParams2);
                this.appListLayout.addView(localViewHoshow);
            }
        }
    }

    private void bindAdData() {
        // With no ad or no app, the title, subtitle and buttons keep their layout defaults and
        // nothing is reported.
        if (adData == null || adData.app == null) {
            return;
        }

        // Card text is "title||subtitle template||negative||positive"
        List<String> cardTexts = splitButtonText(adData.app.getCardText());
        // Set first as a default. It is overwritten by the first card-text piece when there are at
        // least four pieces.
        titleText.setText(adData.app.getTitle());
        if (cardTexts.size() >= 4) {
            titleText.setText(cardTexts.get(0));
            // sizeKb is widened to long before multiplying, so the byte count does not overflow
            // int. For example, 2048 KB becomes 2097152 bytes, which PlaceholderFiller puts into
            // the template.
            String size = PlaceholderFiller.fillTemplateWithReleaseMem(context, cardTexts.get(1), adData.sizeKb * 1024L);
            // The filled template is parsed as HTML, so markup in the card text renders as styled
            // text.
            subtitleText.setText(Html.fromHtml(size));

            setNegativeButtonText(cardTexts.get(2));
            setPositiveButtonText(cardTexts.get(3));

            // Counting and the show report happen only with four or more pieces. With fewer, the
            // card shows just the ad title and counts nothing.
            GameBoxPrefs.getInstance(this.context).setPushAppCardCount(1 + GameBoxPrefs.getInstance(this.context).getPushAppCardCount());
            PicksShowFilter.getInstance().recordShown(adData.app.getPackageName(), 1);
            BackgroundThread.post(new Runnable() {
                public void run() {
                    // Fields are read when the task runs. A null app or an empty packageName skips
                    // the reports.
                    if ((adData == null || adData.app == null) || (TextUtils.isEmpty(adData.packageName))) {
                        return;
                    }

                    GameReporter.reportAdEvent(300, 1, adData.app, "0", 100, 0, 0,
                            adData.packageName);
                    GameLaunchUtils.reportAd(adData.app, adData.packageName, 50, "g");
                }
            });
        }
    }

    /**
     * Inflates the same layout and shows up to four recently played games read from preferences.
     * The stored package names are separated by "||", and empty pieces are dropped. For example,
     * six stored names give four icons and two give two.
     */
    private void populateIconsFromStorage() {
        LayoutInflater.from(this.context).inflate(R.layout.gamebox_tag_exit_rocket_recently_game_card, this.cardContainer);
        titleText = ((TextView) findViewById(R.id.card_b_text_top));
        subtitleText = ((TextView) findViewById(R.id.gamebox_exit_rocket_b_text));
        this.appListLayout = ((LinearLayout) findViewById(R.id.recently_play_game_layout));

        String recentPackages = GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).getRecentGames();
        final List<String> packageNames = new ArrayList<String>();
        if (!TextUtils.isEmpty(recentPackages)) {
            StringSplitter.split(recentPackages, "||", new StringSplitter.PieceListener() {
                public void onPieceFound(String nextPackage) {
                    if (!TextUtils.isEmpty(nextPackage)) {
                        packageNames.add(nextPackage);
                    }
                }
            });
        }

        int packageCount = packageNames.size();
        int numIcons = packageCount > 4 ? 4 : packageCount;
        PackageManager packageManager = this.context.getPackageManager();
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        containerLayoutParams.weight = 1.0f;
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(ICON_SIZE, ICON_SIZE);

        int i = 0;
        for (; i < numIcons; i++) {
            LinearLayout container = new LinearLayout(this.context);
            container.setLayoutParams(containerLayoutParams);
            container.setGravity(17);

            ImageView localImageView = new ImageView(this.context);
            try {
                // getApplicationInfo throws NameNotFoundException for a package that is not
                // installed. The trace is printed and the cell is still added with an empty image,
                // which keeps the row's spacing.
                localImageView.setImageBitmap(BitmapLoader.getInstance().getBitmap(packageManager.getApplicationInfo(packageNames.get(i), 0).packageName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            container.addView(localImageView, iconLayoutParams);
            this.appListLayout.addView(container);
        }
    }

    @Override
    public void onConfirm() {
        // Requires adData and adData.app to be non-null, and animCallback to be set, before a
        // confirm release.
        AppDetailNavigator.openDetail(getContext(), this.adData.app.getClickUrl());
        this.animCallback.onJumpUpClicked();
        BackgroundThread.post(new Runnable() {
            public void run() {
                if ((adData == null || adData.app == null) || (TextUtils.isEmpty(adData.packageName))) {
                    return;
                }
                // Click reports pass 60 to reportAd where the show report passes 50, and use the
                // same guard on app and packageName.
                GameReporter.reportAdEvent(300, 4, adData.app, "0", 100, 0, 0,
                        adData.packageName);
                GameLaunchUtils.reportAd(adData.app, adData.packageName, 60, "g");
            }
        });
    }

    @Override
    public void onCancel() {
        animCallback.onBoostFinished();
    }

    @Override
    protected void setPositiveButtonText(CharSequence text) {
        this.saveButton.setText(text);
    }

    @Override
    protected void setNegativeButtonText(CharSequence text) {
        this.cancelButton.setText(text);
    }
}
