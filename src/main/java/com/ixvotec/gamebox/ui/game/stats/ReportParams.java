/*
 * Tracks a current tag string together with every tag ever set on the instance. Each setValue
 * records whether the tag is new and counts switches between different tags, except switches into
 * TAG_A. joinValues concatenates all tags seen so far.
 */
package com.ixvotec.gamebox.ui.game.stats;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ReportParams {
    public static final String TAG_A = "a";
    public static final String TAG_B = "b";
    public static final String TAG_C = "c";
    public static final String TAG_E = "e";
    public static final String TAG_F = "f";
    public static final String TAG_G = "g";
    public static final String TAG_H = "h";
    public static final String TAG_I = "i";
    public static final String TAG_J = "j";
    public static final String TAG_K = "k";
    public static final String TAG_M = "m";
    public static final String TAG_O = "o";
    public static final String TAG_P = "p";
    public static final String TAG_Q = "q";
    public static final String TAG_R = "R";
    public static final String TAG_S = "S";
    public static final String TAG_T = "T";
    public static final String TAG_U = "u";
    public static final String TAG_V = "v";
    public static final String TAG_Y = "y";
    public static final String TAG_Z = "z";

    private String value;
    private Set<String> values;
    private boolean changed = false;
    private int changeCount = 0;

    public void setValue(String value) {
        if (values == null) {
            values = new HashSet<String>();
        }
        // Computed before the add below, so changed is true only when this value was never set
        // before on this instance.
        changed = !values.contains(value);
        // switching to TAG_A is not counted
        if (!TextUtils.equals(this.value, value) && !TextUtils.equals(value, TAG_A)) {
            // Example from a fresh instance: setValue("b") makes the count 1. Setting "b" again
            // keeps 1 with changed false. "a" keeps 1 with changed true. Then "b" makes it 2 with
            // changed false.
            ++changeCount;
        }
        values.add(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean isChanged() {
        return changed;
    }

    public int getChangeCount() {
        return changeCount;
    }

    public String joinValues() {
        if (values == null || values.size() == 0) {
            return "";
        }
        // HashSet gives no defined order and no separator is inserted, so {"b","c"} may join to
        // "bc" or "cb", and the result does not mark where one tag ends.
        StringBuffer sb = new StringBuffer();
        Iterator<String> iterator = values.iterator();
        if (iterator != null) {
            while (iterator.hasNext()) {
                sb.append(iterator.next());
            }
        }
        String result = sb.toString();
        if (result == null) {
            result = "";
        }
        return result;
    }
}
