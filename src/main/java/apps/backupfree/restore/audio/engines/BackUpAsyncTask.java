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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips each listed file into one archive at filePath, stored flat under its bare file name.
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
        try {
            BufferedInputStream origin = null;

            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(filePath)));

            byte data[] = new byte[BUFFER];

            for (String file : fileData) {

                FileInputStream fi = new FileInputStream(file);

                origin = new BufferedInputStream(fi, BUFFER);
                // Only the part after the last slash is kept, so two files with the same name in
                // different folders give duplicate entries and the archive write fails.
                ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));

                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
                // Cancellation is checked only between files, so the current file is always
                // written in full first.
                if (isCancelled()) {
                    break;
                }
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (mListener != null)
            mListener.onFinish();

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
