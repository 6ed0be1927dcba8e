/*
 * A single getter; CloudConfig returns true when the switch has no value.
 */
package com.ixvotec.gamebox.ui.game.picks;

import com.ixvotec.gamebox.cloudconfig.CloudConfig;

/**
 * Whether the game center loads its first page as soon as it shows (cloud config switch /
 * game_box_picks_auto_load, on by default).
 */
public class PicksConfig {

    public static boolean isAutoLoadEnabled() {
        return CloudConfig.getBoolean("switch", "game_box_picks_auto_load", true);
    }
}
