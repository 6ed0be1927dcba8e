/*
 * Shows a transparent-themed launch prompt with a gradient title bar, a folder-style icon built
 * from up to four cached game icons, and a confirm button that closes it. initViews builds all of
 * this once during onCreate, and the composed icon is kept in a field so onDestroy can recycle it.
 * Touches outside the window are swallowed so they do not close the screen, and Back only exits on
 * a second press within one second. Report codes 1, 2 and 3 go to GameReporter on creation, on
 * confirm and on each Back press.
 */
package com.ixvotec.gamebox.ui.game;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.core.ActivityStyleHelper;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.func.cache.BitmapLoader;
import com.ixvotec.gamebox.func.cache.GameModelCache;
import com.ixvotec.gamebox.ui.game.utils.GameIconComposer;
import com.ixvotec.gamebox.ui.widget.MarketLoadingView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class GameBoxForLaunchActivity extends Activity implements View.OnClickListener {

    /**
     * Shared 7dp radius, converted to pixels once when the class loads using the manager's
     * context, and applied to the title bar's top corners.
     */
    public static final int cornerRadius = DisplayUtils.dpToPx(GameBoxManager.getInstance().getContext(), 7.0F);

    private WeakActivityHandler handler;

    /**
     * Composed folder icon, which is null when no games are cached; it is recycled in onDestroy.
     */
    private Bitmap iconBitmap; // 游戏盒子图标

    private RelativeLayout processLayout;
    private LinearLayout contentView; // 文本内容布局
    private MarketLoadingView loadingView; // 环形进度

    /**
     * Time of the last Back press that did not exit; it stays 0 until the first press.
     */
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records that the launch prompt is showing before the theme and window are set up.
        ActivityStyleHelper.getInstance(this).setForLaunchShown(true);
        // The theme must be set before super.onCreate so that the transparent style applies to the
        // window it creates.
        this.setTheme(R.style.GameBox_Transparent);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gamebox_tag_game_box_recommend_launch_activity);
        initViews();
        GameReporter.report(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击窗口以外的区域时拦截事件
        if (isTouchOutside(event)) {
            // Consuming the outside press keeps it from the base onTouchEvent, which may finish
            // the activity on an outside touch.
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 判断是否是窗口以外的按下事件
     */
    private boolean isTouchOutside(MotionEvent event) {
        Window window = getWindow();
        int action = event.getAction();
        // Only ACTION_DOWN counts, and only while the window already has a decor view.
        return action == MotionEvent.ACTION_DOWN && isOutsideWindow(window, event) && window.peekDecorView() != null;
    }

    private boolean isOutsideWindow(Window window, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        final int slop = ViewConfiguration.get(GameBoxManager.getInstance().getContext()).getScaledWindowTouchSlop();
        View decorView = window.getDecorView();
        // Event coordinates are relative to the decor view, so a touch is outside only when it
        // lies beyond the bounds by more than the window touch slop; with slop 16 and width 600, x
        // = -20 is outside while x = 610 is not.
        boolean isOutsideWindow = (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
        return isOutsideWindow;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        TextView titleLayout = (TextView) findViewById(R.id.title_layout);
        Button confirmBtn = (Button) findViewById(R.id.optimize_btn);
        ImageView iconImageView = (ImageView) findViewById(R.id.game_icon);

        processLayout = (RelativeLayout) findViewById(R.id.processlayout);
        loadingView = (MarketLoadingView) findViewById(R.id.processview);
        contentView = (LinearLayout) findViewById(R.id.contentview);
        TextView textView = (TextView) findViewById(R.id.text);

        handler = new WeakActivityHandler(this);

        loadingView.setLoadingTextVisible(false);
        contentView.setVisibility(View.INVISIBLE);
        confirmBtn.setOnClickListener(this);
        textView.setText(Html.fromHtml(GameBoxForLaunchActivity.this.getString(R.string.gamebox_tag_recommend_launcher)));

        // 设置游戏标题栏背景
        int[] colors = new int[3];
        colors[0] = 0xFF4085ED;
        colors[1] = 0xFF267AF2;
        colors[2] = 0xFF2C7EEE;
        setGradientBackground(titleLayout, colors);

        // The result may be null when the cache has no games, which leaves the image view empty.
        iconBitmap = buildGameIcons();
        iconImageView.setImageBitmap(iconBitmap);
        // Only the text content stays visible; the loading ring area remains hidden.
        processLayout.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.VISIBLE);
    }

    public void setGradientBackground(View view, int[] colorsInt) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsInt);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // two top corners are rounded.
        drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
        view.setBackgroundDrawable(drawable);
    }

    /**
     * 生成游戏盒子文件夹图标
     */
    private Bitmap buildGameIcons() {
        List<GameModel> games = GameModelCache.getInstance().getGames();
        List<String> pkgList = new ArrayList<String>();

        for (GameModel game : games) {
            pkgList.add(game.getPackageName());
        }

        // With no cached games there is no folder icon at all.
        if (pkgList.isEmpty()) {
            return null;
        }
        // 最多取4个游戏的图标
        int GAME_ICON_NUM = 4;
        int iconCount = pkgList.size();
        // For example, 6 cached games give iconCount 4, so only the first four packages are looked
        // up.
        if (iconCount > GAME_ICON_NUM) {
            iconCount = GAME_ICON_NUM;
        }

        List<Bitmap> iconBitmapList = new ArrayList<Bitmap>();
        for (int i = 0; i < iconCount; i++) {
            Bitmap bitmap = BitmapLoader.getInstance().getBitmap(pkgList.get(i));
            // Missing or recycled bitmaps are dropped, so the composer may receive fewer than
            // iconCount icons, possibly none.
            if (bitmap != null && !bitmap.isRecycled()) {
                iconBitmapList.add(bitmap);
            }
        }

        Bitmap[] icons = new Bitmap[iconBitmapList.size()];
        if (!iconBitmapList.isEmpty()) {
            try {
                iconBitmapList.toArray(icons);
            } catch (Exception e) {
            }
        }

        Bitmap bgBitmap;
        Resources res = GameBoxManager.getAppContext().getResources();
        // The folder background is decoded from resources again on each call.
        bgBitmap = BitmapFactory.decodeResource(res, R.drawable.gambox_tag_cm_folder_bg);

        return GameIconComposer.createFolderIcon(bgBitmap, icons);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the icon kept since initViews; the field is null when no games were cached.
        if (iconBitmap != null) {
            iconBitmap.recycle();
        }
    }

    @Override
    public void onBackPressed() {
        GameReporter.report(3);

        // 两次退出间隔时间
        final int INTERVAL_TIME = 1000;

        // The first press only records the time, and a second press within 1000 ms exits; presses
        // at 5000 and 5600 ms exit, while presses at 5000 and 6700 ms only record the time again.
        if (System.currentTimeMillis() - exitTime > INTERVAL_TIME) {
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button registers this listener, so it reports code 2 and closes the
        // screen.
        GameReporter.report(2);
        finish();
    }

    /**
     * As a static class it keeps no implicit reference to the activity, and getActivity returns
     * null once the soft reference is cleared.
     */
    private static class WeakActivityHandler extends Handler {
        protected SoftReference<Activity> activityRef;

        private WeakActivityHandler(Activity act) {
            activityRef = new SoftReference<Activity>(act);
        }

        Activity getActivity() {
            return activityRef.get();
        }
    }
}
