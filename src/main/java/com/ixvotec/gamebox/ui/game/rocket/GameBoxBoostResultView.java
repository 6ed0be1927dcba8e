/*
 * Runs a boost-result animation and then shows a result panel with an optional app card. While
 * animationDone is false, onDraw paints a white ring and a two-ring pulse (PulseDrawable) behind
 * the children. showResult stores the BoostResultData and starts loadTargetApp, which fills
 * data.app from cached picks or from an async loader that replies through dataHandler. About 300
 * ms later it plays the rocket-up animation. When that ends, startResultFlow either calls back to
 * finish or exit, or runs fadeOutCircle, showResultPanel and slideUpResult, which reveal the card.
 * data and callback must be set by showResult or showFullScreenResult before these steps run.
 */
package com.ixvotec.gamebox.ui.game.rocket;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.util.format.MemoryFormatter;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.func.cache.BitmapLoader;
import com.ixvotec.gamebox.ui.game.CmViewAnimator;
import com.ixvotec.gamebox.ui.game.GameBoxActivity;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.data.AdListResult;
import com.ixvotec.gamebox.ui.game.picks.BusinessAdsLoader;
import com.ixvotec.gamebox.ui.game.picks.PicksController;
import com.ixvotec.gamebox.ui.game.rocket.card.BaseCardView;
import com.ixvotec.gamebox.ui.game.rocket.card.ExitRocketFullScreenCard;
import com.ixvotec.gamebox.ui.game.rocket.card.ExitRocketNormalCard;
import com.ixvotec.gamebox.ui.game.tip.ExitGameManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import com.ixvotec.gamebox.ui.GameBoxStarsRainningView;

public class GameBoxBoostResultView extends RelativeLayout {
    public final static int DEFAULT_DURATION = 700;

    /**
     * Child switcher that holds the circle. reset and showResult switch it to its first child, and
     * fadeOutCircle hides it once its fade ends.
     */
    private CmViewAnimator circleAnimator = null;

    /**
     * Paints the full ring in onDraw. fadeOutCircle animates its alpha from 255 down to 0, and
     * reset restores it to 255.
     */
    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();
    /**
     * Pixel diameter of the ring. It is also the side of arcBounds and of the circle child's
     * layout size: 160dp, or 120dp on small screens after adjustForSmallScreen.
     */
    private int circleSize = DisplayUtils.dpToPx(GameBoxManager.getAppContext()
            .getApplicationContext(), 160f);
    private int strokeWidth = DisplayUtils.dpToPx(GameBoxManager.getAppContext()
            .getApplicationContext(), 4f);
    private int smallStrokeWidth = DisplayUtils.dpToPx(GameBoxManager.getAppContext()
            .getApplicationContext(), 2f);
    // After smallStrokeWidth, which its paints take.
    private PulseDrawable pulseDrawable = new PulseDrawable();
    /**
     * Base radius of the pulse rings: half of 162dp, which is 81dp and slightly wider than the
     * 80dp half of circleSize. The halving is integer division on pixels, so 243px becomes 121px.
     */
    private int radius = DisplayUtils.dpToPx(GameBoxManager.getAppContext()
            .getApplicationContext(), 162f) / 2;
    /**
     * Vertical offset of the circle. It is used as the circle child's top margin and again in
     * onDraw and PulseDrawable, so the painted rings line up with that child.
     */
    private int topMargin = DisplayUtils.dpToPx(GameBoxManager.getAppContext()
            .getApplicationContext(), 58f);
    /**
     * Side of the square before and after layouts around the logo.
     */
    private int cardSize = DisplayUtils.dpToPx(GameBoxManager.getAppContext()
            .getApplicationContext(), 140f);

    /**
     * Extra distance each pulse ring grows past radius as its progress goes from 0 to 1.
     */
    private int rippleRadius = DisplayUtils.dpToPx(GameBoxManager.getAppContext()
            .getApplicationContext(), 40f);
    private ImageView logoView;
    private TextView boostText;
    private View boostingLayout;
    private View resultLayout;
    private TextView successText;
    private GameBoxBoostShadowText numberText;
    private View jumpUpView;
    private ExitRocketNormalCard normalCard;
    private ExitRocketFullScreenCard fullScreenCard;
    private RectF arcBounds;
    private Context context;
    private GameBoxRocketUpView rocketUpView;
    private GameBoxStarsRainningView starsView;
    private BoostCallback callback;
    private BoostResultData data;
    /**
     * While false, onDraw paints the ring and pulse. fadeOutCircle sets it true when its view fade
     * ends, and so does showFullScreenResult; startResultFlow and reset set it back to false.
     */
    private boolean animationDone;

    /**
     * Each method is called on the main thread: onBoostFinished or onExitRequested from
     * startResultFlow after a 300 ms post, onResultShown when the card fade-in ends, and
     * onJumpUpClicked from the jump-up view's click listener.
     */
    public interface BoostCallback {
        /**
         * when rocket finished logo flying to up
         */
        void onBoostFinished();

        /**
         * Call this when you wanna exit GameBox
         */
        void onExitRequested();

        /**
         * The result view was totally drawn
         */
        void onResultShown();

        /**
         * Notify me when jump-up icon was clicked
         */
        void onJumpUpClicked();
    }

    /**
     * Set true when slideUpResult starts or showFullScreenResult runs, and cleared by reset.
     */
    public boolean resultShown;

    /**
     * Set by pickActiveApp when it skipped an ad whose time window excludes now. startResultFlow
     * reads it only when data.app is null, to choose report type 14.
     */
    private boolean noMatchingApp = false;

    public GameBoxBoostResultView(Context context) {
        super(context);
        init();
    }

    public GameBoxBoostResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Order matters: inflateAndBindViews sizes the children and arcBounds from fields that
     * adjustForSmallScreen may have just lowered. setupPaints runs first, but the small-screen
     * stroke widths use the same dp values, so the paints come out the same.
     */
    private void init() {
        context = getContext();
        animationDone = false;
        // A RelativeLayout skips onDraw by default. Without this line the ring and pulse would
        // never be painted.
        setWillNotDraw(false);

        setupPaints();
        adjustForSmallScreen();
        inflateAndBindViews();
    }

    private void adjustForSmallScreen() {
        // Screens 480 wide or narrower get a smaller circle, margin, cards and ripple. The stroke
        // widths keep their dp values.
        if (DisplayUtils.getScreenWidth(getContext()) <= 480) {
            // Small screen adjustments
            circleSize = DisplayUtils.dpToPx(getContext(), 120f);
            strokeWidth = DisplayUtils.dpToPx(getContext(), 4f);
            smallStrokeWidth = DisplayUtils.dpToPx(getContext(), 2f);
            radius = DisplayUtils.dpToPx(getContext(), 122f) / 2;
            topMargin = DisplayUtils.dpToPx(getContext(), 28f);
            cardSize = DisplayUtils.dpToPx(getContext(), 105f);
            rippleRadius = DisplayUtils.dpToPx(getContext(), 20f);
        }
    }

    private void setupPaints() {
        // Arc paint
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
        // Starts at 200 of 255. reset later raises it to 255.
        strokePaint.setAlpha(200);

        // Circle fill paint
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(smallStrokeWidth);
        fillPaint.setAlpha(102);
        fillPaint.setAntiAlias(true);
    }

    /**
     * Reads data, so it must run after showResult has stored it. An installed app's icon loads
     * asynchronously from iconPath; otherwise a fixed finish drawable is shown.
     */
    private void bindResultData() {
        // Logo
        if (data.installed) {
            BitmapLoader.getInstance().loadImage(logoView, data.iconPath, BitmapLoader.TaskType.INSTALLED_APK);
        } else {
            logoView.setImageDrawable(getResources().getDrawable(
                    R.drawable.cm_result_logo_finish));
        }

        // Boosted number
        if (data.type == 2) {
            // Boost memory
            numberText
                    .setNumber(MemoryFormatter.formatSizeNumber(data.sizeKb * 1024));
            numberText.setUnit(
                    MemoryFormatter.formatSizeUnit(data.sizeKb * 1024));
        } else {
            // Boost game ram
            numberText.setNumber("" + data.percent);
            numberText.setUnit("%");
            numberText.setExtra(getResources().getString(R.string.gamebox_tag_gamebox_boosted));
        }
    }

    /**
     * Inflates the layout into this view so findViewById can reach the children, then applies the
     * sizes computed in init.
     */
    private void inflateAndBindViews() {
        inflate(context, R.layout.gamebox_tag_rp_resultview, this);
        circleAnimator = (CmViewAnimator) findViewById(R.id.circle);
        View beforeRl = findViewById(R.id.before_rl);
        View afterRl = findViewById(R.id.after_rl);

        // Correct sizes and margins
        DisplayUtils.setViewSize(circleAnimator, circleSize, circleSize);
        // The top margin comes from topMargin, the same offset onDraw translates by, so the
        // painted ring sits over the circle child.
        DisplayUtils.setMargins(circleAnimator, -3, topMargin, -3, -3);
        DisplayUtils.setViewSize(beforeRl, cardSize, cardSize);
        DisplayUtils.setViewSize(afterRl, cardSize, cardSize);

        logoView = (ImageView) findViewById(R.id.after);
        boostText = (TextView) findViewById(R.id.gamebox_exit_boost_text);
        boostingLayout = findViewById(R.id.gamebox_exit_rocket_all);
        resultLayout = findViewById(R.id.gamebox_exit_rocket_result_all);
        jumpUpView = findViewById(R.id.gamebox_exit_rocket_jump_up);
        successText = (TextView) findViewById(R.id.boost_success_text);
        normalCard = (ExitRocketNormalCard) findViewById(R.id.gamebox_exit_rocket_normal_card);
        fullScreenCard = (ExitRocketFullScreenCard) findViewById(R.id.gamebox_exit_rocket_fullscreen_card);
        rocketUpView = (GameBoxRocketUpView) findViewById(R.id.rocket_uping_view);
        starsView = (GameBoxStarsRainningView) findViewById(R.id.stars_rainning_view);

        // Relies on callback having been set by showResult or showFullScreenResult before the
        // jump-up view becomes visible and clickable.
        jumpUpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onJumpUpClicked();
            }
        });

        numberText = (GameBoxBoostShadowText) findViewById(R.id.gamebox_exit_rocket_boost_text);
        numberText.setScaleSize(1f);
        numberText.setNoShaderNumber(true);
        numberText.setNoShaderUnit(true);
        numberText.setNoShadowUnit(true);

        // Placed at the origin. onDraw translates the canvas so these bounds end up centred
        // horizontally at topMargin.
        arcBounds = new RectF(0, 0, circleSize, circleSize);

    }

    /**
     * Called from slideUpResult, after loadTargetApp and dataHandler have had the rocket
     * animation's time to fill data.app. The card also gets the callback so it can raise events.
     */
    private void bindCard() {
        normalCard.bindData(data.app, data.packageName);
        normalCard.setBoostCallback(callback);
    }

    /**
     * Always returns the normal card. slideUpResult fades this card in and calls back when the
     * fade ends.
     */
    private BaseCardView getShowCard() {
        return normalCard;
    }

    /**
     * Reset the view to its initial boosting state.
     */
    public void reset() {
        resultShown = false;
        data = null;
        if (circleAnimator != null) {
            int childCount = getChildCount();
            for (int index = 0; index < childCount; index++) {
                View child = getChildAt(index);
                if (child != null) {
                    child.clearAnimation();
                }
            }
            animationDone = false;
            circleAnimator.setDisplayedChild(0);
            circleAnimator.setVisibility(View.VISIBLE);
            boostingLayout.setVisibility(View.VISIBLE);
            boostText.setVisibility(View.GONE);
            // fadeOutCircle may have left the alpha at 0, so it is restored to keep the next ring
            // visible.
            strokePaint.setAlpha(255);
            resultLayout.setVisibility(View.GONE);
            jumpUpView.setVisibility(View.GONE);
            normalCard.setVisibility(View.GONE);
            fullScreenCard.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for one boost result. app starts null unless the caller fills it, and loadTargetApp
     * or dataHandler may then set it. excluded set to true sends startResultFlow down the no-card
     * path.
     */
    public static class BoostResultData {
        public String iconPath;
        public boolean installed;
        public com.ixvotec.gamebox.ui.game.data.AdData app;
        public long sizeKb; // Size of released memory in KB
        public int percent; // Boosted percent
        public int type; // 2 for released memory, otherwise percent
        public int flags = 0;
        public String packageName;
        public boolean excluded = false;
    }

    /**
     * Show boost result.
     *
     * @param _data     - Result data
     * @param _callback - Event callbacks
     */
    public void showResult(BoostResultData _data, BoostCallback _callback) {
        // Rejected early because loadTargetApp and bindResultData read its fields right away.
        if (_data == null) {
            throw new IllegalArgumentException("BoostResultData can not be null");
        }

        data = _data;
        // Runs before the rocket animation so that a cached pick, or a loader reply that arrives
        // before the animation ends, can decide whether startResultFlow shows the card.
        loadTargetApp();
        callback = _callback;
        circleAnimator.setDisplayedChild(0);
        bindResultData();
        boostText.setVisibility(View.VISIBLE);

        // After a 300 ms delay, starts the rocket flow and the pulse ripple together.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                startResultFlow();
                pulseDrawable.start();
            }
        }, 300L);
    }

    /**
     * Show result with the full screen card
     *
     * @param _data
     * @param _callback
     */
    public void showFullScreenResult(BoostResultData _data,
                                     BoostCallback _callback) {
        // Skips the whole animation. Unlike showResult it does not check for null, so _data must
        // be non-null because loadTargetApp reads packageName.
        data = _data;
        loadTargetApp();
        callback = _callback;
        fullScreenCard.bindData(data.app, data.packageName);
        fullScreenCard.setBoostCallback(callback);
        fullScreenCard.setVisibility(View.VISIBLE);
        jumpUpView.setVisibility(View.VISIBLE);

        // Hide boosting panel
        boostingLayout.setVisibility(View.GONE);
        // ensure animation done
        animationDone = true;
        resultShown = true;
    }

    /**
     * Fades the full-screen card from opaque to clear over animDuration (300 ms), then sets it to
     * GONE. The listener is attached right after startAnimation, in the same main-thread call,
     * before any frame of the animation is drawn.
     */
    public void hideFullScreenCard() {
        AlphaAnimation animation = createFadeAnimation(false);

        if (fullScreenCard != null) {
            fullScreenCard.startAnimation(animation);
            animation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation anim) {
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    fullScreenCard.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Builds a linear alpha fade lasting animDuration (300 ms): 0 to 1 when fadeIn is true, 1 to 0
     * otherwise.
     */
    private AlphaAnimation createFadeAnimation(boolean fadeIn) {
        AlphaAnimation animation;

        if (fadeIn) {
            animation = new AlphaAnimation(0f, 1f);
        } else {
            animation = new AlphaAnimation(1f, 0f);
        }

        animation.setDuration(animDuration);
        animation.setInterpolator(new LinearInterpolator());

        return animation;
    }

    /**
     * Start rocket uping effect and fade out cirlce
     */
    private void startResultFlow() {
        // Play rocket up effect
        animationDone = false;

        rocketUpView.playRocketUp(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator anim) {
            }

            @Override
            public void onAnimationRepeat(Animator anim) {
            }

            @Override
            public void onAnimationEnd(Animator anim) {
                boolean canShowPush = ExitGameManager.canShowPushAppCard();
                if (TextUtils.isEmpty(data.packageName)
                        || data.app == null
                        || !canShowPush
                        || !((GameBoxActivity) context).isExitGame()
                        || data.excluded
                ) {
                    // canShowBoostResult chooses between onBoostFinished and onExitRequested.
                    // Either one runs 300 ms later.
                    if (((GameBoxActivity) getContext()).canShowBoostResult()) {
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                callback.onBoostFinished();
                            }
                        }, 300L);
                    } else {
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                callback.onExitRequested();
                            }
                        }, 300L);
                    }
                    // 通知有数据 但是没显示推荐app
                    if (((GameBoxActivity) context).isExitGame()) {
                        int sdkEnoughValue = GameBoxPrefs.getInstance(context).getSdkEnoughState();
                        int type = 0;
                        if (data.excluded) {
                            type = 10;
                        } else if (!canShowPush) {
                            type = 11;
                        } else if (data.app == null) {
                            if (noMatchingApp) {
                                type = 14;
                            } else if (12 == sdkEnoughValue) {
                                type = 12;
                            } else {
                                type = 15;
                            }
                        }
                        GameReporter.report(100, 14, data.packageName, String.valueOf(type));
                        // Type 15 sends a second report whose value is the stored state, replaced
                        // by 22 while loadState is 1 (the loader started and no reply has been
                        // handled yet). It is replaced by 23 when no request time has been stored;
                        // 23 wins because it is checked last.
                        if (15 == type) {
                            int netState = loadState;
                            if (1 == netState) {
                                // 加载数据中...
                                sdkEnoughValue = 22;
                            }
                            if (0L == GameBoxPrefs.getInstance(context).getLastRequestTime()) {
                                // 从未获取过数据
                                sdkEnoughValue = 23;
                            }
                            GameReporter.report(100, 15, data.packageName, String.valueOf(
                                    sdkEnoughValue));
                        }
                    }
                } else {
                    // Fade out circle
                    fadeOutCircle(true);
                    GameReporter.report(100, 13, data.packageName, "");
                }
            }

            @Override
            public void onAnimationCancel(Animator anim) {
            }
        });
    }

    /**
     * Fade out stroke circle
     *
     * @param showPanel true if show result panel after animation
     */
    public void fadeOutCircle(final boolean showPanel) {
        AlphaAnimation animation = createFadeAnimation(false);
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{255, 0});
        animator.setDuration(animDuration);
        animator.setStartDelay(300);
        animator.setInterpolator(new LinearInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                strokePaint.setAlpha((Integer) anim.getAnimatedValue());
                invalidate();
            }
        });

        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                animationDone = true;

                circleAnimator.setVisibility(View.GONE);

                if (showPanel) {
                    showResultPanel();
                }
            }
        });

        animator.start();
        circleAnimator.startAnimation(animation);
    }

    /**
     * Show result panel when circle was faded totally
     */
    public void showResultPanel() {
        // Hide the process panel
        boostingLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        // Fade in number
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{0, 255});
        animator.setDuration(animDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                numberText.setAlpha((Integer) anim.getAnimatedValue());
                invalidate();
            }
        });

        animator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator anim) {

            }

            @Override
            public void onAnimationRepeat(Animator anim) {

            }

            @Override
            public void onAnimationEnd(Animator anim) {

                //start slide up animation
                slideUpResult();
            }

            @Override
            public void onAnimationCancel(Animator anim) {

            }
        });

        animator.start();
    }

    /**
     * Set to 0 at the start of loadTargetApp, 1 when the loader starts and 2 when dataHandler
     * handles message 10000. startResultFlow reads it for its second report.
     */
    private int loadState = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view. Message
     * 10000 carries an AdListResult in obj. Inside, the local data list shadows the field, while
     * pickActiveApp writes to this.data. loadState becomes 2 even when the result is null.
     */
    public Handler dataHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000: {
                    AdListResult result = (AdListResult) msg.obj;
                    if (result != null) {
                        ArrayList<com.ixvotec.gamebox.ui.game.data.AdData> data = result.getAds();
                        pickActiveApp(data);
                    }

                    loadState = 2;
                }
                break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Looks in the static PicksController.cachedPicks map under the package name first. If that
     * leaves data.app null and a package name exists, it starts BusinessAdsLoader, whose reply
     * reaches dataHandler later. An app the caller already put in data.app skips the loader,
     * though a cached pick can replace it.
     */
    public void loadTargetApp() {
        loadState = 0;
        String pkgName = data.packageName;
        if (PicksController.cachedPicks != null) {
            if (PicksController.cachedPicks.containsKey(pkgName)) {
                ArrayList<com.ixvotec.gamebox.ui.game.data.AdData> cache = PicksController.cachedPicks
                        .get(pkgName);
                pickActiveApp(cache);
            }
        }

        if (data.app == null && !TextUtils.isEmpty(pkgName)) {
            loadState = 1;
            BusinessAdsLoader loader = new BusinessAdsLoader(true, 0,
                    PicksController.getPrimarySize(), pkgName, getContext(),
                    false, dataHandler, 2,
                    2);
            loader.execute(new Void[0]);
        }
    }

    /**
     * Takes the first non-null ad that has no full time window (start or end is 0), or whose
     * window contains now. Times are compared in seconds. Example: with now = 1000, an ad spanning
     * 1200 to 1300 is skipped and sets noMatchingApp, and a later ad spanning 900 to 1100 is
     * picked. The flag stays true even if a later ad is picked. The list must be non-null.
     */
    private void pickActiveApp(ArrayList<com.ixvotec.gamebox.ui.game.data.AdData> data) {
        noMatchingApp = false;
        com.ixvotec.gamebox.ui.game.data.AdData ad;
        long currentTimeMillis = System.currentTimeMillis() / 1000;

        if (data.size() > 0) {
            for (int index = 0; index < data.size(); index++) {
                ad = data.get(index);

                if (ad == null) {
                    continue;
                }

                if (ad.getStartTime() != 0L && ad.getEndTime() != 0L) {
                    if (currentTimeMillis >= ad.getStartTime() && currentTimeMillis <= ad.getEndTime()) {
                        this.data.app = ad;
                        return;
                    } else {
                        // 有数据 但是不在当前时间区间内
                        noMatchingApp = true;
                    }
                } else {
                    this.data.app = ad;
                    return;
                }
            }
        }
    }

    /**
     * Binds the card and then slides numberText upward. Its start offset, a fraction of its own
     * height, comes from the view heights: a 1000px view with a 200px number gives 800/2/1000 =
     * 0.4. It ends 1.1 of its height above its place. fillAfter keeps both views at their end
     * positions.
     */
    public void slideUpResult() {
        // Bind card data
        bindCard();

        resultShown = true;
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, (getHeight() - numberText.getHeight()) / 2f / getHeight(), Animation.RELATIVE_TO_SELF, -1.1f);
        animation.setFillAfter(true);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            // When the slide ends, one 300 ms fade-in drives both the card and the jump-up view.
            // The card is set INVISIBLE at once and made VISIBLE when the fade starts, so it does
            // not show at full opacity before fading. onResultShown fires when the fade ends.
            @Override
            public void onAnimationEnd(Animation anim) {
                successText.clearAnimation();
                numberText.clearAnimation();

                AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(300);
                animation.setInterpolator(new LinearInterpolator());
                getShowCard().startAnimation(animation);
                jumpUpView.startAnimation(animation);

                animation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        getShowCard().setVisibility(View.VISIBLE);
                         jumpUpView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callback.onResultShown();
                    }
                });

                getShowCard().setVisibility(View.INVISIBLE);
            }
        });

        // Moves successText up by 40dp plus its own height. At 3x density with a 50px height that
        // is -(120 + 50) / 50 = -3.4 of its height, which is 170px.
        TranslateAnimation successTextAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,

                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, (float) -(DisplayUtils.dpToPx(GameBoxManager.getAppContext(), 40f) + successText.getHeight()) / successText.getHeight());
        successTextAnim.setFillAfter(true);
        successTextAnim.setDuration(300);
        successTextAnim.setInterpolator(new LinearInterpolator());
        successText.startAnimation(successTextAnim);
        numberText.startAnimation(animation);
    }

    /**
     * Clears successText's held slide-up transform first. numberText's alpha then falls from 255
     * to 0 through a ValueAnimator, while successText fades through a view AlphaAnimation; both
     * run over animDuration.
     */
    public void fadeOutNumber() {
        successText.clearAnimation();
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{255, 0});
        animator.setDuration(animDuration);
        animator.setInterpolator(new LinearInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                numberText.setAlpha((Integer) anim.getAnimatedValue());
                invalidate();
            }
        });

        AlphaAnimation fadeTextAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeTextAnimation.setDuration(animDuration);
        fadeTextAnimation.setInterpolator(new LinearInterpolator());
        animator.start();

        successText.startAnimation(fadeTextAnimation);
    }

    /**
     * The width is halved in integer arithmetic before it becomes a float, so a width of 1081
     * gives 540.0.
     */
    public float getCenterX() {
        return getWidth() / 2;
    }

    /**
     * Two expanding, fading rings drawn by onDraw rather than as a view background. The first ring
     * animates over 0 to 500 ms and the second over 500 to 1000 ms because of its start delay. The
     * set plays once for each start() call. invalidate() here resolves to the outer view's
     * invalidate, since Drawable has no method by that name.
     */
    private class PulseDrawable extends Drawable {
        AnimatorSet animator = null;
        /**
         * Progress of each ring from 0 to 1. At 0 a ring is not drawn.
         */
        float startProgress = 0, endProgress = 0;
        Paint startPaint = new Paint(), endPaint = new Paint();

        public PulseDrawable() {
            startPaint.setColor(Color.WHITE);
            startPaint.setStyle(Paint.Style.STROKE);
            startPaint.setStrokeWidth(smallStrokeWidth);
            startPaint.setAlpha(110);
            startPaint.setAntiAlias(true);
            startPaint.setDither(false);
            // The copy gives the second ring the same colour, style, width and antialias settings
            // as the first.
            endPaint = new Paint(startPaint);

            // Animators
            animator = new AnimatorSet();
            ValueAnimator startProgressAnim = ValueAnimator.ofFloat(new float[]{0f, 1f});
            startProgressAnim.setInterpolator(new LinearInterpolator());
            startProgressAnim.setDuration(500);
            startProgressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator anim) {
                    startProgress = (Float) anim.getAnimatedValue();
                    invalidate();
                }
            });

            ValueAnimator endProgressAnim = ValueAnimator.ofFloat(new float[]{0f, 1f});
            endProgressAnim.setInterpolator(new LinearInterpolator());
            endProgressAnim.setStartDelay(500);
            endProgressAnim.setDuration(500);
            endProgressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator anim) {
                    endProgress = (Float) anim.getAnimatedValue();
                    invalidate();
                }
            });

            // These two animators should play together
            animator.playTogether(startProgressAnim, endProgressAnim);
            animator.addListener(new AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        }

        public void start() {
            animator.start();
        }

        @Override
        public void draw(Canvas canvas) {
            // After the animation ends, progress stays at 1, so the rings are still drawn but with
            // alpha 0.
            if (startProgress > 0) {
                startPaint.setAlpha(startAlpha());
                // Centred at (getCenterX(), topMargin + circleSize / 2), the same centre as the
                // ring painted in onDraw.
                canvas.drawCircle(getCenterX(), circleSize / 2 + topMargin,
                        startRadius(), startPaint);
            }
            if (endProgress > 0) {
                endPaint.setAlpha(endAlpha());
                canvas.drawCircle(getCenterX(), circleSize / 2 + topMargin,
                        endRadius(), endPaint);
            }
        }

        /**
         * Alpha falls linearly as the ring grows: progress 0.25 gives (int)(255 * 0.75) = 191.
         */
        private int startAlpha() {
            return (int) (255 * (1 - startProgress));
        }

        private int endAlpha() {
            return (int) (255 * (1 - endProgress));
        }

        /**
         * Radius grows from radius plus half the stroke: with rippleRadius 60, radius 120, stroke
         * 3 and progress 0.5 it is 30 + 120 + 1 = 151.
         */
        private int startRadius() {
            return (int) (rippleRadius * startProgress) + radius
                    + smallStrokeWidth / 2;
        }

        private int endRadius() {
            return (int) (rippleRadius * endProgress) + radius + smallStrokeWidth
                    / 2;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return 0;
        }

    }

    /**
     * Clears only this view's own animation, not its children's, then stops the rocket and
     * releases the stars view when they exist.
     */
    public void stopEffects() {
        clearAnimation();
        if (rocketUpView != null) {
            rocketUpView.stop();
        }
        if (starsView != null) {
            starsView.release();
        }
    }

    /**
     * Duration in milliseconds for the fades in createFadeAnimation, fadeOutCircle,
     * showResultPanel and fadeOutNumber. Field initializers run before the constructor calls init,
     * so the value is already set.
     */
    int animDuration = 300;

    /**
     * ViewGroup draws children after onDraw, so the ring and pulse appear beneath the child views.
     * Nothing is painted once animationDone is true.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!animationDone) {
            float sweepAngle = 360f;
            float x = (circleSize) / 2; // Position offset to center of view

            canvas.save();
            // Shifts arcBounds so its left edge is half a circle left of centre and its top is at
            // topMargin. That puts the ring's centre at (getCenterX(), topMargin + circleSize /
            // 2).
            canvas.translate(getCenterX() - x, topMargin);
            // Stroke circle
            canvas.drawArc(arcBounds, -90f, sweepAngle, false,
                    strokePaint);
            canvas.restore();

            // Pulse animation
            pulseDrawable.draw(canvas);
        }

    }

}
