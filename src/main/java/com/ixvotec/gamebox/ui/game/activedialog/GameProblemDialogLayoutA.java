/*
 * Abstract problem dialog whose UI is one of two inflated layouts, picked by getLayoutType, with
 * the views found once in bindViews and kept in fields. The protected setters write into those
 * fields and do nothing for a view that was not found, while showProcess and hideProcess swap the
 * content area for the progress area. BinderLayoutA drives the sequence: it builds the view, hands
 * over model and listener, copies the dialog's texts into the views and wires both buttons to
 * onOptimizeClick and onIgnoreClick. It then fills the icon from a URL or from the subclass's
 * bindIcon before calling onViewBound.
 */
package com.ixvotec.gamebox.ui.game.activedialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.netimageloader.ImageLoader;
import com.ixvotec.gamebox.base.netimageloader.ImageTarget;
import com.ixvotec.gamebox.ui.widget.MarketLoadingView;

/**
 * 布局类型: A
 */
public abstract class GameProblemDialogLayoutA extends ProblemDialog {
    public GameProblemDialogLayoutA(Context context) {
        super(context);
    }

    /**
     * The binder compares getLayoutType with this value, and any other value strips the compound
     * drawables from the tips view.
     */
    private static final int LAYOUT_TYPE_DEFAULT = 1;

    private View contentView;
    private ImageView iconView;
    private TextView nameView; // 游戏名
    private TextView tipsView; // 提示
    private TextView descriptionView; // 描述
    private TextView imageTextView; // 图标旁的文字
    private Button optimizeButton; // 优化
    private Button ignoreButton; // 忽略优化
    private RelativeLayout processLayout; // 优化进度层
    private MarketLoadingView processView; // 优化进度view
    private TextView processText; // 优化状态提示

    /**
     * 布局类型: 用于区分个场景下的弹框不同UI样式
     */
    protected int getLayoutType() {
        // Subclasses override this to choose the layout: 1 or more selects problem2 in createView,
        // and anything below 1 selects the other layout.
        return LAYOUT_TYPE_DEFAULT;
    }

    /**
     * 创建通知view
     *
     * @param context  上下文
     * @param inflater 已被初始化的{@link LayoutInflater}
     * @return 创建的通知view
     */
    @Override
    protected View createView(Context context, final LayoutInflater inflater) {
        View root;
        // Example: the default 1 passes the test and inflates problem2, while an override
        // returning 0 inflates the other layout. Both go through the same bindViews, so an id
        // missing from a layout leaves its field null.
        if (getLayoutType() >= LAYOUT_TYPE_DEFAULT) {
            root = inflater.inflate(R.layout.gamebox_tag_gamebox_game_problem2, null);
        } else {
            root = inflater.inflate(R.layout.gamebox_tag_gamebox_game_problem, null);
        }
        bindViews(root);
        return root;
    }

    /**
     * Hook called by BinderLayoutA right after the tips text is set; for a layout type other than
     * 1, any compound drawables it adds are cleared straight after.
     */
    public void onTipsBound(TextView view) {

    }

    /**
     * 绑定View
     */
    private void bindViews(View view) {
        iconView = (ImageView) view.findViewById(R.id.game_icon);
        nameView = (TextView) view.findViewById(R.id.game_name);
        tipsView = (TextView) view.findViewById(R.id.game_tips);
        descriptionView = (TextView) view.findViewById(R.id.game_description);
        imageTextView = (TextView) view.findViewById(R.id.image_text);
        ignoreButton = (Button) view.findViewById(R.id.ignore_button);
        optimizeButton = (Button) view.findViewById(R.id.optimize_btn);
        contentView = view.findViewById(R.id.contentview);
        processLayout = (RelativeLayout) view.findViewById(R.id.processlayout);
        // These two are looked up inside processLayout only, so the inflated layout has to contain
        // processlayout or this line throws.
        processText = (TextView) processLayout.findViewById(R.id.processtext);
        processView = (MarketLoadingView) processLayout.findViewById(R.id.processview);
        processView.setLoadingTextVisible(false);
    }

    @Override
    protected void showProcess() {
        // INVISIBLE, not GONE, keeps the space each area takes while they are swapped. These lines
        // need bindViews to have run first.
        contentView.setVisibility(View.INVISIBLE);
        processLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideProcess() {
        contentView.setVisibility(View.VISIBLE);
        processLayout.setVisibility(View.INVISIBLE);
    }

    protected abstract void bindIcon(ImageView iconView, TextView imageTextView);

    @Override
    protected void setNameText(CharSequence s) {
        // Each setter checks its field because the fields stay null until createView has bound
        // them, or when the layout lacks that id.
        if (nameView != null) {
            nameView.setText(s);
        }
    }

    @Override
    protected void setTipsText(CharSequence s) {
        if (tipsView != null) {
            tipsView.setText(s);
        }
    }

    @Override
    protected void setTipsVisible(boolean visible) {
        if (tipsView != null) {
            // GONE removes the tips line from the layout, unlike the INVISIBLE used for the
            // progress swap.
            tipsView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void setDescriptionText(CharSequence s) {
        if (descriptionView != null) {
            descriptionView.setText(s);
        }
    }

    @Override
    protected void setOptimizeText(CharSequence s) {
        if (optimizeButton != null) {
            optimizeButton.setText(s);
        }
    }

    @Override
    protected void setOptimizeClickListener(View.OnClickListener listener) {
        if (optimizeButton != null) {
            optimizeButton.setOnClickListener(listener);
        }
    }

    @Override
    protected void setIgnoreText(CharSequence s) {
        if (ignoreButton != null) {
            ignoreButton.setText(s);
        }
    }

    @Override
    protected void setIgnoreClickListener(View.OnClickListener listener) {
        if (ignoreButton != null) {
            ignoreButton.setOnClickListener(listener);
        }
    }

    @Override
    protected void setProcessText(CharSequence s) {
        if (processText != null) {
            processText.setText(s);
        }
    }

    @Override
    protected Drawable getIcon() {
        // BinderLayoutA does not read this; its icon comes from the URL load or from bindIcon
        // instead.
        return null;
    }

    protected void onReset() {

    }

    /**
     * 绑定类型 - A
     */
    public static class BinderLayoutA extends ProblemDialogBinder {
        /**
         * Kept as the narrowed type so the binder can reach this dialog's private view fields and
         * its layout-specific methods.
         */
        private final GameProblemDialogLayoutA dialog;

        public BinderLayoutA(Activity activity, ProblemDialog dialog) {
            super(activity, dialog);
            // The superclass constructor has already run when this check fails. This is the
            // exception the factory's type 2 raises for a dialog that is not of layout A.
            if (!(dialog instanceof GameProblemDialogLayoutA)) {
                throw new IllegalArgumentException();
            }
            this.dialog = (GameProblemDialogLayoutA) dialog;
        }

        @Override
        public View buildView() {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // createView runs before setModel here, so the views exist before the texts below are
            // read and copied into them.
            View root = dialog.createView(getActivity(), inflater);
            dialog.setModel(model);
            dialog.setListener(listener);
            final CharSequence nameText = dialog.getNameText();
            final CharSequence tipsText = dialog.getTipsText();
            final String processText = dialog.getProcessText();
            dialog.setNameText(nameText);
            // Tips are hidden only when a name exists and the tips are empty: name "Game" with
            // tips "" hides them, while name "" with tips "" keeps them visible.
            if (!TextUtils.isEmpty(nameText) && TextUtils.isEmpty(tipsText)) {
                dialog.setTipsVisible(false);
            } else {
                dialog.setTipsVisible(true);
            }
            dialog.setProcessText(processText);
            dialog.setTipsText(tipsText);
            dialog.onTipsBound(dialog.tipsView);
            // Runs after onTipsBound, so for any layout type other than 1 the drawables set in
            // that hook are removed.
            if (dialog.getLayoutType() != LAYOUT_TYPE_DEFAULT) {
                dialog.tipsView.setCompoundDrawables(null, null, null, null);
            }
            // An empty description leaves the description view with whatever visibility the layout
            // gives it.
            if (!TextUtils.isEmpty(dialog.getDescriptionText())) {
                dialog.setDescriptionText(dialog.getDescriptionText());
                dialog.descriptionView.setVisibility(View.VISIBLE);
            }
            dialog.setOptimizeText(dialog.getOptimizeText());
            dialog.setIgnoreText(dialog.getIgnoreText());
            // Clicks go straight to the dialog's onOptimizeClick and onIgnoreClick; the listener
            // passed to setListener is not called here.
            dialog.setOptimizeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.onOptimizeClick();
                }
            });
            dialog.setIgnoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.onIgnoreClick();
                }
            });

            final String icon = dialog.getIconUrl();
            final ImageView target = dialog.iconView;
            final Activity activity = getActivity();
            // The network icon is tried only with a non-empty URL and a non-null activity;
            // otherwise the subclass draws the icon itself through bindIcon.
            if (!TextUtils.isEmpty(icon) && activity != null) {
                // The request is keyed by activity.hashCode(), the same key later passed to
                // display.
                ImageLoader.getInstance(activity.getApplicationContext()).loadImage(activity.hashCode(), icon, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public boolean isCancelled() {
                        // This callback always answers that it is not cancelled.
                        return false;
                    }

                    @Override
                    public void onLoaded(final ImageTarget imageTarget) {
                        // runOnUiThread makes display touch the ImageView on the UI thread,
                        // whichever thread calls onLoaded.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageTarget.display(target, activity.hashCode());
                            }
                        });
                    }

                    @Override
                    public Object getExtra() {
                        return null;
                    }
                }, true);
            } else {
                // bindIcon receives both the icon and the text beside it, and it is skipped when
                // the layout has no game_icon view.
                if (target != null) {
                    dialog.bindIcon(dialog.iconView, dialog.imageTextView);
                }
            }
            // onViewBound runs once all views are filled, but a URL icon may still be loading at
            // this point.
            dialog.onViewBound();
            return root;
        }
    }
}
