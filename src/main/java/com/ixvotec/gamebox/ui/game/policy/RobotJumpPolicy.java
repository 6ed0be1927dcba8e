/*
 * Decides from cloud config whether a jump is on for the page that ActivityStyleHelper reports as
 * the future page. The first call to shouldJump or shouldJumpNewUser loads the switches into
 * static fields: 20 slot flags parsed from a comma list, a new-user flag and a new-user switch.
 * shouldJump uses those cached values. shouldJumpNewUser reads its cloud switch again on every
 * call.
 */
package com.ixvotec.gamebox.ui.game.policy;

import android.util.Log;

import com.ixvotec.gamebox.base.util.AppInfoUtils;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.core.ActivityStyleHelper;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;

/**
 * Decides whether to jump, based on cloud switches.
 */
public class RobotJumpPolicy {

    private static String TAG = "RobotJumpPolicy";

    /**
     * Slot n is on when n appears in the sequence. Indices outside 0 to 19 are never on.
     */
    private static boolean[] jumpSlots = new boolean[20];

    private static boolean newUserEnabled = false;
    private static int newUserSwitch = 0;
    /**
     * Set after the first loadSwitches run. shouldJump does not read the cloud switches again
     * after that.
     */
    private static boolean initialized = false;

    public static void loadSwitches() {
        final String DEFAULT_SEQ = "2,4,6";
        final String ALL_OFF = "0";
        final String ALL_ON = "-1";

        // The default "2,4,6" turns on slots 2, 4 and 6. An empty string or "0" leaves all slots
        // as they are, which at first is all off. "-1" turns on all 20.
        String seq = CloudConfig.getString("switch", "gamebox_jump_on_sequence", DEFAULT_SEQ);
        if (seq.length() == 0 || seq.equalsIgnoreCase(ALL_OFF)) {
            //不做处理,全关闭
        } else if (seq.equalsIgnoreCase(ALL_ON)) {
            for (int i = 0; i < jumpSlots.length; i++) {
                jumpSlots[i] = true;
            }
        } else {
            //解析.
            parseSequence(seq);
        }

        // newUserEnabled comes from the locally stored new-user record and newUserSwitch from
        // cloud config. shouldJump uses them only for future page 1.
        boolean newUserJumpOn = AppInfoUtils.isNewUser(GameBoxPrefs.getInstance(GameBoxManager.getInstance().getContext()).getNewUserRecord());
        newUserEnabled = newUserJumpOn;
        newUserSwitch = CloudConfig.getInt("switch", "gamebox_jump_on_new_user", 0);
    }

    /**
     * Bad entries are logged and skipped while the rest still apply, so "3,x,25" turns on only
     * slot 3. Entries are not trimmed, so " 4" fails to parse. Returns false if any entry was bad.
     */
    private static boolean parseSequence(String seq) {
        int num;
        boolean result = true;
        String[] seqs = seq.split(",");

        for (int i = 0; i < seqs.length; i++) {
            try {
                num = Integer.parseInt(seqs[i]);
                if (num < 0 || num >= jumpSlots.length) {
                    Log.e(TAG, "Sequence String Error!!! 请告诉liming,seq=" + seq + "\n");
                    result = false;
                    continue;
                }
                jumpSlots[num] = true;
            } catch (NumberFormatException e) {
                Log.e(TAG, "Sequence String Error!!! 请告诉liming,seq=" + seq + "\n");
                result = false;
            }
        }
        return result;
    }

    private static boolean isSlotOn(int index) {
        if (index < 0 || index >= jumpSlots.length) {
            return false;
        }

        return jumpSlots[index];
    }

    /**
     * Whether the current user should jump.
     */
    public static boolean shouldJump() {
        if (!initialized) {
            loadSwitches();
            initialized = true;
        }
        ActivityStyleHelper helper = ActivityStyleHelper.getInstance(GameBoxManager.getInstance().getContext());
        int futurePage = helper.getFuturePage();
        // Example: for a new user on page 1 with switch 0 the answer is false, even if slot 1 is
        // on.
        if (newUserEnabled && futurePage == 1) {
            return newUserSwitch != 0;
        } else {
            return isSlotOn(futurePage);
        }
    }

    /**
     * Whether a new user should jump.
     */
    public static boolean shouldJumpNewUser() {
        if (!initialized) {
            loadSwitches();
            initialized = true;
        }
        ActivityStyleHelper helper = ActivityStyleHelper.getInstance(GameBoxManager.getInstance().getContext());
        int futurePage = helper.getFuturePage();
        // Read fresh on every call. A value of 0 jumps only on page 1, 1 always jumps, and any
        // other value never jumps.
        int newUserJumpOn = CloudConfig.getInt("switch", "gamebox_jump_on_new_user", 0);
        if (newUserJumpOn == 0 && futurePage == 1) {
            return true;
        } else if (newUserJumpOn == 1) {
            return true;
        } else if (newUserJumpOn == 2) {
            return false;
        } else {
            return false;
        }
    }

}
