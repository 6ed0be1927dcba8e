/*
 * Checks cloud configuration three ways: the service process fetching a newer config from the test
 * server, a section rejected by its checksum, and an IPC client reading values through a bound
 * service. serveConfig publishes a section file and a main config that lists it at version 2 with
 * an md5, and storedVersion reads the version kept in shared preferences, "0" when none is stored.
 */
package com.ixvotec.gamebox.cloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.drarivik.cloudconfig.deepcloudconfig.ConfigRepository;
import com.drarivik.cloudconfig.ipc.CloudConfigClient;
import com.drarivik.cloudconfig.ipc.CloudConfigService;
import com.ixvotec.gamebox.SdkTestCase;
import com.ixvotec.gamebox.base.util.codec.HexEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.security.MessageDigest;

public class CloudConfigTest extends SdkTestCase {

    /**
     * Hex form of the MD5 of the UTF-8 bytes; it is the checksum that main_cfg claims for the
     * section.
     */
    private static String md5(String text) throws Exception {
        return HexEncoder.encode(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
    }

    /**
     * The config server's folder: a main config of version 2 listing the switch section.
     */
    private void serveConfig(String sectionText, String md5) throws Exception {
        serve("config/switch.ini", sectionText);
        // Version 2 is newer than the stored default of "0", so a process that fetches must take
        // it.
        serve("config/main_cfg", "[main_cfg]\nversion=2\n[switch]\nversion=2\npath=switch.ini\nmd5=" + md5 + "\n");
    }

    private String storedVersion() {
        return app.getSharedPreferences("cloud_config_versions", Context.MODE_PRIVATE).getString("main_cfg", "0");
    }

    @Test
    public void theServiceProcessTakesANewerConfigFromTheServer() throws Exception {
        // The process name ending in ":gamebox" makes initSdk run as the service process, which
        // does the fetching.
        ShadowApplication.setProcessName(app.getPackageName() + ":gamebox");
        startServer();
        String section = "[switch]\ngame_box_picks_time_out=4000\n";
        serveConfig(section, md5(section));

        initSdk();

        assertTrue(waitFor(() -> "2".equals(storedVersion())));
        assertTrue(waitFor(() -> CloudConfig.getLong("switch", "game_box_picks_time_out", 10000L) == 4000L));
        // The accepted section is also written to disk under the files folder.
        assertTrue(new File(app.getDir("files", Context.MODE_PRIVATE), "cloud_config/switch").isFile());
    }

    @Test
    public void aSectionThatFailsItsMd5IsNotTaken() throws Exception {
        // The value 4000 is set up front; the served 5000 carries a wrong md5, so the stored
        // version still moves to 2 while the value must stay 4000.
        setCloudValues("switch", "game_box_picks_time_out", "4000");
        ShadowApplication.setProcessName(app.getPackageName() + ":gamebox");
        startServer();
        serveConfig("[switch]\ngame_box_picks_time_out=5000\n", "00000000000000000000000000000000");

        initSdk();

        assertTrue(waitFor(() -> "2".equals(storedVersion())));
        assertEquals(4000L, CloudConfig.getLong("switch", "game_box_picks_time_out", 10000L));
    }

    @Test
    public void aClientBoundToTheServiceGetsTheManagersValue() throws Exception {
        // Gives the service's repository one entry for scene 3, which the client must be able to
        // read through the binder.
        write(new File(app.getFilesDir(), ConfigRepository.FILE_NAME),
                "[{\"scene\": 3, \"key\": \"boost_text\", \"value\": \"Boost!\", \"priority\": 1}]");
        Intent bind = new Intent(app, CloudConfigService.class);
        CloudConfigService service = Robolectric.buildService(CloudConfigService.class, bind).create().get();
        // Registers the service's binder so that bindService from the client connects to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, CloudConfigService.class), service.onBind(bind));

        CloudConfigClient.connect(app);
        waitFor(() -> true);
        CloudConfigClient.refresh();

        assertEquals("Boost!", CloudConfigClient.getConfig(3, "boost_text"));
        CloudConfigClient.disconnect(app);
        // After disconnecting, the client has no value to give and returns an empty string.
        assertEquals("", CloudConfigClient.getConfig(3, "boost_text"));
    }
}
