/*
 * Supplies ConfigProvider with the context, file locations and version storage it uses to fetch
 * the cloud config.
 */
package com.ixvotec.gamebox.cloudconfig;

import android.content.Context;

import com.ixvotec.gamebox.cloudconfig.sync.ConfigProvider;
import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * Where the cloud config comes from: the host's config provider, on the authority named by the
 * GAMEBOX_AUTHORITIES_CONFIG meta-data, serves main_cfg and the files it lists; a folder URL in
 * GAMEBOX_CLOUD_CONFIG_URL is used instead when the host sets one. The versions of
 * the files in use are kept in the SDK's preferences.
 */
public class CloudConfigUpdateCallback extends ConfigProvider {
    private static final String VERSIONS = "cloud_config_versions";

    @Override
    protected Context getContext() {
        return GameBoxManager.getAppContext();
    }

    @Override
    protected String getMainConfigPath() {
        // The main config name is appended straight to the data directory, so a
        // GAMEBOX_CLOUD_CONFIG_URL value must end with a slash.
        return getDataDir() + "main_cfg";
    }

    @Override
    protected String getDataDir() {
        String url = GameBoxManager.getInstance().getMetaData(GameBoxManager.AuthorityConfig.KEY_CLOUD_CONFIG_URL);
        // The meta-data is read on every call, so a URL set by the host always takes precedence
        // over the content provider.
        return url != null ? url : "content://" + GameBoxManager.getInstance().getMetaData(
                GameBoxManager.AuthorityConfig.KEY_AUTHORITIES_CONFIG) + "/";
    }

    @Override
    protected String readVersion(String name) {
        // A file whose version was never stored reads as "0".
        return getContext().getSharedPreferences(VERSIONS, Context.MODE_PRIVATE).getString(name, "0");
    }

    @Override
    protected void writeVersion(String name, String version) {
        // commit writes synchronously, so the version is on disk when this returns.
        getContext().getSharedPreferences(VERSIONS, Context.MODE_PRIVATE).edit().putString(name, version).commit();
    }
}
