/*
 * Adds up a list of sizes off the main thread and hands the total to a listener. onStart runs on
 * the UI thread before the work and onProcess runs from the background thread. onFinish then runs
 * on the UI thread with the total parsed back from its string form.
 */
package apps.backupfree.restore.video.engines;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class AvailableStorageAsyncTask extends AsyncTask<String, Integer, String> {
    private AvailableStorageListener mListener;
    private Context mContext;

    private double[] fileData;

    public AvailableStorageAsyncTask(Context context, final AvailableStorageListener listener, double[] fileData) {
        this.mListener = listener;
        this.mContext = context;
        this.fileData = fileData;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null) {
            mListener.onStart();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        if(mListener != null){
            mListener.onProcess();
        }
        // An empty array yields 0.0. String.valueOf here and parseDouble in onPostExecute
        // round-trip the double exactly.
        double sum=0;
        for (double len: fileData) {
            Log.i("", " Data Size = "+len);
            sum += len;
        }
        Log.i("SIZE", String.valueOf(sum));
        return String.valueOf(sum);
    }

    @Override
    protected void onPostExecute(final String total_file_size) {
        super.onPostExecute(total_file_size);
        if (mListener != null) {
            mListener.onFinish(Double.parseDouble(total_file_size));
        }
    }

    public interface AvailableStorageListener {
        void onStart();
        void onProcess();
        void onFinish(double total_file_size);
    }
}
