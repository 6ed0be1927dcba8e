/*
 * Shows a full-screen, dimmed rating prompt with a title, five star images and two buttons,
 * animating the title first and then the stars one after another. Title and button text and
 * listeners can be set before or after showRatingPrompt. The setters store them in fields and also
 * apply them to the views when those exist, and showRatingPrompt applies whatever was stored when
 * it builds the layout. Each button dismisses the dialog before calling its listener. show and
 * dismiss swallow exceptions, and the back key dismisses even though the dialog is made
 * non-cancelable.
 */
package com.ixvotec.gamebox.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotec.activesdk.R;

public class RatingDialog extends AlertDialog {
	/**
	 * Stored by the setters so showRatingPrompt can apply them to views created later; null means
	 * keep the layout's default text or leave the button unwired.
	 */
	private View.OnClickListener leftButtonListener;
	private View.OnClickListener rightButtonListener;
	private CharSequence leftButtonText;
	private CharSequence rightButtonText;
	private CharSequence titleText;

	private TextView titleView;


	private boolean autoDismiss = false;

	public RatingDialog(Context context) {
		super(context, R.style.Transparent_Fullscreen);
		android.view.WindowManager.LayoutParams lp = getWindow()
				.getAttributes();
		lp.dimAmount = 0.5f;
		// The dim flag is ORed into the existing window flags so flags set by the style are kept,
		// and 0.5 darkens what lies behind the dialog by half.
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		getWindow().setAttributes(lp);


	}

	public RatingDialog(Context context, boolean autoDismiss) {
		this(context);
		this.autoDismiss = autoDismiss;
	}

    /**
     * Null until showRatingPrompt inflates the layout; the setters check this to decide whether to
     * update the view now.
     */
    private FontFitTextView leftButton;
    private FontFitTextView rightButton;


    public void showRatingPrompt(final Activity activity) {
		// No dialog is shown for an activity that is finishing.
		if(activity.isFinishing()){
			return;
		}
		show();
		// Outside touches and cancel() no longer close it; onBackPressed below still dismisses.
		setCancelable(false);
		// The layout is set after show(), once the dialog has been created, so it replaces the
		// default alert content instead of being overwritten by it.
		setContentView(R.layout.gamebox_tag_rating_dialog_layout);

		final ImageView ratingStar1 = (ImageView) findViewById(R.id.rating_star_1);
		final ImageView ratingStar2 = (ImageView) findViewById(R.id.rating_star_2);
		final ImageView ratingStar3 = (ImageView) findViewById(R.id.rating_star_3);
		final ImageView ratingStar4 = (ImageView) findViewById(R.id.rating_star_4);
		final ImageView ratingStar5 = (ImageView) findViewById(R.id.rating_star_5);
		titleView = (TextView) findViewById(R.id.ratingTitle);

		final Context appContext = activity.getApplicationContext();
		Animation a = AnimationUtils.loadAnimation(appContext, R.anim.gamebox_tag_rating_dialog_text_big);
		titleView.startAnimation(a);

		// The listener is attached right after startAnimation, before the animation has drawn a
		// frame, so its end callback still fires.
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation newAnimation) {};

			@Override
			public void onAnimationRepeat(Animation newAnimation) {};

			@Override
			public void onAnimationEnd(Animation newAnimation) {

				//一闪一闪亮晶晶
				int duration = appContext.getResources().getInteger(
						android.R.integer.config_shortAnimTime) / 2;

 				Animation a1 = AnimationUtils.loadAnimation(appContext, R.anim.gamebox_tag_rating_dialog_star_fade_big);
				ratingStar1.startAnimation(a1);

 				Animation a2 = AnimationUtils.loadAnimation(appContext, R.anim.gamebox_tag_rating_dialog_star_fade_big);
				a2.setStartOffset(duration);
				ratingStar2.startAnimation(a2);

				Animation a3 = AnimationUtils.loadAnimation(appContext, R.anim.gamebox_tag_rating_dialog_star_fade_big);
				a3.setStartOffset(duration * 2);
				ratingStar3.startAnimation(a3);

				Animation a4 = AnimationUtils.loadAnimation(appContext, R.anim.gamebox_tag_rating_dialog_star_fade_big);
				a4.setStartOffset(duration * 3);
				ratingStar4.startAnimation(a4);

				Animation a5 = AnimationUtils.loadAnimation(appContext, R.anim.gamebox_tag_rating_dialog_star_fade_big);
				a5.setStartOffset(duration * 4);
				ratingStar5.startAnimation(a5);

			};
		});

		leftButton = (FontFitTextView) findViewById(R.id.left_button);
		rightButton = (FontFitTextView) findViewById(R.id.right_button);
		titleView = (TextView) findViewById(R.id.ratingTitle);
		// Applies a title stored by setTitle before the layout existed.
		if (titleText != null) {
			titleView.setText(titleText);
		}

		if (rightButtonText != null) {
			rightButton.setText(rightButtonText);
		}
		// The wrapper is attached only when a listener was stored; text set with a null listener
		// before this call leaves the button with no click handler.
		if (rightButtonListener != null) {
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
					// Dismisses first, then calls whatever listener the field holds at click time.
					rightButtonListener.onClick(view);
				}
			});
		}

		if (leftButtonText != null) {
			leftButton.setText(leftButtonText);
		}

		if (leftButtonListener != null) {
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
					leftButtonListener.onClick(view);
				}
			});
		}

	}

	@Override
	public void setTitle(CharSequence title) {
		// Updates the live view only after showRatingPrompt has created it; the stored text covers
		// a later showRatingPrompt.
		if (titleView != null) {
			titleView.setText(title);
		}
		titleText = title;
	}

	public void setRightButton(CharSequence text, final View.OnClickListener listener) {
		// Here a null listener still gives the button a handler that only dismisses, unlike the
		// wrapping done in showRatingPrompt.
		if (rightButton != null) {
			rightButton.setText(text);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});
		}
		rightButtonText = text;
		rightButtonListener = listener;
	}

	public void setLeftButton(CharSequence text,
							  final View.OnClickListener listener) {
		if (leftButton != null) {
			leftButton.setText(text);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});
		}
		leftButtonText = text;
		leftButtonListener = listener;
	}

	@Override
	public void show() {
		try{
			// Any exception from showing the window is printed and dropped, so showRatingPrompt
			// goes on to set the layout.
			super.show();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss() {
		try{
			// Exceptions from dismissing are dropped silently, so button clicks still reach their
			// listener.
			super.dismiss();
		}catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		// Dismisses directly, because the default back handling only cancels cancelable dialogs
		// and this one is set non-cancelable.
		dismiss();
	}
}
