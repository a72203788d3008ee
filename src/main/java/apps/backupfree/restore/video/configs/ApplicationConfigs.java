/*
 * Starts the app: on creation it installs multidex, measures the screen into a shared SizeScreen,
 * records itself for static context lookups, and makes the video and audio backup folders on
 * external storage. The zip and extract paths below sit inside those two folders.
 */
package apps.backupfree.restore.video.configs;

import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;

public class ApplicationConfigs extends MultiDexApplication {
    public static final int storage_free_space = 10000;
    public static final String defaultDirectory = Environment.getExternalStorageDirectory() + "/videobackup";
    public static final String defaultDirectoryAudio = Environment.getExternalStorageDirectory() + "/audiobackup";
    public static final String dir_Compress = defaultDirectory + "/videobackup.zip";
    public static final String dir_Compress_Audio = defaultDirectoryAudio + "/audiobackup.zip";
    public static final String dir_Extract = defaultDirectory + "/data";
    public static final String dir_ExtractAudio = defaultDirectoryAudio + "/data1";
    private static ApplicationConfigs instance = null;
    public ApplicationConfigs(){
    }

    /**
     * Reads the instance set in onCreate, so calling it before onCreate has run throws a
     * NullPointerException because instance is still null.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        // Screen measurement runs before instance is assigned, so anything it calls cannot use
        // getContext yet.
        initKeepScreen();
        instance = this;

        File dir = new File(ApplicationConfigs.defaultDirectory);
        if ( ! dir.exists()) {
            dir.mkdir(); // this method create exactly one directory
        }

        File dir1 = new File(ApplicationConfigs.defaultDirectoryAudio);
        if ( ! dir1.exists()) {
            dir1.mkdir(); // this method create exactly one directory
        }
    }

    public void initKeepScreen() {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final CalculatorScreenSize calculatorScreenSize = new CalculatorScreenSize();
        // Height and width from the Display feed only the percentage fields; the DisplayMetrics
        // values copied below fill the density and pixel fields separately.
        SizeScreen deviceScreen = calculatorScreenSize.initCalScreen(display.getHeight(), display.getWidth());
        Log.i("Application", "Screen Size ->>> Height : " + deviceScreen.HEIGHT + " | Width : " + deviceScreen.WIDTH);
        deviceScreen.DENSITY_DPI = dm.densityDpi;
        deviceScreen.SCALE_DENSITY = dm.scaledDensity;
        deviceScreen.XDPI = dm.xdpi;
        deviceScreen.YDPI = dm.ydpi;
        deviceScreen.PX_WIDTH = dm.widthPixels;
        deviceScreen.PX_HEIGHT = dm.heightPixels;
        // Publishes the filled object as the shared SizeScreen that other code reads through
        // getInstance.
        SizeScreen.saveInstance(deviceScreen);
    }
}
