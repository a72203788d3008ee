/*
 * Extracts every entry of a zip archive into targetDir, keeping the entry paths, then deletes the
 * archive once all entries are written. doInBackground returns null on success, or the text of the
 * first exception, which stops extraction; onPostExecute turns that into onFinish or
 * onRestoreError. An entry whose path resolves outside targetDir raises an exception before
 * anything is written for it. Cancellation is checked after each file entry, and a cancelled run
 * reports onCancel and leaves both the archive and any files already written.
 */
package apps.backupfree.restore.audio.engines;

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

public class RestoreAsyncTask extends AsyncTask<String, Integer, String> {

    private RestoreListener mListener;
    private Context mContext;
    private File zipFile;
    private File targetDir;
    private final int BUFFER = 1024;

    public RestoreAsyncTask(Context mContext, RestoreListener mListener, File fileZip, File targetDir) {
        this.mListener = mListener;
        this.mContext = mContext;
        zipFile = fileZip;
        this.targetDir = targetDir;
    }

    public interface RestoreListener {
        void onRestoreStart();

        void onProcess();

        void onFinish();

        void onCancel();

        void onRestoreError();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null)
            mListener.onRestoreStart();
    }

    @Override
    protected String doInBackground(String... strings) {
        if (mListener != null)
            mListener.onProcess();
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[BUFFER];
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDir, ze.getName());
                // Canonical paths resolve ".." and links, so an entry named "../x.mp3" lands
                // outside targetDir and stops the restore.
                if (!isInsideTargetDir(file))
                    throw new IOException("Entry is outside of the target dir: " + ze.getName());
                // A directory entry needs its own folder, while a file entry needs its parent
                // folder, which may not exist yet when the archive lists files without their
                // folders.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive, so this loop copies exactly one file.
                    while ((count = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                } finally {
                    fout.close();
                }
                // A cancel request lets the current entry finish writing before the loop stops.
                if (isCancelled())
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        } finally {
            if (zis != null)
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

    private boolean isInsideTargetDir(File file) throws IOException {
        String basePath = targetDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is appended so that a sibling such as "/data/out2/a" does not pass as
        // inside "/data/out".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The archive is deleted only when every entry was extracted (s is null); an error keeps
        // it and reports onRestoreError, as a failed delete does.
        if (s == null && zipFile.delete()) {
            if (mListener != null)
                mListener.onFinish();
        } else {
            if (mListener != null)
                mListener.onRestoreError();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mListener != null)
            mListener.onCancel();
    }
}
