/*
 * After a delay, registers a receiver for the command broadcast and schedules the two repeating
 * alarms, then turns each received broadcast into a GsdkCommand. execute first tells
 * ServiceEventDispatcher about the command, then, depending on the action code, starts the scan
 * through PermanentService or requests a cloud config update. The started flag, checked under the
 * object lock, makes start do its work once per process even if startDelayed is called many times.
 */
package com.ixvotec.gamebox.gsdk_cmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.cloudconfig.CloudConfigUpdateCallback;
import com.ixvotec.gamebox.cloudconfig.sync.CloudConfigManager;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.gsdk_cmd.command.GsdkCommand;
import com.ixvotec.gamebox.service.PermanentService;
import com.ixvotec.gamebox.service.ServiceEventDispatcher;

import java.util.Collections;
import java.util.List;

/**
 * Runs in the service process: sets the six- and twelve-hour alarms and carries out the commands
 * they broadcast.
 */
public class GsdkCommandManager {
    private static final GsdkCommandManager instance = new GsdkCommandManager();
    /**
     * Read and set only inside the synchronized start.
     */
    private boolean started = false;

    public static GsdkCommandManager getInstance() {
        return instance;
    }

    /**
     * The packages whose PermanentService hosts the commands: this app's.
     */
    public List<String> getTargetPackages(Context context) {
        return Collections.singletonList(context.getPackageName());
    }

    public void startDelayed(long delayMillis) {
        // The delay runs on BackgroundThread's handler, so start runs on that thread, not the
        // caller's.
        BackgroundThread.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                start();
            }
        }, delayMillis);
    }

    private synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        Context context = GameBoxManager.getAppContext();
        // Registered on the application context without a handler, so onReceive runs on the main
        // thread; nothing here unregisters it.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // A missing action extra gives 0, which matches neither code, so such a command
                // only reaches the dispatcher.
                execute(new GsdkCommand(intent.getIntExtra(GsdkCmd.EXTRA_ACTION, 0),
                        intent.getStringExtra(GsdkCmd.EXTRA_PACKAGE)));
            }
        }, new IntentFilter(GsdkCmd.ACTION_CMD));
        // The alarms are scheduled after the receiver is registered, so broadcasts sent by them
        // find it in place.
        GameBoxManager.getInstance().scheduleSixHourAlarm();
        GameBoxManager.getInstance().scheduleTwelveHourAlarm();
    }

    void execute(GsdkCommand command) {
        // Every command is passed to the dispatcher, whether or not its code is known.
        ServiceEventDispatcher.getInstance().notifyCommand(command.packageName, command);
        if (command.action == GsdkCmd.CMD_SCAN_GAMES) {
            GameBoxManager.startPermanentService(GameBoxManager.getAppContext(), PermanentService.ACTION_SCAN_GAMES);
        } else if (command.action == GsdkCmd.CMD_UPDATE_CONFIG) {
            CloudConfigManager.getInstance().requestUpdate(false, new CloudConfigUpdateCallback());
        }
    }
}
