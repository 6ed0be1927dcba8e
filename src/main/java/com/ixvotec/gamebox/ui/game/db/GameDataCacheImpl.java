/*
 * Caches per-package game records in a local "games" table and reads them back as GameModel
 * objects. Every read and write goes through a WrapperDataBase that the injected factory builds
 * lazily against GameBoostDataProvider.CONTENT_URI, and only while that provider reports itself
 * enabled. Without a wrapper, the data methods return false, null, 0 or an empty list. The table
 * itself is created and upgraded by a process-wide DatabaseHelper singleton, which the constructor
 * resolves and getWriteableDatebase opens directly. Writers match rows on the pn column, updating
 * first and inserting only when nothing matched, and they store app size negated for system apps
 * so that readers can restore isSystemApp from the sign.
 */
package com.ixvotec.gamebox.ui.game.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.gamebox.base.util.system.PackageUtils;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.gamedb.GameBoostDataProvider;
import com.ixvotec.gamebox.util.ApkInfoManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class GameDataCacheImpl {
    /**
     * Builds the wrapper that getWrapperDataBase caches; once it has returned a non-null wrapper
     * it is not asked again for this instance.
     */
    public interface WrapperDataBaseFactory {
        WrapperDataBase createWrapperDataBase(Context context, Uri uri);
    }

    /**
     * Mirrors the SQLiteDatabase table calls: delete and update return affected row counts and
     * insert returns a row id, and every caller here treats a result that is not positive as
     * failure.
     */
    public static interface WrapperDataBase {
        int delete(String table, String whereClause, String[] whereArgs);
        long insert(String table, String nullColumnHack, ContentValues values);
        Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String sortOrder);
        Cursor queryDetailed(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy);
        int update(String table, ContentValues values, String whereClause, String[] whereArgs);
    }

    public class DatabaseCallback {
        public void onCreate2(SQLiteDatabase db) {
        }

        public boolean allowUpgrade(SQLiteDatabase db) {
            return true;
        }

        public SQLiteDatabase getDatabase() {
            return null;
        }
    }

    /**
     * Owns the schema of the games table; one instance per process is handed out by getInstance.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static DatabaseHelper instance = null;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * The static synchronized modifier and the inner block both lock the class object, so only
         * the first caller's context builds the helper and later contexts are ignored.
         */
        public static synchronized DatabaseHelper getInstance(Context context) {
            DatabaseHelper databaseHelper;
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
                databaseHelper = instance;
            }
            return databaseHelper;
        }

        /**
         * pn has no unique constraint, so one package can own several rows; that is why deletes
         * and updates touch all matching rows and getGamesList drops repeated package names.
         */
        private String getCreateTableSql() {
            return "CREATE TABLE " + GameDataCacheImpl.TBL_GAME_INFO + "(_id integer primary key autoincrement,pn TEXT,"
                    + "app_name" + " TEXT,"
                    + "app_size" + " INTEGER,"
                    + "last_used_time" + " LONG,"
                    + "total_used_counts" + " INTEGER,"
                    + "is_boosted" + " INTEGER DEFAULT 0,"
                    + "game_type" + " INTEGER DEFAULT 0,"
                    + "is_user_removed" + " INTEGER DEFAULT 0,"
                    + "install_date" + " LONG,"
                    + "egret_game_url" + " TEXT,"
                    + "egret_game_icon" + " TEXT"
                    + ");";
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(getCreateTableSql());
       }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String addEgretUrlSql;
            String addEgretIconSql;
            // Any version increase adds the two egret columns, unless the table has them already,
            // as one that onCreate made does.
            Cursor columns = db.rawQuery("SELECT * FROM " + GameDataCacheImpl.TBL_GAME_INFO + " LIMIT 0", null);
            // A LIMIT 0 query still yields the column list, so the schema is checked without
            // reading any rows.
            boolean hasEgretColumns = columns.getColumnIndex("egret_game_url") >= 0;
            columns.close();
            if (newVersion > oldVersion && !hasEgretColumns) {
                addEgretUrlSql = "alter table [" + GameDataCacheImpl.TBL_GAME_INFO + "] add [" + "egret_game_url" + "] nvarchar(300)";
                addEgretIconSql = "alter table [" + GameDataCacheImpl.TBL_GAME_INFO + "] add [" + "egret_game_icon" + "] nvarchar(300)";
                db.beginTransaction();
                db.execSQL(addEgretUrlSql);
                db.execSQL(addEgretIconSql);
                // Marking the transaction successful is what makes endTransaction commit both
                // ALTERs; without it they are rolled back.
                db.setTransactionSuccessful();
                db.endTransaction();

            }
        }
    }

    private static final String DATABASE_NAME = "gamecache.db";
    /**
     * A stored database older than this number makes SQLiteOpenHelper call onUpgrade on the next
     * open.
     */
    private static final int DATABASE_VERSION = 11;
    public static final int FALSE = 0;
    public static final String GAME_TYPE = "game_type";
    public static final String IS_BOOSTED = "is_boosted";
    public static final String IS_USER_REMOVED = "is_user_removed";
    public static final int TRUE = 1;
    /**
     * These three selectors choose the query in getGamesList; any other value leaves the cursor
     * null and yields an empty list.
     */
    private static final int TYPE_ALL_BOOSTED = 2;
    private static final int TYPE_ALL_IN_DATABASE = 1;
    private static final int TYPE_ALL_SHOW = 3;
    /**
     * Used as the table name by every query and write here, including the helper's create and
     * alter statements.
     */
    public static String TBL_GAME_INFO = "games";
    private SQLiteOpenHelper mOpenHelper;
    public byte reportException = (byte) 0;
    private WrapperDataBaseFactory mDbFactory = null;
    /**
     * Cached wrapper; it is guarded by the instance lock in getWrapperDataBase.
     */
    private WrapperDataBase mWrapperDataBase = null;

    /**
     * onCreate only resolves the shared helper; SQLiteOpenHelper opens the file lazily, on the
     * first getWritableDatabase call.
     */
    public GameDataCacheImpl(WrapperDataBaseFactory dbFactory) {
        this.mDbFactory = dbFactory;
        onCreate();
    }

    public void enableExceptReport(byte reportException) {
        this.reportException = reportException;
    }

    /**
     * Gives null when the helper cannot be built or the database cannot be opened, so callers must
     * check the result.
     */
    public static SQLiteDatabase getWriteableDatebase() {
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getInstance(GameBoxManager.getAppContext()).getWritableDatabase();
        } catch (Exception e) {
        }
        return db;
    }

    /**
     * When the provider is disabled this returns null even if a wrapper was cached earlier; the
     * cached one is kept and reused if the provider is enabled again.
     */
    public synchronized WrapperDataBase getWrapperDataBase() {
        WrapperDataBase wrapperDataBase = null;
        synchronized (this) {
            if (GameBoostDataProvider.isEnabled()) {
                if (mWrapperDataBase == null) {
                    mWrapperDataBase = mDbFactory.createWrapperDataBase(GameBoxManager.getAppContext(), GameBoostDataProvider.CONTENT_URI);
                }
                wrapperDataBase = mWrapperDataBase;
            }
        }
        return wrapperDataBase;
    }

    /**
     * Returns false only if getInstance throws, in which case mOpenHelper stays unset.
     */
    public boolean onCreate() {
        try {
            mOpenHelper = DatabaseHelper.getInstance(GameBoxManager.getAppContext());
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Removes every row with this package and reports true if at least one went; an empty name, no
     * wrapper or an exception give false.
     */
    public boolean deleteSignalGame(String pkg) {
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(pkg)) {
            WrapperDataBase wrapperDataBase = getWrapperDataBase();
            if (wrapperDataBase != null) {
                try {
                    long result = wrapperDataBase.delete(TBL_GAME_INFO, "pn = ?", new String[]{pkg});
                    if (result > 0) {
                        isSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    /**
     * Overwrites count and time on all rows of the package but never inserts, so a package with no
     * row gives false.
     */
    public boolean updateUsedTimeAndCount(String pkg, int count, long time) {
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(pkg)) {
            WrapperDataBase wrapperDataBase = getWrapperDataBase();
            if (wrapperDataBase != null) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("pn", pkg);
                    values.put("total_used_counts", Integer.valueOf(count));
                    values.put("last_used_time", Long.valueOf(time));
                    long result = wrapperDataBase.update(TBL_GAME_INFO, values, "pn = ?", new String[]{pkg});
                    if (result > 0) {
                        isSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    /**
     * Copies the boosted flag as 1 or 0 and the game type from gameInfo; a null gameInfo throws
     * inside the try and ends as false.
     */
    public boolean updateBoostedState(String pkg, GameModel gameInfo) {
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(pkg)) {
            WrapperDataBase wrapperDataBase = getWrapperDataBase();
            if (wrapperDataBase != null) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("pn", pkg);
                    values.put(IS_BOOSTED, Integer.valueOf(gameInfo.isBoosted() ? TRUE : FALSE));
                    values.put(GAME_TYPE, Integer.valueOf(gameInfo.getGameType()));
                    long result = wrapperDataBase.update(TBL_GAME_INFO, values, "pn = ?", new String[]{pkg});
                    if (result > 0) {
                        isSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    /**
     * Changes only game_type on the package's rows; like the other updates it does not create a
     * missing row.
     */
    public boolean updateBoostGameType(String pkg, int gameType) {
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(pkg)) {
            WrapperDataBase wrapperDataBase = getWrapperDataBase();
            if (wrapperDataBase != null) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("pn", pkg);
                    values.put(GAME_TYPE, Integer.valueOf(gameType));
                    long result = wrapperDataBase.update(TBL_GAME_INFO, values, "pn = ?", new String[]{pkg});
                    if (result > 0) {
                        isSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    /**
     * The sign carries isSystemApp: a system app of size 5000 is stored as -5000, and readers turn
     * -5000 back into 5000 with isSystemApp true. A stored 0 cannot carry the flag.
     */
    private int getDbAppSize(GameModel info) {
        int cacheSize = info.getAppSize();
        if (info.isSystemApp) {
            cacheSize = -cacheSize;
        }
        return cacheSize;
    }

    /**
     * Upserts one game, egret columns included. The caller's model is changed in place when its
     * size is not positive: it gets the default size and is marked as a system app.
     */
    public boolean insertSingleGameCache(GameModel info) {
        boolean isSuccess = false;
        if (info != null) {
            WrapperDataBase wrapperDataBase = getWrapperDataBase();
            if (wrapperDataBase != null) {
                try {
                    long rowResult;
                    ContentValues valuesOne = new ContentValues();
                    valuesOne.put("pn", info.getPackageName());
                    valuesOne.put("app_name", info.getTitle());
                    if (info.getAppSize() <= 0) {
                        info.setAppSize(ApkInfoManager.getDefaultSize());
                        info.isSystemApp = true;
                    }
                    valuesOne.put("app_size", Integer.valueOf(getDbAppSize(info)));
                    valuesOne.put("total_used_counts", Integer.valueOf(info.getTotalUsedCounts()));
                    valuesOne.put("last_used_time", Long.valueOf(info.getLastUsedTime()));
                    valuesOne.put("install_date", Long.valueOf(info.getInstallDate()));
                    valuesOne.put(IS_BOOSTED, Integer.valueOf(info.isBoosted() ? TRUE : FALSE));
                    valuesOne.put(GAME_TYPE, Integer.valueOf(info.getGameType()));
                    valuesOne.put("egret_game_url", info.getEgretGameUrl());
                    valuesOne.put("egret_game_icon", info.getEgretGameIcon());
                    // Update comes first so an existing package keeps its row and _id; insert runs
                    // only when no row matched.
                    long result = wrapperDataBase.update(TBL_GAME_INFO, valuesOne, "pn = ?", new String[]{info.getPackageName()});
                    if (result <= 0) {
                        rowResult = wrapperDataBase.insert(TBL_GAME_INFO, null, valuesOne);
                    } else {
                        rowResult = result;
                    }
                    if (rowResult <= 0) {
                        Log.d("GameBox", "GameDataCache insertSingleGameCache appName = " + info.getTitle() + ", insert failed");
                    }
                    // Reached even when both update and insert report failure, which is only
                    // logged; only an exception makes this return false.
                    isSuccess = true;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    Log.d("GameBox", Log.getStackTraceString(exception));
                }
            }
        }
        return isSuccess;
    }

    /**
     * Upserts each non-null model in list order, without the egret columns, so an updated row
     * keeps its egret values and a new row leaves them null. resultCache is filled only when it
     * has at least one slot per list entry.
     */
    public boolean insertGamesCache(List<GameModel> appList, int[] resultCache) {
        boolean result = false;
        if (appList != null && appList.size() > 0) {
            WrapperDataBase wrapperDataBase = getWrapperDataBase();
            if (wrapperDataBase != null) {
                // Example: for [A, null, B] and a three-slot array, A stored and B failing gives
                // slots 0 and 2 set to 1 and 2, while slot 1 is left as it was.
                boolean needReturnResult = resultCache != null && resultCache.length >= appList.size();
                try {
                    GameModel info;
                    long rowResult;
                    ContentValues values;
                    boolean canReport = false;
                    int i = 0;
                    Iterator<GameModel> it = appList.iterator();
                    while (true) {
                        // The slot index advances for null entries too, so slots stay aligned with
                        // list positions.
                        int slot = i;
                        if (it.hasNext()) {
                            info = it.next();
                            if (info != null) {
                                rowResult = -1;
                                values = new ContentValues();
                                values.put("pn", info.getPackageName());
                                values.put("app_name", info.getTitle());
                                if (info.getAppSize() <= 0) {
                                    info.setAppSize(ApkInfoManager.getDefaultSize());
                                    info.isSystemApp = true;
                                }
                                values.put("app_size", Integer.valueOf(getDbAppSize(info)));
                                values.put("total_used_counts", Integer.valueOf(info.getTotalUsedCounts()));
                                values.put("last_used_time", Long.valueOf(info.getLastUsedTime()));
                                values.put("install_date", Long.valueOf(info.getInstallDate()));
                                values.put(IS_BOOSTED, Integer.valueOf(info.isBoosted() ? TRUE : FALSE));
                                values.put(GAME_TYPE, Integer.valueOf(info.getGameType()));
                                rowResult = wrapperDataBase.update(TBL_GAME_INFO, values, "pn = ?", new String[]{info.getPackageName()});
                                if (rowResult <= 0) {
                                    rowResult = wrapperDataBase.insert(TBL_GAME_INFO, null, values);
                                }
                                if (rowResult <= 0) {
                                    canReport = true;
                                    Log.d("GameBox", "GameDataCache insertGamesCache, appName = " + info.getTitle() + ", insert failed");
                                }
                                if (needReturnResult) {
                                    if (rowResult > 0) {
                                        resultCache[slot] = 1;
                                    } else {
                                        resultCache[slot] = 2;
                                    }
                                }
                            }
                            i = slot + 1;
                        } else {
                            // Reported as success once the list is exhausted, whatever the per-row
                            // outcomes; an exception midway returns false with earlier rows
                            // already written.
                            return true;
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    Log.d("GameBox", Log.getStackTraceString(exception));
                }
            }
        }
        return false;
    }

    /**
     * True when at least one row has this package. Without a wrapper the call throws inside the
     * try and the result is false.
     */
    public boolean isGameExist(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            WrapperDataBase wrapperDataBase = getWrapperDataBase();
            // All columns are fetched only to count the rows; the cursor is closed in the finally
            // block before the count is tested.
            Cursor cursor = wrapperDataBase.queryDetailed(TBL_GAME_INFO, null, "pn = ?", new String[]{pkg}, null, null, null);
            if (cursor != null) {
                int gameCount;
                try {
                    gameCount = cursor.getCount();
                } catch (Exception e) {
                    e.printStackTrace();
                    gameCount = 0;
                } finally {
                    cursor.close();
                }

                if (gameCount > 0) {
                    return true;
                }
                return false;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the first row for the package into a new model, or returns null when there is none.
     * The egret columns are not read here, unlike getGamesList.
     */
    public GameModel getGameModel(String pkg) {
        GameModel info = null;
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        Cursor cursor = null;
        try {
            WrapperDataBase wrapperDataBase = getWrapperDataBase();
            cursor = wrapperDataBase.queryDetailed(TBL_GAME_INFO, null, "pn = ?", new String[]{pkg}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        int isBoosted;
                        boolean isSystemApp;
                        // a partly filled model is still returned if reading a column fails
                        info = new GameModel();
                        String packageName = cursor.getString(cursor.getColumnIndex("pn"));
                        isBoosted = cursor.getInt(cursor.getColumnIndex(IS_BOOSTED));
                        String appName = cursor.getString(cursor.getColumnIndex("app_name"));
                        long lastUsedTime = cursor.getLong(cursor.getColumnIndex("last_used_time"));
                        long installDate = cursor.getLong(cursor.getColumnIndex("install_date"));
                        int totalUsedCounts = cursor.getInt(cursor.getColumnIndex("total_used_counts"));
                        int appSize = cursor.getInt(cursor.getColumnIndex("app_size"));
                        if (appSize < 0) {
                            appSize = -appSize;
                            isSystemApp = true;
                        } else {
                            isSystemApp = false;
                        }
                        int gameType = cursor.getInt(cursor.getColumnIndex(GAME_TYPE));
                        info.setGameType(gameType);
                        // Boost percent is the usage ratio times 100, truncated: a ratio of 0.457
                        // gives 45.
                        float ratio = ApkInfoManager.getInstance().getUsageRatio(packageName);
                        info.setBoostPercent((int) (100.0f * ratio));
                        info.setPackageName(packageName);
                        info.setTitle(appName);
                        info.setBoosted(isBoosted > 0);
                        info.setAppSize(appSize);
                        info.isSystemApp = isSystemApp;
                        info.setTotalUsedCounts(totalUsedCounts);
                        info.setLastUsedTime(lastUsedTime);
                        info.setInstallDate(installDate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable th) {
                    cursor.close();
                    throw th;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return info;
    }

    /**
     * Runs the query chosen by type and turns rows into models, keeping only rows with a non-empty
     * package that is installed or has game type 5. Only the first model for each package is kept.
     * A failing row is logged and skipped, and the cursor is always closed.
     */
    private List<GameModel> getGamesList(int type, int count, boolean isCalcBoostPercent) {
        HashSet<String> pnSet = new HashSet();
        List<GameModel> list = new ArrayList();
        Cursor cursor = null;

        try {
            WrapperDataBase wrapperDataBase = getWrapperDataBase();
            Log.d("GameBox", "GameDataCache getGamesList type = " + type);
            switch (type) {
                case TYPE_ALL_IN_DATABASE:
                    cursor = wrapperDataBase.queryDetailed(TBL_GAME_INFO, null, null, null, null, null, null);
                    break;
                case TYPE_ALL_BOOSTED:
                    // Boosted rows are those with is_boosted 1, excluding game type 2, which the
                    // show query also excludes.
                    cursor = wrapperDataBase.queryDetailed(TBL_GAME_INFO, null, "is_boosted = ? and game_type != ?", new String[]{"1", String.valueOf(2)}, null, null, null);
                    break;
                case TYPE_ALL_SHOW:
                    cursor = wrapperDataBase.queryDetailed(TBL_GAME_INFO, null, "game_type != ?", new String[]{String.valueOf(2)}, null, null, null);
                    break;
            }

            if (cursor == null) {
                Log.d("GameBox", "GameDataCache getGamesList, cursor is null");
            } else {
                Log.d("GameBox", "GameDataCache getGamesList count = " + cursor.getCount());
                // Only logs which check failed; the list stays empty.
                if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                    if (!cursor.moveToFirst()) {
                        Log.d("GameBox", "GameDataCache getGamesList, cursor moveToFirst failed");
                    } else if (cursor.getCount() == 0) {
                        Log.d("GameBox", "GameDataCache getGamesList, cursor count is zero");
                    }
                } else {
                    do {
                        // Checked before reading each row, so the list never grows past count; a
                        // count of zero or less means no limit. Rows that are filtered out do not
                        // use up the limit.
                        if (count > 0 && list.size() >= count) {
                            break;
                        }
                        try {
                            String pkg = cursor.getString(cursor.getColumnIndex("pn"));
                            String appName = cursor.getString(cursor.getColumnIndex("app_name"));
                            String url = cursor.getString(cursor.getColumnIndex("egret_game_url"));
                            String icon = cursor.getString(cursor.getColumnIndex("egret_game_icon"));
                            int isBoosted = cursor.getInt(cursor.getColumnIndex(IS_BOOSTED));
                            long lastUsedTime = cursor.getLong(cursor.getColumnIndex("last_used_time"));
                            long installDate = cursor.getLong(cursor.getColumnIndex("install_date"));
                            int totalUsedCounts = cursor.getInt(cursor.getColumnIndex("total_used_counts"));
                            int appSize = cursor.getInt(cursor.getColumnIndex("app_size"));
                            boolean isSystemApp = false;
                            if (appSize < 0) {
                                appSize = -appSize;
                                isSystemApp = true;
                            }
                            int gameType = cursor.getInt(cursor.getColumnIndex(GAME_TYPE));
                            boolean exists;
                            // Rows of type 5 skip the installed check and are kept even without a
                            // matching package on the device.
                            if (gameType == 5) {
                                exists = true;
                            } else {
                                exists = PackageUtils.isInstalled(GameBoxManager.getAppContext(), pkg);
                            }

                            if (!TextUtils.isEmpty(pkg) && exists) {
                                GameModel info = new GameModel();
                                info.setGameType(gameType);
                                if (isCalcBoostPercent) {
                                    int percent = (int) (ApkInfoManager.getInstance().getUsageRatio(pkg) * 100.0F);
                                    info.setBoostPercent(percent);
                                }
                                info.setPackageName(pkg);
                                info.setTitle(appName);
                                info.setBoosted(isBoosted > 0);
                                info.setAppSize(appSize);
                                info.isSystemApp = isSystemApp;
                                info.setTotalUsedCounts(totalUsedCounts);
                                info.setLastUsedTime(lastUsedTime);
                                info.setInstallDate(installDate);
                                info.setEgretGameUrl(url);
                                info.setEgretGameIcon(icon);
                                if (!pnSet.contains(info.getPackageName())) {
                                    list.add(info);
                                    pnSet.add(info.getPackageName());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("GameBox", Log.getStackTraceString(e));
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            Log.d("GameBox", Log.getStackTraceString(e2));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        pnSet.clear();
        return list;
    }

    public int getShowGameCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            // Counts distinct packages other than game type 2 without the installed filter, so
            // this can be larger than getAllGamesList().size(). Without a wrapper the call throws
            // and the count stays 0.
            cursor = getWrapperDataBase().queryDetailed(TBL_GAME_INFO, new String[]{"distinct pn"}, "game_type != ?", new String[]{String.valueOf(2)}, null, null, null);
            if (cursor == null) {
                return 0;
            }
            try {
                count = cursor.getCount();
            } catch (Throwable th) {
                cursor.close();
                throw th;
            }
        } catch (Exception e) {
            return count;
        }
        try {
            cursor.close();
        } catch (Exception e2) {
        }
        return count;
    }

    /**
     * Counts distinct packages over the whole table, with no type or install filter; the finally
     * block closes the cursor after the count is taken.
     */
    public int getGameCountInDatabase() {
        Cursor cursor = null;
        WrapperDataBase wrapperDataBase;
        try {
            wrapperDataBase = getWrapperDataBase();
            if (wrapperDataBase != null) {
                cursor = wrapperDataBase.queryDetailed(TBL_GAME_INFO, new String[]{"distinct pn"}, null, null, null, null, null);
                if (cursor != null) {
                    try {
                        return cursor.getCount();
                    } finally {
                        cursor.close();
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public List<GameModel> getAllGamesList() {
        // Every game except type 2, with no limit.
        return getGamesList(TYPE_ALL_SHOW, -1, true);
    }

    /**
     * When isNeedUsageRatio is false, the models' boost percent is left unset.
     */
    public List<GameModel> getAllGamesList(boolean isNeedUsageRatio) {
        return getGamesList(TYPE_ALL_SHOW, -1, isNeedUsageRatio);
    }

    public List<GameModel> getBoostedGamesList() {
        // No limit.
        return getGamesList(TYPE_ALL_BOOSTED, -1, true);
    }

    /**
     * Same query as getBoostedGamesList(); passing false skips the usage ratio lookup for each
     * game.
     */
    public List<GameModel> getBoostedGamesList(boolean isNeedUsageRatio) {
        return getGamesList(TYPE_ALL_BOOSTED, -1, isNeedUsageRatio);
    }

    public List<GameModel> getGamesByCount(boolean getAllGames, int count) {
        // true selects TYPE_ALL_SHOW and false selects TYPE_ALL_BOOSTED; count caps the list as in
        // getGamesList.
        int type = getAllGames ? 3 : 2;
        return getGamesList(type, count, true);
    }

    public List<GameModel> getAllGameInDatabase() {
        // Every row, still filtered to installed packages or type 5.
        return getGamesList(TYPE_ALL_IN_DATABASE, -1, true);
    }
}
