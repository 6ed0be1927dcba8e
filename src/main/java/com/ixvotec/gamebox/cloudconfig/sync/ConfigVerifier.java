/*
 * Reloads ConfigCache from the cache directory: main_cfg there lists entry files as section names,
 * and every section and key of each entry file is copied into the cache. It reads only renamed
 * files, never the staged .new ones.
 */
package com.ixvotec.gamebox.cloudconfig.sync;

import android.text.TextUtils;

import com.alterel.config.ConfigDocument;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

class ConfigVerifier {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ADDED = 2;
    public static final int RESULT_CHANGED = 1;
    public static final int RESULT_MISSING = -1;
    public static final int RESULT_BROKEN = -2;
    public static final int RESULT_ERROR = -1;

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns RESULT_ERROR, leaving the cache untouched, when dir is empty or main_cfg is missing,
     * unloadable or has no sections. Otherwise the cache is cleared, and RESULT_BROKEN is returned
     * if any entry is missing, outside dir or unreadable, while the readable entries are still
     * loaded. For example, with entries a and b where b is missing, a's values are cached and the
     * result is -2.
     */
    public int verify(String dir) {
        int result = RESULT_ERROR;
        if (!TextUtils.isEmpty(dir)) {
            File mainFile = new File(dir + CloudDownloader.MAIN_FILE);
            if (mainFile.exists()) {
                ConfigDocument mainDoc = new ConfigDocument();
                if (mainDoc.load(mainFile)) {
                    Collection<String> names = mainDoc.getSectionNames();
                    if (names != null) {
                        ConfigCache.getInstance().clear();
                        result = RESULT_SUCCESS;
                        for (String name : names) {
                            if (!name.equalsIgnoreCase(CloudDownloader.MAIN_FILE)) {
                                File entryFile = new File(dir + name);
                                // Names such as ../x resolve outside dir and are treated as
                                // missing.
                                if (!isInsideDir(new File(dir), entryFile) || !entryFile.exists()) {
                                    result = RESULT_BROKEN;
                                    continue;
                                }

                                ConfigDocument entryDoc = new ConfigDocument();
                                if (!entryDoc.load(entryFile)) {
                                    result = RESULT_BROKEN;
                                    continue;
                                }

                                Collection<String> sectionNames = entryDoc.getSectionNames();
                                if (sectionNames == null) {
                                    result = RESULT_BROKEN;
                                    continue;
                                }

                                // Entries are merged by section name, so a section found in two
                                // files ends with the later file's value for each shared key.
                                for (String section : sectionNames) {
                                    Collection<String> keys = entryDoc.getKeys(section);
                                    if (keys != null && !keys.isEmpty()) {
                                        for (String key : keys) {
                                            String value = entryDoc.getValue(section, key);
                                            if (value != null) {
                                                ConfigCache.getInstance().putValue(section, key, value);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return result;
                    }
                }
            }
        }

        return result;
    }
}
