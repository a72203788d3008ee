package apps.backupfree.restore.video.engines;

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
 * Writes the listed files into one zip at filePath, each stored under its bare file name.
 * A file that can't be read or written ends the backup with onCancelError, not onFinish.
 */
public class BackUpAsyncTask extends AsyncTask<String, Integer, String> {
    private BackUpListener mListener;
    private final int BUFFER = 1024;
    private String[] fileData;
    private String filePath;
    private Context mContext;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public BackUpAsyncTask(Context context, final BackUpListener listener, String[] fileData, String filePath) {
        this.mListener = listener;
        this.fileData = fileData;
        this.mContext = context;
        this.filePath = filePath;
    }

    /**
     * Checks only write permission; if it is missing, read and write are both requested with code
     * 1.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null) {
            mListener.onBackUpStart();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        if(mListener != null){
            // Runs on the background thread, not the UI thread.
            mListener.onProcess();
        }
        Set<String> names = new HashSet<>();
        // The archive is closed even when a file fails, so the entries written so far stay readable.
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(filePath)))) {
            BufferedInputStream origin;
            byte data[] = new byte[BUFFER];
            for (String _file : fileData) {

                FileInputStream fi = new FileInputStream(_file);
                origin = new BufferedInputStream(fi, BUFFER);

                //Get File Name without dir
                String bareName = _file.substring(_file.lastIndexOf("/") + 1);
                String fileName = bareName;
                // A name already stored, from another folder, gets a number in front:
                // "2_a.mp4", "3_a.mp4", so no file is lost as a duplicate entry.
                for (int n = 2; !names.add(fileName); n++) {
                    fileName = n + "_" + bareName;
                }

                ZipEntry entry = new ZipEntry(fileName);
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
                // copied in full first.
                if (this.isCancelled()) {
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
    protected void onPostExecute(final String token) {
        super.onPostExecute(token);
        // token is the error that stopped the backup part way, or null when every file is in.
        if(mListener != null) {
            if (token == null)
                mListener.onFinish();
            else
                mListener.onCancelError();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Deleting the partial archive decides whether onCancel or onCancelError is reported.
        File file = new File(filePath);
        if (file.delete()) {
            if(mListener != null)
                mListener.onCancel();
        }else{
            if(mListener != null)
                mListener.onCancelError();
        }
    }

    // Your Interface for callbacks to any Activity
    public interface BackUpListener {
        void onBackUpStart();
        void onProcess();
        void onFinish();
        void onCancel();
        void onCancelError();
    }
}
