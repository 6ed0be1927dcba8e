/*
 * Singleton that builds fresh matchers for each input, evaluates all of them in a fixed order, and
 * returns the first triggered tip text or null. It also remembers the last memory tier so the
 * memory tip fires only when the tier rises.
 */
package com.ixvotec.gamebox.ui.game.tip;

import java.util.ArrayList;
import java.util.List;

public class TipSelector {
    public static final int TIER_LOW = 1;
    public static final int TIER_MID = 2;
    public static final int TIER_HIGH = 3;

    private static TipSelector instance;

    private List<TipSceneMatcher> tips = new ArrayList<>();
    private int lastTier = -1;

    private TipSelector() {
    }

    public static synchronized TipSelector getInstance() {
        if (instance == null) {
            instance = new TipSelector();
        }
        return instance;
    }

    public String pickTipText(TipSceneMatcher.TipInput input) {
        tips.clear();
        tips.add(new TipSceneMatcher.NewUserTip(input));
        tips.add(new TipSceneMatcher.MemoryUsedTip(input));
        tips.add(new TipSceneMatcher.ExitGameTip(input));

        List<TipSceneMatcher> triggered = new ArrayList<>();
        // Every matcher is evaluated even after one triggers, so the memory tip updates lastTier
        // whenever it gets past canShow. Priority runs new user, then memory, then exit game.
        for (TipSceneMatcher tip : tips) {
            if (tip.isTriggered()) {
                triggered.add(tip);
            }
        }
        if (triggered.isEmpty()) {
            return null;
        }
        return triggered.get(0).getTipText();
    }

    public static int tierOf(int memoryUsedPercent) {
        // Below 54 is low, 54 to 79 is mid, and 80 or above is high.
        if (memoryUsedPercent < 54) {
            return TIER_LOW;
        }
        if (memoryUsedPercent < 80) {
            return TIER_MID;
        }
        return TIER_HIGH;
    }

    public boolean isTierRaised(int memoryUsedPercent) {
        int currentTier = tierOf(memoryUsedPercent);
        // The first call only records the tier. For example, 50 then 85 makes the second call
        // return true, while 85 then 85 returns false.
        boolean raised = -1 != lastTier && lastTier < currentTier;
        lastTier = currentTier;
        return raised;
    }
}
