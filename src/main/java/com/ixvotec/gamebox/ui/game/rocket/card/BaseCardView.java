/*
 * Hosts a two-button card. The constructors inflate a shared layout that holds a content container
 * and save and cancel buttons. Subclasses then inflate their own content into cardContainer and
 * set listener. onTouch handles button touches: it dims the pressed button and, when the release
 * lands within TOUCH_SLOP of the press point, calls onConfirm or onCancel on listener. Subclasses
 * supply button labels through the two abstract setters, usually from "||"-separated card text
 * split by splitButtonText.
 */
package com.ixvotec.gamebox.ui.game.rocket.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.core.GameBoxManager;

import java.util.List;

abstract public class BaseCardView extends LinearLayout implements View.OnTouchListener {
    private Context context;
    /**
     * Holds the X and Y of the latest ACTION_DOWN on either button, in that button's own
     * coordinates. One array serves both buttons, so it is compared against whichever release
     * follows.
     */
    private float[] touchDownPos = new float[2];
    /**
     * Ten density-independent pixels, converted once when the class loads using the application
     * context, so GameBoxManager must have its context before any card class is first used.
     */
    public static final int TOUCH_SLOP = DisplayUtils.dpToPx(GameBoxManager.getAppContext(), 10.0f);
    protected LinearLayout cardContainer;
    protected Button saveButton;
    protected Button cancelButton;
    /**
     * Receives the click callbacks. It stays null until a subclass assigns it.
     */
    protected CardActionListener listener;

    public BaseCardView(Context context) {
        super(context);
        this.context = context;
        setup();
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setup();
    }

    protected abstract void setNegativeButtonText(CharSequence text);

    protected abstract void setPositiveButtonText(CharSequence text);

    private void setup() {
        // Runs on the super constructor path, so the buttons and cardContainer exist before a
        // subclass constructor body inflates its content into cardContainer.
        inflateViews();
    }

    private void inflateViews() {
        // Inflating with this as root attaches the layout's views to this LinearLayout, which is
        // why the findViewById calls below can find them.
        LayoutInflater.from(this.context).inflate(R.layout.gamebox_tag_exit_rocket_base_card, this);
        this.saveButton = ((Button) this.findViewById(R.id.base_card_save));
        this.cancelButton = ((Button) this.findViewById(R.id.base_card_cancel));
        this.cardContainer = ((LinearLayout) this.findViewById(R.id.base_card_view));

        this.saveButton.setOnTouchListener(this);
        this.cancelButton.setOnTouchListener(this);
    }

    /**
     * Returns true only for the two buttons, so they consume their whole gesture; any other view
     * gets false. listener must be non-null by the first release.
     */
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = true;
        switch (view.getId()) {
            case R.id.base_card_save:
                // For example, a press at (20, 20) and a release at (26, 28) are 10 px apart,
                // which counts as a click when TOUCH_SLOP is at least 10 px, so onConfirm runs.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    com.nineoldandroids.view.ViewHelper.setAlpha(view, 1.0f);
                    // Only a release close to the press point counts as a click
                    if (distance(this.touchDownPos, new float[]{event.getX(), event.getY()}) <= TOUCH_SLOP) {
                        this.listener.onConfirm();
                    }
                } else {
                    // A press dims the button to 30% opacity and records where it started.
                    // ACTION_CANCEL and ACTION_UP restore full opacity, so a gesture taken over by
                    // a parent does not leave the button dimmed. ACTION_MOVE passes both checks
                    // and changes nothing.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        this.touchDownPos[0] = event.getX();
                        this.touchDownPos[1] = event.getY();
                        com.nineoldandroids.view.ViewHelper.setAlpha(view, 0.3f);
                    }
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        com.nineoldandroids.view.ViewHelper.setAlpha(view, 1.0f);
                    }
                }
                break;
            default:
                handled = false;
                break;
            // Mirrors the save case but calls onCancel. As the last case it needs no break.
            case R.id.base_card_cancel:

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    com.nineoldandroids.view.ViewHelper.setAlpha(view, 1.0f);
                    if (distance(this.touchDownPos, new float[]{event.getX(), event.getY()}) <= TOUCH_SLOP) {
                        this.listener.onCancel();
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        this.touchDownPos[0] = event.getX();
                        this.touchDownPos[1] = event.getY();
                        com.nineoldandroids.view.ViewHelper.setAlpha(view, 0.3f);
                    }
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        com.nineoldandroids.view.ViewHelper.setAlpha(view, 1.0f);
                    }
                }
        }
        return handled;
    }

    /**
     * Returns the Euclidean distance between two {x, y} pairs. Only indexes 0 and 1 are read, so
     * each array must hold at least two elements.
     */
    public static float distance(float points1[], float points2[]) {
        return (float) Math.sqrt(Math.abs(
                (points1[0] - points2[0]) * (points1[0] - points2[0])
                        + (points1[1] - points2[1]) * (points1[1] - points2[1])));
    }

    /**
     * Delegates to GameUiUtils.splitToList. Subclasses index the returned list by position, so its
     * order matters.
     */
    public List<String> splitButtonText(String text) {
        return GameUiUtils.splitToList(text);
    }

    public interface CardActionListener {
        void onConfirm();

        void onCancel();
    }
}
