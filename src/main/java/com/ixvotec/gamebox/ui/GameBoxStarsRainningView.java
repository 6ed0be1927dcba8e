/*
 * Draws a short shower of star bitmaps falling inside a circle as wide as the view. On the first
 * size change it fixes the circle, builds nine stars in side-by-side columns and starts a 4-second
 * StarAnimation. Each frame that animation updates a shared offset and alpha and invalidates the
 * view. onDraw then moves every star down by its own speed plus that offset, and replaces any star
 * that reaches the bottom of the circle. After release, onDraw returns early and the bitmaps are
 * recycled.
 */
package com.ixvotec.gamebox.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.ixvotec.activesdk.R;

import java.util.Random;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.core.GameBoxManager;

public class GameBoxStarsRainningView extends View
{
    /**
     * Six slots over four drawables: star_0 and star_1 each fill two slots, so a random index
     * picks them twice as often as the others.
     */
    private Bitmap[] starBitmaps = new Bitmap[6];
    private final Paint paint = new Paint();
    private final Random random = new Random();
    private int centerX;
    private int centerY;
    /**
     * Slot 0 is never filled or drawn; stars live in slots 1 to 9, matching the loops in initStars
     * and onDraw.
     */
    private Star[] stars = new Star[10];
    private int radius = 0;
    private boolean sizeReady;
    private StarAnimation animator;
    private boolean stopped;

    /**
     * Base fall per drawn frame in pixels; each star adds a random 0 to 9 on top of it.
     */
    private int speed = 5;
    public GameBoxStarsRainningView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadBitmaps();
    }

    public GameBoxStarsRainningView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        loadBitmaps();
    }

    private void loadBitmaps()
    {
        // Decoded for this view alone, as release recycles them.
        Resources res = getContext().getResources();

        starBitmaps[0] = BitmapFactory.decodeResource(res, R.drawable.gamebox_tag_result_icon_star_0);
        starBitmaps[1] = BitmapFactory.decodeResource(res, R.drawable.gamebox_tag_result_icon_star_1);
        starBitmaps[2] = BitmapFactory.decodeResource(res, R.drawable.gamebox_tag_result_icon_star_3);
        starBitmaps[3] = BitmapFactory.decodeResource(res, R.drawable.gamebox_tag_result_icon_star_4);
        starBitmaps[4] = BitmapFactory.decodeResource(res, R.drawable.gamebox_tag_result_icon_star_1);
        starBitmaps[5] = BitmapFactory.decodeResource(res, R.drawable.gamebox_tag_result_icon_star_0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the first size change sets the circle and starts the rain; later resizes keep the
        // old centre and radius.
        if (!sizeReady)
        {
            sizeReady = true;

            centerX = w / 2;
            centerY = h / 2;

            // Half the width less 10 dp, so the circle keeps a margin inside the view on both
            // sides.
            radius = (w / 2) - DisplayUtils.dpToPx(GameBoxManager.getAppContext(), 10.0F);

            startRain();
        }
    }

    private void startRain()
    {
        initStars();

        animator = new StarAnimation(this);
        animator.setDuration(4000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimation(animator);
    }

    public void release() {
    	stopped = true;
    	clearAnimation();
    	if (starBitmaps != null) {
    		for (Bitmap bmp : starBitmaps) {
    			if (bmp != null) {
    				bmp.recycle();
    			}
    		}
    	}
    }
    
    private void initStars()
    {
        for (int i = 1; i < stars.length; i++)
        {
            stars[i] = new Star(i);
        }
    }

    public void resetStar(int index)
    {
        stars[index] = new Star(index);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // sizeReady also ensures animator and stars exist, because startRain sets both right after
        // it is raised.
        if (!sizeReady || stopped)
        {
            return;
        }

        // Stars move only when a frame is drawn, so their pace follows how often StarAnimation
        // invalidates the view.
        for (int i = 1; i < stars.length; i++)
        {
            // 判断是否超过圆周
            if (stars[i].y >= stars[i].endY - 10)
            {
                // A star within 10 px of the circle's bottom is replaced by a new one, with a new
                // position in its column, a new speed and a new bitmap.
                stars[i].y = stars[i].startY;

                // reset speed
                resetStar(i);
            }

            // 修改y偏移
            stars[i].y += stars[i].speed + animator.getOffset();

            // The same fade applies to every star: 0 at the start and end of the animation, full
            // at its midpoint.
            paint.setAlpha((int) animator.getAlpha());
            if (stopped) {
            	return;
            }
            Bitmap bmp = starBitmaps[stars[i].bitmapIndex];
            if (bmp.isRecycled()) {
            	return;
            }
            canvas.drawBitmap(bmp, stars[i].x, stars[i].y, paint);
        }
    }

    private class Star
    {
        public int bitmapIndex;
        public float x;
        public float y;

        public float speed;
        public float startY;
        public float endY;

        public Star(int i)
        {
            // Clamps the index into 1..length-1 so the column maths below stays inside the
            // circle's width.
            if (i < 1)
            {
                i = 1;
            }
            else if (i > stars.length - 1)
            {
                i = stars.length - 1;
            }

            // The diameter is split into ten columns, but only columns 1 to 9 are used. With
            // radius 200 each column is 40 px wide, and star 1 gets an x in [centerX-200,
            // centerX-160). This needs a radius of at least 5 px, or nextInt throws.
            int areaWidth = (radius * 2) / stars.length;

            int left = (centerX - radius) + ((i - 1) * areaWidth);

            x = random.nextInt(areaWidth) + left;

            speed = random.nextInt(10) + GameBoxStarsRainningView.this.speed;

            bitmapIndex = random.nextInt(starBitmaps.length);

            float v;
            // v is half the height of the circle's vertical chord through x: tan(acos(d/r))*d
            // equals sqrt(r²-d²), because the degree step converts back to radians. With r=100 and
            // d=60 that is 0.8/0.6*60 = 80, so the star falls from centerY-80 to centerY+80.
            if (x != centerX)
            {
                double angle = Math.acos((x - centerX) / radius);
                v = (float) (Math.tan((180f * angle / Math.PI) * Math.PI / 180f) * (x - centerX));
            }
            else
            {
                v = radius;
            }

            startY = centerY - v;
            endY = centerY + v;

            y = startY;

        }

    }

    private class StarAnimation extends Animation
    {
        private float offsetY = 0f;
        private float alphaFactor = 0f;
        private float progress = 0f;

        private GameBoxStarsRainningView owner;

        public StarAnimation(GameBoxStarsRainningView view)
        {
            owner = view;
        }

        public float getAlpha()
        {
            return alphaFactor * 255f;
        }

        public int getOffset()
        {
            return (int) offsetY;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            progress = interpolatedTime;

            // Adds 0 to 10 px per frame to every star's fall, growing as the animation runs.
            offsetY = progress * 10;

            float alphaAngle = 180f * interpolatedTime;
            // sin of 180°·t gives an alpha that rises from 0 to 1 and back: t=0.25 gives about
            // 0.71, and t=0.5 gives 1.
            alphaFactor = (float) (Math.sin((float) (alphaAngle * Math.PI / 180)));

            owner.invalidate();
        }
    }

}
