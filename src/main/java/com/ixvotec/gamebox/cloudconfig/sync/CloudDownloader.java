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
    private ProviderCallback cache = null;
    private ArrayList<File> files = new ArrayList<File>();
    private ConfigProvider provider;
    private ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(int type, boolean success, Object data, Object extra) {
            switch(type) {
                case 1:
                case 4:
                    if(success) {
                        applyMainConfig((ConfigDocument)data, 4 == type);
                    }
                    break;
                case 2:
                    downloadEntry(6, resultCallback, (String)data);
                    break;
                default:
                    break;
                case 5:
                    if(cache != null) {
                        cache.onProviderReady(provider);
                    }
            }

        }
    };

    public CloudDownloader(ProviderCallback cache, ConfigProvider provider) {
        this.cache = cache;
        this.provider = provider;
        AsyncLoader.AsyncLoaderBuilder<DownloadTask> builder =
                new AsyncLoader.AsyncLoaderBuilder<DownloadTask>();
        loader = builder.setTimeout(17000).setListener(
                new AsyncLoader.LoadListener<DownloadTask>() {
                    @Override
                    public void onLoad(DownloadTask task) {
                        if (task != null && task.callback != null) {
                            switch (task.type) {
                                case 1:
                                case 4:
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
            type = 4;
        } else {
            type = 1;
        }

        DownloadTask task = new DownloadTask(type, this.resultCallback, null);
        this.loader.load(task);
    }

    public String getCacheDir() {
        if (this.provider == null || this.provider.getContext() == null) {
            throw new IllegalArgumentException("CloudCfgDownload mProvider is null!");
        }
        File dir = provider.getContext().getDir("files", Context.MODE_PRIVATE);
        return dir.getAbsolutePath() + "/cloud_config/";
    }

    private void loadMainConfig(int rtn, ResultCallback rlt) {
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
                    rlt.onResult(rtn, true, doc, null);
                }
            }
            if (false == verify) {
                rlt.onResult(DownloadTask.MSG_FULL, false, null, null);
            }
        }
    }

    private void applyMainConfig(ConfigDocument doc, boolean fouceUpdate) {
        String avalue = doc.getValue(MAIN_FILE, KEY_VERSION);
        if (provider != null) {
            String ccv = provider.readVersion(MAIN_FILE);
            if (fouceUpdate || VersionComparator.compare(avalue, ccv) > 0) {
                String path = getCacheDir();
                new File(path).mkdirs();
                File file = new File(path + MAIN_FILE + TEMP_SUFFIX);
                if (doc.save(file, true)) {
                    files.add(file);
                    for (String name : doc.getSectionNames()) {
                        if (!name.equalsIgnoreCase(MAIN_FILE)) {
                            resultCallback.onResult(DownloadTask.MSG_ITEM, true, name, null);
                        }
                    }
                    resultCallback.onResult(DownloadTask.MSG_ITEM_DONE, true, null, null);
                }
            }
        }
    }

    private void downloadEntry(int rtn, ResultCallback rlt, String entryFile) {
        if (rlt != null) {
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
                            if (md5 == null || !md5.equalsIgnoreCase(HexEncoder.encode(digester.digest()))) {
                                rlt.onResult(rtn, false, null, entryFile);
                                return; // 文件不完整
                            }
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                            rlt.onResult(rtn, false, null, entryFile);
                            return;
                        }
                    } else {
                        rlt.onResult(rtn, false, null, entryFile);
                        return; // file不存在
                    }
                    boolean verify = false;
                    ConfigDocument doc = null;
                    if (data != null && data.length > 0) {
                        doc = new ConfigDocument();
                        if (doc.parse(data)) {
                            verify = true;
                            String path2 = getCacheDir();
                            File file = new File(path2 + entryFile + TEMP_SUFFIX);
                            boolean saved = isInsideDir(new File(path2), file) && doc.save(file, false);
                            if (saved) {
                                this.files.add(file);
                            }
                            rlt.onResult(rtn, saved, doc, entryFile);
                        }
                    }

                    if (!verify) {
                        rlt.onResult(rtn, false, null, entryFile);
                    }
                }
            } else {
                rlt.onResult(rtn, false, null, entryFile);
            }
        }
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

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
        void onResult(int type, boolean result, Object arg2, Object arg3);
    }

    private class DownloadTask {
        public static final int MSG_IDLE = 0;
        public static final int MSG_FULL = 1;
        public static final int MSG_ITEM = 2;
        public static final int MSG_FULL_DONE = 4;
        public static final int MSG_ITEM_DONE = 5;
        public static final int MSG_FAILED = 6;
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
