// Stand-in for Google Play services' advertising-id client, which no public registry serves: the
// device here has no Google Play services, so there is no advertising id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // The stub always throws here, where Play services would return an Info holding the
        // device's advertising id.
        throw new IOException("Google Play services not available");
    }

    public static class Info {
        public String getId() {
            return null;
        }

        public boolean isLimitAdTrackingEnabled() {
            return true;
        }
    }
}
