/*
 * Shows the result screen of a boost, with a white circle, a title and an animated number. The
 * circle flips between its two children with 3D rotations, and two rings spread out from it and
 * fade. show() binds ResultData at once, and one second later starts the rocket, the stars, the
 * ring drawable and a 3-second count-down of the number. When that count-down set fires its b
 * callback, the circle flips, the summary and percent replace the title and number, and the
 * OnFinishListener runs 700 ms later. Rotations are built once after the first global layout, from
 * the circle's measured rectangle. release stops pending work and frees the child views' bitmaps.
 */
package com.ixvotec.gamebox.ui.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.func.cache.BitmapLoader;
import com.ixvotec.gamebox.ui.GameBoxStarsRainningView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.DecimalFormat;
import java.util.Random;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.base.util.format.MemoryFormatter;

public class GameBoxBoostResultView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    public interface OnFinishListener {
        void onFinished();
    }

    public static class ResultData {
        public String iconPath; // 图标
        public String title; // 描述信息
        public String summary; // 描述信息
        public long value; // 释放内存值
        public long percent; // 结果百分比
        public boolean installed; // 是否安装
        /**
         * Any other value shows value as a percent with one decimal; a negative value hides the
         * number altogether.
         */
        public int type; // 2-右侧显示Memory，否则显示百分比
    }

    public static final int ANIMATION_DURATION = 3000;

    private OnFinishListener listener;

    private ImageView logoView;
    private TextView titleView;
    private GameBoxBoostShadowText shadowText;
    private CmViewAnimator circleAnimator = null;
    private CmViewAnimator contentAnimator = null;
    private ResultData resultData;
    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();
    private Handler handler = new Handler();
    private GameBoxRocketUpView rocketView;
    private GameBoxStarsRainningView starsView;

    /**
     * Default sizes in pixels; adjustSizes replaces several of them on small screens before
     * anything reads them.
     */
    private int circleSize = DisplayUtils.dpToPx(GameBoxManager.getInstance().getContext(), 160.0F);
    private int strokeWidth = DisplayUtils.dpToPx(GameBoxManager.getInstance().getContext(), 4.0F);
    private int ringStrokeWidth = DisplayUtils.dpToPx(GameBoxManager.getInstance().getContext(), 2.0F);
    /**
     * Radius of the rings' starting circle, half of 162 dp, so it sits just outside the 160 dp
     * drawn circle.
     */
    private int radius = DisplayUtils.dpToPx(GameBoxManager.getInstance().getContext(), 162.0F) / 2;
    private int topOffset = DisplayUtils.dpToPx(GameBoxManager.getInstance().getContext(), 38.0F);
    private int contentSize = DisplayUtils.dpToPx(GameBoxManager.getInstance().getContext(), 140.0F);
    private int ringMaxRadius = DisplayUtils.dpToPx(GameBoxManager.getInstance().getContext(), 40.0F);
    private int topMargin = DisplayUtils.dpToPx(GameBoxManager.getInstance().getContext(), 20.0F);
    // Built in initViews once the sizes are adjusted, since its paints take their stroke width.
    private RingDrawable ringDrawable;

    private long sizeValue;
    private float lastValue;
    private Random random;

    public GameBoxBoostResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GameBoxBoostResultView(Context context) {
        super(context);
        initViews(context);
    }

    private void initPaints() {
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true); // 防止锯齿
        strokePaint.setAlpha(200);

        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(ringStrokeWidth);
        // toAlpha(0.4f) is 102 of 255.
        fillPaint.setAlpha(toAlpha(0.4f));
        fillPaint.setAntiAlias(true);
    }

    public static int toAlpha(float alpha) {
        return (int) (255f * alpha);
    }

    /**
     * Length of each circle rotation in milliseconds; it is also the start offset of the in
     * rotation and sets the finish delay.
     */
    int animDelay = 300;

    private void initRocketAndStars() {
        rocketView = (GameBoxRocketUpView) findViewById(R.id.rocket_uping_view);
        // Looked up only when the delayed start runs, so rocketView and starsView stay null until
        // then, which release checks.
        rocketView.start();
        starsView = (GameBoxStarsRainningView) findViewById(R.id.stars_rainning_view);
    }

    private void startNumberAnimation() {
        AnimatorSet set = new AnimatorSet();

        // Progress from 0 to 1 that updateNumber turns into a number counting down to zero; the
        // accelerate interpolator makes the drop speed up toward the end.
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0f, 1.0f});
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float radio = (Float) animation.getAnimatedValue();
                invalidate();
                updateNumber(radio);
            }
        });

        set.b(new Animator[]{animator});
        set.c(ANIMATION_DURATION);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void b(Animator animator) {
                circleAnimator.setDisplayedChild(1);
                showResult();
                // 2 * 300 + 100 = 700 ms: the in rotation's 300 ms offset plus its 300 ms run,
                // plus 100 ms, before the caller is told.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }
                }, 2 * (animDelay) + 100);
            }

            @Override
            public void a(Animator animator) {
            }

            @Override
            public void c(Animator animator) {
            }

            @Override
            public void d(Animator animator) {
            }
        });

        set.a();
    }

    public float getCenterX() {
        return getWidth() / 2;
    }

    public float getCenterY() {
        return getHeight() / 2;
    }

    /**
     * 更新显示的数字
     */
    public void updateNumber(float radio) {
        if (resultData.type == 2) {
            // Type 2 converts bytes to MB and counts down. For 104857600 bytes at radio 0.25 the
            // display shows 75.0.
            float mbValue = sizeValue / 1024f / 1024f;
            float newMbValue = mbValue * (1f - radio);
            // lastValue moves only after a drop of 7 to 11 MB; the number shown uses newMbValue on
            // every update either way.
            if(lastValue - newMbValue >= 7 + nextRandom(5)) {
                lastValue = newMbValue;
            }
            shadowText.setNumber(formatNumber(newMbValue));
        } else {
            // The percent branch counts down the raw value: 80 at radio 0.5 shows 40.0.
            float newValue = sizeValue * (1f - radio);
            DecimalFormat df = new DecimalFormat("#0.0");
            shadowText.setNumber(new StringBuilder(df.format(newValue)).toString());
        }
    }

    private int nextRandom(int modulo) {
        // Created on first use and seeded with the current time.
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }

        return random.nextInt(modulo);
    }

    public String formatNumber(float number) {
        // One decimal and at least one integer digit: 12.345 shows 12.3, and 3 shows 3.0.
        DecimalFormat df = new DecimalFormat("#0.0");
        return new StringBuilder(df.format(number)).toString();
    }

    private void initViews(Context context) {
        // Removed again in onGlobalLayout, so the rotations are built once, after the first layout
        // gives the circle a size.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        // A RelativeLayout skips onDraw unless this flag is cleared, and onDraw paints the circle
        // and the rings.
        setWillNotDraw(false);

        // Must run before the paints take their widths and the sizes are applied to the
        // inflated children below.
        adjustSizes();
        initPaints();
        ringDrawable = new RingDrawable();
        inflate(context, R.layout.gamebox_tag_rp_resultview, this);

        circleAnimator = (CmViewAnimator) findViewById(R.id.circle);
        contentAnimator = (CmViewAnimator) findViewById(R.id.content);

        View bLayout = findViewById(R.id.before_rl);
        View aLayout = findViewById(R.id.after_rl);

        // Each child is sized from the fields that adjustSizes may have changed, which is why the
        // inflate comes after it.
        DisplayUtils.setViewSize(circleAnimator, circleSize, circleSize);
        DisplayUtils.setMargins(circleAnimator, -3, topOffset, -3, -3);
        DisplayUtils.setViewSize(bLayout, contentSize, contentSize);
        DisplayUtils.setViewSize(aLayout, contentSize, contentSize);

        logoView = (ImageView) findViewById(R.id.after);
        shadowText = (GameBoxBoostShadowText) findViewById(R.id.shadow_text);
        shadowText.setScaleSize(1.0f);
        shadowText.setNoShaderNumber(true);
        shadowText.setNoShaderUnit(true);

        titleView = (TextView) findViewById(R.id.title);

        DisplayUtils.setViewSize(findViewById(R.id.top), 0, topMargin);

        contentAnimator.setMeasureAllChildren(true);
    }

    private void adjustSizes() {
        // On screens at most 480 wide, as reported by DisplayUtils, the circle and content shrink,
        // the ring line thins and the top offset grows.
        if (DisplayUtils.getScreenWidth(getContext()) <= 480) {
            circleSize = DisplayUtils.dpToPx(getContext(), 150.0F);
            strokeWidth = DisplayUtils.dpToPx(getContext(), 4.0F);
            ringStrokeWidth = DisplayUtils.dpToPx(getContext(), 1.0F);
            radius = DisplayUtils.dpToPx(getContext(), 152.0F) / 2;
            topOffset = DisplayUtils.dpToPx(getContext(), 58.0F);
            contentSize = DisplayUtils.dpToPx(getContext(), 135.0F);
            ringMaxRadius = DisplayUtils.dpToPx(getContext(), 40.0F);

            topMargin = DisplayUtils.dpToPx(getContext(), 30.0F);
        }
    }

    public void show(ResultData data, OnFinishListener l) {
        if (data == null) {
            throw new IllegalArgumentException("BoostResultData can not be null");
        }

        resultData = data;
        listener = l;

        // Both animators go back to their first child, so a second show() starts again from the
        // "before" state.
        circleAnimator.setDisplayedChild(0);
        contentAnimator.setDisplayedChild(0);

        bindData();

        // The animations start a second after the data is bound; release removes this callback if
        // it has not run yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleView.setVisibility(View.VISIBLE);
                initRocketAndStars();
                startNumberAnimation();
                ringDrawable.start();
            }
        }, 1000);

    }

    /**
     * 释放资源
     */
    public void release() {
        clearAnimation();
        // A start still pending from show() does not run after release.
        handler.removeCallbacksAndMessages(null);

        if (rocketView != null) {
            rocketView.release();
        }

        if (starsView != null) {
            starsView.release();
        }
    }

    private void bindData() {
        if (resultData.installed) {
            BitmapLoader.getInstance().loadImage(logoView, resultData.iconPath, BitmapLoader.TaskType.INSTALLED_APK);
        } else {
            logoView.setImageDrawable(getResources().getDrawable(R.drawable.gamebox_tag_cm_result_logo_finish));
        }

        titleView.setText(resultData.title);

        // A negative value hides the number, and sizeValue is then clamped to 0 so the count-down
        // shows 0.0.
        if (resultData.value < 0) {
            shadowText.setVisibility(View.INVISIBLE);
        } else {
            if (resultData.type == 2) {
                shadowText.setUnit(MemoryFormatter.formatSizeUnit(resultData.value));
                shadowText.setNumber(MemoryFormatter.formatSizeNumber(resultData.value));
            } else {
                shadowText.setNumber(formatNumber(resultData.value));
                shadowText.setUnit("%");
            }
        }

        sizeValue = resultData.value;
        // Taken before the clamp below, so a negative value leaves lastValue slightly below zero.
        lastValue = sizeValue / 1024f / 1024f;

        if (sizeValue < 0) {
            sizeValue = 0;
        }
    }

    private void showResult() {
        titleView.setText(resultData.summary);

        // A negative percent keeps whatever the count-down last showed.
        if (resultData.percent >= 0) {
            shadowText.setUnit("%");
            shadowText.setNumber(String.valueOf(resultData.percent));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // circleSize / 2 is integer division. The canvas moves so that the 160 dp circle, or 150
        // dp on small screens, is centred horizontally with its top at topOffset.
        float left = circleSize / 2;
        canvas.save();
        canvas.translate(getCenterX() - left, topOffset);
        // An arc of 360 degrees from -90 draws a full ring with the 4 dp stroke at alpha 200.
        canvas.drawArc(new RectF(0, 0, circleSize, circleSize), -90, 360, false, strokePaint);
        canvas.restore();

        ringDrawable.draw(canvas);
    }

    @Override
    public void onGlobalLayout() {
        getViewTreeObserver().removeGlobalOnLayoutListener(this);

        startLayoutAnimations();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private void startLayoutAnimations() {
        Rect rect = new Rect();
        // The visible rectangle after layout supplies the centre passed to both rotations.
        circleAnimator.getLocalVisibleRect(rect);

        Rotate3dAnimation inAnim = new Rotate3dAnimation(-90, 0, rect.centerX(), rect.centerY(),
                0f, true);
        inAnim.setInterpolator(new LinearInterpolator());
        // The in rotation waits 300 ms, the length of the out rotation, so the old child turns
        // edge-on at 90 degrees before the new one turns in from -90.
        inAnim.setStartOffset(animDelay);
        inAnim.setDuration(animDelay);
        inAnim.prepare();

        Rotate3dAnimation outAnim = new Rotate3dAnimation(0, 90, rect.centerX(), rect.centerY(),
                0f, true);
        outAnim.setInterpolator(new AccelerateInterpolator());
        outAnim.setDuration(animDelay);
        outAnim.prepare();

        circleAnimator.setOutAnimation(outAnim);
        circleAnimator.setInAnimation(inAnim);
    }

    /**
     * Two rings that spread out by up to ringMaxRadius from just outside the drawn circle while
     * fading to transparent. The drawable gets no bounds or callback in this code; the view paints
     * it from its own onDraw. Its update listeners therefore call the enclosing view's invalidate.
     */
    private class RingDrawable extends Drawable {
        AnimatorSet animator = null;
        float progressOuter = 0;
        float progressInner = 0;

        // 圆环
        Paint outerPaint = new Paint();
        Paint innerPaint = new Paint();

        public RingDrawable() {
            // 初始化
            outerPaint.setColor(Color.WHITE);
            outerPaint.setStyle(Paint.Style.STROKE);
            outerPaint.setStrokeWidth(ringStrokeWidth);
            outerPaint.setAlpha(110);
            outerPaint.setAntiAlias(true);
            outerPaint.setDither(false);

            // Replaces the field's paint with a copy of the outer paint's colour, stroke and alpha
            // settings.
            innerPaint = new Paint(outerPaint);

            animator = new AnimatorSet();
            ValueAnimator outerAnimator = ValueAnimator.ofFloat(new float[]{0f, 1.0f});
            outerAnimator.setInterpolator(new LinearInterpolator());
            outerAnimator.d(1000L);
            outerAnimator.a(1);
            outerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressOuter = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });

            ValueAnimator innerAnimator = ValueAnimator.ofFloat(new float[]{0f, 1.0f});
            innerAnimator.setInterpolator(new LinearInterpolator());
            // Same setup as the outer animator, plus a(500L), which the outer animator does not
            // get.
            innerAnimator.a(500L);
            innerAnimator.d(1000L);
            innerAnimator.a(1);
            innerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressInner = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });

            animator.a(outerAnimator, innerAnimator);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void b(Animator animator) {
                    // onCycleEnd is an empty hook here, so nothing happens when the set's b
                    // callback fires.
                    onCycleEnd();
                }

                @Override
                public void a(Animator animator) {
                }

                @Override
                public void c(Animator animator) {
                }

                @Override
                public void d(Animator animator) {
                }

            });
        }

        public void start() {
            animator.a();
        }

        protected void onCycleEnd() {
        }

        @Override
        public void draw(Canvas canvas) {
            // A ring whose progress is still 0 is skipped, so neither ring shows before its
            // animator has advanced.
            if (progressOuter > 0) {
                outerPaint.setAlpha(outerAlpha());
                // Same centre as the circle in onDraw: half circleSize below topOffset.
                canvas.drawCircle(getCenterX(), circleSize / 2 + topOffset, outerRadius(), outerPaint);
            }

            if (progressInner > 0) {
                innerPaint.setAlpha(innerAlpha());
                canvas.drawCircle(getCenterX(), circleSize / 2 + topOffset, innerRadius(), innerPaint);
            }
        }

        private int outerAlpha() {
            return (int) (255f * (1 - progressOuter));
        }

        private int innerAlpha() {
            return (int) (255f * (1 - progressInner));
        }

        private int outerRadius() {
            // At density 2 and progress 0.5: 80 * 0.5 + 162 + 2 = 204 px, drawn at alpha 127.
            return (int) (ringMaxRadius * progressOuter) + radius + ringStrokeWidth / 2;
        }

        private int innerRadius() {
            return (int) (ringMaxRadius * progressInner) + radius + ringStrokeWidth / 2;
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
}
