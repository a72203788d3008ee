package apps.backupfree.restore.video.engines;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space of external storage, the volume the backups are written to.
 */
public class StorageSpace {

    public static long getAvailableSpaceInKB() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The product is taken in long before dividing and rounds down. For example, 1,000,000
        // blocks of 4096 bytes gives 4,000,000 KB.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024;
    }

    /**
     * Rounds down twice. For example, 5000 KB gives 4 MB.
     */
    public static long getAvailableSpaceInMB() {
        return getAvailableSpaceInKB() / 1024;
    }
}
