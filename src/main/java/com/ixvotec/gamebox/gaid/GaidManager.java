/*
 * Holds the advertising id for the process in a volatile field, so a read on any thread sees the
 * latest value written by the background task.
 */
package com.ixvotec.gamebox.gaid;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * The Google advertising id, read once in the background; "" until then, or when there is none or
 * the user limits ad tracking.
 */
public class GaidManager {
    private static final GaidManager instance = new GaidManager();
    private volatile String gaid = "";

    public static GaidManager getInstance() {
        return instance;
    }

    public void fetchAdvertisingId() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // getAdvertisingIdInfo blocks and is not allowed on the main thread, which is
                    // why this call is posted to BackgroundThread.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(GameBoxManager.getAppContext());
                    // The id is stored only when it is present and tracking is not limited;
                    // otherwise the previous value stays.
                    if (info != null && !info.isLimitAdTrackingEnabled() && info.getId() != null) {
                        gaid = info.getId();
                    }
                } catch (Exception e) {
                    // Any failure resets the id to "".
                    gaid = "";
                }
            }
        });
    }

    public String getGaid() {
        return gaid;
    }
}
