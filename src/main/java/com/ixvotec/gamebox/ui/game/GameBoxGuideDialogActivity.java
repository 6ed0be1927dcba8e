/*
 * Shows a guide dialog that lists up to four of the default launcher's other shortcuts with their
 * icons and titles, and pulses any entry whose title matches the game box shortcut. onCreate runs
 * loadGuideInfo, bindViews and showGameItems in that order. Guide info read from the intent must
 * exist before bindViews sets the button text, and loadInstalledGames stores the game box shortcut
 * in shortcutInfo before applyHighlight compares against it. The dialog finishes itself when no
 * usable shortcut is found, and onDestroy records in GameBoxPrefs that the guide was shown,
 * however it closed.
 */
package com.ixvotec.gamebox.ui.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.util.system.LauncherUtil;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.ui.game.model.GameEntry;

import java.util.ArrayList;
import java.util.List;

public class GameBoxGuideDialogActivity extends Activity {
    public static final String SHOW_MODE_KEY = "show_mode";

    private ImageView image1, image2, image3, image4; // 游戏1-4的icon
    private ImageView handImage1, handImage2, handImage3, handImage4; // 游戏1-4的hand
    private TextView gameText1, gameText2, gameText3, gameText4; // 游戏1-4的標題textview
    private TextView titleText, contentText;
    private Button bottomButton; // 底部按钮
    private View layout1, layout2, layout3, layout4; // 游戏1-4的layout

    public static final int MODE_NORMAL = 0;
    public static final int MODE_SPECIAL = 1;

    /**
     * Set only when the intent carries boost_open_show equal to 3; otherwise it is null, so the
     * button keeps its default text and no callback runs.
     */
    private BoostDialogConfig.ButtonConfig guideInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.GameBox_Transparent);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gamebox_tag_game_box_guide_dialog_activity);

        loadGuideInfo();
        bindViews();
        showGameItems();
    }

    @Override
    protected void onDestroy() {
        // Recorded on every close, including the immediate finish when no games can be listed.
        markGuideShown();
        super.onDestroy();
    }

    private void loadGuideInfo() {
        Intent intent = getIntent();
        // A missing extra defaults to 0, so only an explicit value of 3 loads the button config.
        if (intent != null && intent.getIntExtra("boost_open_show", 0) == 3) {
            BoostDialogConfig conf = new BoostDialogConfig();
            guideInfo = conf.buildButtonConfig(27);
            // This runs after setContentView, so the close button view can be found.
            setupCloseButton();
        }
    }

    private void setupCloseButton() {
        // With type 1 the close button stays hidden, leaving only the bottom button or Back to
        // close the dialog.
        if (guideInfo.type != 1) {
            ImageView btn = (ImageView) findViewById(R.id.close_dialog_bt);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    private void bindViews() {
        bottomButton = (Button) findViewById(R.id.bottom_btn);
        gameText1 = (TextView) findViewById(R.id.game_text_1);
        gameText2 = (TextView) findViewById(R.id.game_text_2);
        gameText3 = (TextView) findViewById(R.id.game_text_3);
        gameText4 = (TextView) findViewById(R.id.game_text_4);
        contentText = (TextView) findViewById(R.id.dialog_content);
        titleText = (TextView) findViewById(R.id.dialog_title);
        titleText.setText(R.string.gamebox_tag_app_name_r1);
        contentText.setText(R.string.gamebox_tag_guide_dialog_content);

        image1 = (ImageView) findViewById(R.id.game_img_1);
        image2 = (ImageView) findViewById(R.id.game_img_2);
        image3 = (ImageView) findViewById(R.id.game_img_3);
        image4 = (ImageView) findViewById(R.id.game_img_4);

        layout1 = findViewById(R.id.layout_1);
        layout2 = findViewById(R.id.layout_2);
        layout3 = findViewById(R.id.layout_3);
        layout4 = findViewById(R.id.layout_4);

        handImage1 = (ImageView) findViewById(R.id.game_hand_img_1);
        handImage2 = (ImageView) findViewById(R.id.game_hand_img_2);
        handImage3 = (ImageView) findViewById(R.id.game_hand_img_3);
        handImage4 = (ImageView) findViewById(R.id.game_hand_img_4);

        bottomButton.setOnClickListener(bottomClickListener);

        // Without guide info the button keeps the text from the layout.
        if (guideInfo != null) {
            bottomButton.setText(guideInfo.text);
        }
    }

    /**
     * As a field initializer it already exists when bindViews registers it during onCreate.
     */
    private View.OnClickListener bottomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (guideInfo != null) {
                // The callback receives null here.
                guideInfo.callback.onDialogReady(null);
            }

            // Finishes whether or not a callback ran.
            GameBoxGuideDialogActivity.this.finish();
        }
    };

    private void markGuideShown() {
        GameBoxPrefs.getInstance(this).setGuideDialogShown(true);
    }

    /**
     * 显示游戏选项
     */
    private void showGameItems() {
        // This call also sets shortcutInfo, which applyHighlight reads below.
        List<GameEntry> installedGameEntryList = loadInstalledGames(this);
        if (installedGameEntryList != null && installedGameEntryList.size() > 0) {
            int size = installedGameEntryList.size();
            // Slot i is filled only when the list has more than i entries and entry i is non-null
            // with an icon and a non-empty title; otherwise its whole layout is removed. For
            // example, two entries fill slots 1 and 2 and hide slots 3 and 4, and any entries past
            // the fourth are ignored.
            if (size > 0 && installedGameEntryList.get(0) != null && installedGameEntryList.get(0).getIcon() != null
                    && !TextUtils.isEmpty(installedGameEntryList.get(0).getTitle())) {
                gameText1.setText(installedGameEntryList.get(0).getTitle());
                image1.setImageBitmap(installedGameEntryList.get(0).getIcon());
                applyHighlight(installedGameEntryList.get(0), image1, handImage1, false);

            } else {
                layout1.setVisibility(View.GONE);
            }

            if (size > 1 && installedGameEntryList.get(1) != null && installedGameEntryList.get(1).getIcon() != null
                    && !TextUtils.isEmpty(installedGameEntryList.get(1).getTitle())) {
                gameText2.setText(installedGameEntryList.get(1).getTitle());
                image2.setImageBitmap(installedGameEntryList.get(1).getIcon());
                applyHighlight(installedGameEntryList.get(1), image2, handImage2, false);
            } else {
                layout2.setVisibility(View.GONE);
            }

            if (size > 2 && installedGameEntryList.get(2) != null && installedGameEntryList.get(2).getIcon() != null
                    && !TextUtils.isEmpty(installedGameEntryList.get(2).getTitle())) {
                gameText3.setText(installedGameEntryList.get(2).getTitle());
                image3.setImageBitmap(installedGameEntryList.get(2).getIcon());
                applyHighlight(installedGameEntryList.get(2), image3, handImage3, false);
            } else {
                layout3.setVisibility(View.GONE);
            }

            if (size > 3 && installedGameEntryList.get(3) != null && installedGameEntryList.get(3).getIcon() != null
                    && !TextUtils.isEmpty(installedGameEntryList.get(3).getTitle())) {
                gameText4.setText(installedGameEntryList.get(3).getTitle());
                image4.setImageBitmap(installedGameEntryList.get(3).getIcon());
                applyHighlight(installedGameEntryList.get(3), image4, handImage4, false);
            } else {
                layout4.setVisibility(View.GONE);
            }
        } else {
            // A null or empty list leaves nothing to show, so the dialog closes at once.
            GameBoxGuideDialogActivity.this.finish();
        }
    }

    private void applyHighlight(GameEntry gameEntry, ImageView imgView, ImageView handImageView, boolean highlight) {
        // Every call here passes false, so a highlight depends only on the entry title matching
        // the stored game box shortcut title; when shortcutInfo is null nothing is highlighted.
        if (highlight || (gameEntry != null && shortcutInfo != null && gameEntry.getTitle().equals(shortcutInfo.title))) {
            imgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gamebox_tag_cm_games_background_light));
            handImageView.setImageDrawable(getResources().getDrawable(R.drawable.gamebox_tag_cm_gamebox_whitering));
            // The pulse runs on the icon view; the hand image only gets the ring drawable.
            startPulseAnimation(imgView);
        }
    }

    /**
     * Game box shortcut stored by loadInstalledGames; it is null before that call, or when the
     * lookup yields none.
     */
    LauncherUtil.CMShortcutInfo shortcutInfo;

    /**
     * Returns null when the launcher package or game box shortcut name is empty, the launcher is
     * unsupported, there are no other shortcuts, or anything throws; otherwise it returns a list
     * that can still be empty if no shortcut yields an icon.
     */
    public List<GameEntry> loadInstalledGames(Context context) {
        try {
            List<GameEntry> officialList;
            List<LauncherUtil.CMShortcutInfo> shortcutInfoList;
            List<LauncherUtil.CMShortcutInfo> candidateList;
            String games = LauncherUtil.getInstance().getDefaultLauncherPackage(false);
            String gamebox = LauncherUtil.getGameBoxShortcutName();
            if (TextUtils.isEmpty(games) || TextUtils.isEmpty(gamebox)) {
                return null;
            }
            if (!LauncherUtil.getInstance().isLauncherSupported(context, games)) {
                return null;
            }
            shortcutInfoList = LauncherUtil.getInstance().getShortcuts(context, games);
            shortcutInfo = LauncherUtil.findShortcut(shortcutInfoList, gamebox);
            candidateList = LauncherUtil.getInstance().getOtherShortcuts(shortcutInfoList, shortcutInfo);
            if (candidateList != null && candidateList.size() >= 1) {
                PackageManager pm = context.getPackageManager();
                officialList = new ArrayList<GameEntry>();

                for (LauncherUtil.CMShortcutInfo info : candidateList) {
                    if (info != null) {
                        Bitmap bitmap = null;
                        // Icon sources are tried in this order: embedded bytes, a named resource
                        // from the icon package, that package's app icon, then the shortcut
                        // package's app icon. Only the first source present is tried, with no
                        // fallback if it fails.
                        if (info.icon != null && info.icon.length > 0) {
                            bitmap = decodeIcon(info.icon);
                        } else if (!TextUtils.isEmpty(info.iconResource) && !TextUtils.isEmpty(info.iconPackageName)) {
                            try {
                                Resources resources = pm.getResourcesForApplication(info.iconPackageName);
                                int id;
                                // Because no default type or package is passed, the resource name
                                // must be fully qualified; an id of 0 means it was not found.
                                if (resources != null && (id = resources.getIdentifier(info.iconResource, null, null)) > 0) {
                                    // A drawable that is not a bitmap makes this cast throw, and
                                    // the catch below absorbs it, leaving bitmap null.
                                    BitmapDrawable bmpDrawable = (BitmapDrawable) resources.getDrawable(id);
                                    bitmap = bmpDrawable.getBitmap();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (!TextUtils.isEmpty(info.iconPackageName)) {
                            try {
                                Drawable drawable = pm.getApplicationIcon(info.iconPackageName);
                                // App icons that are not BitmapDrawables are skipped, which leaves
                                // bitmap null.
                                if (drawable != null && drawable instanceof BitmapDrawable) {
                                    BitmapDrawable bmpdrawable = (BitmapDrawable) drawable;
                                    bitmap = bmpdrawable.getBitmap();
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else if (!TextUtils.isEmpty(info.packageName)) {
                            try {
                                Drawable drawable = pm.getApplicationIcon(info.packageName);
                                if (drawable != null && drawable instanceof BitmapDrawable) {
                                    BitmapDrawable bmpdrawable = (BitmapDrawable) drawable;
                                    bitmap = bmpdrawable.getBitmap();
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }

                        // Shortcuts without a bitmap are dropped, so list positions need not match
                        // candidate positions.
                        if (bitmap != null) {
                            // Each icon passes through IconProcessor before it is stored.
                            Bitmap newGameBitmap = IconProcessor.getInstance(context).processIcon(bitmap);

                            GameEntry entry = new GameEntry();
                            entry.setIcon(newGameBitmap);
                            entry.setTitle(info.title);
                            officialList.add(entry);
                        }
                    }
                }
                return officialList;
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any failure is reported as no games, which makes showGameItems close the dialog.
            return null;
        }
    }

    public Bitmap decodeIcon(byte[] icon) {
        Bitmap bitmap = null;
        if (icon != null && icon.length > 0) {
            // decodeByteArray returns null when the bytes cannot be decoded.
            bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        }
        return bitmap;
    }

    private void startPulseAnimation(View v) {
        // Scales from 90% to full size around the view's centre.
        Animation scaleAnim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(300);
        scaleAnim.setRepeatMode(Animation.REVERSE);
        // Four reversed repeats give five 300 ms passes, 1500 ms in total, running up, down, up,
        // down, up, so both animations end at full size and full opacity.
        scaleAnim.setRepeatCount(4);

        Animation alphaAnim = new AlphaAnimation(0.5f, 1f);
        alphaAnim.setDuration(300);
        alphaAnim.setRepeatMode(Animation.REVERSE);
        alphaAnim.setRepeatCount(4);

        // Passing false lets each child keep its own interpolator.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(scaleAnim);
        set.addAnimation(alphaAnim);
        // Holds the final frame after the set ends.
        set.setFillAfter(true);

        v.startAnimation(set);
    }
}
