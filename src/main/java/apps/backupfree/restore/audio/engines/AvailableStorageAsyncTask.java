/*
 * Adds up the numbers in fileData on the background thread and hands the total to the listener on
 * the UI thread. The sum travels as a string from doInBackground and is parsed back in
 * onPostExecute. An empty array gives 0.0.
 */
package apps.backupfree.restore.audio.engines;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class AvailableStorageAsyncTask extends AsyncTask<String, Integer, String> {

    private AvailableStorageListener mListener;
    private Context mContext;
    private double[] fileData;

    public AvailableStorageAsyncTask(Context mContext, AvailableStorageListener mListener, double[] file) {
        this.mListener = mListener;
        this.mContext = mContext;
        this.fileData = file;
    }

    public interface AvailableStorageListener {
        void onStart();

        void onProcess();

        void onFinish(double storage);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null)
            mListener.onStart();
    }

    @Override
    protected String doInBackground(String... strings) {
        // onProcess is called here on the background thread, unlike onStart and onFinish.
        if (mListener != null)
            mListener.onProcess();
        double sum = 0;
        for (double len : fileData) {
            Log.i("", " Data Size = " + len);
            sum += len;
        }
        Log.i("SIZE", "" + sum);
        // For {1.5, 2.5} each value is logged and "4.0" is returned.
        return String.valueOf(sum);
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (mListener != null)
            mListener.onFinish(Double.parseDouble(s));
    }

}
