/*
 * Shows a mascot view with a tip bubble and hides itself when the bubble is clicked. The tip text
 * is a cloud-configured HTML string that falls back to a string resource. Callers reach the mascot
 * and bubble views through getCheetah and getDialogView and register click listeners. setModel
 * stores the column info and refreshes the tip, although the text read here takes nothing from the
 * model. Touches on the tip button call a helper with 0.3 on press and with 1 on release or
 * cancel.
 */
package com.ixvotec.gamebox.ui.cheetah;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.ui.game.column.model.ColumnInfo;

public class CheetahForNewUser extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    private View mascot;
    private View textLayout;
    private TextView tipText;
    private ImageView tipButton;

    private OnClickListener cheetahClickListener;
    private OnClickListener btnClickListener;

    private ColumnInfo model;

    public CheetahForNewUser(Context context) {
        super(context);
        initView();
    }

    public CheetahForNewUser(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.gamebox_tag_gamebox_content_cheetah, this);
        mascot = findViewById(R.id.xiaobaozi);
        textLayout = findViewById(R.id.txt_layout);
        tipButton = (ImageView) findViewById(R.id.tipButton);
        tipText = (TextView) findViewById(R.id.tipText);

        // tipButton gets only touch handling; clicks arrive through textLayout, which holds the
        // bubble.
        tipButton.setOnTouchListener(this);
        textLayout.setOnClickListener(this);
    }

    public void setCheetahClickListener(OnClickListener l) {
        cheetahClickListener = l;
    }

    public void setBtnClickListener(OnClickListener l) {
        btnClickListener = l;
    }

    public void updateTipText() {
        if (tipText != null) {
            // No format arguments are supplied, so the configured string is used as is, then
            // parsed as HTML.
            String text = CloudConfig.getString("switch", "gamebox_cheetah_exit",
                    getResources().getString(R.string.gamebox_tag_for_newuser), true);
            tipText.setText(Html.fromHtml(text));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_layout) {
            // Visibility changes to GONE before the listener runs, so the listener sees this view
            // already hidden.
            setVisibility(GONE);
            if (btnClickListener != null) {
                btnClickListener.onClick(v);
            }
        }
    }

    public View getCheetah() {
        return mascot;
    }

    public View getDialogView() {
        return textLayout;
    }

    public void setModel(ColumnInfo model) {
        this.model = model;
        updateTipText();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            com.nineoldandroids.b.a_2.a(tipButton, 0.3f);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            com.nineoldandroids.b.a_2.a(tipButton, 1f);
        }
        // false keeps the touch unconsumed so the button's own handling continues.
        return false;
    }
}
