/*
 * Holds screen measurements as public fields and keeps one shared copy behind synchronized static
 * methods. ApplicationConfigs fills an instance at startup and stores it with saveInstance.
 * getInstance returns that stored object, or a new all-zero one if nothing has been saved yet.
 */
package apps.backupfree.restore.video.configs;

import android.content.Context;

public class SizeScreen {
    /**
     * volatile together with the synchronized accessors makes the latest saved object visible to
     * every thread.
     */
    private static volatile SizeScreen instanceScreenSize = null;
    public int WIDTH;
    public int HEIGHT;
    public int W_5_PERCENT;
    public int W_1_PERCENT;
    public int W_2_PERCENT;
    public int W_3_PERCENT;
    public int W_4_PERCENT;
    public int W_10_PERCENT;
    public int W_15_PERCENT;
    public int W_20_PERCENT;
    public int W_25_PERCENT;
    public int W_30_PERCENT;
    public int W_35_PERCENT;
    public int W_40_PERCENT;
    public int W_45_PERCENT;
    public int W_50_PERCENT;

    public int H_1_PERCENT;
    public int H_2_PERCENT;
    public int H_3_PERCENT;
    public int H_4_PERCENT;
    public int H_5_PERCENT;
    public int H_10_PERCENT;
    public int H_15_PERCENT;
    public int H_20_PERCENT;
    public int H_25_PERCENT;
    public int H_30_PERCENT;
    public int H_35_PERCENT;
    public int H_40_PERCENT;
    public int H_45_PERCENT;
    public int H_50_PERCENT;

    public float SCALE_DENSITY;
    public int DENSITY_DPI;
    public float XDPI;
    public float YDPI;

    public int PX_WIDTH;
    public int PX_HEIGHT;

    public static float PxToDp(float px, Context context) {
        // Dividing densityDpi by 160 gives the scale factor: at 480 dpi, 300 px becomes 300 / 3 =
        // 100 dp.
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160.0F);
    }

    // Thread safe
    public static synchronized SizeScreen getInstance() {
        if (instanceScreenSize == null) {
            instanceScreenSize = new SizeScreen();
        }
        return instanceScreenSize;
    }

    /**
     * The stored object is the caller's own, not a copy, so later changes to it show through
     * getInstance.
     */
    public static synchronized void saveInstance(SizeScreen screenSize) {
        if (instanceScreenSize == null) {
            instanceScreenSize = new SizeScreen();
        }
        instanceScreenSize = screenSize;
    }
}
