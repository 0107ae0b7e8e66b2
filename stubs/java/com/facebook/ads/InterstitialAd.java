/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): it never fills an ad. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public AdLoadConfig buildLoadAdConfig() {
        return new AdLoadConfig(this);
    }

    public void loadAd(AdLoadConfig config) {
        config.load();
    }

    /** Nothing is ever loaded, so nothing is shown. */
    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
    }
}
