/*
 * Turns the cloud config items for a scene and trigger into CloudMsgInfo objects.
 */
package com.ixvotec.gamebox.cloudconfig.cloudmsg;

import com.drarivik.cloudconfig.deepcloudconfig.ConfigInfo;
import com.ixvotec.gamebox.core.GameBoxManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CloudMsgFetcher {

    /**
     * The messages of a scene for one trigger, highest priority first. Items that aren't message
     * JSON are skipped.
     */
    public static List<CloudMsgInfo> fetch(int scene, int triggerType) {
        // Always returns a list, which is empty when the manager has no items.
        List<CloudMsgInfo> msgs = new ArrayList<CloudMsgInfo>();
        // The trigger type is matched as a string, so 3 is looked up as "3".
        List<ConfigInfo> infos = GameBoxManager.getInstance().getCloudConfigInfos(scene, String.valueOf(triggerType));
        if (infos != null) {
            for (ConfigInfo info : infos) {
                try {
                    // Items keep the order and priority the manager gives them; a value that is
                    // null or not a JSON object throws and is dropped by the catch.
                    msgs.add(new CloudMsgInfo(new JSONObject(info.getValue()), info.getPriority()));
                } catch (Exception e) {
                    // not a message
                }
            }
        }
        return msgs;
    }
}
