// Stand-in for the drarivik deep cloud config library (not served by any registry). The real
// library fetches scene configs from its server; this one reads them from the file
// deep_cloud_config.json in the app's files directory: a JSON array of
// {"scene": int, "key": string, "value": string, "priority": int}.
package com.drarivik.cloudconfig.deepcloudconfig;

import android.app.Application;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class ConfigRepository {
    public static final String FILE_NAME = "deep_cloud_config.json";
    private static final ConfigRepository instance = new ConfigRepository();
    private List<ConfigInfo> items = null;
    private final List<String> events = new ArrayList<String>();

    public static ConfigRepository getInstance() {
        return instance;
    }

    /**
     * Reads the items again. A missing or broken file leaves no items.
     */
    public synchronized void refresh() {
        List<ConfigInfo> loaded = new ArrayList<ConfigInfo>();
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            File file = new File(app.getFilesDir(), FILE_NAME);
            if (file.isFile()) {
                byte[] data = new byte[(int) file.length()];
                FileInputStream in = new FileInputStream(file);
                try {
                    int read = 0;
                    int n;
                    while (read < data.length && (n = in.read(data, read, data.length - read)) > 0) {
                        read += n;
                    }
                } finally {
                    in.close();
                }
                JSONArray array = new JSONArray(new String(data, "UTF-8"));
                for (int i = 0; i < array.length(); i++) {
                    loaded.add(ConfigInfo.fromJson(array.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            loaded.clear();
        }
        items = loaded;
    }

    synchronized List<ConfigInfo> getItems() {
        if (items == null) {
            refresh();
        }
        return items;
    }

    /**
     * Events are kept for the server, which this stand-in has none of.
     */
    public synchronized void reportEvent(String name) {
        events.add(name);
    }
}
