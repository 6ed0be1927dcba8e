// Stand-in for the drarivik deep cloud config library (not served by any registry): answers
// scene config queries from the items ConfigRepository holds.
package com.drarivik.cloudconfig.deepcloudconfig;

import java.util.ArrayList;
import java.util.List;

public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * The scene's items under the key, highest priority first.
     */
    public List<ConfigInfo> getConfigInfos(Integer scene, String key) {
        List<ConfigInfo> result = new ArrayList<ConfigInfo>();
        for (ConfigInfo info : ConfigRepository.getInstance().getItems()) {
            if (info.getScene() == scene && info.getKey().equals(key)) {
                int i = 0;
                while (i < result.size() && result.get(i).getPriority() >= info.getPriority()) {
                    i++;
                }
                result.add(i, info);
            }
        }
        return result;
    }

    /**
     * The value of the scene's highest-priority item under the key, or "" when there is none.
     */
    public String getValue(Integer scene, String key) {
        List<ConfigInfo> infos = getConfigInfos(scene, key);
        return infos.isEmpty() ? "" : infos.get(0).getValue();
    }
}
