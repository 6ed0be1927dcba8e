/*
 * Builds the label, tap callback and type for a boost dialog button from messages delivered by the
 * cloud, and falls back to a local string when no message qualifies. buildButtonConfig maps the
 * caller's source code to a trigger type. fetchCloudMsg asks CloudMsgFetcher for that trigger and
 * keeps only the first usable message. The result fills a fresh ButtonConfig. Nothing is kept
 * between calls, so every call queries the fetcher again.
 */
package com.ixvotec.gamebox.ui.game;

import android.app.Dialog;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.cloudconfig.cloudmsg.CloudMsgFetcher;
import com.ixvotec.gamebox.cloudconfig.cloudmsg.CloudMsgInfo;
import com.ixvotec.gamebox.core.GameBoxManager;

import java.util.List;

public class BoostDialogConfig {

    /**
     * Constant for no limit.
     */
    public static final int NO_LIMIT = Integer.MAX_VALUE;

    public static final int TRIGGER_1 = 1;
    public static final int TRIGGER_2 = 2;
    public static final int TRIGGER_3 = 3;
    public static final int TRIGGER_4 = 4;
    public static final int TRIGGER_5 = 5;
    public static final int TRIGGER_6 = 6;
    public static final int TRIGGER_7 = 7;
    public static final int TRIGGER_8 = 8;

    public static final String BOOST_OPEN_SHOW = "boost_open_show";

    private static final int TYPE_POPUP = 1;
    private static final int TYPE_NOTICE = 2;

    public interface DialogCallback {

        /**
         * Action for dialog.
         *
         * @param dialog The dialog object.
         */
        void onDialogReady(Dialog dialog);
    }

    public static class ButtonConfig {
        /**
         * Text content of button.
         */
        public String text;
        /**
         * Action for the button.
         */
        public DialogCallback callback;

        /**
         * Type;
         *
         * @see #TYPE_POPUP
         * @see #TYPE_NOTICE
         */
        public int type;
    }

    public BoostDialogConfig() {
    }

    /**
     * Always returns a filled config, never null. With a cloud message, the listener gets the
     * message type and the original from value. Without one, it gets Integer.MAX_VALUE and 0, and
     * the type is TYPE_POPUP.
     */
    public ButtonConfig buildButtonConfig(int from) {
        int triggerType = mapTriggerType(from);
        ButtonConfig config = new ButtonConfig();
        CloudMsgInfo msgInfo = fetchCloudMsg(triggerType);
        if (msgInfo != null) {
            config.text = msgInfo.getText();
            config.callback = new BoostButtonListener(msgInfo.getType(), from);
            config.type = msgInfo.getType();
        } else {
            config.text = GameBoxManager.getInstance().getContext().getString(R.string.gamebox_tag_market_btn_open);
            config.callback = new BoostButtonListener(Integer.MAX_VALUE, 0);
            config.type = TYPE_POPUP;
        }
        return config;
    }

    /**
     * Sources 2 and 3 both map to trigger 1, 8 maps to 3, and 1 maps to 2. Any other value, such
     * as 4 or 0, falls through and yields 0.
     */
    private int mapTriggerType(int from) {
        int triggerType = 0;
        switch (from) {
        case 2:
        case 3:
            triggerType = 1;
            break;
        case 8:
            triggerType = 3;
            break;
        case 1:
            triggerType = 2;
            break;
        }
        return triggerType;
    }

    /**
     * Only the first list entry is examined. A null or empty list, a null first entry, or an entry
     * with priority 0 or limit 0 all give null, so the caller uses its fallback. Because the
     * method is protected, a subclass can change how the message is chosen.
     */
    protected CloudMsgInfo fetchCloudMsg(int triggerType) {
        List<CloudMsgInfo> msgInfos = CloudMsgFetcher
                .fetch(9607, triggerType);

        CloudMsgInfo msgInfo = null;
        if (msgInfos != null && !msgInfos.isEmpty()) {
            msgInfo = msgInfos.get(0);
            if (msgInfo != null) {
                // no priority make no sense, don't display it.
                if (msgInfo.getPriority() == 0 || msgInfo.getLimit() == 0) {
                    msgInfo = null;
                }
            }
        }
        return msgInfo;
    }
}
