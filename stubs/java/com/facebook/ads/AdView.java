/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): it never fills an ad. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** A banner that never fills takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public AdLoadConfig buildLoadAdConfig() {
        return new AdLoadConfig(this);
    }

    public void loadAd(AdLoadConfig config) {
        config.load();
    }

    @Override
    public void destroy() {
    }
}
