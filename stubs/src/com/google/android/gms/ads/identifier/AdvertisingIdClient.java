// Stand-in for Google Play services' AdvertisingIdClient: with no Google Play services here it
// always throws, as the real client does on a device without them.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services is not available");
    }

    public static final class Info {
        private String id;

        public String getId() {
            return id;
        }
    }
}
