/*
 * Draws a count badge. A bitmap, decoded once from a drawable resource, sits at the view's right
 * edge, a quarter of the view height down. A white 4dp bar and the update number are drawn rotated
 * 25 degrees about the bitmap's centre. onSizeChanged builds the rects and paints that onDraw
 * reads, so drawing relies on a size having been assigned first. The number comes from
 * setUpdateNumber and is drawn in 12sp text with the bar's white paint.
 */
package com.ixvotec.gamebox.ui.cheetah;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.core.GameBoxManager;

public class CheetahLollipops extends ImageView {
    /**
     * Computed once when the class loads, from the application context; it lifts the number 3dp
     * above its centred baseline.
     */
    private static final int textOffset = DisplayUtils.dpToPx(GameBoxManager.getAppContext(), 3);
    private static final int ROTATE_DEGREES = 25;
    private Rect viewRect, imageRect, barRect;
    private Paint barPaint, textPaint;
    private float bitmapX, bitmapY;
    private float numberWidth, numberHeight;
    private int barWidth;
    private int viewWidth, viewHeight;
    private Bitmap imageBitmap;
    private int updateNumber;
    private boolean flag;
    private Context context;

    public CheetahLollipops(Context context) {
        super(context);
        init();
    }

    public CheetahLollipops(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheetahLollipops(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
        init();
    }

    public void setUpdateNumber(int number) {
        this.updateNumber = number;
    }

    private void init() {
        context = getContext();
        barWidth = DisplayUtils.dpToPx(context, 2 * 2);
        imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gamebox_tag_xiaobaozibrand);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        viewRect = new Rect(0, 0, viewWidth, viewHeight);
        imageRect = new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
        // The bar is 1.2 times the bitmap height and starts at the bitmap centre, so it reaches
        // past the bitmap's lower edge.
        barRect = new Rect(0, 0, barWidth, (int) (imageBitmap.getHeight() * 1.2f));
        barPaint = new Paint();
        barPaint.setColor(Color.WHITE);
        barPaint.setAntiAlias(true);
        barPaint.setTextSize(DisplayUtils.spToPx(context, 2 * 6));
        // textPaint keeps default settings and is only passed to drawBitmap.
        textPaint = new Paint();
        // The width of a single "5" is measured once, and the number is shifted left by half of
        // it.
        numberWidth = measureTextWidth(DisplayUtils.spToPx(context, 2 * 6), "5");
        numberHeight = measureTextHeight(DisplayUtils.spToPx(context, 2 * 6));
        // Example: a 100x80 view with a 40x40 bitmap gives bitmapX 60 and bitmapY 20, so the
        // bitmap centre is at (80, 40).
        bitmapX = viewRect.right - imageRect.width();
        bitmapY = 1 / 4f * (viewRect.height());

    }

    private float measureTextWidth(int textSize, String str) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(str);
    }

    private int measureTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full line height, rounded up to whole
        // pixels.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The bar is drawn before the bitmap, so the bitmap covers the part of the bar inside it.
        // With the example above and a 4px bar the origin is (78, 40), centring the bar's width on
        // the bitmap centre before the 25-degree turn. The halves use integer division.
        canvas.translate(bitmapX + imageRect.width() / 2 - barRect.width() / 2, bitmapY + imageRect.height() / 2);
        canvas.rotate(ROTATE_DEGREES, 0, 0);
        canvas.drawRect(barRect, barPaint);
        canvas.restore();

        canvas.save();
        canvas.drawBitmap(imageBitmap, bitmapX, bitmapY, textPaint);
        canvas.restore();

        canvas.save();
        canvas.translate(bitmapX + imageRect.width() / 2, bitmapY + imageRect.height() / 2);
        canvas.rotate(ROTATE_DEGREES, 0, 0);
        // Relative to the rotated centre, x is minus half the digit width and the baseline is half
        // the text height minus textOffset, which roughly centres the number vertically.
        canvas.drawText(updateNumber + "", -numberWidth / 2.0f, numberHeight / 2.0f - textOffset, barPaint);
        canvas.restore();
    }

}
