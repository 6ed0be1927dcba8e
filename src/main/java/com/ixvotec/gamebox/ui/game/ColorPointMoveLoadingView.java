/*
 * Draws three dots that each move along a path of distance positions, spaced a third of the path
 * apart. Each dot's x is sin(pi*p/distance)*p, so it moves out and returns to 0. A background
 * ticker sleeps intervalTime ms per tick and asks for a redraw. Each onDraw moves every dot by
 * step, while ColorPoint.nextPosition grows, shrinks and fades the dot by its phase and wraps it
 * to 0 at the end. Attribute values are scaled by the integer (int)(1/speed), and setSpeed
 * rescales them. The ticker runs while the view is visible, and is stopped on hide or detach.
 */
package com.ixvotec.gamebox.ui.game;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixvotec.resources.ResourceIds;
import com.ixvotec.activesdk.R;

public class ColorPointMoveLoadingView extends View {

    /**
        初始步长 0.3f 最小步长为minStep 调速。
     **/
	private final float initialStep = 0.3f;
	private final int minStep = 1;
	/**
	 * stepOffset is the radius change per frame, and step is the whole-number position advance per
	 * frame; both scale with speed.
	 */
	private float stepOffset = initialStep;
	private int step = minStep;

	/**
	 * Both fields are volatile because the ticker thread reads them while the UI thread changes
	 * them.
	 */
	private volatile boolean running = false;
	private volatile Thread ticker;

	/**
	 * 动画每帧间隔时间（单位：毫秒）
	 */
	private int intervalTime = 20;

	/**
	 * 点的公共半径
	 */
	private float commonRadius = 10f;

	private float offsetX = 30f;

	/**
	 * 曲线的长度
	 */
	private int distance = 80;

	/**
	 *  动画速度，取值（0.0f, 1.0f]
	 */
	private float speed = 1f;

	OnTickListener tickListener;

    // 三个点的数组 颜色 位置
	private ColorPoint points[];

	public ColorPointMoveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// 检出自定义属性
		TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.ColorPointMoveLoadingView);
		applyAttributes(array);
		array.recycle();
	}

	public ColorPointMoveLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.ColorPointMoveLoadingView);
		applyAttributes(array);
		array.recycle();
	}

	public ColorPointMoveLoadingView(Context context) {
		super(context);
		applyAttributes(null);
	}

	private void applyAttributes(TypedArray array) {
		if (array != null) {
			// Indices follow the styleable's order: radius 0, distance 1, interval 2, speed 3. A
			// missing attribute keeps the field's default, and getDimension returns pixels.
			commonRadius = array.getDimension(0, commonRadius);
			intervalTime = array.getInteger(2, intervalTime);
			distance = array.getInteger(1, distance);
			speed = array.getFloat(3, speed);
		}

		// 按速度缩放帧间隔时间和点步长
		intervalTime = intervalTime * getSpeedScale();
		stepOffset = initialStep * getSpeedScale();
		step = minStep * getSpeedScale();

		// X轴偏移量
		offsetX = computeWidth(commonRadius);

		Paint paintOrange = new Paint();
		paintOrange.setColor(getResources().getColor(R.color.cm_color_point_loading_orange));
		paintOrange.setAntiAlias(true);
		Paint paintGreen = new Paint();
		paintGreen.setColor(getResources().getColor(R.color.cm_color_point_loading_green));
		paintGreen.setAntiAlias(true);
		Paint paintBlue = new Paint();
		paintBlue.setColor(getResources().getColor(R.color.cm_color_point_loading_blue));
		paintBlue.setAntiAlias(true);

		points = new ColorPoint[3];
		// For distance 80 the dots start at 0, 26 and 53.
		points[0] = new ColorPoint(paintOrange, commonRadius, 255, distance, 0);
		points[1] = new ColorPoint(paintGreen, commonRadius, 255, distance, distance/3);
		points[2] = new ColorPoint(paintBlue, commonRadius, 255, distance, distance*2/3);

		// Called from the constructor, this can start the ticker before attachment; redraws are
		// only posted once a window token exists.
		if (getVisibility() == View.VISIBLE) {
			startAnimation();
		}
	}

	private float computeWidth(float radius) {
		float width = radius;
		int i = 0;
		// The loop runs ceil(distance/step) times. Defaults (radius 10, distance 80, step 1,
		// stepOffset 0.3) give 10 + 80*0.3 = 34, and scale 2 gives 10 + 40*0.6 = 34 too.
		while (i < distance) {
			i+=step;
			width += stepOffset;
		}

		return width;
	}

	private int getSpeedScale() {
		// Truncation: speed 0.7 gives 1.43, which becomes 1, so every speed above 0.5 behaves like
		// 1; speed 0.3 gives 3.
		return (int)(1/speed);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 位移所有点 offsetX距离
		canvas.translate(offsetX, 0);

		// Progress follows onDraw calls, not ticks. nextPosition applies the phase and wrap first,
		// then step is added, so with step 1 and distance 80 a dot goes 80, then 0 + 1 = 1.
		points[0].setPosition(points[0].nextPosition() + step);
		points[1].setPosition(points[1].nextPosition() + step);
		points[2].setPosition(points[2].nextPosition() + step);

		for (ColorPoint point : points) {
			// The vertical centre uses integer division of the measured height.
			canvas.drawCircle(point.computeDrawX(), getMeasuredHeight() / 2, point.getRadius(), point.getPaint());
		}
	}

	public void setOnApplyTransformationListener(OnTickListener listener) {
		this.tickListener = listener;
	}

	public void startAnimation() {
		// The guard keeps a second ticker from starting while one runs.
		if (running) {
			return;
		}

		running = true;

		// ticker is assigned before start(), so the new thread's loop check finds itself in the
		// field.
		ticker = new Thread(new Runnable() {
			@Override
			public void run() {
				// Each tick sleeps, calls the listener on this background thread, and asks for a
				// redraw only while attached. Exceptions are caught per tick, so the loop keeps
				// going. A ticker that a later start replaced ends.
				while (running && ticker == Thread.currentThread()) {
					try {
						Thread.sleep(intervalTime);

						if (tickListener != null) {
							tickListener.onTick();
						}

						if (getWindowToken() != null) {
							postInvalidate();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		ticker.start();
	}

	public void stopAnimation() {
		if (running) {
			// This only clears the flag; the thread ends after its current sleep, so one more tick
			// can call the listener.
			running = false;
		}
	}

	/**
	 * 是否正在执行动画
	 */
	public boolean isAnimating() {
		return running;
	}

	public int getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(int intervalTime) {
		// The value is used as given. A later setSpeed divides it by the old scale before applying
		// the new one.
		this.intervalTime = intervalTime;
	}

	public float getCommonRadius() {
		return commonRadius;
	}

	public void setCommonRadius(float commonRadius) {
		this.commonRadius = commonRadius;
		points[0].setRadius(commonRadius);
		points[1].setRadius(commonRadius);
		points[2].setRadius(commonRadius);
	}

	public int getDistance() {
		return distance;
	}

	/**
	 * Positions reset to the same thirds of the new distance.
	 */
	public void setDistance(int distance) {
		this.distance = distance;
		points[0].setDistance(distance);
		points[0].setPosition(0);
		points[1].setDistance(distance);
		points[1].setPosition(distance/3);
		points[2].setDistance(distance);
		points[2].setPosition(distance*2/3);
	}

	/**
	 * 设置动画速度
	 * @param speed （0.0f, 1.0f]
	 */
	public void setSpeed(float speed) {
		// Example: speed 1 to 0.5 turns interval 20 into 20/1*2 = 40. Interval 45 at scale 2,
		// moving to scale 3, becomes 22*3 = 66 through integer division.
		if (speed <= 1.0f & speed > 0) {
			// The interval and step are scaled again from their unscaled values.
			int oldScale = getSpeedScale();
			this.speed = speed;
			intervalTime = intervalTime / oldScale * getSpeedScale();
			stepOffset = initialStep * getSpeedScale();
			step = minStep * getSpeedScale();
			offsetX = computeWidth(commonRadius);
		} else {
			throw new IllegalArgumentException("ColorPointMoveLoadingView speed must be (0.0f, 1.0f]");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size super computes is replaced by the two measurements below.
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

	/**
     * 计算View的高度
     */
    private int measureHeight(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize; // spec的size
		} else if (specMode == MeasureSpec.AT_MOST) {
			// AT_MOST ignores specSize; defaults give 34 + 10 = 44.
			result = (int)offsetX + 10; // 自己设置
		} else {
			// Unspecified height is a fixed 50px.
			result = 50;
		}

		return result;
    }

	/**
     * 计算View的宽度
     */
    private int measureWidth(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize; // spec的size
		} else if (specMode == MeasureSpec.AT_MOST) {
			int halfDistance = distance/2;
			// Defaults give 40*sin(pi/2) + 2*34 = 108, ignoring specSize.
			result = (int)(halfDistance*Math.sin(Math.PI*halfDistance/distance) + 2*offsetX); // 自己设置
		} else {
			// Unspecified width is a fixed 60px.
			result = 60;
		}

		return result;
    }

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();

		// The ticker stops while detached and starts again when the view is attached and shown.
		stopAnimation();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (getVisibility() == View.VISIBLE) {
			startAnimation();
		}
	}

	@Override
	public void setVisibility(int visibility) {

		// The animation state changes before super.setVisibility, and startAnimation runs here
		// whether or not the view is attached.
		if (visibility != View.VISIBLE) {
			stopAnimation();
		} else {
			startAnimation();
		}

		super.setVisibility(visibility);
	}

	/**
	 * Per-dot state. Each frame overwrites the alpha of the dot's own Paint, so every dot needs a
	 * separate Paint.
	 */
	class ColorPoint {

		int order = 0;

		/**
		 * 颜色，画笔
		 */
		private Paint paint;
		/**
		 * 半径，随位置变化
		 */
		private float radius;
		/**
		 *  基础半径，不变的半径
		 */
		private float baseRadius;
		/**
		 * 透明度
		 */
		private int alpha;
		/**
		 * 当前所在位置
		 */
		private int position;
		/**
		 * X轴位置
		 */
		private int drawX;
		/**
		 * 曲线的长度
		 */
		private int distance;

		/**
		 * 初始化
		 * @param paint 颜色画笔
		 * @param radius 半径
		 * @param alpha 透明度
		 * @param distance 曲线的长度
		 * @param position 当前所在位置
		 */
		public ColorPoint(Paint paint, float radius, int alpha, int distance, int position) {
			super();
			this.paint = paint;
			this.radius = radius;
			this.baseRadius = radius;
			this.alpha = alpha;
			this.distance = distance;
			this.position = position;
		}

		public Paint getPaint() {
			return paint;
		}

		public void setPaint(Paint paint) {
			this.paint = paint;
		}
		
		public float getRadius() {
			return radius;
		}
		
		public void setRadius(float radius) {
			this.radius = radius;
		}
		
		public int getAlpha() {
			return alpha;
		}
		
		public void setAlpha(int alpha) {
			this.alpha = alpha;
		}

		/**
		 * 计算sin值
		 */
		private double computeSine() {
			// Position 0..distance maps to 0..pi, so the sine rises to 1 at half the distance and
			// falls back to 0.
			return Math.sin(Math.PI*position/distance);
		}

		/**
		 * 计算position 对应的X的X轴位置
		 * @return X轴位置
		 */
		public int computeDrawX() {
			double sine = computeSine();
			// A negative sine, which comes from positions past distance, counts as 0, so x never
			// goes left of 0.
			sine = sine < 0.0 ? 0 : sine;
			// Example with distance 80: position 20 gives 0.707*20 = 14, 40 gives 40, 60 gives 42,
			// and 80 gives about 0.
			drawX = (int)(sine * position);
			return drawX;
		}

		public void setDrawX(int drawX) {
			this.drawX = drawX;
		}

		public int getDistance() {
			return distance;
		}

		public void setDistance(int distance) {
			this.distance = distance;
		}

		/**
		 * 获取下一个位置
		 * @return position
		 */
		public int nextPosition() {

			// 更新透明度及半径
			updateAlpha();

			// 当前位移大于曲线的长度时，循环
			if (position >= distance) {
				// Wrapping happens after updateAlpha, so the last phase change uses the position
				// before the wrap.
				position = 0;
			}

			return position;
		}

		/**
		 * 更新透明度及半径
		 */
		private void updateAlpha() {
            // 曲线的长度 一半之后的时候
            if (position >= distance / 2) {
                // In the second half the radius snaps back to its base. For distance 80, positions
                // 50 to 59 lower alpha by 30 per step, from 255 down to 15, and stop there because
                // 15-30 is below 0. From 60 on, both the fade and the +30 rule apply.
                radius = baseRadius;
                // 逐渐变透明
                if ((position >= (distance / 2 + distance / 8)) && position <= distance) {
                    if (alpha - 30 >= 0) {
                        alpha = alpha - 30;
                    }
                }
                // 快要结束的时候逐渐显示
                if (position >= distance - distance / 4 && position <= distance) {
                    if (alpha + 30 < 255) {
                        alpha = alpha + 30;
                    }
                }

            } else if (position >= distance / 4) {
                // 半径逐渐变小
                radius = radius - stepOffset;
            } else {
                // 半径逐渐变大
                radius = radius + stepOffset;
                // 完全不透明
                alpha = 255;
            }
            // The alpha goes onto the paint at every step, so the next drawCircle uses it.
            paint.setAlpha(alpha);
        }



		/**
		 * fast forward
		 */
		private void fastForward(int time) {
			for (int i = 0; i < time/2; i++) {
				updateAlpha();
			}
		}

		public void setPosition(int position) {
			this.position = position;
		}
	}
	
	public interface OnTickListener {
		void onTick();
	}
}
