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

    public int verify(String dir) {
        int result = -1;
        if (!TextUtils.isEmpty(dir)) {
            File mainFile = new File(dir + "main_cfg");
            if (mainFile.exists()) {
                ConfigDocument mainDoc = new ConfigDocument();
                if (mainDoc.load(mainFile)) {
                    Collection<String> names = mainDoc.getSectionNames();
                    if (names != null) {
                        ConfigCache.getInstance().clear();
                        result = 0;
                        for (String name : names) {
                            if (!name.equalsIgnoreCase("main_cfg")) {
                                File entryFile = new File(dir + name);
                                if (!isInsideDir(new File(dir), entryFile) || !entryFile.exists()) {
                                    result = -2;
                                    continue;
                                }

                                ConfigDocument entryDoc = new ConfigDocument();
                                if (!entryDoc.load(entryFile)) {
                                    result = -2;
                                    continue;
                                }

                                Collection<String> sectionNames = entryDoc.getSectionNames();
                                if (sectionNames == null) {
                                    result = -2;
                                    continue;
                                }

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
