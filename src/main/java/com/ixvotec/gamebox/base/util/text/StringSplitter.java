/*
 * Splits text on a literal separator, not a regex, and reports each piece through a callback; also
 * builds case-insensitive sort keys.
 */
package com.ixvotec.gamebox.base.util.text;

import java.util.Locale;

public class StringSplitter {

    public interface PieceListener {
        void onPieceFound(String piece);
    }

    /**
     * Hands each piece between separators to the listener, empty ones included: "a||||b" split
     * on "||" gives "a", "" and "b". A null text gives nothing.
     */
    public static void split(String text, String separator, PieceListener listener) {
        if (text == null) {
            return;
        }
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) >= 0) {
            listener.onPieceFound(text.substring(start, index));
            start = index + separator.length();
        }
        // The text after the last separator is always reported, so "a||" gives "a" and "", and ""
        // gives a single empty piece.
        listener.onPieceFound(text.substring(start));
    }

    /**
     * The key names are sorted by: trimmed and lower-cased.
     */
    public static String toSortKey(String name) {
        // Lower-casing uses the default locale, so the same name can give different keys on
        // devices with different locales; a null name sorts as "".
        return name == null ? "" : name.trim().toLowerCase(Locale.getDefault());
    }
}
