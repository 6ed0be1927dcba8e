/*
 * Shows a toast built from an inflated layout holding an image and a text. Shortly after the toast
 * appears, it runs a value animation that fades and shrinks the image in, lifts it up the screen
 * and fades it out. attachView must be called before show so the toast has a view. show schedules
 * animateToast to run later, and cancel drops the animator so the next run builds a new one. The
 * views, the animator and the easing interpolator are fields shared by the constructor, the
 * scheduled runnable and the update listener.
 */
package com.ixvotec.gamebox.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotec.activesdk.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.core.GameBoxManager;

public class CustomToast extends Toast {
    /**
     * Kept to read the screen height each time the animation is built.
     */
    private Context context;

    private TextView textView;
    private ImageView imageView;
    private View toastView;

    private ValueAnimator animator;

    /**
     * Eases only the upward movement; the fade and scale phases are computed linearly from the
     * value.
     */
    Interpolator interpolator;


    public CustomToast(Context context) {
        super(context);
        this.context = context;
        // Image and text views are looked up once here and reused by every animation frame.
        toastView = LayoutInflater.from(context).inflate(R.layout.gamebox_tag_custom_toast_layout, null);
        imageView = (ImageView) toastView.findViewById(R.id.custom_toast_image);
        textView = (TextView) toastView.findViewById(R.id.custom_toast_text);
        interpolator = new AccelerateDecelerateInterpolator();
    }

    /**
     * Must run before show(): Toast.show() throws when no view has been set, and this is the only
     * place the inflated layout is handed to the toast.
     */
    public void attachView() {
        super.setView(toastView);
    }

    @Override
    public void show() {
        super.show();

        // The animation starts after a delay of 500 passed to postToMainThreadDelayed, not at the
        // moment the toast is shown.
        GameBoxManager.getInstance().postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                animateToast();
            }
        }, 500);

    }

    @Override
    public void cancel() {
        super.cancel();
        // The field is cleared after the old animator is handled, so the next animateToast creates
        // a fresh one instead of reusing it.
        if (animator != null) {
            animator.b();
        }
        animator = null;
    }

    @SuppressLint({"NewApi", "InlinedApi"})
    private void animateToast() {
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);

        //图片向上移动的距离：二分之一屏幕高度加四分之一再减四分之一
        final int dist = DisplayUtils.getScreenHeight(context) / 2 + DisplayUtils.getScreenHeight(context) / 4 - DisplayUtils.getScreenHeight(context) / 4;

        if (animator != null && animator.f()) {
            animator.b();
        }
        //提供动画控制的对象，取值范围[0,1]，后面会根据这个取值做与各动画效果值的对应计算
        animator = ValueAnimator.ofFloat(0, 1);

        //为相同于的效果值设置不同的动画值，这里是X缩放，Y缩放，动画的alpha效果值做了对应的设定
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.u();
                float alpha, scale;

                // Example: value 0.125 gives alpha 0.5 and scale 1.25; at 0.25 alpha reaches 1 and
                // scale 1.
                if (value <= 0.25) {
                    //由[0-0.25]对应，透明度从[0-1]
                    alpha = value * 4;
                    //[0-0.25]对应，缩放从[1.5-1]
                    scale = 1.5f - value * 4 * 0.5f;
                    // Zeroing the value keeps the upward translation at 0 during the fade-in
                    // phase.
                    value = 0;
                } else if (value >= 0.75) {
                    // Fade-out over the last quarter: 0.875 gives alpha 0.5 and 1 gives 0, while
                    // scale stays 1.
                    alpha = (1 - value) * 4;
                    scale = 1f;
                } else {
                    alpha = 1f;
                    scale = 1f;
                }
                //0.25-1对应动画进度为0-1
                int currentDist = (int) (interpolator.getInterpolation(Math.max(value - 0.25f, 0.0f) / 0.75f) * dist);

                imageView.setAlpha(alpha);
                imageView.setScaleX(scale);
                imageView.setScaleY(scale);

                // A negative Y moves the image up from its laid-out position.
                imageView.setTranslationY(-currentDist);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void c(Animator animation) {
            }

            @Override
            public void b(Animator animation) {
            }

            @Override
            public void d(Animator animation) {
            }

            @Override
            public void a(Animator animation) {
            }
        });
        animator.d(1500);
        animator.a(-1);
        animator.b(1);
        //线性插值器
        animator.setInterpolator(new LinearInterpolator());
        animator.a();
    }
}
