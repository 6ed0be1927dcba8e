/*
 * Immutable pair of language and country codes, stored exactly as passed with no check or
 * normalization.
 */
package com.ixvotec.gamebox.base.util.system;

/**
 * The language and country the SDK shows and reports content for.
 */
public class LocaleInfo {
    private final String language;
    private final String country;

    /**
     * Null is accepted; StoragePaths.isDomestic compares the country ignoring case, so "cn" and
     * "CN" read alike.
     */
    public LocaleInfo(String language, String country) {
        this.language = language;
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }
}
