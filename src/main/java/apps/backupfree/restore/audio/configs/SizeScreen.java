/*
 * Holds one shared set of screen measurements in public fields that callers fill in and read, plus
 * a pixel-to-dp conversion. getInstance creates an empty instance on first use, and saveInstance
 * replaces the stored instance with the one passed in.
 */
package apps.backupfree.restore.audio.configs;

import android.content.Context;

public class SizeScreen {
    /**
     * volatile makes a replacement stored by saveInstance visible to every thread that reads this
     * field.
     */
    private static volatile SizeScreen instanceScreenSize = null;
    public int WIDTH;
    public int HEIGHT;
    public int DENSITY_DPI;
    public float SCALE_DENSITY;
    public float XDPI;
    public float YDPI;
    public int PX_WIDTH;
    public int PX_HEIGHT;
    public int W_1_PERCENT;
    public int W_2_PERCENT;
    public int W_3_PERCENT;
    public int W_4_PERCENT;
    public int W_5_PERCENT;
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

    public static synchronized SizeScreen getInstance() {
        synchronized (SizeScreen.class) {
            if (instanceScreenSize == null) {
                instanceScreenSize = new SizeScreen();
            }
            return instanceScreenSize;
        }
    }

    /**
     * The stored instance ends up as the argument itself, so passing null clears it and the next
     * getInstance builds a new empty one.
     */
    public static synchronized void saveInstance(SizeScreen screenSize) {
        synchronized (SizeScreen.class) {
            if (instanceScreenSize == null) {
                instanceScreenSize = new SizeScreen();
            }
            instanceScreenSize = screenSize;
        }
    }

    /**
     * Divides by densityDpi/160, the scale from dp to px. At 480 dpi the scale is 3, so 300 px
     * gives 100 dp.
     */
    public static float PxToDp(float px, Context context){
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }
}
