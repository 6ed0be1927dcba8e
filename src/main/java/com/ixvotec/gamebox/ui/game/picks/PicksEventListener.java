/*
 * The listener's return value is read only as a Boolean telling whether more pages follow; the
 * event type and msg codes pick the case.
 */
package com.ixvotec.gamebox.ui.game.picks;

import java.util.HashMap;

/**
 * Hears the picks list's load events: 0 loaded (msg 1: stored ads shown for want of network),
 * 1 stored ads or nothing (msg 1: no network), 2 cancelled, 3 timed out. items holds the slots
 * that PicksController.buildPickItems finds. A Boolean answer says whether more pages follow.
 */
public interface PicksEventListener {
    Object onEvent(int type, Object msg, HashMap<Integer, Object> items);
}
