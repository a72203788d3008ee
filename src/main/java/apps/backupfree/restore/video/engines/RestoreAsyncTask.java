/*
 * Extracts a zip archive into a folder on a background thread and reports progress through
 * RestoreListener callbacks. doInBackground returns null on success or the exception text on
 * failure, and onPostExecute turns that into onFinish or onRestoreError. Cancellation is checked
 * after each file entry, and a cancelled task reports onCancel instead of running onPostExecute.
 */
package apps.backupfree.restore.video.engines;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zipFile into targetDir and then, when every entry is out, deletes the archive.
 */
public class RestoreAsyncTask extends AsyncTask<String, Integer, String> {
    private RestoreListener mListener;
    private final int BUFFER = 1024;
    private File zipFile;
    private File targetDir;
    private Context mContext;

    public RestoreAsyncTask(Context context, final RestoreListener listener, File zipFile, File targetDir) {
        this.mListener = listener;
        this.mContext = context;
        this.zipFile = zipFile;
        this.targetDir = targetDir;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null) {
            mListener.onRestoreStart();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        if(mListener != null){
            // onProcess is called from the background thread, so listener code here must not touch
            // views.
            mListener.onProcess();
        }
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[BUFFER];
            // The path is resolved once with a trailing separator, so a sibling folder such as
            // data1 does not pass the prefix test for data.
            String targetPath = targetDir.getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                // Entry names may hold subfolders or .. segments; the canonical check below
                // decides where the file really lands.
                File file = new File(targetDir, ze.getName());
                // Skip entries that would be written outside the target directory
                if (!(file.getCanonicalPath() + File.separator).startsWith(targetPath)) {
                    continue;
                }
                // A directory entry needs itself created, while a file entry needs its parent; for
                // example, a/b/c.mp4 makes a/b.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                // mkdirs also creates missing ancestors. Failing to create one aborts the whole
                // restore through the catch below.
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                // Directory entries have no bytes to copy, so handling stops once the folder
                // exists.
                if(ze.isDirectory()) {
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    // zis.read returns -1 at the end of the current entry, not of the archive, so
                    // each file gets only its own bytes.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    // Closed in finally so a failed write does not leave the output file open
                    // while the exception propagates.
                    fout.close();
                }
                // Cancellation is seen only between files, so a large entry finishes before the
                // loop stops, and files already extracted stay on disk.
                if (this.isCancelled()) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The error text becomes the result; onPostExecute only checks it against null.
            return e.toString();
        } finally {
            // zis is still null if opening the archive failed, so it is closed only when it was
            // set.
            if(zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String token) {
        super.onPostExecute(token);
        // The archive is deleted only when every entry was extracted (token is null); an error
        // keeps it and reports onRestoreError, as a failed delete does.
        if(token == null && zipFile.delete()){
            if(mListener != null)
                mListener.onFinish();
        }else{
            if(mListener != null)
                mListener.onRestoreError();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // On cancel, files already extracted stay on disk and the archive is kept.
        if(mListener != null)
            mListener.onCancel();
    }

    // Your Interface for callbacks to any Activity
    public interface RestoreListener {
        void onRestoreStart();
        void onProcess();
        void onFinish();
        void onCancel();
        void onRestoreError();
    }
}
