// Stand-in for the drarivik deep cloud config library (not served by any registry): the callback
// a host app may set to answer the SDK's scene config queries itself.
package com.drarivik.cloudconfig.callback;

import com.drarivik.cloudconfig.deepcloudconfig.ConfigInfo;

import java.util.List;

public interface CloudConfigCallback {
    String getValue(Integer scene, String key);

    List<ConfigInfo> getConfigInfos(Integer scene, String key);
}
