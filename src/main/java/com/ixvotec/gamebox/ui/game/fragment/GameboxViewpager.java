/*
 * A ViewPager that never intercepts touch events, so it never takes a gesture away from its child
 * views to start a drag.
 */
package com.ixvotec.gamebox.ui.game.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GameboxViewpager extends ViewPager {

	public GameboxViewpager(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	public GameboxViewpager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
