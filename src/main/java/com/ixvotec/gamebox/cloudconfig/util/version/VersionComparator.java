/*
 * Compares dotted version strings numerically and formats packed integer version codes as dotted
 * names.
 */
package com.ixvotec.gamebox.cloudconfig.util.version;

public class VersionComparator {

    /**
     * Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9". A null or
     * empty version counts as "0"; a part that isn't a number counts as 0.
     */
    public static int compare(String a, String b) {
        String[] left = (a == null || a.length() == 0 ? "0" : a).split("\\.");
        String[] right = (b == null || b.length() == 0 ? "0" : b).split("\\.");
        // The shorter version is padded with zeros, so "1.0" equals "1" and "1.2" is older than
        // "1.2.1".
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? toNumber(left[i]) : 0;
            long r = i < right.length ? toNumber(right[i]) : 0;
            if (l != r) {
                // Only the sign carries meaning; the result is always -1, 0 or 1.
                return l > r ? 1 : -1;
            }
        }
        return 0;
    }

    private static long toNumber(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A version code of the form MMmmpppbbb (e.g. 10100001) as "M.m.p.b" ("1.1.0.1").
     */
    public static String toVersionName(int versionCode) {
        return (versionCode / 10000000) + "." + (versionCode / 100000 % 100) + "."
                + (versionCode / 1000 % 100) + "." + (versionCode % 1000);
    }
}
