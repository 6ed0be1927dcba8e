/*
 * Builds the header of the game box screen: a top-rounded gradient background, a title and
 * subtitle, and a water polo view that shows memory and starts a memory optimization when tapped.
 * After inflation, initViews finds the children, picks the starting palette and calls updateTitle.
 * If a boost is running, updateTitle queues four handler messages that cross-fade the background
 * through chained palettes over BOOST_DURATION, and it swaps the subtitle to the boosted text
 * after 2000 ms. The guide popup sits below the water polo view and ignores non-forced dismissal
 * until a delayed handler message sets guideReady. The shine sweep drawn in onDraw depends on
 * fields that initShine fills in after layout.
 */
package com.ixvotec.gamebox.ui.game.title;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.util.format.MemoryFormatter;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.core.ActivityStyleHelper;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.ui.game.GameBoxActivity;
import com.ixvotec.gamebox.ui.game.GameMemoryOptimizer;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.ui.game.MemoryInfo;
import com.ixvotec.gamebox.ui.game.stats.ReportParams;
import com.ixvotec.gamebox.ui.game.ui.GameboxWaterPoloView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.ixvotec.gamebox.util.ApkInfoManager;

/**
 * The hosting context must be a GameBoxActivity, because both constructors cast it and a different
 * context throws ClassCastException there.
 */
public class GameBoxTitle extends LinearLayout {
    /**
     * guideReady is false for 3000 ms after the popup appears, and while it is false a call of
     * dismissGuide(false) does nothing.
     */
    private PopupWindow guidePopup = null;
    private boolean guideReady = true;

    /**
     * what codes for the handler: one re-arms guide dismissal, the other starts one background
     * cross-fade step.
     */
    private static final int tipResetMessage = 1;
    private static final int colorMessage = 2;
    /**
     * scheduleColorChanges splits this into four equal steps, so 2100 gives one step every 525 ms.
     */
    public static final int BOOST_DURATION = 2100;
    /**
     * Computed once when the class loads, so GameBoxManager must already hold a context by then;
     * it is used only for the top-left and top-right corners.
     */
    private static final float cornerRadius = DisplayUtils.dpToPx(GameBoxManager.getInstance().getContext(),7f);
    /**
     * Runs from 0 to 1 during a shine sweep; onDraw reads it to size the gradient and place the
     * stripe.
     */
    private float shineProgress = 0.0F;//光泽
    private GradientDrawable shineDrawable;
    private Paint paint;
    /**
     * shineRunning gates all shine drawing; while shineCancelled is false, the first repeat of
     * shineAnimator stops it, which gives a single sweep.
     */
    private boolean shineRunning;
    private boolean shineCancelled;
    private ValueAnimator shineAnimator;
    /**
     * Width in pixels of the solid stripe that moves across during the shine.
     */
    private static final int shineWidth = DisplayUtils.dpToPx(GameBoxManager.getInstance().getContext(),2);

    /**
     * Only the first boost tap on this instance writes the click state and the clicked flag to
     * GameBoxPrefs.
     */
    private boolean firstClick = true;

    private final Context context;
    private final GameBoxActivity activity;
    /**
     * Obtained from the activity at construction; it receives "u" on each boost tap before the
     * activity header is refreshed.
     */
    private final ReportParams callback;
    /**
     * Counts taps that reach the boost branch, whether or not canBoost allowed an optimization.
     */
    private int clickWaterPoloCount = 0;
    private Drawable backgroundDrawable, overlayDrawable;
    private RectF clipRectF;
    private Rect clipRect, stripeRect;
    private Path clipPath;
    private PaintFlagsDrawFilter drawFilter;

    /**
     * When false, onFinishInflate skips initViews and the owner has to call it after inflation.
     */
    private boolean initOnFinishInflate = true;
    private GameboxWaterPoloView waterPoloView;
    private TextView titleView;
    private TextView subtitleView;
    private ValueAnimator animator;

    /** 处理引导提示的复位和背景颜色的渐变切换 */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds this view, so
        // every background change here runs on that thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case tipResetMessage:
                    guideReady = true;
                    break;
                case colorMessage: {//颜色回复
                    // 渐变起止颜色
                    int[] startColors = new int[3];
                    int[] endColors = new int[3];
                    // msg.obj is the step index 0 to 3 from scheduleColorChanges; each case starts
                    // from the palette the case before ended on, so the steps chain, and step 3
                    // keeps its final palette.
                    switch ((Integer) msg.obj) {
                        case 0:
                            startColors[0] = 0xffe0463c;
                            startColors[1] = 0xffe34638;
                            startColors[2] = 0xffe1483f;
                            endColors[0] = 0xffed782f;
                            endColors[1] = 0xfff07c20;
                            endColors[2] = 0xffef7f31;
                            break;
                        case 1:
                            startColors[0] = 0xffed782f;
                            startColors[1] = 0xfff07c20;
                            startColors[2] = 0xffef7f31;
                            endColors[0] = 0xff23b76c;
                            endColors[1] = 0xff13bb69;
                            endColors[2] = 0xff25ba6c;
                            break;
                        case 2:
                            startColors[0] = 0xff23b76c;
                            startColors[1] = 0xff13bb69;
                            startColors[2] = 0xff25ba6c;
                            endColors[0] = 0xff4085ed;
                            endColors[1] = 0xff267af2;
                            endColors[2] = 0xff2c7eee;
                            break;
                        case 3:
                            startColors[0] = 0xff4085ed;
                            startColors[1] = 0xff267af2;
                            startColors[2] = 0xff2c7eee;
                            endColors[0] = 0xff4085ed;
                            endColors[1] = 0xff267af2;
                            endColors[2] = 0xff2c7eee;
                            break;
                    }
                    // The 700 ms fade is longer than the 525 ms spacing, so the next step replaces
                    // the background before the previous fade has finished.
                    transitionGradient(GameBoxTitle.this, startColors, endColors, 700);
                }
                default:
                    break;
            }
        }
    };

    /**
     * Dims title and subtitle to 0.3 on press and restores 1 and 0.6 on release or cancel; it
     * returns false so the click listener still gets the gesture.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (null == activity) {
                return false;
            }
            if (null != view) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewHelper.setAlpha(titleView, 0.3f);
                    ViewHelper.setAlpha(subtitleView, 0.3f);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    ViewHelper.setAlpha(titleView, 1f);
                    ViewHelper.setAlpha(subtitleView, 0.6f);
                    if(waterPoloView != null){
                        waterPoloView.setAlpha(255);
                    }
                }
            }
            return false;
        }
    };

    public GameBoxTitle(Context context) {
        super(context);
        this.context = context;
        activity = (GameBoxActivity) context;
        callback = activity.getLoadingState();
    }

    public GameBoxTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        activity = (GameBoxActivity) context;
        callback = activity.getLoadingState();
    }


    public int getClickWatetPoloCount() {
        return clickWaterPoloCount;
    }

    /**
     * Children are only found once inflation is complete, so this is the earliest point at which
     * initViews can run.
     */
    @Override
    protected void onFinishInflate() {
        long nowTimeMillis = SystemClock.uptimeMillis();
        super.onFinishInflate();
        if (initOnFinishInflate) {
            initViews();
        }
    }

    /**
     * Must be called before inflation finishes to have any effect.
     */
    public void setFinishInflateInit(boolean finishInflateInit) {
        this.initOnFinishInflate = finishInflateInit;
    }

    @SuppressWarnings("deprecation")
    private void setGradientBackground(View view, int[] mColors) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, mColors);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
        view.setBackgroundDrawable(gradientDrawable);
    }

    public void initViews() {
        // Clears no paint flags and sets anti-aliasing and bitmap filtering on everything the
        // shine draws.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        titleView = (TextView) findViewById(R.id.gamebox_title);
        subtitleView = (TextView) findViewById(R.id.gamebox_subtitle);
        waterPoloView = (GameboxWaterPoloView) findViewById(R.id.gamebox_water_polo_view);
        waterPoloView.setMemoryNumber(true);
        // The boosting palette is the same as the start palette of color step 0, so the first fade
        // begins without a visible jump; otherwise it starts on the palette that the last step
        // ends on.
        if (isBoosting() && !activity.isExitGame()) {
            setGradientBackground(this, new int[]{0xffe0463c, 0xffe34638, 0xffe1483f});
        } else {
            setGradientBackground(this, new int[]{0xff4085ed, 0xff267af2, 0xff2c7eee});
        }

        waterPoloView.setVisibility(View.VISIBLE);
        waterPoloView.refresh();
        setListeners();
        updateTitle();
    }

    /**
     * Without a boost it shows the boosted subtitle at once; with a boost it shows the boosting
     * subtitle, starts the wave and switches 2000 ms later.
     */
    private void updateTitle() {
        if (!isBoosting()) {
            setSubTitle(getBoostedTitle());
            stopWave();
            if (null != this.activity) {
                this.activity.setBoostFinished(true);
            }
        } else {
            setSubTitle(getBoostingSubTitle());
            if (!activity.isExitGame()) {
                // Follows the same exit-game check as initViews, so color steps run only when the
                // boosting start palette was used.
                scheduleColorChanges(BOOST_DURATION);
            }
            setWaveActive(true);
            // 2000 ms is after the last color step at 1575 ms and before BOOST_DURATION ends.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSubTitle(getBoostedTitle());
                    if (null != activity) {
                        activity.setBoostFinished(true);
                    }
                }
            }, 2000);
        }
    }

    private void setListeners() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the header dismisses the guide even while guideReady is false.
                dismissGuide(true);
                activity.refreshLayoutByMode();
            }
        });

        this.setOnTouchListener(touchListener);

        waterPoloView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != waterPoloView) {
                    // With boost disabled, a tap does only what a header tap does and starts no
                    // optimization.
                    if (!GameBoxPrefs.getInstance(GameBoxManager.getInstance().getContext()).isBoostEnabled()) {
                        activity.refreshLayoutByMode();
                    } else {
                        final ActivityStyleHelper helper = ActivityStyleHelper.getInstance(GameBoxManager.getInstance().getContext());
                        if (helper.isBoostPending()) {
                            helper.setBoostHandled(true);
                        }
                        // Cleared before a new request; onMessage and onResult set it back to
                        // true.
                        GameMemoryOptimizer.getInstance().setOptimizeDone(false);
                        if (firstClick) {
                            GameBoxPrefs.getInstance(GameBoxManager.getInstance().getContext()).setClickState(2);
                            GameBoxPrefs.getInstance(GameBoxManager.getInstance().getContext()).setClicked(true);
                            firstClick = false;
                        }
                        waterPoloView.setMemoryNumber(false);
                        // A request is made only when canBoost allows it; the counting, reporting
                        // and callback lines below run either way.
                        if (waterPoloView.canBoost) {
                            GameMemoryOptimizer.getInstance().requestOptimize(waterPoloView.getStartMemory(), new GameMemoryOptimizer.OptimizeResultCallback() {
                                @Override
                                public void onMessage(final String message) {
                                    GameMemoryOptimizer.getInstance().setOptimizeDone(true);
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.showToastText(message);
                                        }
                                    });
                                }

                                @Override
                                public void onStart() {
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            setSubTitle(getBoostingSubTitle());
                                            setWaveActive(false);
                                        }
                                    });
                                }

                                @Override
                                public void onResult(GameMemoryOptimizer.OptimizeResult result) {
                                    GameMemoryOptimizer.getInstance().setOptimizeDone(true);
                                    // The memory value in kilobytes from the result goes to the
                                    // view before showResult displays it.
                                    waterPoloView.setLastMemory(result.memoryKb);
                                    waterPoloView.showResult();
                                }

                                @Override
                                public void onDone(final String message) {
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            setSubTitle(getBoostedTitle());
                                            activity.showToastText(message);
                                        }
                                    });
                                }
                            });
                        }
                        clickWaterPoloCount++;
                        GameReporter.reportClick(1, 1, 1);
                        // The header is refreshed only when the loading state object exists.
                        if (null != callback) {
                            callback.setValue("u");
                            if (null != activity) {
                                activity.refreshHeader();
                            }
                        }
                    }
                }
            }
        });

        // Sets the water polo alpha to 76 of 255 on press and back to 255 on release or cancel;
        // returning false lets its click listener fire.
        this.waterPoloView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (null == activity) {
                    return false;
                }
                if (null != view) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if(waterPoloView != null){
                            waterPoloView.setAlpha(76);
                        }
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if(waterPoloView != null){
                            waterPoloView.setAlpha(255);
                        }
                    }
                }
                return false;
            }
        });
        waterPoloView.refresh();
    }

    /**
     * Replaces the background at once with a TransitionDrawable that fades from the first gradient
     * to the second over the given milliseconds, keeping the same top-only rounding.
     */
    public void transitionGradient(final View view, int[] startColors, int[] endColors, int transEffectDuration) {
        GradientDrawable startGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, startColors);
        startGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        startGradient.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
        GradientDrawable endGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, endColors);
        endGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        endGradient.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{startGradient, endGradient});
        view.setBackgroundDrawable(transitionDrawable);
        transitionDrawable.startTransition(transEffectDuration);
    }

    @SuppressLint("NewApi")
    private void initShine() {
        if (shineDrawable == null) {
            // The gradient is created only once, but its bounds are reset on every call to follow
            // the current size.
            shineDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x00ffffff, 0x3cffffff, 0x7affffff});
            shineDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        }
        shineDrawable.setBounds(0, 0, getWidth(), getHeight());

        // The clip covers the full width and the top 67 dp, with rounded top corners that match
        // the background.
        clipRect = new Rect(0, 0, getWidth(), DisplayUtils.dpToPx(context, 67f));
        clipRectF = new RectF(clipRect);
        clipPath = new Path();
        clipPath.addRoundRect(clipRectF, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0}, Path.Direction.CW);

        stripeRect = new Rect(0, 0, shineWidth, getHeight());

        // 0 to 1 over 2000 ms with infinite repeat in reverse mode; the repeat listener below
        // cancels it at the first repeat unless shineCancelled is set.
        shineAnimator = ValueAnimator.ofFloat(new float[]{0f, 1f});
        shineAnimator.setDuration(2000);
        shineAnimator.setRepeatCount(-1);
        shineAnimator.setRepeatMode(2);
        shineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the progress and invalidates so that onDraw repaints the
                // shine.
                shineProgress = ((Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        shineAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // After the forward sweep it stops drawing and invalidates once to clear the last
                // frame.
                if (!shineCancelled) {
                    shineRunning = false;
                    shineAnimator.cancel();
                    invalidate();
                }
            }
        });

        paint = new Paint();
        paint.setColor(0xffffffff);
        // Canvas.clipPath is not supported with hardware acceleration on older API levels, so this
        // view is drawn in software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * force skips the guideReady check; dismissal happens only while the popup is showing and its
     * content still has a window token.
     */
    private void dismissGuide(boolean force) {
        if ((force || guideReady) && null != guidePopup && guidePopup.isShowing()) {
            if (isViewAttached(guidePopup.getContentView())) {
                guidePopup.dismiss();
                guideReady = true;
            }
        }
    }

    /**
     * A view counts as attached when it has a window token; null gives false.
     */
    private boolean isViewAttached(View contentView) {
        if (null == contentView) {
            return false;
        }
        return null != contentView.getWindowToken();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs after the background and before the children, so the shine appears over the
        // gradient and under the text and water polo view.
        if (shineRunning && shineDrawable != null) {
            canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.setDrawFilter(drawFilter);
            canvas.clipPath(clipPath);
            // Scales on x from the left edge: at progress 0.5 on a 400 px wide view the gradient
            // is squeezed into the left 200 px.
            canvas.scale(shineProgress, 1f, 0, getHeight() / 2.0f);
            shineDrawable.draw(canvas);
            canvas.restore();

            canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.setDrawFilter(drawFilter);
            canvas.clipPath(clipPath);
            // Moves the stripe from x 0 to width minus shineWidth: with width 400, stripe 6 and
            // progress 0.5 it is drawn at x 197.
            canvas.translate((getWidth() - shineWidth) * shineProgress, 0);
            canvas.drawRect(stripeRect, paint);
            canvas.restore();
        }
        // Called last so the parent's own drawing goes on top of the shine.
        super.onDraw(canvas);
    }

    public boolean isBoosting() {
        return GameMemoryOptimizer.getInstance().isBoosting();
    }

    /**
     * A null text is ignored and leaves the current subtitle in place.
     */
    public void setSubTitle(CharSequence text) {
        if (null != text) {
            subtitleView.setText(text);
        }
    }

    public void setWaveActive(boolean activate) {
        waterPoloView.setWaveActive(activate);
    }

    public void stopWave() {
        waterPoloView.stopWave();
    }

    /**
     * Integer division sets the spacing: 2100 gives 525, so steps 0 to 3 fire at 0, 525, 1050 and
     * 1575 ms. Values under 4 give 0, which queues all four at once in index order.
     */
    public void scheduleColorChanges(int delayMillis) {
        int interval = delayMillis / 4;
        for (int i = 0; i < 4; i++) {
            Message msg = new Message();
            msg.what = colorMessage;
            msg.obj = i;
            handler.sendMessageDelayed(msg, i * interval);
        }
    }

    public void showGuidePopup() {
        View anchor = this.waterPoloView;
        String msg = context.getString(R.string.gamebox_tag_gamebox_guide_tip_active_r1);
        // With an empty tip string nothing is inflated and no popup is created.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        View rootView = LayoutInflater.from(context).inflate(R.layout.gamebox_tag_game_boost_guide_popup_layout, null);
        // Once guideReady is true, a move or an outside touch dismisses the popup and is consumed;
        // earlier touches pass through.
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (guideReady) {
                    if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_OUTSIDE) {
                        dismissGuide(false);
                        return true;
                    }
                }
                return false;
            }
        });

        TextView textView = (TextView) rootView.findViewById(R.id.game_boost_guide_tips);
        textView.setText(Html.fromHtml(msg));
        // Zero specs mean UNSPECIFIED, so the content measures to its natural size.
        rootView.measure(0, 0);

        // The arrow is placed 25 dp from the popup's left edge.
        int leftMargin = DisplayUtils.dpToPx(context, 25f);
        //调整提示箭头的位置
        ImageView dot = (ImageView) rootView.findViewById(R.id.game_boost_guide_tip_arrow);
        RelativeLayout.LayoutParams dotLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dotLayoutParams.setMargins(leftMargin, 0, 0, 0);
        dot.setLayoutParams(dotLayoutParams);

        //显示出来
        guidePopup = new PopupWindow(rootView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        guidePopup.setBackgroundDrawable(null);
        guidePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        guidePopup.setTouchable(true);
        // Not focusable, so the popup does not take key focus from the activity, while outside
        // touches still arrive as ACTION_OUTSIDE.
        guidePopup.setFocusable(false);
        guidePopup.setOutsideTouchable(true);
        guidePopup.update();
        // If the anchor is not attached, the popup object is kept but not shown, and guideReady
        // and the reset message stay untouched.
        if (isViewAttached(anchor)) {
            guidePopup.showAsDropDown(anchor, 0, 0);
            activity.setAnimFlag(true);
            guideReady = false;
            // After 3000 ms tipResetMessage sets guideReady to true, which makes non-forced
            // dismissal possible.
            handler.sendEmptyMessageDelayed(tipResetMessage, 3000);
        }
    }

    /**
     * Releases the water polo view and dismisses any created guide popup when the header is torn
     * down.
     */
    public void release() {
        waterPoloView.release();
        if (null != backgroundDrawable) {
            backgroundDrawable = null;
        }
        if (null != overlayDrawable) {
            backgroundDrawable = null;
        }
        if (null != guidePopup) {
            guidePopup.dismiss();
        }
    }

    public CharSequence getBoostingSubTitle() {
        return context.getString(R.string.gamebox_tag_gamebox_boost_and_check_content);
    }

    private CharSequence getBoostedTitle() {
        // The boost percent times total memory, divided by 100; for example 12 and 4000000 give
        // 480000. Multiplying first keeps integer division from losing the fraction.
        long cleardMemory = ApkInfoManager.getInstance().getBoostPercent() * MemoryInfo.getTotalMemory() / 100L;
        return context.getString(R.string.gamebox_tag_gamebox_optimized_Subtitle, MemoryFormatter.formatSize(cleardMemory));
    }
}
