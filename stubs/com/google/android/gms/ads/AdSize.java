// Stand-in for the ad SDK's AdSize, which no registry serves.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Carries no width or height, unlike the SDK's SMART_BANNER.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
