/*
 * Holds config values in memory as section-to-key-to-value maps, filled by ConfigVerifier and read
 * by CloudConfigManager.getValue. It also holds the parsed main config document, which
 * CloudDownloader sets and reads. The maps are guarded by lock; the document reference is not.
 */
package com.ixvotec.gamebox.cloudconfig.sync;

import android.text.TextUtils;

import android.util.ArrayMap;

import com.alterel.config.ConfigDocument;
import com.ixvotec.gamebox.core.GameBoxManager;

import java.util.Map;

class ConfigCache {
    private static ConfigCache instance = null;
    private ConfigDocument document = null;
    private ArrayMap<String, Map<String, String>> sections = new ArrayMap<String, Map<String, String>>();
    private final Object lock = new Object();

    public static synchronized ConfigCache getInstance() {
        if (instance == null) {
            instance = new ConfigCache();
        }

        return instance;
    }

    // turns literal backslash-n sequences into CRLF line breaks
    private String normalizeText(String text) {
        if (text != null && text.length() > 0) {
            text = text.replaceAll("\\\\n", "\r\n");
        } else {
            text = "";
        }

        return text;
    }

    /**
     * An empty section or key returns defValue. A key stored with the current mid as a prefix
     * wins: with mid 7 and key speed, 7_speed is tried before speed.
     */
    public String getValue(String section, String key, String defValue) {

        synchronized (lock) {
            String value;
            lookup: {
                if (!TextUtils.isEmpty(section)) {
                    if (TextUtils.isEmpty(key)) {
                        value = defValue;
                        return value;
                    }

                    if (sections.containsKey(section)) {
                        Map<String, String> values = sections.get(section);
                        // a value keyed by the current mid takes precedence over the plain key
                        String midKey = GameBoxManager.getInstance().getMid() + "_" + key;
                        if (values.containsKey(midKey)) {
                            value = values.get(midKey);
                            break lookup;
                        }

                        if (values.containsKey(key)) {
                            value = values.get(key);
                            break lookup;
                        }
                    }
                }

                // Reached when the section is missing or holds neither key.
                value = defValue;
            }

            return value;
        }
    }

    /**
     * Set from the downloader's parse before any entries are fetched.
     */
    public void setDocument(ConfigDocument document) {
        this.document = document;
    }

    public ConfigDocument getDocument() {
        return this.document;
    }

    /**
     * ConfigVerifier clears the maps before each reload, so values dropped from the files vanish
     * as well.
     */
    public void clear() {
        synchronized (lock) {
            this.sections.clear();
        }
    }

    /**
     * A null or empty section, key or value is skipped, so empty values are never stored and reads
     * return the default for them. Values are normalized before storing, and a repeated key
     * replaces the earlier value.
     */
    void putValue(String section, String key, String value) {
        if (!this.isBlank(section) && !this.isBlank(key) && !this.isBlank(value)) {
            value = this.normalizeText(value);

            synchronized (lock) {
                Map<String, String> values;
                if (!this.sections.containsKey(section)) {
                    ArrayMap<String, String> created = new ArrayMap<String, String>();
                    this.sections.put(section, created);
                    values = created;
                } else {
                    values = this.sections.get(section);
                }

                if (values != null) {
                    values.put(key, value);
                }

            }
        }
    }

    private boolean isBlank(String text) {
        return text == null || text.length() == 0;
    }
}
