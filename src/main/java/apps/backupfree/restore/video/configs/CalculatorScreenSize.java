/*
 * Turns a screen height and width into a SizeScreen of fixed percentage slices, each computed with
 * integer arithmetic. initCalScreen builds a new SizeScreen and passes it through the height step
 * and then the width step. Each step fills its own fields and returns the same object.
 */
package apps.backupfree.restore.video.configs;

public class CalculatorScreenSize {
    private final int PERCENT=100;
    public CalculatorScreenSize() {
    }

    /**
     * For a 1920 by 1080 screen, H_5_PERCENT is 1920*5/100 = 96 and W_1_PERCENT is 1080/100 = 10,
     * with the fraction dropped.
     */
    public SizeScreen initCalScreen(int height , int width){
        SizeScreen deviceScreen = new SizeScreen();
        deviceScreen = calHeightScreen(deviceScreen, height);
        deviceScreen = calWidthScreen(deviceScreen, width);
        return deviceScreen;
    }

    /**
     * Writes into and returns the object passed in rather than a copy, so the caller's reference
     * sees the changes too.
     */
    public SizeScreen calHeightScreen(SizeScreen deviceScreen, int height){
        deviceScreen.HEIGHT = height;
        // Multiplying before dividing keeps precision: height 1919 gives H_50_PERCENT 95950/100 =
        // 959, while dividing first would give 19*50 = 950.
        deviceScreen.H_1_PERCENT = height/PERCENT;
        deviceScreen.H_2_PERCENT = (height*2)/PERCENT;
        deviceScreen.H_3_PERCENT = (height*3)/PERCENT;
        deviceScreen.H_4_PERCENT = (height*4)/PERCENT;
        deviceScreen.H_5_PERCENT = (height*5)/PERCENT;
        deviceScreen.H_10_PERCENT = (height*10)/PERCENT;
        deviceScreen.H_15_PERCENT = (height*15)/PERCENT;
        deviceScreen.H_20_PERCENT = (height*20)/PERCENT;
        deviceScreen.H_25_PERCENT = (height*25)/PERCENT;
        deviceScreen.H_30_PERCENT = (height*30)/PERCENT;
        deviceScreen.H_35_PERCENT = (height*35)/PERCENT;
        deviceScreen.H_40_PERCENT = (height*40)/PERCENT;
        deviceScreen.H_45_PERCENT = (height*45)/PERCENT;
        deviceScreen.H_50_PERCENT = (height*50)/PERCENT;
        return  deviceScreen;
    }

    /**
     * Mirrors calHeightScreen, filling WIDTH and the W_ fields from width.
     */
    public SizeScreen calWidthScreen(SizeScreen deviceScreen, int width){
        deviceScreen.WIDTH = width;
        deviceScreen.W_1_PERCENT = width / PERCENT;
        deviceScreen.W_2_PERCENT = (width*2) / PERCENT;
        deviceScreen.W_3_PERCENT = (width*3) / PERCENT;
        deviceScreen.W_4_PERCENT = (width*4) / PERCENT;
        deviceScreen.W_5_PERCENT = (width*5) / PERCENT;
        deviceScreen.W_10_PERCENT = (width*10) / PERCENT;
        deviceScreen.W_15_PERCENT = (width*15) / PERCENT;
        deviceScreen.W_20_PERCENT = (width*20) / PERCENT;
        deviceScreen.W_25_PERCENT = (width*25) / PERCENT;
        deviceScreen.W_30_PERCENT = (width*30) / PERCENT;
        deviceScreen.W_35_PERCENT = (width*35) / PERCENT;
        deviceScreen.W_40_PERCENT = (width*40) / PERCENT;
        deviceScreen.W_45_PERCENT = (width*45) / PERCENT;
        deviceScreen.W_50_PERCENT = (width*50) / PERCENT;
        return deviceScreen;
    }
}
