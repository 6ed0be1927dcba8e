/*
 * Shows a dialog-styled screen that asks the user whether to email a crash report.
 * startCrashFeedback launches it in a new task with the crash log and a dump key as extras, and
 * onCreate closes at once if either is missing. Send builds an email intent aimed at the Gmail
 * app, trying two compose activity names in turn. Every dialog button and cancel finishes the
 * activity, and onDestroy then kills the whole process.
 */
package com.ixvotec.gamebox.base.crash;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.ui.EventBasedFragmentActivity;
import com.ixvotec.gamebox.base.util.system.ActivityLauncher;
import com.ixvotec.gamebox.cloudconfig.util.version.VersionComparator;
import com.ixvotec.gamebox.ui.widget.MyAlertDialog;
import com.ixvotec.gamebox.base.util.AppInfoUtils;

/**
 * crash feedback dialog.
 */
public class CrashFeedbackActivity extends EventBasedFragmentActivity {
    /**
     * The extra keys are written by startCrashFeedback and read back by onCreate.
     */
    private static String EXTRA_CRASH_LOG = "CrashLogExtra";
    private static String EXTRA_DUMP_KEY = "DumpKeyExtra";

    private String crashLog;
    private String dumpKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateWithTheme(savedInstanceState, android.R.style.Theme_Dialog);
        try {
            // SCREEN_ORIENTATION_BEHIND takes the orientation of the activity beneath this one in
            // the stack.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            // With a transparent window background, only the dialog is drawn over whatever is
            // behind it.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // crash log and dump key.
            Intent intent = getIntent();
            if (intent == null) {
                finish();
                return;
            }

            crashLog = intent.getStringExtra(EXTRA_CRASH_LOG);
            dumpKey = intent.getStringExtra(EXTRA_DUMP_KEY);
            // Both extras are required, because an empty log or key leaves nothing useful to send;
            // the screen closes without showing a dialog.
            if (TextUtils.isEmpty(crashLog) || TextUtils.isEmpty(dumpKey)) {
                finish();
                return;
            }

            showFeedbackDialog();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Killing this app's own process here means that leaving the screen by any path ends the
        // process, not just this activity. That includes cancel, send, back, or an early finish in
        // onCreate.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void showFeedbackDialog() {
        MyAlertDialog.DialogBuilder dialogBuilder = new MyAlertDialog.DialogBuilder(this);
        dialogBuilder.setTitle(R.string.gamebox_tag_app_name_r1);
        dialogBuilder.setMessage(getString(R.string.gamebox_tag_crash_feedback_dialog_content));
        dialogBuilder.setNegativeButton(R.string.gamebox_tag_btn_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                CrashFeedbackActivity.this.finish();
            }
        });
        dialogBuilder.setPositiveButton(R.string.gamebox_tag_btn_send, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendCrashEmail();
                CrashFeedbackActivity.this.finish();
            }
        });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                CrashFeedbackActivity.this.finish();
            }
        });
        dialogBuilder.show(false);
    }

    private void sendCrashEmail() {
        try {
            // sendEmailVia returns false when the launch reports failure, and only then is the
            // second compose class name tried. Exceptions from either attempt are only printed.
            if (!sendEmailVia("com.google.android.gm.ComposeActivityGmail")) {
                sendEmailVia("com.android.mail.compose.ComposeActivityGmail");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean sendEmailVia(String activity) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // specified component with package name and class name
        ComponentName cn = new ComponentName("com.google.android.gm", activity);
        intent.setComponent(cn);

        // target email address.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.gamebox_tag_crash_feedback_gmail)});
        // subject
        String version = "unknow";
        // The version stays "unknow" if the package info cannot be read. Otherwise the version
        // code is turned into a version name.
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi != null) {
            version = VersionComparator.toVersionName(pi.versionCode);
        }
        // The format string gets one argument. For example, version "1.2.3" and dump key "k9" give
        // "1.2.3-Crash-k9".
        String subject = String.format(getString(R.string.gamebox_tag_feedback_subject),
                version + "-Crash-" + dumpKey);

        String channel = AppInfoUtils.getChannel();
        if (!TextUtils.isEmpty(channel)) {
            // A non-empty channel is added in parentheses, so channel "gp" appends "(gp)" to the
            // subject.
            channel = "(" + channel + ")";
            subject += channel;
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // content
        intent.putExtra(Intent.EXTRA_TEXT, crashLog);
        // The result of this launch is what sendCrashEmail uses to decide whether to try the other
        // compose activity.
        return ActivityLauncher.startActivitySafely(this, intent);
    }

    public static boolean startCrashFeedback(Context context, String crashLog, String dumpKey) {
        boolean result = false;
        try {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such
            // as the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, CrashFeedbackActivity.class);
            intent.putExtra(EXTRA_CRASH_LOG, crashLog);
            intent.putExtra(EXTRA_DUMP_KEY, dumpKey);
            context.startActivity(intent);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        // The result is true once startActivity returns without throwing, and false if it throws.
        return result;
    }
}
