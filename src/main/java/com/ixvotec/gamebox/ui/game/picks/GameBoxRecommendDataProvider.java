/*
 * getRecommendData walks the whole list once, from start, wrapping round. It skips null and
 * excluded apps and sorts the rest into fresh and clicked by the ids that onItemClicked has
 * recorded. The clicked ones go after the fresh ones, each group keeping walk order. The click
 * record lives as long as the provider and only grows, so the order depends on every earlier call
 * to onItemClicked.
 */
package com.ixvotec.gamebox.ui.game.picks;

import com.ixvotec.gamebox.ui.game.data.AdData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Picks what a recommendation card shows: its apps from the start index on, wrapping round,
 * without the excluded ones and with the apps already clicked moved to the end. editorIndex is
 * where the next refresh starts, eight apps on.
 */
public class GameBoxRecommendDataProvider {
    private static final int CARD_SIZE = 8;
    private final HashSet<String> clickedIds = new HashSet<String>();

    public static class RecommendResult {
        public List<AdData> ads;
        public int editorIndex;
    }

    /**
     * Returns null for a null or empty list, and also when every app is null or excluded. Callers
     * must handle both.
     */
    public RecommendResult getRecommendData(List<AdData> ads, List<AdData> excluded, int start) {
        if (ads == null || ads.isEmpty()) {
            return null;
        }
        int size = ads.size();
        // An out-of-range start falls back to 0 rather than failing.
        if (start < 0 || start >= size) {
            start = 0;
        }
        List<AdData> fresh = new ArrayList<AdData>();
        List<AdData> clicked = new ArrayList<AdData>();
        // Walk order, for example size 5 and start 3: indexes 3, 4, 0, 1, 2.
        for (int i = 0; i < size; i++) {
            AdData ad = ads.get((start + i) % size);
            if (ad != null && (excluded == null || !excluded.contains(ad))) {
                (clickedIds.contains(ad.getId()) ? clicked : fresh).add(ad);
            }
        }
        fresh.addAll(clicked);
        if (fresh.isEmpty()) {
            return null;
        }
        RecommendResult result = new RecommendResult();
        result.ads = fresh;
        // Worked from the full list's size, not the filtered one. Size 5 and start 3 give (3 + 8)
        // % 5 = 1.
        result.editorIndex = (start + CARD_SIZE) % size;
        return result;
    }

    public void onItemClicked(String id) {
        clickedIds.add(id);
    }
}
