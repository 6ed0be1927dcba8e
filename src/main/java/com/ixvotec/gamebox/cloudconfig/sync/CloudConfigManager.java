/*
 * Keeps a process-wide config cache in step with config files on disk, and pulls newer files
 * through a CloudDownloader that is created on first use. A download ends in resultCallback, which
 * moves each staged .new file over its live name, records its version with the provider and
 * reloads the cache through runUpdate. In runUpdate, ConfigVerifier reads the cache directory into
 * ConfigCache. The downloader keeps the provider it was first created with. getValue loads the
 * cache once per process before answering.
 */
package com.ixvotec.gamebox.cloudconfig.sync;

import java.io.File;
import java.util.Iterator;

public class CloudConfigManager {
    private static CloudConfigManager instance = null;
    private CloudDownloader downloader = null;
    private ConfigVerifier verifier = null;
    private Boolean updating = false;
    private final Object lock = new Object();
    private boolean loaded = false;
    /**
     * Called after every entry of a newer main config has been tried; only the files listed by
     * getFiles, that is those that were saved, are moved.
     */
    private CloudDownloader.ProviderCallback resultCallback = new CloudDownloader.ProviderCallback() {
        @Override
        public void onProviderReady(ConfigProvider provider) {
            if (downloader != null && ConfigCache.getInstance().getDocument() != null) {
                Iterator<File> it = downloader.getFiles().iterator();

                while (it.hasNext()) {
                    File file = it.next();
                    String fileName = file.getName();
                    if (fileName.endsWith(".new")) {
                        // String.replace removes every .new in the name, so main_cfg.new becomes
                        // main_cfg in the same directory.
                        File target = new File(file.getParent() + "/" + fileName.replace(".new", ""));
                        if (target.exists()) {
                            target.delete();
                        }

                        file.renameTo(target);
                        // The version is read from the main config section named after the file; a
                        // missing one is stored as 0.
                        String version = ConfigCache.getInstance().getDocument().getValue(target.getName(), "version");
                        String name = target.getName();
                        if (version == null) {
                            version = "0";
                        }

                        provider.writeVersion(name, version);
                    }
                }

                // Reloads the cache so the renamed files are served at once.
                runUpdate(provider);
            }

        }
    };

    public static CloudConfigManager getInstance() {
        if (instance == null) {
            instance = new CloudConfigManager();
        }

        return instance;
    }

    /**
     * Loads the config kept on disk and asks the provider for a newer one. GameBoxManager.init
     * calls it in the service process.
     */
    public void registerCallback(ConfigProvider provider) {
        updateAsync(provider);
        requestUpdate(false, provider);
    }

    /**
     * The first read in a process loads the config kept on disk, which the service process
     * keeps up to date.
     */
    public String getValue(String section, String key, String def) {
        synchronized (lock) {
            // loaded is set whenever runUpdate returns, whatever its result. Nesting runUpdate's
            // synchronized(lock) inside this one is fine, as Java monitors are reentrant.
            if (!loaded) {
                try {
                    runUpdate(new com.ixvotec.gamebox.cloudconfig.CloudConfigUpdateCallback());
                    loaded = true;
                } catch (RuntimeException e) {
                    // No context yet: the next read tries again.
                }
            }
        }
        return ConfigCache.getInstance() != null ? ConfigCache.getInstance().getValue(section, key, def) : def;
    }

    public void updateAsync(final ConfigProvider provider) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                runUpdate(provider);
            }
        })).start();
    }

    /**
     * Returns true only on RESULT_SUCCESS, and returns false without doing any work while another
     * update runs. A missing provider context throws from getCacheDir after the finally block has
     * reset updating.
     */
    private boolean runUpdate(ConfigProvider provider) {
        boolean result = false;
        if (!updating) {
            synchronized (lock) {
                // Checked again under the lock, so two callers never run one update together.
                if (updating) {
                    return false;
                }
                updating = true;
            }

            int verifyResult;
            try {
                if (verifier == null) {
                    verifier = new ConfigVerifier();
                }

                if (downloader == null) {
                    downloader = new CloudDownloader(resultCallback, provider);
                }

                String cacheDir = downloader.getCacheDir();
                verifyResult = verifier.verify(cacheDir);
            }
            finally {
                synchronized (lock) {
                    updating = false;
                }
            }

            if (verifyResult == ConfigVerifier.RESULT_SUCCESS) {
                result = true;
            }
        }

        return result;
    }

    /**
     * forceUpdate skips the version check in CloudDownloader.applyMainConfig.
     */
    public void requestUpdate(boolean forceUpdate, ConfigProvider provider) {
        if (this.downloader == null) {
            this.downloader = new CloudDownloader(this.resultCallback, provider);
        }

        this.downloader.requestUpdate(forceUpdate);
    }
}
