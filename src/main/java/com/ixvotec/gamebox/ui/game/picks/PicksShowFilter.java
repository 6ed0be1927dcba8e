/*
 * Limits how often ads are shown by keeping, per mode, a list of show records in the
 * gameBoxPicksFilterStore preferences, each stored as key, show count and epoch hour. recordShown
 * counts a show and stamps the hour when the count reaches the limit. filterShown removes from a
 * list the non-type-1 ads whose record is over the limit and still inside the interval. Both first
 * load the mode's limit and interval from CloudConfig into fields of the shared singleton, then
 * drop expired records from the front of the list before using it.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.ui.game.data.AdData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.ixvotec.gamebox.base.util.text.StringSplitter;

/**
 * Manager to filter interactive ads, and record shown ads.
 */
public class PicksShowFilter {
    /**
     * Mode 1 defaults to 10 shows per 24 hours. Modes 2 and 3 share a default of 3 per 24 hours
     * and one cloud setting, but keep separate records.
     */
    public static final int MODE_SINGLE_APP = 1;
    public static final int MODE_HTML5 = 2;
    public static final int MODE_HTML5_ALT = 3;

    /**
     * Ends every serialized record, including the last.
     */
    private static final String RECORD_SEPARATOR = "||";
    private static final String FIELD_SEPARATOR = ",";
    private static final long HOUR_MILLIS = 1000 * 60 * 60;
    private static final long DEFAULT_INTERVAL_HOURS = 24L;
    private static final long DEFAULT_SHOW_LIMIT = 10L;

    private static final String PREF_KEY_PREFIX = "GameBoxPicksShowFilter";
    private static final String PREFS_NAME = "gameBoxPicksFilterStore";

    /**
     * One stored entry. lastShownHour is set at creation and again when showCount reaches the
     * limit. toString gives the stored form; for example, key pkg, count 2 and hour 480000 become
     * pkg,2,480000.
     */
    static class FilterRecord {
        public String key;
        public int showCount;
        public long lastShownHour;

        public FilterRecord(String key, int showCount, long lastShownHour) {
            this.key = key;
            this.showCount = showCount;
            this.lastShownHour = lastShownHour;
        }

        @Override
        public String toString() {
            return key + FIELD_SEPARATOR + showCount + FIELD_SEPARATOR + lastShownHour;
        }
    }

    private static PicksShowFilter instance = null;
    /**
     * Reset by loadFrequencyConfig on each call for modes 1 to 3; other modes keep the values last
     * set.
     */
    private long showLimit = DEFAULT_SHOW_LIMIT;
    private long intervalHours = DEFAULT_INTERVAL_HOURS;

    /**
     * Created lazily on the first call; later calls return the same object, so showLimit and
     * intervalHours are shared across modes.
     */
    public static PicksShowFilter getInstance() {
        if(instance == null) {
            instance = new PicksShowFilter();
        }
        return instance;
    }

    /**
     * Remove ads that exceed show-limit.
     * 
     * @return filtered list
     */
    public List<AdData> filterShown(final List<AdData> list, final int mode) {
        // A null list is returned as is; otherwise the passed list itself is changed and returned.
        if(list == null) {
            return null;
        }

        loadFrequencyConfig(mode);
        List<FilterRecord> records = parseRecords(readRecords(mode));

        // Expired records are written back only when some were removed.
        if(removeExpiredRecords(records)) {
            writeRecords(serializeRecords(records), mode);
        }

        if(records != null && records.size() > 0) {
            Iterator<AdData> iter = list.iterator();
            while(iter.hasNext()) {
                AdData data = iter.next();
                if(data == null) {
                    continue;
                }
                // Type 1 ads and ads with a special URL are never removed. The lookup uses the
                // package name, so recordShown must be given the package name for an ad to be
                // limited.
                if(isRestrictedType(data) && !GameUiUtils.isSpecialUrl(data.getUrl())) {
                    if(isBlocked(currentHour(), findRecord(data.getPackageName(), records))) {
                        iter.remove();
                    }
                }
            }
        }

        return list;
    }

    /**
     * Record that the item with the given key has been shown.
     */
    public void recordShown(final String key, final int mode) {
        if(TextUtils.isEmpty(key)) {
            return;
        }

        loadFrequencyConfig(mode);
        List<FilterRecord> records = parseRecords(readRecords(mode));

        removeExpiredRecords(records);

        if(records == null) {
            records = new ArrayList<FilterRecord>();
        }

        FilterRecord r = findRecord(key, records);
        if(r == null) {
            r = new FilterRecord(key, 1, currentHour());
            records.add(r);
        } else {
            ++r.showCount;
            // The hour is stamped when the count reaches exactly the limit, so the interval runs
            // from that show. Example with limit 3: the third show stamps the hour, isBlocked
            // hides the ad from count 4, and the record expires 24 hours after the stamp.
            if(r.showCount == showLimit) {
                r.lastShownHour = currentHour();
            }
        }

        writeRecords(serializeRecords(records), mode);
    }

    private void loadFrequencyConfig(final int mode) {
        String config = null;

        switch(mode) {
            case MODE_SINGLE_APP:
                showLimit = 10;
                intervalHours = 24;
                config = CloudConfig.getString("switch", "game_box_single_user_app_push_show_x_time_y_hour_interval", "");
                break;

            case MODE_HTML5:
            case MODE_HTML5_ALT:
                showLimit = 3;
                intervalHours = 24;
                config = CloudConfig.getString("switch", "game_box_html5_x_time_show_y_hour_interval", "");
                break;
        }

        // The cloud value replaces both defaults only when it yields at least two integers: the
        // first is the show limit, the second the interval in hours.
        List<Integer> list = GameUiUtils.splitToIntList(config);
        if(list.size() >= 2) {
            showLimit = list.get(0);
            intervalHours = list.get(1);
        }
    }

    /**
     * Returns the last matching record, since the loop does not stop at a match; null for an empty
     * key or a null list.
     */
    private FilterRecord findRecord(final String key, final List<FilterRecord> records) {
        if(TextUtils.isEmpty(key) || records == null) {
            return null;
        }

        FilterRecord r = null;
        for(FilterRecord record : records) {
            if(key.equals(record.key)) {
                r = record;
            }
        }
        return r;
    }

    // Removes leading records whose cooldown has elapsed, stopping at the first one that has not.
    private boolean removeExpiredRecords(final List<FilterRecord> records) {
        if(records == null || records.size() == 0) {
            return false;
        }

        boolean removed = false;
        long curHour = currentHour();
        final Iterator<FilterRecord> iter = records.iterator();
        if(iter != null) {
            // A record expires only after reaching the limit, so a record below it is never
            // removed and also stops the scan.
            while(iter.hasNext() && isCooldownElapsed(curHour, iter.next())) {
                iter.remove();
                removed = true;
            }
        }

        return removed;
    }

    private boolean isCooldownElapsed(final long curHour, final FilterRecord r) {
        // Math.abs makes a clock moved backwards count as elapsed time too.
        return r != null && r.showCount >= showLimit
                && (intervalHours <= Math.abs(curHour - r.lastShownHour));
    }

    private boolean isBlocked(final long curHour, final FilterRecord r) {
        // Uses a strict greater-than, unlike the >= in isCooldownElapsed, so a record at exactly
        // the limit is not blocked.
        return r != null && r.showCount > showLimit
                && (intervalHours > Math.abs(curHour - r.lastShownHour));
    }

    /**
     * Items whose type is 1 are not subject to the show limit.
     */
    private boolean isRestrictedType(final AdData data) {
        return data != null && ! (1 == data.getType());
    }

    private String serializeRecords(final List<FilterRecord> records) {
        if(records == null || records.size() == 0) {
            return "";
        }

        String s = "";

        for(FilterRecord record : records) {
            s += record.toString() + RECORD_SEPARATOR;
        }

        return s;
    }

    private List<FilterRecord> parseRecords(final String s) {
        // Returns null rather than an empty list when nothing is stored; callers test for null.
        if(TextUtils.isEmpty(s)) {
            return null;
        }

        final List<FilterRecord> records = new ArrayList<FilterRecord>();

        StringSplitter.split(s, RECORD_SEPARATOR, new StringSplitter.PieceListener() {
            @Override
            public void onPieceFound(String s) {
                if(!TextUtils.isEmpty(s)) {
                    String[] fields = s.split(FIELD_SEPARATOR);
                    // Pieces without exactly three fields are skipped, so a key containing a comma
                    // is never read back; a bad number drops just that piece.
                    if(fields != null && fields.length == 3) {
                        if(!TextUtils.isEmpty(fields[0])) {
                            try {
                                String key = fields[0];
                                int showCount = Integer.parseInt(fields[1]);
                                long lastShownHour = Long.parseLong(fields[2]);
                                FilterRecord fr = new FilterRecord(key, showCount, lastShownHour);
                                records.add(fr);
                            } catch(NumberFormatException nfe) {
                                // ignore
                            }
                        }
                    }
                }
            }
        });

        return records;
    }

    private String readRecords(final int mode) {
        SharedPreferences sp = GameBoxManager.getAppContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_PREFIX + mode, "");
    }

    private void writeRecords(final String s, final int mode) {
        SharedPreferences sp = GameBoxManager.getAppContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        sp.edit().putString(PREF_KEY_PREFIX + mode, s).commit();
    }

    private static long currentHour() {
        // Whole hours since the epoch; for example, 7,200,000 ms gives 2.
        return System.currentTimeMillis() / HOUR_MILLIS;
    }
}
