/*
 * Builds the fragment page-switch animations. Each method returns a new AnimationSet made of a
 * translation by one full parent width or height and a matching fade, both running over 500 ms.
 * Entering animations move from off-screen to the resting position while fading in. Exiting ones
 * move from rest to off-screen while fading out. getInstance lazily creates one shared factory,
 * but each call returns new animation objects, so two calls never share a set.
 */
package com.ixvotec.gamebox.ui.game.fragment;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {
	private static AnimationFactory instance=null;
	
	public static AnimationFactory getInstance(){
		if(instance==null)
			instance = new AnimationFactory();
		return instance;
	}
	// in
	public Animation createSlideInFromTop(){
	    // false keeps each child's own interpolator. setDuration on the set is pushed to both
	    // children, so the slide and the fade finish together.
	    AnimationSet set = new AnimationSet(false);
	    // Y goes from -1 to 0 parent heights and X stays at 0. With a 1000 px tall parent, the
	    // view starts 1000 px above its place.
	    TranslateAnimation ta = new TranslateAnimation(
	    		TranslateAnimation.ABSOLUTE, 0.0f,
	    		TranslateAnimation.ABSOLUTE, 0.0f, 
	    		TranslateAnimation.RELATIVE_TO_PARENT,-1f,
	    		TranslateAnimation.RELATIVE_TO_PARENT,0.0f);
	    AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
	    
	    set.addAnimation(ta);
	    set.addAnimation(aa);
	    set.setDuration(500);
	    
	    return set;
	}
	
	// out
	public Animation createSlideOutToBottom(){
	    AnimationSet set = new AnimationSet(false);
	    // Y moves from 0 to +1 parent height, so the view slides down below the parent while it
	    // fades out.
	    TranslateAnimation ta = new TranslateAnimation(
	    		TranslateAnimation.ABSOLUTE, 0.0f, 
	    		TranslateAnimation.ABSOLUTE, 0.0f,
	    		TranslateAnimation.RELATIVE_TO_PARENT,0f,
	    		TranslateAnimation.RELATIVE_TO_PARENT,1.0f);
	    AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
	    
	    set.addAnimation(ta);
	    set.addAnimation(aa);
	    set.setDuration(500);
	    
	    return set;
	}
	
	public Animation createSlideOutToTop(){
	    AnimationSet set = new AnimationSet(false);
	    // Mirror of createSlideOutToBottom: Y ends at -1 parent height, above the top edge.
	    TranslateAnimation ta = new TranslateAnimation(
	    		TranslateAnimation.ABSOLUTE, 0.0f, 
	    		TranslateAnimation.ABSOLUTE, 0.0f,
	    		TranslateAnimation.RELATIVE_TO_PARENT,0f,
	    		TranslateAnimation.RELATIVE_TO_PARENT,-1f);
	    AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
	    
	    set.addAnimation(ta);
	    set.addAnimation(aa);
	    set.setDuration(500);
	    
	    return set;
	}
	
	// in
	public Animation createSlideInFromRight(){
	    AnimationSet set = new AnimationSet(false);
	    // X moves from +1 parent width to 0, which brings the view in from past the right edge.
	    TranslateAnimation ta = new TranslateAnimation(
	    		TranslateAnimation.RELATIVE_TO_PARENT,1f,
	    		TranslateAnimation.RELATIVE_TO_PARENT,0.0f,
	    		TranslateAnimation.ABSOLUTE, 0.0f,
	    		TranslateAnimation.ABSOLUTE, 0.0f);
	    AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
	    
	    set.addAnimation(ta);
	    set.addAnimation(aa);
	    set.setDuration(500);
	    
	    return set;
	}
	/**
	 * 页面左右切换的动画代码
	 * */
	
	public Animation createLeftSlide(boolean isOut){
		// With isOut the page moves from 0 to -1 parent width, off the left side. Otherwise it
		// enters from the left, going from -1 to 0.
		AnimationSet set = new AnimationSet(false);
	    TranslateAnimation ta = null;
	    if(isOut)
	    	ta = new TranslateAnimation(
	    			TranslateAnimation.RELATIVE_TO_PARENT,0.0f,
	    			TranslateAnimation.RELATIVE_TO_PARENT,-1.0f, 
	    			TranslateAnimation.ABSOLUTE,0.0f, TranslateAnimation.ABSOLUTE,
	    			0.0f);
	    else
	    	ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
	    			-1.0f, TranslateAnimation.RELATIVE_TO_PARENT,0.0f, 
	    			TranslateAnimation.ABSOLUTE,0.0f, TranslateAnimation.ABSOLUTE,
	    			0.0f);
	    // A page going out fades out; one coming in fades in.
	    AlphaAnimation aa = isOut ? new AlphaAnimation(1.0f, 0.0f) : new AlphaAnimation(0.0f, 1.0f);
	   
	    set.addAnimation(ta);
	    set.addAnimation(aa);
	    set.setDuration(500);
	    
	    return set;
	}
	
	/**
	 * Mirror of createLeftSlide on the right side: out goes from 0 to +1 width, and in comes from
	 * +1 to 0.
	 */
	public Animation createRightSlide(boolean isOut){
		AnimationSet set = new AnimationSet(false);
	    TranslateAnimation ta = null;
	    if(isOut)
	    	ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
	    			0.0f,TranslateAnimation.RELATIVE_TO_PARENT,1.0f, 
	    			TranslateAnimation.ABSOLUTE,0.0f, TranslateAnimation.ABSOLUTE,
	    			0.0f);
	    else
	    	ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
	    			1.0f, TranslateAnimation.RELATIVE_TO_PARENT,0.0f, 
	    			TranslateAnimation.ABSOLUTE,0.0f, TranslateAnimation.ABSOLUTE,
	    			0.0f);
	    AlphaAnimation aa = isOut ? new AlphaAnimation(1.0f, 0.0f) : new AlphaAnimation(0.0f, 1.0f);
	   
	    set.addAnimation(ta);
	    set.addAnimation(aa);
	    set.setDuration(500);
	    
	    return set;
	}
	
	
}
