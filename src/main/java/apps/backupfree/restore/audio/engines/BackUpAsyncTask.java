package apps.backupfree.restore.audio.engines;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips each listed file into one archive at filePath, stored flat under its bare file name.
 * A file that can't be read or written ends the backup with onCancelError, not onFinish.
 */
public class BackUpAsyncTask extends AsyncTask<String, Integer, String> {

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private BackUpListener mListener;
    private String[] fileData;
    private Context mContext;
    private String filePath;
    private final int BUFFER = 1024;

    public BackUpAsyncTask(Context mContext, BackUpListener mListener, String[] fileData, String path) {
        this.mListener = mListener;
        this.fileData = fileData;
        this.mContext = mContext;
        filePath = path;
    }

    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE);
        }
    }

    public interface BackUpListener {
        void onBackUpStart();

        void onProcess();

        void onFinish();

        void onCancel();

        void onCancelError();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null) {
            mListener.onBackUpStart();
        }
    }

    @Override
    protected String doInBackground(String... files) {
        // Called from the background thread, not the UI thread.
        if (mListener != null)
            mListener.onProcess();
        Set<String> names = new HashSet<>();
        // The archive is closed even when a file fails, so the entries written so far stay readable.
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(filePath)))) {
            BufferedInputStream origin = null;

            byte data[] = new byte[BUFFER];

            for (String file : fileData) {

                FileInputStream fi = new FileInputStream(file);

                origin = new BufferedInputStream(fi, BUFFER);
                // Only the part after the last slash is kept; a name already stored, from another
                // folder, gets a number in front ("2_a.mp3"), so no file is lost as a duplicate.
                String bareName = file.substring(file.lastIndexOf("/") + 1);
                String name = bareName;
                for (int n = 2; !names.add(name); n++)
                    name = n + "_" + bareName;
                ZipEntry entry = new ZipEntry(name);

                out.putNextEntry(entry);
                int count;

                try {
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
                // Cancellation is checked only between files, so the current file is always
                // written in full first.
                if (isCancelled()) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // s is the error that stopped the backup part way, or null when every file is in.
        if (mListener != null) {
            if (s == null)
                mListener.onFinish();
            else
                mListener.onCancelError();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled backup deletes the partial archive; the listener learns whether deletion
        // succeeded.
        File zipFile = new File(filePath);
        if (zipFile.delete()) {
            if (mListener != null)
                mListener.onCancel();
        } else {
            if (mListener != null)
                mListener.onCancelError();
        }
    }
}
