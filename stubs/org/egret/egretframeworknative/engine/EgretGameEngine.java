/*
 * Stand-in for the Egret game engine (a whole engine is not rebuilt; no registry serves it). It
 * runs no script: its view is a plain page showing the game's index file, read from the game
 * folder (<egretRoot>/<gameId>/game/index.html), or the loader URL when the game isn't stored.
 * Its message channel keeps what the SDK registers and sends. Messages the game would send can be
 * handed to the registered callbacks through the channel's receive method.
 */
package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class EgretGameEngine {
    private Map<String, Object> options = new HashMap<String, Object>();
    private TextView view;
    private final Channel channel = new Channel();
    private String state = "created";

    public static class Channel implements IGameExternalInterface {
        private final Map<String, IGameExternalInterfaceCallBack> callBacks =
                new HashMap<String, IGameExternalInterfaceCallBack>();
        private final Map<String, String> sent = new HashMap<String, String>();

        @Override
        public void run() {
        }

        @Override
        public void addCallBack(String functionName, IGameExternalInterfaceCallBack callBack) {
            callBacks.put(functionName, callBack);
        }

        @Override
        public void call(String functionName, String message) {
            sent.put(functionName, message);
        }

        /**
         * The last message sent to the game under functionName.
         */
        public String getSent(String functionName) {
            return sent.get(functionName);
        }

        /**
         * A message from the game to the callback registered under functionName.
         */
        public void receive(String functionName, String message) {
            IGameExternalInterfaceCallBack callBack = callBacks.get(functionName);
            if (callBack != null) {
                callBack.callBack(message);
            }
        }
    }

    public void game_engine_set_options(HashMap<String, Object> options) {
        this.options = new HashMap<String, Object>(options);
    }

    public void game_engine_init(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        File index = new File(new File(String.valueOf(options.get("egret.runtime.egretRoot")),
                String.valueOf(options.get("egret.runtime.gameId"))), "game/index.html");
        view.setText(index.isFile() ? read(index) : String.valueOf(options.get("egret.runtime.loaderUrl")));
        state = "initialized";
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public View game_engine_get_view() {
        return view;
    }

    public IGameExternalInterface game_engine_get_externalInterface() {
        return channel;
    }

    public void game_engine_onResume() {
        state = "resumed";
    }

    public void game_engine_onPause() {
        state = "paused";
    }

    public void game_engine_onStop() {
        state = "stopped";
    }

    public String getState() {
        return state;
    }
}
