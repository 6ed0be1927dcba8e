/*
 * Shows a count badge (a CheetahLollipops view) next to a text bubble, and passes clicks on each
 * to a listener the caller supplies. setColumnsInfo sends the update count to the badge and sends
 * the package name with the count to the bubble text. The text is a cloud-configured HTML template
 * that falls back to a string resource. A click on the bubble runs its listener and then hides
 * this whole view. A click on the badge only forwards. Touches on the updateMore image call a
 * helper with 0.3 on press and with 1 on release or cancel.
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

public class CheetahForGPUpdate extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    private CheetahLollipops lollipops;
    private TextView updateText;
    private ImageView updateMore;
    private View dialog;

    private OnClickListener cheetahClickListener;
    private OnClickListener btnClickListener;

    private ColumnInfo model;

    public CheetahForGPUpdate(Context context) {
        super(context);
        initView();
    }

    public CheetahForGPUpdate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // inflate attaches the layout's children to this view, so the findViewById lookups must
        // come after it; the casts assume the layout declares those view types.
        inflate(getContext(), R.layout.gamebox_tag_cheetah_gp_update, this);
        lollipops = (CheetahLollipops) findViewById(R.id.cheetah_lollipops);
        updateText = (TextView) findViewById(R.id.cheetah_update_text);
        updateMore = (ImageView) findViewById(R.id.cheetah_update_more);
        dialog = findViewById(R.id.cheetah_dialog);

        updateMore.setOnTouchListener(this);
        dialog.setOnClickListener(this);
        lollipops.setOnClickListener(this);
    }

    public void setCheetahClickListener(OnClickListener l) {
        cheetahClickListener = l;
    }

    public void setBtnClickListener(OnClickListener l) {
        btnClickListener = l;
    }

    public void setUpdateText(String packageName, String num) {
        if (updateText != null) {
            // packageName and num are passed as format arguments in that order, and the result is
            // parsed as HTML, so the template may carry markup.
            String text = CloudConfig.getFormattedString("switch", "gamebox_cheetah_gp_update", getResources()
                    .getString(R.string.gamebox_tag_for_gp_update), true, packageName, num);
            updateText.setText(Html.fromHtml(text));
        }
    }

    @Override
    public void onClick(View v) {
        // The bubble listener runs before the view goes GONE, so it still sees this view as
        // visible.
        if (v.getId() == R.id.cheetah_dialog) {
            if (btnClickListener != null) {
                btnClickListener.onClick(v);
            }
            setVisibility(GONE);
        } else if (v.getId() == R.id.cheetah_lollipops) {
            if (cheetahClickListener != null) {
                cheetahClickListener.onClick(v);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            com.nineoldandroids.b.a_2.a(updateMore, 0.3f);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            com.nineoldandroids.b.a_2.a(updateMore, 1f);
        }
        // Returning false leaves the touch unconsumed, so the image's other touch and click
        // handling still runs.
        return false;
    }

    public View getCheetah() {
        return lollipops;
    }

    public View getDialogView() {
        return dialog;
    }

    /**
     * model and model.updateInfo must be non-null. The count reaches the badge as an int and the
     * text as a decimal string.
     */
    public void setColumnsInfo(ColumnInfo model) {
        this.model = model;
        lollipops.setUpdateNumber(this.model.updateInfo.updateCount);
        setUpdateText(this.model.updateInfo.packageName, this.model.updateInfo.updateCount + "");
    }
}
