/*
 * Fetches a main config and the entry files it lists from provider paths, checks them and stages
 * them as .new files in the cache directory. requestUpdate queues a task, and the loader's
 * listener reads the main config, stores it in ConfigCache and reports through resultCallback.
 * resultCallback compares versions, saves main_cfg.new, then runs downloadEntry for every other
 * section, one at a time, before firing the done message to the ProviderCallback. The files list
 * collects each staged file for that callback and is cleared at the start of every full task.
 * Reporting is synchronous, so the done message comes only after all entries have been tried.
 */
package com.ixvotec.gamebox.cloudconfig.sync;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.config.ConfigDocument;
import com.ixvotec.gamebox.base.util.async.AsyncLoader;
import com.ixvotec.gamebox.base.util.codec.HexEncoder;
import com.ixvotec.gamebox.cloudconfig.util.io.ByteLoader;
import com.ixvotec.gamebox.cloudconfig.util.version.VersionComparator;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

class CloudDownloader {
    public static final String KEY_VERSION = "version";
    public static final String KEY_PATH = "path";
    public static final String KEY_MD5 = "md5";
    public static final String TEMP_SUFFIX = ".new";
    public static final String MAIN_FILE = "main_cfg";
    public static final String MAIN_TAG = "Main";
    private AsyncLoader<DownloadTask> loader = null;
    private ProviderCallback providerCallback = null;
    private ArrayList<File> files = new ArrayList<File>();
    private ConfigProvider provider;
    /**
     * Routes task messages: failed full loads and every MSG_ITEM_RESULT fall to default and are
     * dropped, so a bad entry simply stays out of the files list.
     */
    private ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(int type, boolean success, Object data, Object extra) {
            switch(type) {
                case DownloadTask.MSG_FULL:
                case DownloadTask.MSG_FULL_FORCED:
                    if(success) {
                        applyMainConfig((ConfigDocument)data, DownloadTask.MSG_FULL_FORCED == type);
                    }
                    break;
                case DownloadTask.MSG_ITEM:
                    downloadEntry(DownloadTask.MSG_ITEM_RESULT, resultCallback, (String)data);
                    break;
                default:
                    break;
                case DownloadTask.MSG_ITEM_DONE:
                    if(providerCallback != null) {
                        providerCallback.onProviderReady(provider);
                    }
            }

        }
    };

    public CloudDownloader(ProviderCallback providerCallback, ConfigProvider provider) {
        this.providerCallback = providerCallback;
        this.provider = provider;
        AsyncLoader.AsyncLoaderBuilder<DownloadTask> builder =
                new AsyncLoader.AsyncLoaderBuilder<DownloadTask>();
        // Only full tasks are handled; other task types, or a task with no callback, are ignored.
        loader = builder.setTimeout(17000).setListener(
                new AsyncLoader.LoadListener<DownloadTask>() {
                    @Override
                    public void onLoad(DownloadTask task) {
                        if (task != null && task.callback != null) {
                            switch (task.type) {
                                case DownloadTask.MSG_FULL:
                                case DownloadTask.MSG_FULL_FORCED:
                                    // Clearing here keeps files from an earlier run from being
                                    // renamed again by the done callback.
                                    files.clear();
                                    loadMainConfig(task.type, task.callback);
                                    break;
                            }
                        }
                    }
                }).build();
    }

    public ArrayList<File> getFiles() {
        return files;
    }

    public void requestUpdate(boolean update) {
        int type;
        if (update) {
            type = DownloadTask.MSG_FULL_FORCED;
        } else {
            type = DownloadTask.MSG_FULL;
        }

        DownloadTask task = new DownloadTask(type, this.resultCallback, null);
        this.loader.load(task);
    }

    /**
     * The result always ends in a separator, so callers append file names directly; it throws when
     * there is no provider or context.
     */
    public String getCacheDir() {
        if (this.provider == null || this.provider.getContext() == null) {
            throw new IllegalArgumentException("CloudCfgDownload mProvider is null!");
        }
        File dir = provider.getContext().getDir("files", Context.MODE_PRIVATE);
        return dir.getAbsolutePath() + "/cloud_config/";
    }

    /**
     * On an unreadable or unparsable file it reports a failed MSG_FULL whatever the task type, and
     * with no provider it reports nothing. A parsed document is stored in ConfigCache before the
     * callback, because downloadEntry and the rename step read entry paths, checksums and versions
     * from it.
     */
    private void loadMainConfig(int type, ResultCallback callback) {
        boolean verify = false;
        ConfigDocument doc = null;
        if (provider != null) {
            String main = provider.getMainConfigPath();
            byte[] data = readBytes(main);
            if (data != null && data.length > 0) {
                doc = new ConfigDocument();
                if (doc.parse(data)) {
                    verify = true;
                    ConfigCache.getInstance().setDocument(doc);
                    callback.onResult(type, true, doc, null);
                }
            }
            if (false == verify) {
                callback.onResult(DownloadTask.MSG_FULL, false, null, null);
            }
        }
    }

    private void applyMainConfig(ConfigDocument doc, boolean forceUpdate) {
        String newVersion = doc.getValue(MAIN_FILE, KEY_VERSION);
        if (provider != null) {
            String currentVersion = provider.readVersion(MAIN_FILE);
            // A forced update saves even when the new version is not higher; otherwise
            // VersionComparator must rank the new version above the one the provider recorded.
            if (forceUpdate || VersionComparator.compare(newVersion, currentVersion) > 0) {
                String path = getCacheDir();
                new File(path).mkdirs();
                File file = new File(path + MAIN_FILE + TEMP_SUFFIX);
                // If the main file cannot be saved, no entries are fetched and the done message is
                // not sent.
                if (doc.save(file, true)) {
                    files.add(file);
                    for (String name : doc.getSectionNames()) {
                        // Every section except main_cfg, compared case-insensitively, names an
                        // entry file.
                        if (!name.equalsIgnoreCase(MAIN_FILE)) {
                            resultCallback.onResult(DownloadTask.MSG_ITEM, true, name, null);
                        }
                    }
                    resultCallback.onResult(DownloadTask.MSG_ITEM_DONE, true, null, null);
                }
            }
        }
    }

    /**
     * Every failure is reported as a false result with entryFile as extra, except when the
     * provider is null, where nothing is reported. The entry is read from the data directory
     * followed by the section's path value; for example, data dir /d/ and path a.cfg give
     * /d/a.cfg.
     */
    private void downloadEntry(int type, ResultCallback callback, String entryFile) {
        if (callback != null) {
            ConfigDocument main = ConfigCache.getInstance().getDocument();
            if (!TextUtils.isEmpty(entryFile) && main != null) {
                String path = main.getValue(entryFile, KEY_PATH);
                if (provider != null) {
                    String dataDir = provider.getDataDir();
                    byte[] data = readBytes(dataDir + path);
                    if (data != null && data.length > 0) {
                        String md5 = main.getValue(entryFile, KEY_MD5);
                        try {
                            MessageDigest digester = MessageDigest.getInstance("MD5");
                            digester.update(data);
                            // A missing md5 value counts as a mismatch; the stored checksum is
                            // compared, ignoring case, against the hex digest of the bytes read.
                            if (md5 == null || !md5.equalsIgnoreCase(HexEncoder.encode(digester.digest()))) {
                                callback.onResult(type, false, null, entryFile);
                                return; // 文件不完整
                            }
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                            callback.onResult(type, false, null, entryFile);
                            return;
                        }
                    } else {
                        callback.onResult(type, false, null, entryFile);
                        return; // file不存在
                    }
                    boolean verify = false;
                    ConfigDocument doc = null;
                    if (data != null && data.length > 0) {
                        doc = new ConfigDocument();
                        if (doc.parse(data)) {
                            verify = true;
                            String cacheDir = getCacheDir();
                            File file = new File(cacheDir + entryFile + TEMP_SUFFIX);
                            // An entry name such as ../x would resolve outside the cache
                            // directory; such a file is not saved and is reported as failed.
                            boolean saved = isInsideDir(new File(cacheDir), file) && doc.save(file, false);
                            if (saved) {
                                this.files.add(file);
                            }
                            callback.onResult(type, saved, doc, entryFile);
                        }
                    }

                    if (!verify) {
                        callback.onResult(type, false, null, entryFile);
                    }
                }
            } else {
                callback.onResult(type, false, null, entryFile);
            }
        }
    }

    /**
     * Appending the separator keeps a sibling such as cloud_config2 from passing as inside
     * cloud_config, and the directory itself does not count as inside. Canonical paths resolve ..
     * and links before the compare.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Any exception from ByteLoader is caught and logged; null and empty results both come back as
     * null.
     */
    private byte[] readBytes(String path) {
        byte[] data = null;

        try {
            data = ByteLoader.load(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data == null || data.length <= 0) {
            data = null;
        }

        return data;
    }

    public interface ResultCallback {
        void onResult(int type, boolean result, Object data, Object extra);
    }

    /**
     * type selects the branch in the listener and in resultCallback; MSG_FULL_FORCED marks a
     * forced update.
     */
    private class DownloadTask {
        public static final int MSG_IDLE = 0;
        public static final int MSG_FULL = 1;
        public static final int MSG_ITEM = 2;
        public static final int MSG_FULL_FORCED = 4;
        public static final int MSG_ITEM_DONE = 5;
        public static final int MSG_ITEM_RESULT = 6;
        public int type = CloudDownloader.DownloadTask.MSG_IDLE;
        public CloudDownloader.ResultCallback callback = null;
        public String name;

        public DownloadTask(int type, CloudDownloader.ResultCallback callback, String name) {
            this.type = type;
            this.callback = callback;
            this.name = name;
        }
    }

    public interface ProviderCallback {
        void onProviderReady(ConfigProvider provider);
    }
}
