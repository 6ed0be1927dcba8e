/*
 * Both getters read a long from CloudConfig in the "switch" group. The last argument is what comes
 * back when no value is set: 500 ms for the card check and 1000 ms for the exposure report.
 */
package com.ixvotec.gamebox.ui.game.picks;

import com.ixvotec.gamebox.cloudconfig.CloudConfig;

/**
 * How long the picks list waits, in milliseconds, before it checks which cards show and before
 * it reports a recommendation row as shown; cloud config can change both.
 */
public class DelayConfig {

    public static long getDelay() {
        return CloudConfig.getLong("switch", "game_box_picks_card_delay", 500L);
    }

    public static long getExposureDelay() {
        return CloudConfig.getLong("switch", "game_box_picks_exposure_delay", 1000L);
    }
}
