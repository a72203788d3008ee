/*
 * Holds the ad unit identifier strings and a flag that decides whether AdMob ads load.
 */
package apps.backupfree.restore;

public class Epic_const {

    public static String INTERSTITIAL_AD_PUB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
   public static String BANNER_AD_PUB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";

    public static boolean isActive_adMob = true;

}
