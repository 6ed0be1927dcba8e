/*
 * Shows a draggable floating ball in a popup over a game activity, displaying a used-memory
 * percentage and starting a memory optimization when tapped. init records a start point from an
 * anchor view. show builds the ball once, wires its touch handling, and one second later places it
 * at the first-show or persisted position, reports the show and picks a tip. Tips appear in a
 * second popup beside the ball and hide after six seconds. Drag and position state sit in static
 * fields shared by the touch listener, the delayed show and tip placement, and reset must run
 * before show can build the ball again.
 */
package com.ixvotec.gamebox.ui.game.extra;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.base.util.format.MemoryFormatter;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.base.util.system.PackageUtils;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.core.ActivityStyleHelper;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.ui.game.GameDialogLauncher;
import com.ixvotec.gamebox.ui.game.GameMemoryOptimizer;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.ui.game.MemoryInfo;
import com.ixvotec.gamebox.ui.game.extra.animation.ObjectAnimation;
import com.ixvotec.gamebox.ui.game.tip.TipSceneMatcher;
import com.ixvotec.gamebox.ui.game.tip.TipSelector;
import com.ixvotec.gamebox.ui.game.utils.GameLog;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 浮窗
 */
public class FloatWindowManager {

    /**
     * Host activity; null before init or show and after reset, and several methods return early or
     * fall back to a live reading when it is null.
     */
    private Activity activity;
    /**
     * Root of the inflated ball layout; hideHandler and showHandler toggle its visibility rather
     * than dismissing the popup.
     */
    private View handlerView;
    private PopupWindow handlerPopup;
    /**
     * The round ball view, assigned only while show builds the ball; setMemoryPercent checks it
     * for null before refreshing.
     */
    CircleBackgroundTextView tipsHandler;
    /**
     * Release threshold in pixels for 10 dp: a release closer than this to the press point in both
     * axes counts as a tap, while ACTION_MOVE uses a raw 10 px for when the window starts
     * following.
     */
    private final int touchSlop = DisplayUtils.dpToPx(GameBoxManager.getAppContext(), 10);

    private PopupWindow tipsPopup;
    private View tipsView;
    private TextView tipsMessage;
    /**
     * Cached percentage drawn on the ball; 0 means not yet loaded, and computeMemoryPercent then
     * takes the last persisted value.
     */
    private int memoryPercent = 0;
    /**
     * Percentage reported by the optimizer after a type-2 result; computeMemoryPercent applies it
     * once, while cleaned is set.
     */
    private int pendingPercent = 0;
    /**
     * Set by showHandler so that the next refreshHandler slides the ball in before rotating it.
     */
    private boolean needSlideIn = false;
    /**
     * True once show has built the ball; show() then only re-reveals it, and reset clears it so
     * the next show builds anew.
     */
    private boolean initialized = false;
    /**
     * Created with the singleton, so it is bound to the looper of the thread that loads this
     * class; delayed shows, tip hides and optimizer toasts all run through it.
     */
    private Handler handler = new Handler();
    /**
     * Once set by hideHandler, taps are reported under category 2 instead of 1.
     */
    private boolean hidden = false;
    /**
     * Set after a type-2 clean result and cleared when computeMemoryPercent applies
     * pendingPercent.
     */
    private boolean cleaned = false;
    /**
     * Makes the end of the next rotation replay the clean animation once.
     */
    private boolean pendingCleanTip = false;

    /**
     * The optimizer interval in seconds converted to milliseconds; for 300 s this is 300000, and a
     * last-shown stamp older than that forces a fresh reading.
     */
    private final long idleThresholdMs = GameMemoryOptimizer.getInstance().getOpenOptimizeInterval() * 1000;
    /**
     * onResult divides this by 1024 before expressing the freed KB as a percentage of it.
     */
    final long totalMemory = MemoryInfo.getTotalMemory();

    /**
     * Eager singleton, built when the class loads.
     */
    private static FloatWindowManager instance = new FloatWindowManager();

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        return instance;
    }

    /**
     * Anchor right edge and vertical centre in window coordinates, used by show() when the ball
     * has not been built yet.
     */
    private int startX, startY;

    /**
     * Binds the ball to the host's activity. On its first show the ball sits at the right edge
     * of the round view, centred on it; without that view, of the parent view.
     */
    public void init(Activity activity, int parentViewId, int roundViewId) {
        this.activity = activity;
        // The round view takes priority; the parent view is only the fallback.
        View anchor = activity.findViewById(roundViewId);
        if (anchor == null) {
            anchor = activity.findViewById(parentViewId);
        }
        // If neither view exists the start point keeps its previous value, 0 on first use.
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            // For an anchor at (100, 200) sized 300 by 80, the start point is (400, 240).
            startX = location[0] + anchor.getWidth();
            startY = location[1] + anchor.getHeight() / 2;
        }
    }

    /**
     * Shows the ball at the place init found, or shows it again after hideHandler.
     */
    public void show() {
        // showHandler acts only when the ball is INVISIBLE, so a second show without hideHandler
        // does nothing.
        if (initialized) {
            showHandler();
        } else {
            show(activity, startX, startY);
        }
    }

    /* 定义浮窗位置 */
    static int touchDownX = 0, touchDownY = 0, currentX = 0, currentY = 0, windowX = 0,
            windowY = 0, savedX = 0, savedY = 0, maxX = 0, lastY, screenWidth = 0;
    static int handlerSize = 0;

    /**
     * Builds the ball once for this activity unless cloud config disables it, or the active-clean
     * switch is set and the user has not yet tapped the ball.
     */
    public void show(Activity activity, int startX, int startY) {
        this.activity = activity;

        // 如果云端关闭了就不显示
        if (CloudConfig.getBoolean("switch","game_sdk_close_switch", false)) return;
        //云控关闭游戏主动清理功能，需要判断是否用户已经打开开关，打开开关才显示
        if(CloudConfig.getBoolean("switch","game_close_active",false) && !GameBoxPrefs.getInstance(this.activity).isUserActivated()) {
            return;
        }
        if (activity == null) {
            return;
        }

        // Everything below runs once per build; later calls return here until reset clears
        // initialized.
        if (!initialized) {
            final ActivityStyleHelper styleHelper = ActivityStyleHelper
                    .getInstance(activity);
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            handlerView = inflater.inflate(R.layout.gamebox_tag_floating, null);
            tipsHandler = (CircleBackgroundTextView) handlerView.findViewById(R.id.float_tips_handler);
            // Uses the cached or persisted percentage unless the last show is older than the idle
            // threshold.
            int percent = computeMemoryPercent(false);
            //进行圆形进度条和动画的初始化控制
            tipsHandler.setPercent(percent, true, false);
            tipsHandler.setVisibility(View.VISIBLE);
            // Ball size drives the first-show offset, the right snap limit, the tip minimum height
            // and the left-side tip x.
            handlerSize = tipsHandler.getRealWidth();
            // The popup is created non-focusable, so key input stays with the game.
            handlerPopup = new PopupWindow(handlerView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, false);

            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            // Display width at build time; half of it decides which edge the ball snaps to and
            // which side a tip appears on.
            screenWidth = wm.getDefaultDisplay().getWidth();

            tipsHandler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cleanMemory(FloatWindowManager.this.activity);
                }
            });

            // Drives drag, edge snapping and tap detection from raw screen coordinates.
            tipsHandler.setOnTouchListener(new View.OnTouchListener() {
                // True until the popup has been moved once during this build.
                boolean initial = true;
                // Marks a press whose drag landed exactly on (0, 0) before any real move, so that
                // the release is taken as a tap.
                boolean reachedOrigin = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Raw coordinates are used because the view itself moves with the
                            // popup during a drag.
                            touchDownX = (int) event.getRawX();
                            touchDownY = (int) event.getRawY();
                            reachedOrigin = false;
                            // A press released without moving is a tap, wherever the last drag ended.
                            currentX = touchDownX;
                            currentY = touchDownY;
                            // Any press closes an open tip.
                            hideTips();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            currentX = (int) event.getRawX();
                            currentY = (int) event.getRawY();
                            int dX = currentX - touchDownX;
                            int dY = currentY - touchDownY;
                            // Moves under 10 px in both axes leave the window in place, but
                            // currentX and currentY are already updated for the release check.
                            if (Math.abs(dX) < 10 && Math.abs(dY) < 10) {
                                break;
                            }
                            // New position is the saved position plus the drag delta; saved (900,
                            // 400) dragged by (-50, +30) gives (850, 430).
                            windowX = dX + savedX;
                            windowY = savedY + dY;
                            // 初次移动落在原点时不更新位置，抬起时按点击处理
                            if (!initial || windowX != 0 || windowY != 0) {
                                // Width and height of -1 keep the popup size; only the position
                                // changes.
                                handlerPopup.update(windowX, windowY, -1, -1,
                                        true);
                                initial = false;
                            } else {
                                // The window stays put and the release below is handled as a tap.
                                reachedOrigin = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // The tap test compares press and last move points, so a press with no
                            // move, where both were set to the press point, is a tap.
                            if ((Math.abs(touchDownX - currentX) < touchSlop && Math.abs(touchDownY
                                    - currentY) < touchSlop)
                                    || reachedOrigin) {
                                // 位移很小、等同于点击
                                cleanMemory(activity);
                            } else if (currentX > screenWidth / 2) {
                                // With a 1080 px wide screen, a release at x 700 is past 540, so
                                // the ball slides to maxX; windowX jumps to the target at once so
                                // the next drag starts from the edge.
                                animateWindowX(handlerPopup, windowX, maxX, windowY);
                                windowX = maxX;
                            } else {
                                // Releases on the left half snap to x 0.
                                animateWindowX(handlerPopup, windowX, 0, windowY);
                                windowX = 0;
                            }

                            // The saved point becomes the base of the next drag, and persisting it
                            // lets a later build restore it.
                            savedX = windowX;
                            savedY = windowY;

                            styleHelper.setFloatX(savedX);
                            styleHelper.setFloatY(savedY);
                            break;
                    }

                    // Every event is consumed, so taps are handled through the ACTION_UP branch.
                    return true;
                }

            });
            handlerPopup.setTouchable(true);
            handlerPopup.setOutsideTouchable(true);

            // The ball appears one second after show returns; initialized is already true by then,
            // so another show call in that second builds nothing more.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View parentView = activity.getWindow().getDecorView();
                    // First show puts the ball's right edge on startX and centres it on startY;
                    // start (400, 240) with size 120 gives (280, 180).
                    if (styleHelper.isFirstShow()) {
                        savedX = startX - handlerSize;
                        savedY = startY - handlerSize / 2;

                        styleHelper.setFirstShow(false);
                        styleHelper.setFloatX(savedX);
                        styleHelper.setFloatY(savedY);
                    } else {
                        // Later builds reuse the position persisted after the last drag.
                        savedX = styleHelper.getFloatX();
                        savedY = styleHelper.getFloatY();
                    }

                    // Right snap position, so that the ball's right edge meets the screen edge.
                    maxX = screenWidth - handlerSize;
                    lastY = savedY;
                    windowX = savedX;
                    windowY = savedY;
                    // Seeds currentX so that isOnRightSide works before any touch.
                    currentX = savedX;
                    currentY = savedY;
                    handlerPopup.showAtLocation(parentView, Gravity.NO_GRAVITY, savedX,
                                                savedY);
                    // 上报事件
                    GameReporter.report(1, 1, percent);

                    // Stamps the show time and percentage that isIdleTooLong and
                    // computeMemoryPercent read back.
                    saveLastShown();
                    checkAndShowTip(percent);
                }
            }, 1000);

            initialized = true;
        }
    }

    // Closes the pop-ups
    public void dismissPopups() {
        // Popups stay created; showHandler does not reopen a dismissed ball, only a new show after
        // reset does.
        if (handlerPopup != null) {
            handlerPopup.dismiss();
        }
        if (tipsPopup != null) {
            tipsPopup.dismiss();
        }
    }

    /**
     * Only a ball hidden by hideHandler is revealed; needSlideIn must be set before
     * showCurrentTip, because that leads to refreshHandler, which reads it.
     */
    public void showHandler() {
        if (handlerView != null && handlerView.getVisibility() == View.INVISIBLE) {
            needSlideIn = true;
            showCurrentTip();
            // 上报事件
            GameReporter.report(2, 1, memoryPercent);
            handlerView.setVisibility(View.VISIBLE);
            saveLastShown();
        }
    }

    /**
     * Hiding keeps the popup open with an invisible view, so the saved position is kept.
     */
    public void hideHandler() {
        hidden = true;
        if (handlerView != null) {
            hideTips();
            handlerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A zero memoryPercent makes the next computeMemoryPercent reload the persisted value.
     */
    public void reset() {
        initialized = false;
        // Nothing left to show, and no views of the old activity kept for the next one.
        handler.removeCallbacksAndMessages(null);
        dismissPopups();
        tipsPopup = null;
        tipsView = null;
        tipsMessage = null;
        activity = null;
        handlerView = null;
        memoryPercent = 0;
    }

    private void hideTips() {
        if (tipsPopup != null) {
            tipsPopup.dismiss();
        }
    }

    /**
     * An empty tip returns before anything is recorded, so only non-empty tips count toward the
     * stored show time and count.
     */
    private void showTips(String tipStr) {
        GameLog.logFloatBallTip("MyWindowManager.showTips  tipStr:" + tipStr);
        if (activity == null) return;
        if (TextUtils.isEmpty(tipStr)) {
            // Nothing to show
            return;
        }

        // 存储Tip上次显示的时间
        GameBoxPrefs.getInstance(activity).setLastTipShowTime(System.currentTimeMillis());
        // Read-increment-write of the persisted tip count.
        int showCount = GameBoxPrefs.getInstance(activity).getTipShowCount();
        GameBoxPrefs.getInstance(activity).setTipShowCount(showCount+1);

        // The tip popup is built lazily and reused; reset drops it so the next activity builds its
        // own.
        if (tipsPopup == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tipsView = inflater.inflate(R.layout.gamebox_tag_floating_tips, null);
            // Keeps the bubble at least as tall as the ball, since both are placed at savedY.
            tipsView.setMinimumHeight(handlerSize);
            tipsMessage = (TextView) tipsView.findViewById(R.id.float_tips_message1);

            tipsPopup = new PopupWindow(tipsView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, false);
            tipsPopup.setOutsideTouchable(true);
        }
        tipsMessage.setText(tipStr);

        postTips(tipStr);
    }

    /**
     * Pending hides are cancelled first so a new tip gets the full six seconds; the tip itself
     * appears 500 ms later.
     */
    private void postTips(final String tipStr) {
        handler.removeCallbacks(hideTipsRunnable);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GameLog.logFloatBallTip("MyWindowManager.showTipsInner");
                // A ball on the right half gets its tip to the left: text width at 12 sp plus 30
                // dp; savedX 960, text 200 px and 30 dp of 90 px give x 670.
                if (savedX > screenWidth / 2) {
                    int textWidth = (int) measureTextWidth(DisplayUtils.spToPx(activity, 12), tipStr);
                    tipsView.setBackgroundResource(R.drawable.gamebox_tag_float_tips_right_bg);
                    tipsPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY,
                            savedX - textWidth - DisplayUtils.dpToPx(activity, 30),
                            savedY);
                } else {
                    // 左侧显示时使用旋转180度的背景
                    tipsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener is removed so the background is rebuilt only on the
                            // first layout after this show.
                            tipsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            int viewWidth = tipsView.getWidth();
                            int viewHeight = tipsView.getHeight();
                            Drawable drawable = activity.getResources().getDrawable(R.drawable.gamebox_tag_float_tips_right_bg);
                            // The view size is known only after layout, so the flipped background
                            // is drawn here into a bitmap of that size.
                            Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            drawable.setBounds(0, 0, viewWidth, viewHeight);
                            canvas.save();
                            // Turning 180 degrees around the centre keeps the image inside the
                            // bitmap and points the right-side bubble the other way.
                            canvas.rotate(180f, viewWidth / 2, viewHeight / 2);
                            drawable.draw(canvas);
                            canvas.restore();
                            tipsView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                            GameLog.logFloatBallTip("MyWindowManager.showTipsInner  onGlobalLayout" +
                                    "    width:" + viewWidth + "  height:" + viewHeight);
                        }
                    });
                    // On the left the tip starts at handlerSize, just past a ball snapped at x 0.
                    tipsPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY,
                            handlerSize, savedY);
                }

                // Six seconds after the tip appears it is hidden through the shared runnable.
                handler.postDelayed(hideTipsRunnable, 6000);
            }
        }, 500);
    }

    /**
     * Persists the value, redraws the ball, then lets refreshHandler choose a slide-in or a
     * rotation and show a matching tip.
     */
    public void setMemoryPercent(int percent) {
        memoryPercent = percent;
        saveLastShown();

        if (tipsHandler != null) {
            //进行圆形进度条和动画的初始化控制
            tipsHandler.setPercent(memoryPercent, true, false);
            tipsHandler.invalidate();

            refreshHandler();
        }
    }

    /**
     * The percentage passes through computeMemoryPercent, so a pending post-clean value or idle
     * timeout is applied here.
     */
    public void showCurrentTip() {
        int percent = computeMemoryPercent(false);
        setMemoryPercent(percent);
    }

    /**
     * Estimates width with a fresh Paint at the given size and its default typeface, before the
     * tip is laid out.
     */
    private float measureTextWidth(int textSize, String text) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    /**
     * A single instance so that postTips can cancel an earlier scheduled hide.
     */
    private final Runnable hideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            GameLog.logFloatBallTip("MyWindowManager.hideTips   postDelayed");
            hideTips();
        }
    };

    /**
     * Reused so a new message replaces the text of the current toast instead of stacking another
     * one.
     */
    private Toast toast;
    /**
     * Vertical offset in dp applied to the centred toast.
     */
    private static final int TOAST_OFFSET = 100;

    /**
     * A tap marks the user as activated, which lets show display the ball when the active-clean
     * switch is on.
     */
    private void cleanMemory(Context context) {
        //首次点击时打开开关
        if(!GameBoxPrefs.getInstance(context).isUserActivated()) {
            GameBoxPrefs.getInstance(context).setUserActivated(true);
        }

        // 记录清理时间
        GameBoxPrefs.getInstance(context).setLastCleanTime(System.currentTimeMillis());

        if (hidden) {
            // 浮标曾被隐藏过时，点击数据单独上报
            GameReporter.report(2, 2, memoryPercent);
        } else {
            GameReporter.report(1, 2, memoryPercent);
        }
        // The clean animation starts before the optimizer answers.
        tipsHandler.startCleanAnimation();

        final GameMemoryOptimizer optimizer = GameMemoryOptimizer.getInstance();
        // The current percentage is passed to the optimizer with the callbacks below.
        optimizer.requestOptimize(memoryPercent, new GameMemoryOptimizer.OptimizeResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(GameMemoryOptimizer.OptimizeResult result) {
                optimizer.setManualTrigger(true);
                // Only a type-2 result updates pendingPercent, cleaned and pendingCleanTip and
                // opens the result dialog.
                if (result.resultType == 2) {
                    long memorySavedKb = result.memoryKb;
                    pendingPercent = result.percent;
                    cleaned = true;
                    pendingCleanTip = true;

                    // 展示清理结果
                    int percent = (int) (100 * memorySavedKb / (totalMemory / 1024f));
                    // Freed KB as a share of totalMemory divided by 1024, truncated: 204800 KB
                    // against 4294967296 gives 100 * 204800 / 4194304, about 4.88, so 4.
                    int temp = GameUiUtils.getRandomTempForLevel(percent);
                    // Label of the package the context belongs to, shown in the result dialog.
                    String appName = (String) PackageUtils.getApplicationInfo(context, context.getPackageName()).loadLabel(context.getPackageManager());
                    String content = MemoryFormatter.formatKbToMb(memorySavedKb) + "MB";
                    GameDialogLauncher.showCleanResult(context, temp, memorySavedKb, appName, content, Gravity.BOTTOM);

                }
            }

            @Override
            public void onDone(final String message) {
                // The toast is shown from this manager's handler thread, not the callback's
                // thread. Only the one "free memory good" message produces a toast here, and none
                // once reset() dropped the ball.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && activity.getString(R.string.gamebox_tag_free_mem_good).equals(message)) {
                            showToast(activity, message);
                        }
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                // Every message toasts, but only while an activity is still attached.
                optimizer.setManualTrigger(true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            showToast(activity, message);
                        }
                    }
                });
            }
        });
    }

    /**
     * True from a type-2 result until computeMemoryPercent applies pendingPercent.
     */
    public boolean isCleaned() {
        return cleaned;
    }

    /**
     * Without an activity it returns a live reading and leaves the cache alone; otherwise a
     * pending post-clean value wins once, then a forced or idle-triggered reading, else the cached
     * value.
     */
    private int computeMemoryPercent(boolean recompute) {
        if (activity == null) {
            return MemoryInfo.getUsedPercent();
        } else {
            // Zero means nothing was loaded since reset, so the last persisted percentage is used.
            if (memoryPercent == 0) {
                memoryPercent = ActivityStyleHelper.getInstance(activity).getLastMemoryPercent();
            }
            // Clearing cleaned makes the post-clean value apply only once; a pendingPercent of 0
            // falls through to the normal path.
            if (pendingPercent != 0 && cleaned) {
                // 用户点击了清理，将使用清理后的内存百分比
                memoryPercent = pendingPercent;
                cleaned = false;
            } else {
                // 如果有标记需要重新计算，超过判断时间需要重新计算
                if (recompute || isIdleTooLong()) {
                    memoryPercent = MemoryInfo.getUsedPercent();
                }
            }

            return memoryPercent;
        }
    }

    /**
     * Each show or refresh restarts the idle window that isIdleTooLong measures.
     */
    private void saveLastShown() {
        if (activity != null) {
            ActivityStyleHelper styleHelper = ActivityStyleHelper.getInstance(activity);
            styleHelper.setLastShownTime(System.currentTimeMillis());
            styleHelper.setLastMemoryPercent(memoryPercent);
        }
    }

    /**
     * With no activity there is no stamp to compare, so it counts as idle.
     */
    private boolean isIdleTooLong() {
        if (activity != null) {
            long lastTs = ActivityStyleHelper.getInstance(activity).getLastShownTime();
            long offset = System.currentTimeMillis() - lastTs;
            return offset > idleThresholdMs;

        } else {
            return true;
        }
    }

    private void showToast(Context context, String message) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        // Centred on screen, then shifted 100 dp down.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, DisplayUtils.dpToPx(context, TOAST_OFFSET));

        toast.show();
    }

    /**
     * Slides the popup horizontally in 100 ms at a constant rate, keeping y fixed.
     */
    private void animateWindowX(final PopupWindow popupWindow, final int fromX, final int toX, final int y) {

        ValueAnimator animator = ValueAnimator.ofInt(new int[]{fromX, toX});
        animator.setDuration(100);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields Integer values, so the cast unboxes the current x.
                int nx = (int) animation.getAnimatedValue();
                popupWindow.update(nx, y, -1, -1, true);
            }
        });
        animator.start();
    }

    /**
     * @Title: refreshHander
     * @Description: 根据当前内存情况刷新Handler 以及动画执行（滑动后翻转，或者只翻转）
     * @return void 返回类型
     */
    public void refreshHandler() {
        //进行内存值展示刷新
        tipsHandler.resetFlip();

        //若存在动画则要停止动画的执行，并清除动画
        tipsHandler.clearAnimation();
        //根据当前内存值，查找符合条件的提示语，并加载展示
        checkAndShowTip(memoryPercent);
        //根据不同的状态执行动画，决定圆形按钮是滑动到边缘还是进行旋转展示。
        if (needSlideIn) {
            // Slide in first; slideHandler's end listener then runs the rotation.
            slideHandler();
        } else {
            // Without a pending slide-in the ball only rotates.
            rotateHandler();
        }
        // Cleared so only the first refresh after showHandler slides.
        needSlideIn = false;
    }

    /**
     * The false flag marks a normal tip rather than a game-exit one; an empty pick shows nothing.
     */
    public void checkAndShowTip(int percent){
        GameLog.logFloatBallTip("MyWindowManager.checkAndShowTip");
        TipSceneMatcher.TipInput input = new TipSceneMatcher.TipInput(percent, false);
        String tipStr = TipSelector.getInstance().pickTipText(input);
        showTips(tipStr);
    }

    /**
     * Forces a fresh memory reading and marks the input as a game-exit case before picking a tip.
     */
    public void checkGameExitTip(){
        GameLog.logFloatBallTip("MyWindowManager.checkGameExitAndShowTip");
        int percent = computeMemoryPercent(true);
        TipSceneMatcher.TipInput input = new TipSceneMatcher.TipInput(percent, true);
        String tipStr = TipSelector.getInstance().pickTipText(input);
        showTips(tipStr);
    }

    /**
     * @Title: rotateHandler
     * @Description: 翻转动画执行
     * @return void 返回类型
     */
    public void  rotateHandler(){
        // Flips the ball 0 to 180 degrees over 500 ms after a 300 ms delay, loading the newest
        // percentage at the start.
        tipsHandler.setRotating(true);
        ObjectAnimation obj = new ObjectAnimation(
                tipsHandler, 0f, 180f);
        obj.setDuration(500);
        obj.setStartOffset(300);
        obj.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                // May apply a pending post-clean percentage, so the face shows the freed state.
                tipsHandler.setPercent(computeMemoryPercent(false), true, false);

                tipsHandler.startFlip();
            }

            @Override
            public void onAnimationRepeat(Animation anim) {

            }

            @Override
            public void onAnimationEnd(Animation anim) {
                tipsHandler.resetFlip();
                // 清除动画结束时的状态
                tipsHandler.clearAnimation();
                // Replays the clean animation once after a successful clean, then clears the flag.
                if (pendingCleanTip) {
                    tipsHandler.startCleanAnimation();
                    pendingCleanTip = false;
                }
            }
        });
        tipsHandler.setAnimation(obj);
    }

    /**
     * @Title: slideHandler
     * @Description: 滑动动画执行
     * @return void 返回类型
     */
    public void slideHandler(){
        // The ball starts one own width outward on its edge's side and slides back to its place in
        // 140 ms.
        float toXValue = isOnRightSide() ? 1f: -1f;

        TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, toXValue, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        translate.setDuration(140);
        translate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // The flip runs only after the slide ends.
                rotateHandler();
            }
        });

        tipsHandler.setAnimation(translate);
    }

    /**
     * @Title: isOnRightSide
     * @Description: 判断窗口当前的位置是否在右侧
     * @return boolean true:右侧 false：位置在左侧
     */
    private boolean isOnRightSide(){
        // Uses currentX, the last touch point or the delayed-show seed, while postTips picks the
        // tip side from savedX.
        return currentX > screenWidth / 2;
    }

}
