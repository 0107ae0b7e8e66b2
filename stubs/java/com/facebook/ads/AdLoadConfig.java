/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): it never fills an ad. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** What buildLoadAdConfig() builds; loading it tells the listener, on the main thread, that no ad filled. */
public class AdLoadConfig {

    private final Ad ad;
    private AdListener listener;

    AdLoadConfig(Ad ad) {
        this.ad = ad;
    }

    public AdLoadConfig withAdListener(AdListener listener) {
        this.listener = listener;
        return this;
    }

    public AdLoadConfig build() {
        return this;
    }

    /**
     * Never requests an ad: with a listener it always posts onError with NO_FILL to the main
     * looper, where the SDK would fetch an ad, and with no listener it does nothing.
     */
    void load() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(ad, AdError.NO_FILL));
        }
    }
}
