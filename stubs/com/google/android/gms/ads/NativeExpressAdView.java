// Stand-in for the ad SDK's native ad view, which no registry serves: an empty frame that shows nothing and takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing, unlike the SDK's view, which requests and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
