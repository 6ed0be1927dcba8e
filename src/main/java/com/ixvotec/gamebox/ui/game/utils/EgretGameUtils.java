/*
 * Manages Egret H5 games stored under the app's private files directory as egret/<pkg>, and their
 * home-screen shortcuts. createShortcut broadcasts the launcher INSTALL_SHORTCUT action with a
 * launch intent for GameEgretActivity that carries title, package, URL and origin extras, then
 * records the shortcut flag in GameBoxPrefs. removeGame deletes the folder, broadcasts
 * UNINSTALL_SHORTCUT, clears that flag and drops the cached GameModel. hasShortcut asks the
 * launcher where it can, and falls back to the stored flag where it cannot.
 */
package com.ixvotec.gamebox.ui.game.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.ixvotec.gamebox.base.util.system.LauncherUtil;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.func.cache.GameModelCache;
import com.ixvotec.gamebox.ui.game.GameEgretActivity;
import com.ixvotec.gamebox.util.DebugConfig;

import java.io.File;

import org.egret.egretframeworknative.egretjni.FileTool;

public class EgretGameUtils {

    /**
     * Subfolder of getFilesDir() that holds one folder per game, named by package, e.g.
     * files/egret/<pkg>.
     */
    public static final String EGRET_DIR = "egret";
    public static final int FROM_TYPE_1 = 1;
    public static final int FROM_SHORTCUT = 2; //来自快捷方式
    public static final int FROM_TYPE_3 = 3;

    /**
     * Extra keys that createShortcut puts on the GameEgretActivity launch intent; EXTRA_FROM
     * carries one of the FROM_ constants.
     */
    public static final String EXTRA_TITLE = "game_h5_title";
    public static final String EXTRA_PKG = "game_h5_pkg";
    public static final String EXTRA_URL = "game_h5_url";
    public static final String EXTRA_FROM = "game_h5_from";

    /**
     * True only if the package folder exists, is a directory and has at least one entry, so an
     * empty folder counts as no game files.
     */
    public static boolean hasGameFiles(Context context, String pkg) {

        String egretDir = new File(context.getFilesDir(), EGRET_DIR).getAbsolutePath();
        File file = new File(egretDir + File.separator + pkg);
        DebugConfig.log("---------", file.getAbsolutePath() + "....." + file.exists());
        return file.exists() && file.isDirectory() && file.list().length > 0;
    }

    /**
     * The result of deleteGameFiles is not checked, so the shortcut, flag and cache entry are
     * cleared even when the folder is missing (-1) or deletion fails (0).
     */
    public static void removeGame(Context context, GameModel gameModel) {
        // 删除游戏文件
        deleteGameFiles(context, gameModel.getPackageName());
        // 删除游戏快捷方式
        deleteShortcut(context, gameModel.getTitle());
        // The flag is reset even if deleteShortcut skipped its broadcast, and hasShortcut reads
        // this flag for launchers it cannot query.
        GameBoxPrefs.getInstance(context).setShortcutAdded(gameModel.getPackageName(), false);
        GameModelCache.getInstance().remove(gameModel.getPackageName());
    }

    /**
     * 删除h5游戏
     *
     * @return 1:成功, 0:失败, -1:目录不存在或为空
     */
    public static int deleteGameFiles(Context context, String pkg) {
        String egretDir = new File(context.getFilesDir(), EGRET_DIR).getAbsolutePath();
        File file = new File(egretDir + File.separator + pkg);
        DebugConfig.log("egret---isDirectory--", file.isDirectory() + "----" + file.getAbsolutePath());
        // An existing but empty folder is not deleted and gives -1, the same result as a missing
        // folder.
        if (file.exists() && file.isDirectory() && file.listFiles().length >= 1) {
            // Maps the boolean from the Egret native FileTool to 1 on success and 0 on failure.
            return FileTool.DeleteFolder(file.getAbsolutePath()) ? 1 : 0;
        }
        return -1;
    }

    /**
     * 从路径中获取图片
     */
    public static Bitmap loadBitmap(String path) {
        File file = new File(path);
        // Gives null for a missing file; BitmapFactory.decodeFile also returns null when the file
        // cannot be decoded.
        if (file.exists()) {
            return BitmapFactory.decodeFile(path);
        }
        return null;
    }

    public static boolean isSdcardMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * 创建快捷方式
     */
    public static void createShortcut(Context context, String title,
                                        String url, String pkg, Bitmap bitmap) {
        // Built like a launcher icon intent, with ACTION_MAIN and CATEGORY_LAUNCHER, and aimed
        // explicitly at GameEgretActivity through the application context.
        Intent shortcutIntent = new Intent();
        shortcutIntent.setClass(GameBoxManager.getAppContext(), GameEgretActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.putExtra(EgretGameUtils.EXTRA_FROM, EgretGameUtils.FROM_SHORTCUT);
        shortcutIntent.putExtra(EgretGameUtils.EXTRA_URL, url);
        shortcutIntent.putExtra(EgretGameUtils.EXTRA_PKG, pkg);
        shortcutIntent.putExtra(EgretGameUtils.EXTRA_TITLE, title);
        Intent intent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        // Asks the launcher not to add a second icon when one with this name exists.
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        context.sendBroadcast(intent);
        // The flag is set as soon as the broadcast is sent, with no confirmation that the launcher
        // added the icon.
        GameBoxPrefs.getInstance(context).setShortcutAdded(pkg, true);
    }

    /**
     * 删除快捷方式
     */
    public static void deleteShortcut(Context context, String title) {
        // Skipped when the title is empty, because the shortcut is named by title, or when
        // LauncherUtil reports shortcuts unsupported.
        if(!TextUtils.isEmpty(title) && LauncherUtil.isShortcutSupported(context)) {
            // Rebuilds the launch intent with the same class, action, category and flags as
            // createShortcut, but without its extras.
            Intent shortcut = new Intent();
            shortcut.setClass(GameBoxManager.getAppContext(), GameEgretActivity.class);
            shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            shortcut.setAction(Intent.ACTION_MAIN);
            shortcut.addCategory(Intent.CATEGORY_LAUNCHER);
            Intent intent = new Intent(
                    "com.android.launcher.action.UNINSTALL_SHORTCUT");
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 是否有快捷方式
     */
    public static boolean hasShortcut(Context context, String title, String pkg, boolean inLocal) {
        boolean isHasShortcut = false;
        // A null context or no known default launcher gives false without looking further.
        if(context == null) return false;

        String defLauncher = LauncherUtil.getInstance().getDefaultLauncherPackage(false);
        if(TextUtils.isEmpty(defLauncher)) {
            return isHasShortcut;
        }

        //第三方launcher
        if(LauncherUtil.isThirdPartyLauncher(defLauncher)) {
            if (!TextUtils.isEmpty(title)) {
                isHasShortcut = com.ixvotec.gamebox.base.util.AppInfoUtils.hasShortcut(context, title, GameEgretActivity.class.getName());
            }
        } else if(LauncherUtil.canQueryShortcut(defLauncher)) {
            // Every game's shortcut opens the same activity, so the title tells them apart.
            isHasShortcut = !TextUtils.isEmpty(title)
                    && com.ixvotec.gamebox.base.util.AppInfoUtils.hasShortcut(context, title, GameEgretActivity.class.getName());
        } else {
            // For a launcher that is neither third-party nor queryable, the stored flag is used
            // only when inLocal is true; with inLocal false the result stays false even if
            // createShortcut ran.
            if(inLocal){
                isHasShortcut = GameBoxPrefs.getInstance(context).isShortcutAdded(pkg);
            }
        }

        return isHasShortcut;
    }
}
