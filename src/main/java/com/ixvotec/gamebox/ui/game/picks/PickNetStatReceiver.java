/*
 * Turns system broadcasts into callback calls. Wi-Fi state changes map one state to one method. A
 * connectivity change calls onConnected only while a network is connected. Registration happens in
 * the constructor with the given context. The owner must unregister with a context that registered
 * it, or the receiver stays registered after the list is gone.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.ixvotec.gamebox.base.util.system.ConnectivityUtil;

/**
 * Registers itself for Wi-Fi and connectivity changes when built; its owner unregisters it.
 */
public class PickNetStatReceiver extends BroadcastReceiver {

    public interface NetStatCallback {
        void onWifiEnabled();

        void onWifiDisabled();

        /**
         * Wi-Fi is being switched on.
         */
        void onReset();

        void onConnected();

        /**
         * Wi-Fi is being switched off.
         */
        void onStateChanged();
    }

    private NetStatCallback callback;

    /**
     * Registering here means broadcasts can arrive before setCallback runs. Those are dropped by
     * the null check in onReceive.
     */
    public PickNetStatReceiver(Context context) {
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
    }

    public void setCallback(NetStatCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback == null) {
            return;
        }
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A missing extra falls back to WIFI_STATE_UNKNOWN, which no case matches, so nothing
            // is called.
            switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                case WifiManager.WIFI_STATE_ENABLING:
                    callback.onReset();
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    callback.onWifiEnabled();
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    callback.onStateChanged();
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    callback.onWifiDisabled();
                    break;
            }
        } else if (ConnectivityUtil.isNetworkConnected(context)) {
            callback.onConnected();
        }
    }
}
