/*
 * Static entry points that a host app calls, each handing off to a GameBox singleton or UI class:
 * GameBoxManager for setup and settings, FloatWindowManager for the float ball, GameModelCache and
 * ApkInfoManager for counts and percentages, and the dialog and activity classes for screens.
 * Several methods ignore any caller context and use the one GameBoxManager holds, so they depend
 * on the context initGameBoxSdk passed to init. showRecommendDialogByGameStyle is the only method
 * that decides anything itself, using three CloudConfig switches and the user-activated flag.
 */
package com.ixvotec.gamebox.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.func.cache.GameModelCache;
import com.ixvotec.gamebox.service.PermanentService;
import com.ixvotec.gamebox.ui.game.GameBoxGuideDialogActivity;
import com.ixvotec.gamebox.ui.game.GameDialogLauncher;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.ui.game.RecommendBoostActivity;
import com.ixvotec.gamebox.ui.game.RecommendDialog;
import com.ixvotec.gamebox.ui.game.extra.FloatWindowManager;
import com.ixvotec.gamebox.ui.game.utils.GameIconComposer;
import com.ixvotec.gamebox.ui.game.utils.GuideHelper;
import com.ixvotec.gamebox.util.DebugConfig;
import com.drarivik.cloudconfig.callback.CloudConfigCallback;

import java.util.HashMap;
import java.util.List;
import com.ixvotec.gamebox.util.ApkInfoManager;
import com.ixvotec.gamebox.base.util.system.PackageUtils;

/**
 * GameBox横竖屏SDK接口实现类，主要提供各种横竖屏公共接口
 * 
 */
@SuppressWarnings("unused")
public class GameBoxAgent {

	public static void enableDebug() {
		// Sets a process-wide static flag; nothing in this class turns it back off.
		DebugConfig.DEBUG = true;
	}

	/**
	 * Implemented by the host and handed to GameReporter through setReportProxy; what the boolean
	 * result means is decided there.
	 */
	public interface ReportProxy{
		boolean report(String action, HashMap<String, String> param);
	}

	public static final String ACTION_PROBLEM_EXIT_BROCAST = "com.ixvotec.gamebox.sdk.exitproblem";
	/**
	 * 初始化GameBox SDK
	 * 
	 * @param context
	 */
	public static void initGameBoxSdk(Context context) {
		// An Activity is swapped for its application context so the manager does not keep an
		// Activity alive after it finishes; any other Context is passed as given.
		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}
		GameBoxManager.getInstance().init(context);
	}

	/**
	 * 设置通知图标ID
	 * 
	 * @param notificationIconId
	 */
	public static void setNotificationIconId(int notificationIconId) {
		// The id is passed unchanged to GameBoxManager's setPageType.
		GameBoxManager.getInstance().setPageType(notificationIconId);
	}

	/**
	 * 创建盒子快捷方式
	 * 
	 * @return true ：成功 ； false : 失败
	 */
	public static boolean createGameBoxShortcut() {
		return GameIconComposer.createShortcut(GameBoxManager.getInstance()
				.getContext(), 0);
	}

	/**
	 * 跳转盒子首页
	 * 
	 * @param context
	 *            上下文
	 */
	public static void openGameBox(Context context, int position) {
		// Launches with the context held by GameBoxManager and the given position.
		GameDialogLauncher.launch(GameBoxManager.getInstance().getContext(), position);
	}

	/**
	 * 获取收集到的游戏个数
	 * 
	 * @return
	 */
	public static int getShowGameCount() {
		return GameModelCache.getInstance().getGameCount();
	}

	/**
	 * 显示横竖屏盒子推荐对话框
	 */
	public static void showGameBoxRecommendDialog(Activity activity,
			int posId, int priId,
			DialogInterface.OnDismissListener dismissListener) {
		// posId and priId go to RecommendDialog unchanged, together with a null argument and the
		// fixed value 4.
		new RecommendDialog(activity, posId, priId, null, dismissListener, 4)
				.show();
	}

	/**
	 * 显示横竖屏盒子指引引导对话框
	 */
	public static void showGameBoxGuideDialog(final Context context) {
		Intent intent = new Intent(context, GameBoxGuideDialogActivity.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
		// context; without it startActivity throws.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 获取盒子快捷方式图标
	 * 
	 * @return Bitmap 盒子图标
	 */
	public static Bitmap getGameBoxShortcutIcon() {
		return GameIconComposer.getShortcutIcon();
	}

	/**
	 * 获取当前最新加速百分比
	 * 
	 * @return
	 */
	public static int getBoostPercent() {
		return ApkInfoManager.getInstance().getBoostPercent();
	}

	/**
	 * 设置渠道号
	 * 
	 * @param channelId
	 *            渠道号
	 */
	public static void setProcessNameContains(final String channelId) {
		// The string is stored as the channel id on GameBoxManager.
		GameBoxManager.getInstance().setChannelId(channelId);
	}

	/**
	 * 设置配置化回调接口
	 */
	public static void setCloudConfigCallback(CloudConfigCallback callback) {
		GameBoxManager.getInstance().setCloudConfigCallback(callback);
	}

	/**
	 * 是否可以引导盒子
	 * 
	 * @return true 可以引导盒子 false 不可以引导盒子
	 */
	public static boolean shouldEnableGameBoxGuide() {
		// Checks with the manager's context and the second argument fixed to true.
		return GuideHelper.shouldEnableGuide(GameBoxManager.getInstance().getContext(), true);
	}

	/**
	 * 设置上报代理
	 */
	public static void setReportProxy(ReportProxy reportProxy) {
		GameReporter.setReportProxy(reportProxy);
	}

	/**
	 * 获取最近游戏icon列表
	 *
	 * @param count
	 *            获取icon个数
	 * @return List<Drawable>
	 */
	public static List<Drawable> getRecentGameIcon(int count) {
		return GameUiUtils.getTopGameDrawables(count);
	}

	/** 浮标 **/

	/**
	 * 展示浮标
	 * 
	 * @param activity
	 */
	public static void showFloatBall(Activity activity, int parentViewId,
			int roundViewId) {
		FloatWindowManager floatWindowManager = FloatWindowManager.getInstance();
		// init must come before show so the window is bound to this activity's parent and round
		// views.
		floatWindowManager.init(activity, parentViewId, roundViewId);
		floatWindowManager.show();
	}

	/**
	 * 隐藏浮标
	 */
	public static void hideFloatBall() {
		FloatWindowManager.getInstance().hideHandler();
	}

	/**
	 * 销毁浮标
	 */
	public static void destroyFloatBall() {
		FloatWindowManager.getInstance().reset();
	}

	/**
	 * 浮标数字刷新
	 */
	public static void refreshFloatBallNumber() {
		FloatWindowManager floatWindowManager = FloatWindowManager.getInstance();
		// The tip is refreshed only while the manager reports it is not cleaned.
		if (!floatWindowManager.isCleaned()) {
			floatWindowManager.showCurrentTip();
		}
	}

	/**
	 * 游戏退出时检测是否需要显示提示框
	 */
	public static void gameExitCheckTip() {
		FloatWindowManager.getInstance().checkGameExitTip();
	}

	/**
	 * 扫描游戏
	 * @param context
	 */
	public static void scanGame(Context context) {
		// The scan runs inside PermanentService, started with its scan action.
		GameBoxManager.startPermanentService(context, PermanentService.ACTION_SCAN_GAMES);
	}

	/**
	 * 根据云端开关显示推荐加速页面
	 *
	 * @param context
	 * @param pkgName
	 *            游戏包名
	 */
	public static void showRecommendDialogByGameStyle(Context context,
			String pkgName) {
		// The boost page opens only if the SDK close switch is off, then either the active-only
		// switch is off or the user is activated, and finally the recommend-boost close switch is
		// off. With no cloud values the defaults are false, false and true, so the last check
		// fails and nothing opens.
		if (!CloudConfig.getBoolean("switch", "game_sdk_close_switch",
				false)) {
			if (!CloudConfig.getBoolean("switch", "game_close_active", false)
					|| GameBoxPrefs.getInstance(context).isUserActivated()) {
				if (!CloudConfig.getBoolean("switch", "game_recommendboost_close_switch",
						true)) {
					RecommendBoostActivity.startBoost(context, PackageUtils.getAppName(context, pkgName));
				}
			}
		}
	}

	/**
	 * 获取用户是否点击过浮标，点击过返回true
	 *
	 * @param context
	 * @return true/false
	 */
	public static boolean getUserClickFloatBallStatus(Context context) {
		// Reads the same activated flag that showRecommendDialogByGameStyle checks.
		return GameBoxPrefs.getInstance(context).isUserActivated();
	}

}
