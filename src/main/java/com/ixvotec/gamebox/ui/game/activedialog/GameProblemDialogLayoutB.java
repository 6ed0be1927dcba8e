/*
 * Abstract problem dialog for a single layout that shows a name, tips, two subtitles, an icon and
 * a memory figure, with the progress and content areas swapped by showProcess and hideProcess.
 * bindViews stores the found views in fields, and the protected setters write to them only when
 * they were found. The description setter is empty, so descriptions are not shown. BinderLayoutB
 * sets the model first, builds the view, copies the texts and wires the two buttons. It then lets
 * the subclass fill the subtitles through bindSubtitles, writes the formatted memory size and
 * loads the icon from a URL or falls back to getIcon before onViewBound.
 */
package com.ixvotec.gamebox.ui.game.activedialog;

import android.app.Activity;
import android.content.Context;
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
import com.ixvotec.gamebox.base.util.format.MemoryFormatter;

public abstract class GameProblemDialogLayoutB extends ProblemDialog {
    public GameProblemDialogLayoutB(Context context) {
        super(context);
    }

    private View contentView;
    private ImageView iconView;
    private TextView nameView; // 游戏名
    private TextView tipsView; // 提示
    private TextView subtitleOneView; // 副标题1
    private TextView subtitleTwoView; //副标题2
    private TextView memoryView;      //游戏所占内存
    private Button optimizeButton; // 优化
    private Button ignoreButton; // 忽略优化
    private RelativeLayout processLayout; // 优化进度层
    private MarketLoadingView processView; // 优化进度view
    private TextView processText; // 优化状态提示

    @Override
    protected void setNameText(CharSequence s) {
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
            tipsView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * bindViews binds no description view and BinderLayoutB does not call this, so any description
     * is dropped.
     */
    @Override
    protected void setDescriptionText(CharSequence s) {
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
    protected void showProcess() {
        // Same INVISIBLE swap as layout A: both areas keep their space. These lines need bindViews
        // to have run first.
        contentView.setVisibility(View.INVISIBLE);
        processLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideProcess() {
        contentView.setVisibility(View.VISIBLE);
        processLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected View createView(Context context, final LayoutInflater inflater) {
        // Inflation is split out so a subclass can return another layout from inflateLayout;
        // bindViews then looks up the same ids in it.
        View root=inflateLayout(inflater);
        bindViews(root);
        return root;
    }

    protected View inflateLayout(LayoutInflater inflater){
        View root = inflater.inflate(R.layout.gamebox_tag_gamebox_game_prolem5, null);
        return root;
    }

    protected int getLayoutType(){
        // BinderLayoutB does not read this value, so it does not change how this layout is built.
        return 0;
    }

    /**
     * 绑定View
     */
    private void bindViews(View view) {
        iconView = (ImageView) view.findViewById(R.id.game_icon);
        nameView = (TextView) view.findViewById(R.id.game_name);
        tipsView = (TextView) view.findViewById(R.id.game_tips);
        subtitleOneView = (TextView) view.findViewById(R.id.sutitle1);
        subtitleTwoView= (TextView) view.findViewById(R.id.sutitle2);
        memoryView= (TextView) view.findViewById(R.id.game_mem);
        ignoreButton = (Button) view.findViewById(R.id.ignore_button);
        optimizeButton = (Button) view.findViewById(R.id.optimize_btn);
        contentView = view.findViewById(R.id.contentview);
        processLayout = (RelativeLayout) view.findViewById(R.id.processlayout);
        // Found only inside processLayout, so the inflated layout must contain processlayout or
        // this line throws.
        processText = (TextView) processLayout.findViewById(R.id.processtext);
        processView = (MarketLoadingView) processLayout.findViewById(R.id.processview);
        processView.setLoadingTextVisible(false);
    }

    /**
     * Receives the subtitle views and the icon view. It runs before the icon step in the binder,
     * so an icon set here is replaced by a loaded image or, when there is a model but no URL, by
     * getIcon(). With no model and no URL, it stays.
     */
    protected abstract void bindSubtitles(TextView subtitle1,ImageView icon,TextView subtitle2);

    public static class BinderLayoutB extends ProblemDialogBinder {
        private final GameProblemDialogLayoutB dialog;

        public BinderLayoutB(Activity activity, ProblemDialog dialog) {
            super(activity, dialog);
            if (!(dialog instanceof GameProblemDialogLayoutB)) {
                throw new IllegalArgumentException();
            }
            this.dialog = (GameProblemDialogLayoutB) dialog;
        }

        @Override
        public View buildView() {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Unlike layout A, the model is set before createView, so inflateLayout and bindViews
            // run with the model already in place.
            dialog.setModel(model);
            View root = dialog.createView(getActivity(), inflater);
            dialog.setListener(listener);
            final CharSequence nameText = dialog.getNameText();
            final CharSequence tipsText = dialog.getTipsText();
            final String processText = dialog.getProcessText();
            dialog.setNameText(nameText);
            // Same tips rule as layout A, but this binder has no onTipsBound hook and clears no
            // drawables.
            if (!TextUtils.isEmpty(nameText) && TextUtils.isEmpty(tipsText)) {
                dialog.setTipsVisible(false);
            } else {
                dialog.setTipsVisible(true);
            }
            dialog.setProcessText(processText);
            dialog.setTipsText(tipsText);
            dialog.setOptimizeText(dialog.getOptimizeText());
            dialog.setIgnoreText(dialog.getIgnoreText());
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
            dialog.bindSubtitles(dialog.subtitleOneView,dialog.iconView,dialog.subtitleTwoView);
            // A null model writes an empty string. Otherwise getOptimizeSize() is multiplied by
            // 1024 before formatting, so 512 becomes 524288. memoryView is not null-checked, so
            // the layout needs game_mem.
            dialog.memoryView.setText(model == null ? "" : MemoryFormatter.formatSize(model.getOptimizeSize() * 1024));
            final String icon = dialog.getIconUrl();
            final ImageView target = dialog.iconView;
            final Activity activity = getActivity();
            // A non-empty URL and a non-null activity start an asynchronous load keyed by
            // activity.hashCode().
            if (!TextUtils.isEmpty(icon) && activity != null) {
                ImageLoader.getInstance(activity.getApplicationContext()).loadImage(activity.hashCode(), icon, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public void onLoaded(final ImageTarget imageTarget) {
                        // A missing view or a null result skips the display; otherwise display is
                        // posted to the UI thread.
                        if (target != null && imageTarget!=null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageTarget.display(target, activity.hashCode());
                                }
                            });
                        }
                    }

                    @Override
                    public Object getExtra() {
                        return null;
                    }
                }, true);
            } else if (model != null) {
                if (target != null) {
                    target.setImageDrawable(dialog.getIcon());
                }
            }
            // Called once the views are filled; a URL icon may still be loading at this point.
            dialog.onViewBound();
            return root;
        }
    }
}
