/*
 * Gathers game box helpers around the installed-game list and the recommendation slots. It stores
 * per-slot package lists and record times in ActivityStyleHelper for later change checks, orders
 * and picks games from GameModelCache, and scans installed packages into GameModel objects through
 * ApkInfoManager. It also shows custom toasts, either as a Toast or as a timed overlay window.
 * checkPackageChange and hasNewDayRecord read what recordDayInfo last wrote for the same slot
 * type. Cache saves, recent games and icon preloading run on BackgroundThread, while cloud
 * switches and the CRC32 of the device id choose title and switch variants.
 */
package com.ixvotec.gamebox.base.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.base.ipc.IpcManager;
import com.ixvotec.gamebox.base.ipc.IpcService;
import com.ixvotec.gamebox.base.netimageloader.ImageLoader;
import com.ixvotec.gamebox.base.util.PackageInfoManager;
import com.ixvotec.gamebox.base.util.text.StringSplitter;
import com.ixvotec.gamebox.base.util.system.ActivityLauncher;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.base.util.system.ConnectivityUtil;
import com.ixvotec.gamebox.base.util.system.PackageUtils;
import com.ixvotec.gamebox.base.util.system.ForegroundUtils;
import com.ixvotec.gamebox.cleancloud.CleanEngine;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.core.ActivityStyleHelper;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.func.cache.GameModelCache;
import com.ixvotec.gamebox.ui.detail.AppDetailNavigator;
import com.ixvotec.gamebox.ui.game.GameBoxActivity;
import com.ixvotec.gamebox.ui.game.GameEgretActivity;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.ui.game.GameWebActivity;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.picks.LoadParams;
import com.ixvotec.gamebox.ui.game.utils.GameIconComposer;
import com.ixvotec.gamebox.ui.widget.MarketButton;
import com.ixvotec.gamebox.util.ApkInfoManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;
import com.ixvotec.gamebox.cleancloud.core.DeviceInfo;

/**
 * One lazily created instance backs the instance methods, and its recentGameIds list is reused
 * across saveRecentGame runs. The static helpers touch no instance state.
 */
public class GameUiUtils {
    /**
     * Several constant groups reuse the same numbers, so MODE_ONE, MODE_ONE_B and MODE_ONE_C are
     * all 1 and compare equal. No two of them can sit as labels in one switch.
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_ONE_B = 1;
    public static final int MODE_TWO_B = 2;
    public static final int MODE_ONE_C = 1;
    public static final int MODE_TWO_C = 2;
    public static final int MODE_ONE_D = 1;
    public static final int MODE_TWO_D = 2;
    public static final int MODE_THREE_E = 3;
    public static final int MODE_ONE_F = 1;
    public static final int MODE_TWO_F = 2;
    public static final int MODE_ONE_G = 1;
    public static final int MODE_TWO_G = 2;
    public static final int MODE_ONE_H = 1;
    public static final int MODE_TWO_H = 2;
    public static final int MODE_THREE_H = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_FIVE = 5;
    public static final int MODE_SIX = 6;
    public static final int MODE_ZERO = 0;
    /**
     * The SOURCE_ values are the labels that mapCodeToType switches on. SOURCE_23 has no case
     * there, so it maps to 0 like any unknown code.
     */
    public static final int SOURCE_7 = 7;
    public static final int SOURCE_8 = 8;
    public static final int SOURCE_9 = 9;
    public static final int SOURCE_11 = 11;
    public static final int SOURCE_12 = 12;
    public static final int SOURCE_13 = 13;
    public static final int SOURCE_14 = 14;
    public static final int SOURCE_15 = 15;
    public static final int SOURCE_16 = 16;
    public static final int SOURCE_17 = 17;
    public static final int SOURCE_18 = 18;
    public static final int SOURCE_19 = 19;
    public static final int SOURCE_20 = 20;
    public static final int SOURCE_22 = 22;
    public static final int SOURCE_21 = 21;
    public static final int SOURCE_23 = 23;
    public static final int SOURCE_24 = 24;
    public static final int SOURCE_25 = 25;
    public static final int SOURCE_26 = 26;
    public static final int SOURCE_27 = 27;
    public static final int SOURCE_28 = 28;
    public static final int SOURCE_29 = 29;
    public static final int SOURCE_30 = 30;
    public static final int SOURCE_31 = 31;
    public static final int SOURCE_32 = 32;
    public static final int SOURCE_33 = 33;
    public static final int SOURCE_34 = 34;
    public static final int SOURCE_35 = 35;
    public static final int SOURCE_36 = 36;
    public static final int SOURCE_37 = 37;
    public static final int SOURCE_100 = 100;
    public static final String PREFIX_A = "a";
    public static final String PREFIX_B = "b";
    public static final String PREFIX_C = "c";
    public static final String PREFIX_D = "d";
    /**
     * These three prefixes mark the URLs that isSpecialUrl accepts. openAd sends them to its web
     * view, external browser or egret paths instead of the detail page.
     */
    public static final String WEBVIEW_PREFIX = "gamebox_html5_webview:";
    public static final String BROWSER_PREFIX = "gamebox_web_browser:";
    public static final String EGRET_PREFIX = "gamebox_egret:";
    public static final String GAME_SCAN_KEY = "gamescan";
    public static final boolean SWITCH_ENABLED = false;
    private static final String DAY_SEPARATOR = ",";
    /**
     * Computed in int arithmetic before widening to long. The week value, 7 * 24 * 60 * 60 * 1000
     * = 604,800,000, still fits below the int limit of 2,147,483,647.
     */
    private static final long DAY_MILLIS = 1 * 24 * 60 * 60 * 1000;
    private static final long WEEK_MILLIS = 7 * 24 * 60 * 60 * 1000;
    private static final int WEEK_DAYS = 7;
    private static final boolean FLAG_DISABLED = false;
    /**
     * Joins and splits stored package lists, recent games and cloud string lists. The readers drop
     * empty pieces, so a trailing separator leaves no empty entry behind.
     */
    public static final String LIST_SEPARATOR = "||";
    /**
     * saveRecentGame keeps only this many of the newest ids.
     */
    private static final int MAX_RECENT_GAMES = 4;
    /**
     * pickVariantName requires exactly this many titles and also takes the device CRC modulo this
     * value.
     */
    private static final int MAX_PREVIEW_ICONS = 5;
    private static final int DEFAULT_VARIANT = 1;
    /**
     * Upper bound on the children of a type 1029 ad whose images preloadIcons fetches.
     */
    private static final int MAX_CHILD_ICONS = 3;
    private static GameUiUtils instance = null;

    /**
     * Cap on the record times kept per slot type. recordDayInfo appends one time and then drops
     * the earliest once the list is over this cap, so a full list stays at 500.
     */
    private static int maxDayInfoCount = 500;

    // 游戏按最后打开时间降序的比较器
    static Comparator<GameModel> sortByLastPlayedComparator = new Comparator<GameModel>() {
        // Uses the sign of the long difference instead of casting it to int, so a gap beyond the
        // int range can't flip the result. For example, times 2000 and 1000 give -1, which puts
        // the newer game first. A null on either side compares equal.
        public int compare(GameModel first, GameModel second) {
            int result = 0;
            if (first != null && second != null) {
                final long diff = first.getLastUsedTime() - second.getLastUsedTime();
                if (diff > 0) {
                    result = -1;
                } else if (diff < 0) {
                    result = 1;
                }
            }
            return result;
        }
    };

    // 游戏按优先级降序的比较器
    static Comparator<GameModel> sortByPriorityComparator = new Comparator<GameModel>() {
        // Higher priority sorts first: priorities 5 and 3 give -1, so the 5 comes ahead. Equal
        // priorities and nulls give 0, and Collections.sort keeps those in their existing order
        // because it is stable.
        public int compare(GameModel first, GameModel second) {
            int result = 0;
            if (first != null && second != null) {
                final int p0 = first.getPriority();
                final int p1 = second.getPriority();
                if (p0 != p1) {
                    result = p0 > p1 ? -1 : 1;
                }
            }
            return result;
        }
    };

    private List<DayInfo> dayInfos = new ArrayList<DayInfo>();
    /**
     * Scratch list that saveRecentGame refills from GameBoxPrefs on the background thread, edits,
     * and writes back as a joined string.
     */
    private List<String> recentGameIds = new ArrayList<String>();
    private NotifiGuideReportInfo guideReportInfo = null;

    /**
     * Plain holder with public fields and no behaviour. getGuideReportInfo hands out whatever the
     * guideReportInfo field holds, which starts as null.
     */
    public static class NotifiGuideReportInfo {
        public int gamecount;
        public int usecount;
        public String reason;
        public int gamethreshold;
        public int usethreshold;
    }

    private GameUiUtils() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GameUiUtils getInstance() {
        if (instance == null) {
            instance = new GameUiUtils();
        }
        return instance;
    }

    /**
     * Set when the collected games changed in another process, so My Games reloads them.
     */
    private static volatile boolean needRefresh = false;

    public static void setNeedRefresh(boolean value) {
        needRefresh = value;
    }

    public static boolean isNeedRefresh() {
        return needRefresh;
    }

    /**
     * The look of the box opened after leaving a game: 1 shows the rocket result over the games,
     * 2 shows the picks result first.
     */
    public static int getExitGameStyle() {
        return CloudConfig.getInt("switch", "gamebox_exit_game_style", 1);
    }

    /**
     * String.format here uses the default locale, so number formatting follows the device's
     * language settings.
     */
    public String formatString(String format, Object... args) {
        return String.format(format, args);
    }

    /**
     * Compares the cloud packages with the names last stored by recordDayInfo for the same slot
     * type, ignoring case. Each package not found adds one to loadParams.count, on top of
     * any value it already held. Returns true when at least one package is new.
     */
    public boolean checkPackageChange(int type, List<AdData> gamesCloudData, final LoadParams loadParams) {
        boolean result = false;
        // A null or empty cloud list returns false and leaves loadParams untouched.
        if (gamesCloudData != null && !gamesCloudData.isEmpty()) {
            List<String> pkg = new ArrayList<String>();
            Iterator<AdData> it = gamesCloudData.iterator();
            while (it.hasNext()) {
                AdData ad = it.next();
                if (ad != null) {
                    // Null ads are skipped, but a null package name is still added.
                    // equalsIgnoreCase(null) is false, so such an entry is always counted as new
                    // when something is stored.
                    pkg.add(ad.getPackageName());
                }
            }
            final List<String> appPkgs = new ArrayList<String>();
            String recordPkgs = null;
            // The slot type picks which stored list to compare against. Any other type leaves
            // recordPkgs null and falls through to the nothing-stored branch.
            switch (type) {
                case 1018: {
                    recordPkgs = ActivityStyleHelper.getInstance(GameBoxManager.getAppContext()).getBannerPkgs();
                }
                break;
                case 1024: {
                    recordPkgs = ActivityStyleHelper.getInstance(GameBoxManager.getAppContext()).getFourPicksPkgs();
                }
                break;
                case 1025: {
                    recordPkgs = ActivityStyleHelper.getInstance(GameBoxManager.getAppContext()).getEightPicksPkgs();
                }
                break;
                default:
                    break;
            }

            if (!TextUtils.isEmpty(recordPkgs)) {
                StringSplitter.split(recordPkgs, LIST_SEPARATOR, new StringSplitter.PieceListener() {

                    @Override
                    public void onPieceFound(String piece) {
                        if (!TextUtils.isEmpty(piece)) {
                            appPkgs.add(piece);
                        }
                    }
                });
            }
            boolean cached = true;

            final int pkgCount = pkg.size();
            if (appPkgs.size() > 0) {
                // Each cloud package is matched against every stored one, so duplicates are
                // counted once per occurrence. For example, cloud [a, b, b] against stored [a]
                // adds 2 to count.
                Iterator<String> pkgIt = pkg.iterator();
                while (pkgIt.hasNext()) {
                    String newPkg = pkgIt.next();
                    boolean found = false;
                    Iterator<String> appPkgsIt = appPkgs.iterator();
                    while (appPkgsIt.hasNext()) {
                        String appPkg = appPkgsIt.next();
                        if (appPkg.equalsIgnoreCase(newPkg)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        loadParams.count++;
                        cached = false;
                    }
                }

                if (cached == false) {
                    result = true;
                }
            } else {
                // With nothing stored, every cloud package counts as new, and count is set
                // rather than added to: 4 packages give 4. Types other than 1018, 1024 and 1025
                // always take this path.
                if (pkgCount > 0) {
                    loadParams.count = pkgCount;
                    result = true;
                }
            }
        }
        return result;
    }

    public static int getSourceType() {
        return 2;
    }

    public boolean isSupported(Context context) {
        return true;
    }

    public boolean isLaunchAllowed(Context context, String pkg) {
        return true;
    }

    public void notifyLaunch(Context context, String pkg, int source, int interstitialType, String extra) {
    }

    /**
     * Checks run in the order open, update, download, so an ad that is openable and also has an
     * update shows the open state. The ad must be non-null. Labels come from the GameBoxManager
     * context rather than from the button's own context.
     */
    public static void bindMarketButton(MarketButton v, AdData adData) {
        String text = adData.getButtonText();
        Context ctx = GameBoxManager.getInstance().getContext();
        if (adData.isOpenable()) {
            v.setIconAndText(R.drawable.gamebox_tag_market_btn_open,
                    ctx.getString(R.string.gamebox_tag_market_btn_open));
        } else if (adData.hasUpdate()) {
            v.setIconAndText(R.drawable.gamebox_tag_market_btn_update,
                    ctx.getString(R.string.gamebox_tag_market_updat_text));
        } else {
            // The ad's own button text wins, and an empty one falls back to the download string.
            if (!TextUtils.isEmpty(text)) {
                v.setIconAndText(R.drawable.gamebox_tag_gm_recommend_single_download_r_arrow,
                        text);
            } else {
                v.setIconAndText(R.drawable.gamebox_tag_gm_recommend_single_download_r_arrow,
                        ctx.getString(R.string.gamebox_tag_market_download));
            }
            // Only the download branch hides the text. The open and update branches leave the text
            // view's visibility as it was before the call.
            v.getTextView().setVisibility(View.GONE);
        }
    }

    public static void bindMarketIcon(ImageView icon,
            AdData adData) {

        // Unlike bindMarketButton, this tests isInstalled, and that test comes first. An installed
        // game with an update therefore still shows the open icon.
        if (adData.isInstalled()) {
            // 已安装
            icon.setImageResource(R.drawable.gamebox_tag_market_btn_open);
        } else if(adData.hasUpdate()){
            icon.setImageResource(R.drawable.gamebox_tag_market_btn_update);
        } else {
            icon.setImageResource(R.drawable.gamebox_tag_gm_recommend_single_download_r_arrow);
        }
    }

    /**
     * True when any stored record time for the slot type is later than the last record time kept
     * by ActivityStyleHelper, or when the slot type has no record yet. Unknown types give false.
     */
    public boolean hasNewDayRecord(int type) {
        List<DayInfo> oldDayInfos = new ArrayList<GameUiUtils.DayInfo>();
        switch (type) {
            case 1018: {
                String oldDaysRecord = ActivityStyleHelper.getInstance(
                        GameBoxManager.getAppContext()).getBannerDayRecords();
                oldDayInfos.addAll(parseDayInfoList(oldDaysRecord));
            }
                break;
            case 1024: {
                String oldDaysRecord = ActivityStyleHelper.getInstance(
                        GameBoxManager.getAppContext()).getFourPicksDayRecords();
                oldDayInfos.addAll(parseDayInfoList(oldDaysRecord));
            }
                break;
            case 1025: {
                String oldDaysRecord = ActivityStyleHelper.getInstance(
                        GameBoxManager.getAppContext()).getEightPicksDayRecords();
                oldDayInfos.addAll(parseDayInfoList(oldDaysRecord));
            }
                break;
            default:
                return false;
        }
        // A slot with no stored times counts as having a new record.
        if (oldDayInfos.isEmpty()) {
            return true;
        }

        if (oldDayInfos.size() > 0) {
            long lastRecordTime = ActivityStyleHelper.getInstance(
                    GameBoxManager.getAppContext()).getLastRecordTime();
            Iterator<DayInfo> it = oldDayInfos.iterator();
            while (it.hasNext()) {
                DayInfo dayInfo = it.next();
                // Example: stored times 100 and 250 with a last record time of 200 return true on
                // reaching 250. Times equal to the last record time don't count.
                if (null != dayInfo && dayInfo.time > lastRecordTime) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Saves the slot's current package list, joined with LIST_SEPARATOR, and then appends the
     * current time to the slot's record times. Both are written back to ActivityStyleHelper, where
     * checkPackageChange and hasNewDayRecord later read them. For an unknown type both strings are
     * still built, but nothing is stored. A null cloud list stores an empty package string.
     */
    public void recordDayInfo(int type, List<AdData> gamesCloudData) {
        // 纪录当前推荐的游戏包名,便于检查是否有新游戏 --start
        List<String> pkg = new ArrayList<String>();
        if (gamesCloudData != null) {
            Iterator<AdData> it = gamesCloudData.iterator();
            while (it.hasNext()) {
                AdData ad = it.next();
                if (ad != null) {
                    pkg.add(ad.getPackageName());
                }
            }
        }
        StringBuilder pkgStrBuilder = new StringBuilder();
        int size = pkg.size();
        // Empty names are skipped, but the separator depends only on the index. So [a, "", b]
        // gives a||b, while [a, ""] gives a|| with a trailing separator that the split readers
        // ignore.
        for (int i = 0; i < size; ++i) {
            String eachPkg = pkg.get(i);
            if (!TextUtils.isEmpty(eachPkg)) {
                pkgStrBuilder.append(eachPkg);
                if(i != (size - 1)) {
                    pkgStrBuilder.append(LIST_SEPARATOR);
                }
            }
        }

        switch (type) {
            case 1018: {
                ActivityStyleHelper.getInstance(GameBoxManager.getAppContext())
                        .setBannerPkgs(pkgStrBuilder.toString());
            }
            break;
            case 1024: {
                ActivityStyleHelper.getInstance(GameBoxManager.getAppContext())
                        .setFourPicksPkgs(pkgStrBuilder.toString());
            }
            break;
            case 1025: {
                ActivityStyleHelper.getInstance(GameBoxManager.getAppContext())
                        .setEightPicksPkgs(pkgStrBuilder.toString());
            }
            break;
            default:
                break;
        }
        // 纪录当前推荐的游戏包名,便于检查是否有新游戏--end

        List<DayInfo> oldDayInfos = new ArrayList<GameUiUtils.DayInfo>();
        switch (type) {
            case 1018: {
                String oldDaysRecord = ActivityStyleHelper.getInstance(
                        GameBoxManager.getAppContext()).getBannerDayRecords();
                oldDayInfos.addAll(parseDayInfoList(oldDaysRecord));
            }
            break;
            case 1024: {
                String oldDaysRecord = ActivityStyleHelper.getInstance(
                        GameBoxManager.getAppContext()).getFourPicksDayRecords();
                oldDayInfos.addAll(parseDayInfoList(oldDaysRecord));
            }
            break;
            case 1025: {
                String oldDaysRecord = ActivityStyleHelper.getInstance(
                        GameBoxManager.getAppContext()).getEightPicksDayRecords();
                oldDayInfos.addAll(parseDayInfoList(oldDaysRecord));
            }
            break;
            default:
                break;
        }

        final int oldCount = oldDayInfos.size();
        // Sorting ascending puts the latest time at the end, which is the entry the clock check
        // below reads.
        if (oldCount > 0) {
            // 排序
            Collections.sort(oldDayInfos, dayInfoComparator);

            // 校验记录时间是否晚于当前时间
            DayInfo maxNode = oldDayInfos.get(oldCount - 1);
            if (null != maxNode) {
                long nowTime = System.currentTimeMillis();
                // A stored time later than now means the clock went back. Such entries are set to
                // 0 and re-sorted to the front, which makes them the first to go at the cap. For
                // example, stored [100, 900] at now 500 becomes [0, 100], and then 500 is
                // appended.
                if (nowTime < maxNode.time) {
                    // 将之前的数据中比现在时间大的,全部清零
                    for (DayInfo oneDayDayInfo : oldDayInfos) {
                        if (null != oneDayDayInfo
                                && oneDayDayInfo.time > nowTime) {
                            oneDayDayInfo.time = 0;
                        }
                    }
                    // 重新再排序
                    Collections.sort(oldDayInfos, dayInfoComparator);
                }
            }

            // 再加一个最新的
            DayInfo newDayInfo = new DayInfo(System.currentTimeMillis());
            oldDayInfos.add(newDayInfo);

            // 超过上限时，先清理最早的那个
            if (oldDayInfos.size() > maxDayInfoCount) {
                // Only one entry is removed per call, matching the one added. A list at 500 grows
                // to 501 and returns to 500 by dropping the earliest, at index 0.
                oldDayInfos.remove(0);
            }

        } else {
            // 如果本来是空的，那么，加一个最新的
            DayInfo newDayInfo = new DayInfo(System.currentTimeMillis());
            oldDayInfos.add(newDayInfo);
        }

        // 写回偏好
        StringBuilder daysRecordBuilder = new StringBuilder();
        // Times are joined with commas in ascending order, e.g. 0,100,500, which is the format
        // parseDayInfoList reads back.
        size = oldDayInfos.size();
        for (int i = 0; i < size; ++i) {
            DayInfo dayInfo = oldDayInfos.get(i);
            if (dayInfo != null) {
                daysRecordBuilder.append(dayInfo.time);
                if (i != (size - 1)) {
                    daysRecordBuilder.append(DAY_SEPARATOR);
                }
            }
        }

        switch (type) {
            case 1018: {
                ActivityStyleHelper.getInstance(GameBoxManager.getAppContext())
                        .setBannerDayRecords(daysRecordBuilder.toString());
            }
            break;
            case 1024: {
                ActivityStyleHelper.getInstance(GameBoxManager.getAppContext())
                        .setFourPicksDayRecords(daysRecordBuilder.toString());
            }
            break;
            case 1025: {
                ActivityStyleHelper.getInstance(GameBoxManager.getAppContext())
                        .setEightPicksDayRecords(daysRecordBuilder.toString());
            }
            break;
            default:
                break;
        }
    }

    /**
     * Does nothing unless the context, the game and its package name are all present. The IPC
     * notice and the cache update (used count plus one, current time) happen before the launch,
     * whether or not it succeeds. A RemoteException is ignored, so the launch still proceeds. Game
     * type 5 opens GameEgretActivity with source 3 and the egret URL; other types use the package
     * launch intent and silently stop when there is none.
     */
    public void launchGame(Context context, GameModel game) {
        if (context != null && game != null && !TextUtils.isEmpty(game.getPackageName())) {

            IpcService ipcService = IpcManager.getService();
            if (ipcService != null) {
                try {
                    ipcService.notifyGameLaunched(game.getPackageName());
                } catch (RemoteException e) {
                }
            }
            GameModelCache.getInstance().updateLaunchInfo(game.getPackageName(), (game.getTotalUsedCounts() + 1),
                    System.currentTimeMillis());
            if (game.getGameType() == 5) {
                GameEgretActivity.start(context,
                        3, game.getTitle(), game.getEgretGameUrl(), game.getPackageName());
            } else {
                Intent intent = PackageUtils.getLaunchIntent(context, game.getPackageName());
                if (intent != null) {
                    ActivityLauncher.startActivitySafely(context, intent);
                }
            }
        }
    }

    /**
     * Sorts the caller's list in place, newest first. Null or empty lists are left alone.
     */
    public void sortByLastPlayed(List<GameModel> games) {
        if (games != null && !games.isEmpty()) {
            Collections.sort(games, sortByLastPlayedComparator);
        }
    }

    /**
     * 按名称排序
     */
    public void sortByName(List<GameModel> games) {
        // Sorts the caller's list in place, using a fresh NameComparator for each call.
        if (games != null && !games.isEmpty()) {
            Collections.sort(games, new NameComparator());
        }
    }

    /**
     * 保存排序规则
     */
    public void saveGameOrder(List<GameModel> games) {
        // Stores the order in Arrays.toString form, e.g. [a.game, b.game], which is the format
        // loadSavedOrder parses. An empty list returns without touching the stored order.
        if (games == null || games.size() == 0) {
            return;
        }
        String[] pkgArray = new String[games.size()];
        for (int i = 0; i < games.size(); i++) {
            pkgArray[i] = games.get(i).getPackageName();
        }
        ActivityStyleHelper.getInstance(GameBoxManager.getAppContext())
                .setGameOrder(Arrays.toString(pkgArray));
    }

    /**
     * 加载用户保存的排序规则
     */
    public List<String> loadSavedOrder() {
        List<String> games = new ArrayList<String>();
        String orderStr = ActivityStyleHelper.getInstance(GameBoxManager.getAppContext()).getGameOrder();
        if (TextUtils.isEmpty(orderStr)) {
            return games;
        }
        // Strips the brackets, splits on commas and trims the spaces that Arrays.toString adds.
        // Package names hold no commas or brackets, so names round-trip. A null name was written
        // as null and comes back as the string null. A stored [] yields one empty string.
        orderStr = orderStr.replace("[", "").replace("]", "");
        String[] pkgs = orderStr.split(",");
        if (pkgs.length > 0) {
            for (String pkg : pkgs) {
                games.add(pkg.trim());
            }
        }
        return games;
    }

    /**
     * 根据保存的顺序进行游戏排序
     */
    public List<GameModel> orderGames(List<GameModel> model,
            List<String> savedOrder) {
        if (model == null || model.size() == 0) {
            return null;
        }
        List<GameModel> copy = new ArrayList<GameModel>();
        copy.addAll(model);
        sortByLastPlayed(copy);

        List<GameModel> gameInstalled = new ArrayList<GameModel>();
        List<GameModel> gameNotInstalled = new ArrayList<GameModel>();
        // 已经是排过序的游戏
        if (savedOrder != null && savedOrder.size() > 0) {
            for (String spkg : savedOrder) {
                for (GameModel gm : copy) {
                    if (spkg.equals(gm.getPackageName())) {
                        gameInstalled.add(gm);
                        // Removing from copy inside its for-each only works because break leaves
                        // the loop at once. Continuing the loop would throw
                        // ConcurrentModificationException.
                        copy.remove(gm);
                        break;
                    }
                }
            }
        }

        // gameNotInstalled is still empty here, so this branch runs whenever unmatched games
        // remain in copy.
        if (gameNotInstalled.size() != copy.size()) {
            if (copy.size() > 0) {
                for (GameModel tie : copy) {
                    // If model held the same game object twice, one occurrence may already be
                    // placed from savedOrder, and contains keeps the second one out.
                    if (!gameInstalled.contains(tie)) {
                        // 置顶的游戏放到最前
                        if (tie.getGameType() == 4) { // top game
                            gameInstalled.add(0, tie);
                        } else {
                            gameNotInstalled.add(tie);
                        }
                    }
                }
                copy.clear();
            }
        }
        gameInstalled.addAll(gameNotInstalled);
        gameNotInstalled.clear();
        return gameInstalled;
    }

    /**
     * An empty list counts as all checked. scanGames sets checked from the memory stats' hasSample
     * flag.
     */
    private boolean allGamesChecked(List<GameModel> games) {
        for (GameModel g : games) {
            if (!g.checked) {
                return false;
            }
        }

        return true;
    }

    /**
     * Takes the highest-priority game and empties installedGames as a side effect. If every game
     * was checked, the new priority is -1. Otherwise it is oldPriority * 3 / 2 in integer math, so
     * 5 becomes 7, 1 stays 1 and 0 stays 0. setTopGameState(1) is written before the IPC call, and
     * any exception there, including one from a null service, is swallowed after that write.
     */
    public GameModel pickTopGame(List<GameModel> installedGames) {
        // Read before extractTopGame, which clears the list.
        boolean checkedAll = allGamesChecked(installedGames);
        GameModel topGame = extractTopGame(installedGames);
        if (topGame != null && !TextUtils.isEmpty(topGame.getPackageName())) {
            try {
                int oldPriority = topGame.getPriority();
                String pkg = topGame.getPackageName();
                int newPriority = 0;
                if (checkedAll) {
                    newPriority = -1;
                } else {
                    newPriority = oldPriority * 3 / 2;
                }
                GameBoxPrefs.getInstance(GameBoxManager.getAppContext())
                        .setTopGameState(1);
                IpcManager.getService().setGamePriority(pkg, newPriority);
            } catch (Exception e) {
            }
        }
        return topGame;
    }

    /**
     * Sorts the caller's list by descending priority, takes the first game and then clears the
     * list. Collections.sort is stable, so among equal priorities the earliest game in the list
     * wins. Null or empty input returns null.
     */
    public GameModel extractTopGame(List<GameModel> games) {
        GameModel topGame = null;
        if (games != null && !games.isEmpty()) {
            Collections.sort(games, sortByPriorityComparator);
            if (games != null && !games.isEmpty()) {
                topGame = games.get(0);
                games.clear();
            }
        }
        return topGame;
    }

    /**
     * updateGames fills arr with one value per game, by index, and each value is reported with its
     * package and a flag of 1 for a priority above 0. An empty or null list sends a single
     * nogameinstall report and returns false.
     */
    public static boolean reportGameState(List<GameModel> games) {
        boolean changed = false;
        if (games != null && games.size() > 0) {
            int[] arr = new int[games.size()];
            changed = GameModelCache.getInstance().updateGames(games, arr);
            int i =0;
            for(GameModel g : games) {
                GameReporter.reportGame(g.getPackageName(), g.getPriority() > 0 ? 1 : 0, arr[i]);
                i++;
            }
        } else {
            GameReporter.reportGame("nogameinstall", 0, 0);
        }
        return changed;
    }

    /**
     * Unlisted codes, including 10 and 23, return 0. Case 1 has no break and runs on into the
     * SOURCE_8 case, which assigns the same 2. This is not the inverse of mapTypeToCode:
     * mapTypeToCode(3) is 8, but mapCodeToType(8) is 2.
     */
    public static int mapCodeToType(final int srcCode) {
        int dstType = 0;
        switch (srcCode) {
            case 1: {
                dstType = 2;
            }
            case SOURCE_8: {
                dstType = 2;
                break;
            }
            case 2: {
                dstType = 3;
                break;
            }
            case 3: {
                dstType = 4;
                break;
            }
            case 4: {
                dstType = 5;
                break;
            }
            case 5: {
                dstType = 21;
                break;
            }
            case 6: {
                dstType = 19;
                break;
            }
            case SOURCE_7: {
                dstType = 16;
                break;
            }
            case SOURCE_9: {
                dstType = 17;
                break;
            }
            case SOURCE_11: {
                dstType = 18;
                break;
            }
            case SOURCE_12: {
                dstType = 8;
                break;
            }
            case SOURCE_13: {
                dstType = 12;
                break;
            }
            case SOURCE_14: {
                dstType = 13;
                break;
            }
            case SOURCE_15: {
                dstType = 14;
                break;
            }
            case SOURCE_16: {
                dstType = 11;
                break;
            }
            case SOURCE_17: {
                dstType = 15;
                break;
            }
            case SOURCE_18: {
                dstType = 20;
                break;
            }
            case SOURCE_19: {
                dstType = 22;
                break;
            }
            case SOURCE_20: {
                dstType = 29;
                break;
            }
            case SOURCE_21: {
                dstType = 25;
                break;
            }
            case SOURCE_22: {
                dstType = 26;
                break;
            }
            case SOURCE_24: {
                dstType = 30;
                break;
            }
            case SOURCE_25: {
                dstType = 31;
                break;
            }
            case SOURCE_26: {
                dstType = 32;
                break;
            }
            case SOURCE_27: {
                dstType = 33;
                break;
            }
            case SOURCE_28: {
                dstType = 34;
                break;
            }
            case SOURCE_29: {
                dstType = 35;
                break;
            }
            case SOURCE_30: {
                dstType = 36;
                break;
            }
            case SOURCE_31: {
                dstType = 37;
                break;
            }
            case SOURCE_32: {
                dstType = 38;
                break;
            }
            case SOURCE_33: {
                dstType = 39;
                break;
            }
            case SOURCE_34: {
                dstType = 40;
                break;
            }
            case SOURCE_35: {
                dstType = 41;
                break;
            }
            case SOURCE_36: {
                dstType = 42;
                break;
            }
            case SOURCE_37: {
                dstType = 43;
                break;
            }
            case SOURCE_100: {
                dstType = 100;
                break;
            }
            default: {
                dstType = 0;
                break;
            }
        }
        return dstType;
    }

    /**
     * Unknown types return 0. For example, type 3 gives code 8 and type 102 gives code 5. See
     * mapCodeToType for why the two maps don't round-trip.
     */
    public static int mapTypeToCode(final int srcType) {
        int dstCode = 0;
        switch (srcType) {
            case 2: {
                dstCode = 2;
                break;
            }
            case 3: {
                dstCode = 8;
                break;
            }
            case 7: {
                dstCode = 9;
                break;
            }
            case 20: {
                dstCode = 13;
                break;
            }
            case 21: {
                dstCode = 14;
                break;
            }
            case 22: {
                dstCode = 15;
                break;
            }
            case 24: {
                dstCode = 17;
                break;
            }
            case 25: {
                dstCode = 18;
                break;
            }
            case 26: {
                dstCode = 19;
                break;
            }
            case 29: {
                dstCode = 21;
                break;
            }
            case 30: {
                dstCode = 26;
                break;
            }
            case 33: {
                dstCode = 31;
                break;
            }
            case 34: {
                dstCode = 32;
                break;
            }
            case 35: {
                dstCode = 37;
                break;
            }
            case 36: {
                dstCode = 34;
                break;
            }
            case 37: {
                dstCode = 35;
                break;
            }
            case 38: {
                dstCode = 36;
                break;
            }
            case 101: {
                dstCode = 11;
                break;
            }
            case 102: {
                dstCode = 5;
                break;
            }
            case 103: {
                dstCode = 6;
                break;
            }
            case 104: {
                dstCode = 7;
                break;
            }
            case 106: {
                dstCode = 22;
                break;
            }
            case 107: {
                dstCode = 24;
                break;
            }
            case 108: {
                dstCode = 25;
                break;
            }
            case 109: {
                dstCode = 33;
                break;
            }
            case 200: {
                dstCode = 23;
                break;
            }
            default: {
                dstCode = 0;
                break;
            }
        }
        return dstCode;
    }

    /**
     * Returns 30 to 35 inclusive, because nextInt(6) yields 0 to 5. The Random is seeded with the
     * current millisecond, so calls within the same millisecond return the same value. Unlike
     * randomBetween, it stores nothing.
     */
    public static int getRandomTemp() {
        int diff = 5;
        int min = 30;
        int low = Math.abs(diff);
        Random random = new Random(System.currentTimeMillis());
        int s = random.nextInt(low + 1);
        return (min + s);
    }

    /**
     * Levels up to 5 give 30 to 35, and higher ones give 36 to 50. Either result is saved as the
     * last temperature by randomBetween.
     */
    public static int getRandomTempForLevel(int levelTemp) {
        int temp = 0;
        if (levelTemp <= 5) {
            temp = randomBetween(30, 35);
        } else {
            temp = randomBetween(36, 50);
        }
        return temp;
    }

    /**
     * Inclusive on both ends when min is at most max: (36, 50) draws nextInt(15), giving 36 to 50.
     * With min above max the range still starts at min, so (50, 36) gives 50 to 64. Each result is
     * stored through setLastTemperature. As with getRandomTemp, the time seed repeats within one
     * millisecond.
     */
    public static int randomBetween(int min, int max) {
        Context context = GameBoxManager.getAppContext();
        int low = Math.abs(max - min);
        Random random = new Random(System.currentTimeMillis());
        int s = random.nextInt(low + 1);
        int temp = min + s;
        GameBoxPrefs.getInstance(context)
                .setLastTemperature(temp);

        return temp;
    }

    public static boolean isCheetahShown() {
        int showValue = CloudConfig.getInt(
                "switch",
                "new_user_content_cheetah_show",
                1);
        // True only for a configured value of exactly 1, which is also the value passed as the
        // default.
        return 1 == showValue;
    }

    /**
     * Unlike splitToList, an unparseable piece is kept as 0, so positions line up: 3||x||5 gives
     * [3, 0, 5]. Numbers beyond the int range also become 0.
     */
    public static List<Integer> splitToIntList(String multiStrings) {
        final List<Integer> intList = new ArrayList<Integer>();
        if (!TextUtils.isEmpty(multiStrings)) {
            StringSplitter.split(multiStrings, LIST_SEPARATOR,
                    new StringSplitter.PieceListener() {

                        @Override
                        public void onPieceFound(String piece) {
                            int value = 0;
                            if (!TextUtils.isEmpty(piece)) {
                                try {
                                    value = Integer.valueOf(piece);
                                } catch (NumberFormatException e) {
                                }
                            }
                            intList.add(value);
                        }
                    });
        }
        return intList;
    }

    public static boolean isGameAvailable(GameModel gameData) {
        // Only game type 2 counts as unavailable, and null gives false.
        return gameData != null && gameData.getGameType() != 2;
    }

    public static boolean isInstalledGame(GameModel gameData) {
        boolean result = false;
        if (gameData != null && !TextUtils.isEmpty(gameData.getPackageName())) {
            int type = gameData.getGameType();
            // Types 4 and 0 count as installed. A missing package name gives false whatever the
            // type.
            result = type == 4 || type == 0;
        }
        return result;
    }

    /**
     * Reads the game count that scanGames stores in GameBoxPrefs at the end of each scan. It
     * compares that count with a cloud threshold for new or old users, 2 by default, so exactly 2
     * games already pass.
     */
    public static boolean hasEnoughGames(boolean newUser) {

        // 安装的游戏数量
        int gameCount = GameBoxPrefs.getInstance(GameBoxManager
                .getAppContext()).getGameCount();

        if (newUser) {
            int gamesCountFor2New = CloudConfig.getInt(
                    "switch",
                    "game_count_threshold_for_new_users",
                    2);
            return gameCount >= gamesCountFor2New;

        } else {
            int gamesCountFor2Old = CloudConfig.getInt(
                    "switch",
                    "game_count_threshold_for_old_users",
                    2);

            return gameCount >= gamesCountFor2Old;
        }
    }

    /**
     * Uses the same stored count as hasEnoughGames, and any positive count is enough.
     */
    public static boolean hasAnyGames() {
        // 安装的游戏数量
        return GameBoxPrefs.getInstance(
                GameBoxManager.getAppContext()).getGameCount() > 0;
    }

    /**
     * Only a BitmapDrawable gives a bitmap. Any other drawable, or having no games, returns null.
     */
    public static Bitmap getFirstGameIcon() {
        List<Drawable> drawables = getTopGameDrawables(1);
        Bitmap bmp = null;
        if (drawables != null && !drawables.isEmpty()) {
            Drawable icon = drawables.get(0);
            if (icon instanceof BitmapDrawable) {
                bmp = ((BitmapDrawable) icon).getBitmap();
            }
        }

        return bmp;
    }

    /**
     * Icons come in the same order as getTopGameIds. Null is returned, not an empty list, when
     * there are no ids.
     */
    public static List<Drawable> getTopGameDrawables(int n) {
        List<String> ids = getTopGameIds(n);
        if (ids != null && !ids.isEmpty()) {
            Context ctx = GameBoxManager.getAppContext();
            List<Drawable> icons = new ArrayList<Drawable>();
            for (String id : ids) {
                Drawable icon = PackageUtils.getAppIcon(ctx, id);
                icons.add(icon);
            }

            return icons;
        }
        return null;
    }

    /**
     * Takes ids from the end of the cache list backwards: games [a, b, c, d] with n 2 give [d, c].
     * A negative n takes all of them, n 0 gives an empty list, and an empty cache gives null.
     */
    public static List<String> getTopGameIds(int n) {
        List<GameModel> games = GameModelCache.getInstance().getGames(
                false);
        List<String> ids = new ArrayList<String>();
        if (games != null && games.size() >= 1) {
            int max = n < 0 ? Integer.MAX_VALUE : n;
            int realMax = Math.min(games.size(), max);
            int size = games.size();

            for (int i = 0; i < realMax; i++) {
                GameModel model = games.get(size - i - 1);
                ids.add(model.getPackageName());
            }

            return ids;
        }

        return null;
    }

    /**
     * Excludes both system apps and updated system apps. appInfo must be non-null.
     */
    public static boolean isUserApp(ApplicationInfo appInfo) {
        return ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0);
    }

    /**
     * Any exception from the package manager returns null, which callers treat as no list.
     */
    private List<PackageInfo> getInstalledPackagesSafe(PackageManager pm, int flags) {
        List<PackageInfo> result = null;
        try {
            result = pm.getInstalledPackages(flags);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns null when there is no package manager or no package list. When no user apps are
     * found, it returns an empty list instead.
     */
    public List<PackageInfo> getUserPackages() {
        List<PackageInfo> userPkgs = null;
        PackageManager pm = GameBoxManager.getAppContext().getPackageManager();
        if (null == pm) {
            return userPkgs;
        }

        List<PackageInfo> installedPkgs = getInstalledPackagesSafe(pm, 0);
        if (null != installedPkgs) {
            userPkgs = new ArrayList<PackageInfo>();
            Iterator<PackageInfo> it = installedPkgs.iterator();
            while (it.hasNext()) {
                PackageInfo pi = it.next();
                ApplicationInfo ai = pi.applicationInfo;
                if (isUserApp(ai)) {
                    userPkgs.add(pi);
                }
            }
        }
        return userPkgs;
    }

    /**
     * Unlike getUserPackages, an empty install list returns null rather than an empty list, and
     * null entries are skipped.
     */
    public List<String> getUserPackageNames() {
        List<String> userPkgs = null;
        PackageManager pm = GameBoxManager.getAppContext().getPackageManager();
        if (null == pm) {
            return userPkgs;
        }

        List<PackageInfo> installedPkgs = getInstalledPackagesSafe(pm, 0);
        if (null != installedPkgs && !installedPkgs.isEmpty()) {
            userPkgs = new ArrayList<String>();
            Iterator<PackageInfo> it = installedPkgs.iterator();
            while (it.hasNext()) {
                PackageInfo pi = it.next();
                if (null == pi) {
                    continue;
                }
                ApplicationInfo ai = pi.applicationInfo;
                if (isUserApp(ai)) {
                    userPkgs.add(pi.packageName);
                }
            }
        }
        return userPkgs;
    }

    /**
     * 获取应用程序最后更新时间
     * <p>
     * 通过反射读取lastUpdateTime属性，取不到时使用数据目录的最后修改时间
     * </p>
     *
     * @param pi
     * @return 最后修改时间
     */
    public static long getLastUpdateTime(PackageInfo pi) {

        long lastUpdateTime = 0;
        Class<?> clazz = pi.getClass();
        try {
            Field field = clazz.getField("lastUpdateTime");
            field.setAccessible(true);
            lastUpdateTime = field.getLong(pi);
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
        // Also reached when the reflection fails. File.lastModified returns 0 for a missing or
        // unreadable directory, so 0 can still come back. applicationInfo and its dataDir must be
        // non-null here.
        if (0 == lastUpdateTime) {
            String frontDataDir = pi.applicationInfo.dataDir;
            File sourceDir = new File(frontDataDir);
            lastUpdateTime = sourceDir.lastModified();
        }
        return lastUpdateTime;
    }

    /**
     * Returns 0 when the package isn't found.
     */
    public static long getPackageLastUpdate(String pkg) {
        Context context = GameBoxManager.getAppContext();
        long lastUpdate = 0;
        PackageInfo pi = PackageUtils.getPackageInfo(context,
                pkg);
        if (pi != null) {
            lastUpdate = getLastUpdateTime(pi);
        }
        return lastUpdate;
    }

    /**
     * Looks the package up only when from is null, and a failed lookup keeps defaultName. With
     * package info in hand, the label comes from loadLabel. A missing ApplicationInfo, a null
     * label or a missing resource all fall back to the package name.
     */
    private String getAppLabel(String pkg, PackageInfo from, String defaultName) {
        Context context = GameBoxManager.getAppContext();
        PackageManager pm = context.getPackageManager();
        String label = defaultName;
        PackageInfo pi = from;
        try {
            if (pi == null) {
                pi = pm.getPackageInfo(pkg, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (RuntimeException e) {

        }

        if (pi != null) {
            final ApplicationInfo ai = pi.applicationInfo;
            try {
                if (ai != null && ai.loadLabel(pm) != null) {
                    label = ai.loadLabel(pm).toString();
                } else {
                    label = pi.packageName;
                }
            } catch (Resources.NotFoundException e) {
                label = pi.packageName;
            }
        }

        return label;
    }

    /**
     * scanGames calls onGameParsed with its own copy of the parsed games, then onGameScanResult
     * with 1, or with 2 if any scanned game reported shouldSkip. Neither is called when no
     * installed packages are found.
     */
    public interface ScanGamesCallback {
        public void onGameParsed(List<GameModel> apps);

        public void onGameScanResult(int type);
    }

    /**
     * A mutable box, so the anonymous scan callback can change the result. Captured locals must be
     * final and can't be reassigned.
     */
    static class ScanResultType {
        int type;
    }

    /**
     * Installed names, minus the cached unsampled games, go to ApkInfoManager with maxCount.
     * onResult builds a GameModel for each result whose stats mark it as a game. onEnd hands the
     * games to cb and stores the cache's game count. A null cb or an empty package list returns
     * without calling cb.
     */
    public void scanGames(final int maxCount, final ScanGamesCallback cb) {
        if (null == cb) {
            return;
        }
        List<String> installedPkgs = PackageInfoManager.getInstance().getInstalledPackageNames();
        if (installedPkgs != null && installedPkgs.size() != 0) {
            filterScanList(installedPkgs);
            // 解析出的游戏
            final List<GameModel> games = new ArrayList<GameModel>();
            final ScanResultType srt = new ScanResultType();
            srt.type = 1;
            ApkInfoManager.getInstance().scan(installedPkgs, maxCount,
                    new ApkInfoManager.ApkInfo() {

                        @Override
                        public void onResult(String pkgName,
                                CleanEngine.CleanTarget t) {
                            // Read for every result, so each game carries the special flag that
                            // was current when it was scanned.
                            boolean isSpecial = (GameBoxPrefs
                                    .getInstance(GameBoxManager.getAppContext())
                                    .isSpecial());
                            CleanEngine.MemUsageStats stat = null;
                            if (t != null) {
                                stat = t.memStats;
                            }
                            if (stat != null
                                    && !TextUtils.isEmpty(pkgName)
                                    && ApkInfoManager.isGame(stat)) {
                                // A single skipped target turns the whole scan result to 2, and it
                                // is never set back to 1.
                                if (t.shouldSkip()) {
                                    srt.type = 2;
                                }

                                GameModel game = new GameModel();
                                game.setLastUpdateTime(GameUiUtils
                                        .getPackageLastUpdate(pkgName));
                                game.setPackageName(pkgName);
                                game.setSpecial(isSpecial);
                                game.setMemUsage(stat
                                        .getEstimatedMemUsage());
                                // checked records whether the stats had a sample. filterScanList
                                // and allGamesChecked rely on this flag.
                                game.checked = stat.hasSample;
                                game.setPriority(MODE_ZERO);
                                String label = getAppLabel(
                                        pkgName, null, pkgName);
                                label = !TextUtils.isEmpty(label) ? label
                                        : pkgName;
                                game.setTitle(label);
                                games.add(game);
                            }
                        }

                        @Override
                        public void onEnd() {
                            // The callback gets its own copy, so clearing games afterwards doesn't
                            // empty the list it received.
                            List<GameModel> cbCache = new ArrayList<GameModel>();
                            cbCache.addAll(games);
                            cb.onGameParsed(cbCache);
                            games.clear();
                            cb.onGameScanResult(srt.type);

                            // 更新本次解析的游戏数量到SharedPreferences
                            int gameCount = GameModelCache
                                    .getInstance()
                                    .getGameCount();
                            // The stored count is what GameModelCache holds after the callbacks,
                            // not the number parsed in this scan. It includes these games only if
                            // the callback added them to the cache.
                            GameBoxPrefs
                                    .getInstance(GameBoxManager
                                            .getAppContext()).setGameCount(gameCount);
                        }
                    });
            installedPkgs.clear();
        }
    }

    /**
     * Removes the package names for which the cache already holds a game with checked false, so
     * those packages are not scanned again. Checked games are scanned again. The caller's list is
     * edited in place.
     */
    private void filterScanList(List<String> installedPkgs) {
        if (installedPkgs == null || installedPkgs.size() == 0) {
            return;
        }

        List<GameModel> games = GameModelCache.getInstance().getGames();
        if (games == null || games.size() == 0) {
            return;
        }

        Iterator<String> it = installedPkgs.iterator();
        while (it.hasNext()) {
            String pkg = it.next();
            for (GameModel g : games) {
                if (g.getPackageName().equals(pkg) && !g.checked) {
                    it.remove();
                    break;
                }
            }
        }

    }

    public NotifiGuideReportInfo getGuideReportInfo() {
        return guideReportInfo;
    }

    /**
     * With mCollator null, as the constructor leaves it, titles are compared by
     * compareToIgnoreCase on their StringSplitter sort keys.
     */
    static class NameComparator implements Comparator<GameModel> {
        private Collator mCollator;

        public NameComparator(){
        }

        public int compare(GameModel first, GameModel second) {
            int ret = 0;
            if (null != mCollator) {
                ret = mCollator.compare(StringSplitter.toSortKey(first.getTitle()),
                        StringSplitter.toSortKey(second.getTitle()));
            } else {
                ret = StringSplitter.toSortKey(first.getTitle()).compareToIgnoreCase(
                        StringSplitter.toSortKey(second.getTitle()));
            }
            return ret;
        }
    }

    /**
     * time is mutable so that recordDayInfo can zero future times in place before re-sorting.
     */
    public static class DayInfo {
        public long time;

        public DayInfo(long t) {
            time = t;
        }
    }

    /**
     * Pieces that don't parse as a long are dropped, so 100,abc,250 gives [100, 250]. Null or
     * empty input gives an empty list, and no null entries are ever added.
     */
    private List<DayInfo> parseDayInfoList(String data) {
        final List<DayInfo> result = new ArrayList<GameUiUtils.DayInfo>();
        if (!TextUtils.isEmpty(data)) {
            StringSplitter.split(data, DAY_SEPARATOR,
                    new StringSplitter.PieceListener() {

                        @Override
                        public void onPieceFound(String piece) {

                            if (!TextUtils.isEmpty(piece)) {
                                try {
                                    long time = Long.parseLong(piece);
                                    DayInfo info = new DayInfo(time);
                                    result.add(info);
                                } catch (NumberFormatException e) {
                                }
                            }
                        }
                    });
        }
        return result;
    }

    /**
     * Orders by ascending time. recordDayInfo relies on this order to find the latest time at the
     * end and to drop the earliest at index 0.
     */
    private Comparator<DayInfo> dayInfoComparator = new Comparator<DayInfo>() {

        @Override
        public int compare(DayInfo lhs, DayInfo rhs) {
            int result = 0;
            if (null != lhs && null != rhs) {
                if (lhs.time > rhs.time) {
                    result = 1;
                } else if (lhs.time < rhs.time) {
                    result = -1;
                }
            }
            return result;
        }
    };

    public boolean isBoostEnabled() {
        return false;
    }

    /**
     * Writes psm_switch as 1 or 0 into Settings.System and then broadcasts the change.
     * Settings.System.putInt needs permission to write system settings; without it the call throws
     * and no broadcast goes out.
     */
    public static void setPowerSaving(boolean enabled) {
        int switchOn = enabled ?  1 : 0;
        Context context = GameBoxManager.getAppContext();
        Settings.System.putInt(context.getContentResolver(),
                "psm_switch", switchOn);
        Intent intent = new Intent();
        intent.setAction("android.settings.POWERSAVING_CHANGED");

        context.sendBroadcast(intent);
    }

    @Deprecated
    public static void notifyPowerModeChanged(boolean oppo) {
        Intent intent = new Intent();
        intent.setAction("action_power_mode_changed");
        GameBoxManager.getAppContext().sendBroadcast(intent);
    }

    /**
     * Shows nothing for a null context, an empty label, or the game_boost_toast_show switch turned
     * off. With showHasCleanedMem, the two-argument text gets getCleanedMemory() / 1024 (e.g.
     * 204800 becomes 200) and a 3800 ms duration. Stored values below 1024 divide to 0 and pick
     * the one-argument text with 1800 ms instead.
     */
    public void showBoostToast(Context context, String appLabel, boolean showHasCleanedMem) {
        if (context != null && !TextUtils.isEmpty(appLabel)) {
            if (CloudConfig.getBoolean("switch",
                    "game_boost_toast_show",
                    true)) {
                Spanned str = null;
                int toastDuration = 1800;
                if (showHasCleanedMem) {
                    long hasCleanedMem = GameBoxPrefs
                            .getInstance(context).getCleanedMemory() / 1024;
                    if (hasCleanedMem > 0) {
                        str = Html
                                .fromHtml(String
                                        .format(context
                                                .getResources()
                                                .getString(
                                                        R.string.gamebox_tag_game_boost_toast_enter_two_params),
                                                hasCleanedMem,
                                                appLabel));
                        toastDuration = 3800;
                    } else {
                        str = Html
                                .fromHtml(String
                                        .format(context
                                                .getResources()
                                                .getString(
                                                        R.string.gamebox_tag_game_boost_toast_enter_r3),
                                                appLabel));
                    }

                } else {
                    str = Html
                            .fromHtml(String.format(context.getResources().getString(
                                    R.string.gamebox_tag_game_boost_toast_app_enter),
                                    appLabel));
                }

                showToastView(context , str , toastDuration);
            }
        }
    }

    public void showBatteryToast(Context context, String appLabel, boolean showToast) {
        if (context != null && !TextUtils.isEmpty(appLabel)) {
            if (CloudConfig.getBoolean("switch",
                    "game_boost_toast_show",
                    true)) {
                // The text is built even when showToast is false but is shown only when it is
                // true. Its 2000 ms is not above 2000, so the Toast path uses LENGTH_SHORT.
                final Spanned toastText = Html.fromHtml(String.format(context.getResources().getString(R.string.gamebox_tag_game_problem_battery_toast_r1), appLabel));
                    if (showToast) {
                        int durationMillis = 2000;
                        showToastView(context, toastText, durationMillis);
                    }
            }
        }
    }

    /**
     * y is a quarter of the screen width in portrait and a quarter of its height in landscape;
     * e.g. 1080 wide gives 270, matching the Toast path's offsets. FLAG_NOT_FOCUSABLE keeps keys
     * and focus with the window below.
     */
    private WindowManager.LayoutParams createToastParams(Context context,
                                                         boolean isPortrait) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        params.format = PixelFormat.RGBA_8888;
        params.dimAmount = 0.0f;
        if (isPortrait) {
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            params.y = DisplayUtils.getScreenWidth(context) / 4;
        } else {
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            params.y = DisplayUtils.getScreenHeight(context) / 4;
        }

        // If the system rejects a TYPE_TOAST window, addView in showToastView throws, and its
        // catch leaves nothing shown.
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        // 窗口不获取焦点
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.packageName = context.getPackageName();
        // 窗口显示在中间
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        return params;
    }

    /**
     * Orientation comes from the given context's configuration and defaults to portrait when that
     * is null. When the app is in the foreground, a Toast is used. Otherwise the view is added as
     * an overlay window and removed after duration milliseconds, so only the overlay honours the
     * exact time.
     */
    private void showToastView(Context context, CharSequence toastText, int duration) {
        // Toast显示逻辑,分横竖屏两种位置
        if (context != null && !TextUtils.isEmpty(toastText)) {

            LayoutInflater inflater = LayoutInflater.from(context);
            int width = DisplayUtils.getScreenWidth(context);
            int height = DisplayUtils.getScreenHeight(context);
            Configuration configuration = context.getResources()
                    .getConfiguration();
            boolean isPortrait = true;

            if (configuration != null) {
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    isPortrait = false;
                } else {
                    isPortrait = true;
                }
            }

            final View toastView = inflater.inflate(
                    R.layout.gamebox_tag_game_boost_toast_show, null);

            // 针对android版本特殊处理带阴影的背景
            applyToastBackground(toastView);

            // 设置toast文本
            TextView textView = (TextView) toastView
                    .findViewById(R.id.game_boost_toast_text);
            textView.setText(toastText);

            // 预先测量左右两部分
            toastView.findViewById(R.id.game_boost_toast_left).measure(0, 0);

            LinearLayout rightLayout = (LinearLayout) toastView
                    .findViewById(R.id.game_boost_toast_right);

            // measure(0, 0) passes UNSPECIFIED specs, so each part sizes itself to its content
            // before the view is shown.
            rightLayout.measure(0, 0);

            // 可用Toast时直接显示，否则添加悬浮窗并定时移除
            if (ForegroundUtils.isForeground(GameBoxManager.getAppContext())) {
                // The foreground test uses the app context, not the context passed in.
                Toast toast = new Toast(context);
                // A toast takes only its short or long length: the long one for times above the short's 2 s.
                toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                if (isPortrait) {
                    // The offset is a quarter of the width in portrait and a quarter of the height
                    // in landscape, the same as createToastParams.
                    toast.setGravity(Gravity.CENTER, 0, width / 4);
                } else {
                    toast.setGravity(Gravity.CENTER, 0, height / 4);
                }
                toast.setView(toastView);
                toast.show();
            } else {
                final WindowManager.LayoutParams params = createToastParams(context, isPortrait);
                final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                try {
                    wm.addView(toastView, params);
                } catch (Exception e) {
                }

                // 到定时长后删除view
                BackgroundThread.getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // removeView throws if the earlier addView failed, and the catch turns
                            // that case into a no-op.
                            wm.removeView(toastView);
                        } catch (Exception e) {

                        }
                    }
                }, duration);

            }
        }
    }

    /**
     * Below Honeycomb (API 11), both halves get dedicated backgrounds. Newer versions keep
     * whatever the layout sets.
     */
    private void applyToastBackground(View toastView) {
        // 旧版本系统使用专用背景
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            toastView.findViewById(R.id.game_boost_toast_left)
                    .setBackgroundResource(
                            R.drawable.gamebox_tag_gamebox_toast_left_part_earlier_android_ver);
            toastView.findViewById(R.id.game_boost_toast_right)
                    .setBackgroundResource(
                            R.drawable.gamebox_tag_gamebox_toast_right_part_earlier_android_ver);
        }
    }

    /**
     * Runs on BackgroundThread. A non-empty list is added to GameModelCache, while a null or empty
     * one re-adds every game the cache already holds. Each game and the prefs get the special
     * flag. With genIcon and no existing shortcut, one is created from those games and reported
     * with mapCodeToType(mode), so mode 2 reports type 3.
     */
    public static void saveGamesToCache(List<GameModel> gamesList,
                                        final boolean genIcon , final int mode) {
        // Copied now: callers clear their list as soon as this returns.
        final List<GameModel> gamesCache = gamesList == null ? null : new ArrayList<GameModel>(gamesList);
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                List<GameModel> games = new ArrayList<GameModel>();
                if (gamesCache != null && gamesCache.size() > 0) {
                    games.addAll(gamesCache);
                } else {
                    games = GameModelCache.getInstance().getGames();
                }
                if (games != null) {
                    GameBoxPrefs
                            .getInstance(GameBoxManager.getAppContext())
                            .setSpecial(true);
                    Iterator<GameModel> it = games.iterator();
                    while (it.hasNext()) {
                        final GameModel gi = it.next();
                        gi.setSpecial(true);
                        GameModelCache.getInstance().add(gi);
                    }

                    if (genIcon) {
                        if (!GameIconComposer
                                .hasShortcut(GameBoxManager
                                        .getAppContext(), true)) {
                            GameIconComposer.createShortcut(games, true);
                            int type = mapCodeToType(mode);
                            GameReporter.reportShortcut(type, false);
                        }
                    }
                    games.clear();
                }
            }
        });

    }

    /**
     * Moves the package to the end of the recent list stored in GameBoxPrefs, newest last, on
     * BackgroundThread. Re-adding b to [a, b, c] gives [a, c, b]. A null model does nothing.
     */
    public void saveRecentGame(final GameModel gameModel) {
        if (null == gameModel) {
            return;
        }

        BackgroundThread.post(new Runnable() {

            @Override
            public void run() {
                Context context = GameBoxManager.getAppContext();
                final String listStr = GameBoxPrefs.getInstance(context)
                        .getRecentGames();
                final String pkg = gameModel.getPackageName();
                if (!TextUtils.isEmpty(listStr)) {
                    recentGameIds.clear();
                    StringSplitter.split(listStr, LIST_SEPARATOR, new StringSplitter.PieceListener() {

                        @Override
                        public void onPieceFound(String piece) {
                            if (!TextUtils.isEmpty(piece)) {
                                recentGameIds.add(piece);
                            }

                        }
                    });
                }

                // 先删除已存在的
                if (recentGameIds.contains(pkg)) {
                    recentGameIds.remove(pkg);
                }

                // 再加入最新的
                recentGameIds.add(pkg);

                // 做容量控制，只保留最后面的几个
                if (recentGameIds.size() > MAX_RECENT_GAMES) {
                    // With a stored list of four and a new id, the size is five and removeSize is
                    // 1. Index 0, the oldest, is then dropped.
                    int removeSize = recentGameIds.size() - MAX_RECENT_GAMES;

                    for (int i = 0; i < removeSize; i++) {
                        recentGameIds.remove(i);
                    }
                }

                // 再写入SharedPreferences
                StringBuilder strBuilder = new StringBuilder();
                // Empty ids are skipped when joining with LIST_SEPARATOR, matching the readers
                // that drop empty pieces.
                int size = recentGameIds.size();
                for (int i = 0; i < size; i++) {
                    String id = recentGameIds.get(i);
                    if (!TextUtils.isEmpty(id)) {
                        strBuilder.append(id);
                        if (i != (size - 1)) {
                            strBuilder.append(LIST_SEPARATOR);
                        }
                    }
                }

                GameBoxPrefs
                        .getInstance(GameBoxManager.getAppContext()).setRecentGames(
                                strBuilder.toString());
            }
        });
    }

    /**
     * Looks only at the first two readings, and both must be above 0. The rise must reach a
     * threshold chosen from the first reading. For example, 35 to 41 rises 6 against a threshold
     * of 8 and is normal, while 55 to 59 rises 4 against 4 and is abnormal.
     */
    public static boolean isTemperatureAbnormal(float[] cpuTemps) {
        if (null != cpuTemps && cpuTemps.length >= 2) {
            float first = cpuTemps[0];
            float last = cpuTemps[1];

            if (first > 0 && last > 0) {
                float diff = last - first;
                int diffThreshold = getTempThreshold(cpuTemps[0]);
                if ((last > first) && (diff >= diffThreshold)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The bands are up to 30, above 30 to 40, above 40 to 50, above 50 to 60, and above 60. Their
     * cloud defaults are 10, 8, 6, 4 and 2, so a hotter start needs a smaller rise. A NaN reading
     * fails every comparison and lands in the last band.
     */
    private static int getTempThreshold(float cpuTemp) {
        int threshold = 10;
        if (cpuTemp <= 30) {
            threshold = CloudConfig.getInt("cpu_temperature", "game_cpu_temp_abnormal_below_30", 10);
        } else if (cpuTemp > 30 && cpuTemp <= 40) {
            threshold = CloudConfig.getInt("cpu_temperature", "game_cpu_temp_abnormal_30_to_40", 8);
        } else if (cpuTemp > 40 && cpuTemp <= 50) {
            threshold = CloudConfig.getInt("cpu_temperature", "game_cpu_temp_abnormal_40_to_50", 6);
        } else if (cpuTemp > 50 && cpuTemp <= 60) {
            threshold = CloudConfig.getInt("cpu_temperature", "game_cpu_temp_abnormal_50_to_60", 4);
        } else {
            threshold = CloudConfig.getInt("cpu_temperature", "game_cpu_temp_abnormal_over_60", 2);
        }

        return threshold;
    }

    public static boolean isSpecialUrl(String url) {
        // True for any URL that openAd sends down its web view, browser or egret path. Null or
        // empty gives false.
        return !TextUtils.isEmpty(url)
                && (url.startsWith(GameUiUtils.WEBVIEW_PREFIX)
                || url.startsWith(GameUiUtils.BROWSER_PREFIX) || url
                .startsWith(GameUiUtils.EGRET_PREFIX));
    }

    // 渐变色背景
    public static final float cornerRadius = DisplayUtils.dpToPx(GameBoxManager
                .getAppContext() , 7.0f);
    public static final int[] gradientColorsA = new int[] { -2079172, -1882568, -2013121 };
    public static final int[] gradientColorsB = new int[] { -1214417, -1016800, -1081551 };
    public static final int[] gradientColorsC = new int[] { -14436500, -15484055, -14304660 };
    public static final int[] gradientColorsD = new int[] { -12548627, -14255374, -13861138 };
    public static final int[] gradientColorsE = new int[] { 16777215, 1023410175, 2063597567 };
    public static final int[] gradientColorsF = new int[] { 0xFFffffff, 0xFFffffff, 0xFFffffff};

    /**
     * GradientDrawable.setCornerRadii reads four x,y pairs for the top-left, top-right,
     * bottom-right and bottom-left corners, so this rounds only the top corners. cornerRadius is
     * computed during class initialization from GameBoxManager's app context, which must be set
     * before this class is first used.
     */
    public static final float[] cornerRadiiTop = new float[] { cornerRadius,
            cornerRadius, cornerRadius, cornerRadius, 0f, 0f, 0f, 0f };
    /**
     * The same layout rounds only the bottom two corners, and cornerRadiiAll rounds all four.
     */
    public static final float[] cornerRadiiBottom = new float[] { 0f, 0f, 0f,
            0f, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
    public static final float[] cornerRadiiAll = new float[] { cornerRadius,
            cornerRadius, cornerRadius, cornerRadius, cornerRadius,
            cornerRadius, cornerRadius, cornerRadius };

    /**
     * Builds a new top-to-bottom linear gradient for each call. cornerRadii needs the eight values
     * laid out as in the arrays above.
     */
    public static void setGradientBackground(View v , int[] gradientColors,
            float[] cornerRadii) {
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setCornerRadii(cornerRadii);
        v.setBackgroundDrawable(gradientDrawable);
    }

    /**
     * Empty pieces are dropped. Null or empty input gives an empty list, never null.
     */
    public static List<String> splitToList(String multiStrings) {
        final List<String> strList = new ArrayList<String>();
        if (!TextUtils.isEmpty(multiStrings)) {
            StringSplitter.split(multiStrings, LIST_SEPARATOR,
                    new StringSplitter.PieceListener() {

                        @Override
                        public void onPieceFound(String piece) {
                            if (!TextUtils.isEmpty(piece)) {
                                strList.add(piece);
                            }
                        }
                    });
        }

        return strList;

    }

    /**
     * A cloud value of 1 or 2 wins. Otherwise the CRC32 of the device id's UTF-8 bytes decides: an
     * odd value gives 1 and an even one gives 2, so a device keeps the same variant across runs.
     * An empty device id gives 1.
     */
    public static int getSwitchVariant(String key) {
        int variant = 1;
        final int cloudConfig = CloudConfig.getInt("switch", key, -1);
        if (1 == cloudConfig) {
            variant = 1;
        } else if (2 == cloudConfig) {
            variant = 2;
        } else {
            final String deviceId = DeviceInfo.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                CRC32 crc32 = new CRC32();
                try {
                    crc32.update(deviceId.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }
                long crc32Value = crc32.getValue();
                variant = (1 == (crc32Value % 2) ? 1 : 2);
            }
        }

        return variant;
    }

    /**
     * Needs exactly five titles; otherwise GameBoxActivity.titleVariantIndex is set to 0xFE and an
     * empty title is returned. titleVariantIndex is 1-based, while the list index is 0-based.
     */
    public static String pickVariantName(String key, String multiStrings) {
        String title = "";
        final List<String> strList = splitToList(multiStrings);
        final int size = strList.size();
        if(strList.size() != MAX_PREVIEW_ICONS){
            GameBoxActivity.titleVariantIndex = 0xFE;
            return title;
        }
        int variant = CloudConfig.getInt(
                "switch", key, -1);
        // A positive cloud value picks the title directly and is capped at the list size. So 3
        // returns the third title, and 7 becomes 5 and returns the last.
        if(variant > 0){
            if(variant > size){
                variant = size ;
                GameBoxActivity.titleVariantIndex = variant;
                title = strList.get(variant -1);
                return title;
            }
            GameBoxActivity.titleVariantIndex = variant;
            title = strList.get(variant -1);
            return title;
        }
        final String code = DeviceInfo.getDeviceId();
        // With no device id, the method falls back to the first title and sets the index to 1.
        if (TextUtils.isEmpty(code)) {
            GameBoxActivity.titleVariantIndex = 1;
            variant = 1;
            title = strList.get(0);
            return title;
        }
        CRC32 crc32 = new CRC32();
        try {
            crc32.update(code.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        long crc32Value = crc32.getValue();

        // The CRC32 modulo 5 picks the title. For example, a remainder of 2 returns the third
        // title and sets the index to 3, and the result stays the same for a given device id.
        long modResult = crc32Value
                % MAX_PREVIEW_ICONS;
        if(size >= MAX_PREVIEW_ICONS){
            variant = (int) (modResult + 1);
            GameBoxActivity.titleVariantIndex = variant;
            title = strList.get((int)modResult);
            return title;
        }
        variant = size;
        GameBoxActivity.titleVariantIndex = variant;
        title = strList.get(variant -1);
        return title;
    }

    /**
     * Returns at once for a null or empty list or when there is no network; the loads then run on
     * BackgroundThread. Only the first five visible ads are preloaded, and every load passes
     * context.hashCode() as its first argument.
     */
    public static void preloadIcons(final ArrayList<AdData> adList, final Context context) {
        if (null == adList || adList.isEmpty() || !ConnectivityUtil.isNetworkConnected(context)) {
            return;
        }

        BackgroundThread.post(new Runnable() {

            @Override
            public void run() {
                ArrayList<AdData> filterList = filterVisible(adList);

                final int count = filterList.size() > 5 ? 5 : filterList.size();
                for (int i = 0; i < count; i++) {
                    AdData ad = filterList.get(i);
                    if (null != ad) {
                        switch (ad.getAdType()) {
                            // Type 0 loads only the icon URL, while 1015 below loads every visible
                            // child's icon.
                            case 0: {
                                ImageLoader.getInstance(GameBoxManager
                                        .getAppContext()).loadImage(
                                        context.hashCode(), ad.getIconUrl(), null,
                                        true);
                            }
                            break;
                            case 1015: {
                                ArrayList<AdData> childList = filterVisible(ad.getSubAds());
                                if (childList != null && !childList.isEmpty()) {
                                    for (AdData child : childList) {
                                        if (child != null) {
                                            ImageLoader.getInstance(GameBoxManager
                                                    .getAppContext()).loadImageOfType(
                                                    context.hashCode(), child.getIconUrl(), null,
                                                    true, 2);
                                        }
                                    }
                                }
                            }
                            break;
                            // These slot types load only the first visible child's icon.
                            case 1018:
                            case 1024:
                            case 1025:
                            case 1027:
                            case 1028:
                            case 1045: {
                                ArrayList<AdData> childList = filterVisible(ad.getSubAds());
                                final int childCount = childList.size() > 1 ? 1 : childList.size();
                                for (int j = 0; j < childCount; j++) {
                                    AdData child = childList.get(j);
                                    if (child != null) {
                                        ImageLoader.getInstance(GameBoxManager
                                                .getAppContext()).loadImageOfType(
                                                context.hashCode(), child.getIconUrl(), null,
                                                true, 2);
                                    }
                                }
                            }
                            break;
                            case 1022:
                            // Loads both the icon and the main image, whereas type 1023 below
                            // loads only the image.
                            case 50000: {
                                ImageLoader.getInstance(GameBoxManager
                                        .getAppContext()).loadImage(
                                        context.hashCode(), ad.getIconUrl(), null,
                                        true);
                                ImageLoader.getInstance(GameBoxManager
                                        .getAppContext()).loadImageOfType(
                                        context.hashCode(), ad.getImageUrl(), null,
                                        true, 5);
                            }
                            break;
                            case 1023: {
                                ImageLoader.getInstance(GameBoxManager
                                        .getAppContext()).loadImageOfType(
                                        context.hashCode(), ad.getImageUrl(), null,
                                        true, 5);
                            }
                            break;
                            case 1029: {
                                // Loads up to MAX_CHILD_ICONS visible children, using their image
                                // URLs rather than their icons.
                                ArrayList<AdData> childList = filterVisible(ad.getSubAds());
                                final int childCount = childList.size() > MAX_CHILD_ICONS ? MAX_CHILD_ICONS : childList.size();
                                for (int j = 0; j < childCount; j++) {
                                    AdData child = childList.get(j);
                                    if (child != null) {
                                        ImageLoader.getInstance(GameBoxManager
                                                .getAppContext()).loadImageOfType(
                                                context.hashCode(), child.getImageUrl(), null,
                                                true, 2);
                                    }
                                }
                            }
                            break;
                            default: {
                                // Any other type loads both the icon and the image, as 1022 does.
                                ImageLoader.getInstance(GameBoxManager
                                        .getAppContext()).loadImage(
                                        context.hashCode(), ad.getIconUrl(), null,
                                        true);
                                ImageLoader.getInstance(GameBoxManager
                                        .getAppContext()).loadImageOfType(
                                        context.hashCode(), ad.getImageUrl(), null,
                                        true, 5);
                            }
                            break;
                        }
                    }

                }

            }
        });
    }


    /**
     * Returns a new list, never null, without null ads or ads whose hideState is 1. For example,
     * states 0, 1 and 2 keep the first and third ads.
     */
    public static ArrayList<AdData> filterVisible(final ArrayList<AdData> adList) {
        ArrayList<AdData> filtered = new ArrayList<AdData>();
        if (adList != null) {
            for (AdData ad : adList) {
                if (ad != null) {
                    if (ad.hideState != 1) {
                        filtered.add(ad);
                    }
                }
            }
        }
        return filtered;
    }

    public boolean isIconCached(String pkg) {
        // 检查icon缓存是否存在
        boolean cached = false;
        // Any non-zero cache state counts as cached.
        if (ImageLoader.getInstance(GameBoxManager
                .getAppContext()).getCacheState(pkg) != 0) {
            cached = true;
        }
        return cached;
    }

    /**
     * When the screen height is at least the display height, the result is the display height less
     * 20 dp: both at 1920 with density 3 give 1920 - 60 = 1860. A smaller screen height is
     * returned unchanged, and a null context gives 0.
     */
    public static int getAvailableHeight(Context context) {
        if (null == context) {
            return 0;
        }

        int screenHeight = DisplayUtils.getScreenHeight(context);
        int screenHeightAlternative = DisplayUtils.getDisplayHeight(context);

        if (screenHeight >= screenHeightAlternative) {
            // 获取到的高度不小于另一种方式取得的高度时，减去一段余量
            screenHeight = screenHeightAlternative
                    - DisplayUtils.dpToPx(context, 20.0f);
        }
        return screenHeight;
    }

    /**
     * Nothing happens for a null ad or context, or for an empty URL; even the detail page needs a
     * URL. Prefix handling uses replace, which removes every occurrence of the prefix, not only
     * the leading one. Egret links need a network; without one a short toast is shown, since
     * duration 0 is Toast.LENGTH_SHORT. URLs without a known prefix open the detail page with
     * funPos and pageName.
     */
    public static void openAd(Context context, AdData ad, String funPos, String pageName) {
        if (ad == null || context == null) {
            return;
        }

        String url = ad.getUrl();
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(GameUiUtils.WEBVIEW_PREFIX)) {
                GameWebActivity.launch(context,
                        url.replace(GameUiUtils.WEBVIEW_PREFIX, ""), "", "",
                        0, "");
            } else if (url.startsWith(GameUiUtils.BROWSER_PREFIX)) {
                PackageUtils.openLink(context,
                        url.replace(GameUiUtils.BROWSER_PREFIX, ""));
            } else if (url.startsWith(GameUiUtils.EGRET_PREFIX)) {
                String filename = url.replace(GameUiUtils.EGRET_PREFIX, "");
                if (ConnectivityUtil.isNetworkConnected(context)) {
                    GameEgretActivity.start(context,
                            1, "", filename, ad.getPackageName());
                } else {
                    Toast.makeText(
                            context,
                            context.getString(R.string.gamebox_tag_game_no_network),
                            0).show();
                }
            } else {
                AppDetailNavigator.open(context, ad, funPos, pageName);
            }
        }
    }

}
