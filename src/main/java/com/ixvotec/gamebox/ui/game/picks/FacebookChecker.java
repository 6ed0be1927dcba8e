/*
 * Decides whether a Facebook-related entry should appear. shouldShow requires the Facebook app to
 * be installed, and then either a logged-in account or the app_mgr cloud switch set to 1. Each
 * call queries the package manager, the account checker and CloudConfig again, and nothing is kept
 * between calls.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alterel.account.AccountChecker;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.util.DebugConfig;

public class FacebookChecker {

    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String FACEBOOK_CTRL_KEY = "app_mgr_facebook_ctrl";

    public boolean shouldShow() {
        boolean result = false;

        // FB未安装不显示
        if (!isInstalled()) {
            DebugConfig.log("FacebookChecker", "not install facebook");
            return false;
        }
        // FB未登录并且云未打开不显示
        if (!isLoggedIn() && !isCloudEnabled()) {
            DebugConfig.log("FacebookChecker", "facebook not login and cloud control not open");
            return false;
        }
        result = true;
        return result;
    }

    private boolean isInstalled() {
        boolean result = false;
        PackageManager pm = GameBoxManager.getInstance().getContext().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(FACEBOOK_PACKAGE, 0);
            if (packageInfo != null) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed lands here and is logged, and isInstalled then
            // returns false.
            Log.e(FacebookChecker.class.getSimpleName(), "", e);
        }
        return result;
    }

    private boolean isCloudEnabled() {
        boolean result = false;
        // The default is 1, so the switch counts as on when the cloud config has no value for it.
        result = CloudConfig.getInt("app_mgr", FACEBOOK_CTRL_KEY, 1) == 1;
        return result;
    }

    private boolean isLoggedIn() {
        boolean result = false;
        AccountChecker facebook = new AccountChecker(GameBoxManager.getInstance().getContext());
        // Only login state 1 counts as logged in; every other state fails this check.
        result = facebook.getLoginState(FACEBOOK_PACKAGE) == 1;
        return result;
    }
}
