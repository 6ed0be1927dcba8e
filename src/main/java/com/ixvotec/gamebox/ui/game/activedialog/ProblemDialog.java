/*
 * Holds the shared state and behaviour of a problem dialog: a context fixed at construction, plus
 * a model and a listener set afterwards. Subclasses supply the view and the setters that fill the
 * name, tips, description, button texts and progress text. The getters here give default values,
 * mostly from string resources, that can be passed to those setters. An optimize click shows the
 * progress view before handing the dialog to the listener's positive action, while an ignore click
 * goes straight to the negative action. The model has to be set before the name or icon is read,
 * because both come back empty or null without it.
 */
package com.ixvotec.gamebox.ui.game.activedialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.util.system.PackageUtils;
import com.ixvotec.gamebox.service.ExitGameProblemModel;

/**
 * The dialog offered when a game was left with a problem: it names the game, tells the problem
 * and offers to optimize or to ignore it. Layouts A and B draw it; a binder builds its view for
 * the problem's model and passes the user's choice to the listener.
 */
public abstract class ProblemDialog {
    private final Context context;
    protected ExitGameProblemModel model;
    protected ProblemDialogListener listener;

    public ProblemDialog(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public ExitGameProblemModel getModel() {
        return model;
    }

    public void setModel(ExitGameProblemModel model) {
        this.model = model;
    }

    public void setListener(ProblemDialogListener listener) {
        this.listener = listener;
    }

    protected abstract View createView(Context context, LayoutInflater inflater);

    protected abstract void showProcess();

    protected abstract void hideProcess();

    protected abstract void setNameText(CharSequence s);

    protected abstract void setTipsText(CharSequence s);

    protected abstract void setTipsVisible(boolean visible);

    protected abstract void setDescriptionText(CharSequence s);

    protected abstract void setOptimizeText(CharSequence s);

    protected abstract void setOptimizeClickListener(View.OnClickListener listener);

    protected abstract void setIgnoreText(CharSequence s);

    protected abstract void setIgnoreClickListener(View.OnClickListener listener);

    protected abstract void setProcessText(CharSequence s);

    /**
     * The problem, told to the user.
     */
    protected abstract CharSequence getTipsText();

    protected CharSequence getNameText() {
        // Without a model the name is the empty string rather than null, so a text setter still
        // gets a value. With a model, the label is looked up from its package name through
        // PackageUtils.
        return model == null ? "" : PackageUtils.getAppName(context, model.getPackageName());
    }

    protected CharSequence getDescriptionText() {
        // Null by default; a subclass overrides this to show a description.
        return null;
    }

    protected String getProcessText() {
        return context.getString(R.string.gamebox_tag_problem_processing);
    }

    protected CharSequence getOptimizeText() {
        return context.getString(R.string.gamebox_tag_boost_now);
    }

    protected CharSequence getIgnoreText() {
        return context.getString(R.string.gamebox_tag_problem_ignore);
    }

    /**
     * The game's icon from the network; null when the installed app's icon is used.
     */
    protected String getIconUrl() {
        return null;
    }

    protected Drawable getIcon() {
        // Like the name, this is null when no model is set; otherwise the icon is looked up from
        // the installed package.
        return model == null ? null : PackageUtils.getAppIcon(context, model.getPackageName());
    }

    protected void onOptimizeClick() {
        // The progress view is shown before the listener runs, so it is already visible whatever
        // the listener then does with this dialog.
        showProcess();
        if (listener != null) {
            listener.onPositiveAction(this);
        }
    }

    protected void onIgnoreClick() {
        // No progress view is shown for ignore, and with no listener set the click does nothing.
        if (listener != null) {
            listener.onNegativeAction(this);
        }
    }

    /**
     * Runs once the binder has bound every view.
     */
    protected void onViewBound() {
    }

    /**
     * Builds a problem dialog's view for an activity.
     */
    public abstract static class ProblemDialogBinder {
        private final Activity activity;
        protected ExitGameProblemModel model;
        protected ProblemDialogListener listener;

        public ProblemDialogBinder(Activity activity, ProblemDialog dialog) {
            this.activity = activity;
        }

        public Activity getActivity() {
            return activity;
        }

        public void setModel(ExitGameProblemModel model) {
            this.model = model;
        }

        public void setListener(ProblemDialogListener listener) {
            this.listener = listener;
        }

        /**
         * Subclasses build and return the view for the activity, using the model and listener set
         * on this binder.
         */
        public abstract View buildView();
    }
}
