// Stand-in for the ad SDK's full-screen ad, which no registry serves: the screens only declare it.
package com.google.android.gms.ads;

/**
 * Has none of the SDK class's members, such as loadAd or show.
 */
public class InterstitialAd {
}
