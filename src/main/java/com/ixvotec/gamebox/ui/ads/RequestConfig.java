/*
 * Reads the value on every call, so a changed cloud config applies from the next ad request on.
 */
package com.ixvotec.gamebox.ui.ads;

import com.ixvotec.gamebox.cloudconfig.CloudConfig;

/**
 * The extra value sent with each ad request, set by cloud config (switch /
 * game_box_picks_request_extra), 0 by default.
 */
public class RequestConfig {
    public static int getValue() {
        return CloudConfig.getInt("switch", "game_box_picks_request_extra", 0);
    }
}
