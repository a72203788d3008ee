/*
 * Shows an exit confirmation screen with Yes/No buttons and a grid of promoted apps. The promoted
 * entries come from a static list held by TapToStartActivity.AdData. When that list is empty,
 * AdDataExitFetch posts this app's package name to the ad service on a background thread and
 * parses the JSON reply into AdData entries; showAd then builds the grid on the UI thread. Tapping
 * a grid item opens a dialog that, on Yes, reports the click through UpdateCounter and opens the
 * app's store page.
 */
package apps.backupfree.restore;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.backupfree.restore.TapToStartActivity.AdData;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for both the Yes and No buttons itself, dispatching on the view id in onClick.
 */
public class ExitActivity extends AppCompatActivity implements View.OnClickListener{
    Button btnYes, btnNo;
    ListView listView;
    Toolbar toolbar;
    TextView txt_privacy;

    private Context mContext;
    RecyclerView ad_recycle_view;
    LinearLayout lin_see_all;

    /**
     * Reassigned in setContentView and showAd to whatever AdData.getArrAdDataExit returns;
     * getAdDataExit appends parsed entries to it and then hands it back through setArrAdDataExit.
     */
    ArrayList<AdData> arrAdData= new ArrayList<AdData>();

    /**
     * Base address for the ad service; updateCounter and getAdDataExit append their script names
     * to it.
     */
    public static final String HOST_URL =  "http://ads.example/ad_service/";

    /**
     * Set from the "success" field of the latest getadexit reply, and only 1 leads to entries
     * being parsed; it stays at its previous value when the request or JSON parsing fails before
     * that field is read.
     */
    int success = 0;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adview_layout_exit);

        mContext = this;

        toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.color.colorPrimary);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // When Epic_const.isActive_adMob is false the native ad view is left unloaded, and the
        // promoted-app grid below is still set up.
        if(Epic_const.isActive_adMob) {
            //START of AdMob Ad
            final NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView1);
            AdRequest request = new AdRequest.Builder()
                    .addTestDevice("YOUR_DEVICE_ID")
                    .build();
            adView.loadAd(request);
            //END of AdMob Ad
        }

        // Calls the private no-argument overload below, not the framework method; it must run
        // after the layout is set at the top of onCreate because it looks up views in it.
        setContentView();
    }

    private void setContentView(){

        txt_privacy = (TextView) findViewById(R.id.txt_privacy);
        // The anchor markup only makes the text look like a link; the click listener below, not
        // the empty href, opens Privacy_Policy_activity.
        Spanned Text = Html.fromHtml("<a href=''>Privacy Policy</a>");
        txt_privacy.setText( Text );

        txt_privacy.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, Privacy_Policy_activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btnYes = (Button) findViewById(R.id.btnyes);
        btnNo = (Button) findViewById(R.id.btnno);

        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);

        // A non-empty cached list is shown at once; otherwise the fetch runs in the background,
        // and its onPostExecute calls showAd whether or not the fetch added anything.
        arrAdData = TapToStartActivity.AdData.getArrAdDataExit();
        if(arrAdData.size()>0) {

            showAd();
        }else{
            new AdDataExitFetch().execute();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch(id){
            case R.id.btnyes:
                // Sends an "ACTION_CLOSE" broadcast to any receivers registered for it, then moves
                // the whole task to the background before this activity finishes.
                Intent myIntent = new Intent("ACTION_CLOSE");
                sendBroadcast(myIntent);
                moveTaskToBack(true);
                finish();
                break;
            case R.id.btnno:
                finish();
                break;
        }
    }

    /**
     * Left empty so the back key does nothing here, and the user has to choose Yes or No.
     */
    @Override
    public void onBackPressed() {

    }

    private void callWhenAdNotVisible() {
    }

    private void showAd() {
        // Re-read because AdDataExitFetch may have filled the list since setContentView ran; if it
        // is still empty (request failed or success was not 1) no grid is added.
        arrAdData = TapToStartActivity.AdData.getArrAdDataExit();

        boolean isAdVisible = false;

        if(arrAdData.size()>0){
            isAdVisible = true;
        }

        if(isAdVisible) {

            RelativeLayout mAdView = (RelativeLayout)findViewById(R.id.adView);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
            View adsListView = inflater.inflate(R.layout.adview_listitem_exit, null);
            mAdView.addView(adsListView);

            ad_recycle_view = (RecyclerView) adsListView.findViewById(R.id.ad_recycle_view);
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            ad_recycle_view.setHasFixedSize(true);
            // A frozen RecyclerView skips layout requests and scrolling, so the grid stays as it
            // was first laid out.
            ad_recycle_view.setLayoutFrozen(true);

            // Four columns filled row by row; for example, six entries give one full row of four
            // and a second row of two.
            GridLayoutManager llm = new GridLayoutManager(this, 4);
            llm.setOrientation( LinearLayoutManager.VERTICAL );
            ad_recycle_view.setLayoutManager( llm );

            AdViewAdapter adViewAdapter = new AdViewAdapter(mContext, arrAdData);
            ad_recycle_view.setAdapter(adViewAdapter);

            // The clicked position indexes arrAdData, the same list the adapter displays, so the
            // tapped cell and the package sent to gotoAppStore match.
            ItemClickSupport.addTo(ad_recycle_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    gotoAppStore(arrAdData.get(position).getApp_name(), arrAdData.get(position).getPackage_name());
                }
            });
        }else{
            callWhenAdNotVisible();
        }
    }

    /**
     * Performs a blocking HTTP POST, so it is only called from UpdateCounter's background thread;
     * it sends this app's package, the clicked package and adtype "2". The reply is only logged,
     * and protocol or I/O errors are swallowed, so a failed report never affects the dialog or the
     * store launch.
     */
    private void updateCounter(String clickedpackagename){

        //updatecount.php
        String adurl = HOST_URL+"updatecount.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost= new HttpPost(adurl);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("frompackagename", mContext.getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("clickedpackagename", clickedpackagename));
            nameValuePairs.add(new BasicNameValuePair("adtype", "2"));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            String responseString = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", ""+responseString);

        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        }
    }

    private void gotoAppStore(String appName, final String packagename){
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder( mContext );

        alertDialogBuilder.setTitle(appName);
        // Not cancelable, so only the Yes or No button closes the dialog.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder
                .setMessage("Are you sure you want to open " + appName + " in Play Store?")
                .setCancelable(false)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();

                        // The click report runs on its own background task and does not wait
                        // before the store is opened.
                        new UpdateCounter().execute(packagename);

                        try {
                            // Tries the market scheme first; when no installed app handles it, the
                            // ActivityNotFoundException branch opens the web store page instead.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ packagename)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));
                        }
                    }
                })
                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private class UpdateCounter extends AsyncTask<String, Void, Void> {

        protected void onPreExecute(){
            super.onPreExecute();

        }

        protected Void doInBackground(String... clickedpackagename) {

            // Only the first argument is used; gotoAppStore passes exactly one package name.
            updateCounter(clickedpackagename[0]);
            return null;
        }

        protected void onPostExecute(Void result){
            super.onPostExecute(result);
        }
    }

    private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute(){
            super.onPreExecute();

        }

        protected Void doInBackground(Void... params) {

            // Runs the network request off the UI thread, because getAdDataExit blocks until the
            // server replies.
            getAdDataExit();
            return null;
        }

        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, which is why showAd can add views here.
            showAd();
        }
    }

    /**
     * Expects a reply shaped like
     * {"success":1,"data":[{"app_name","app_desc","package_name","app_icon"},...]}; for example,
     * success 1 with three objects appends three AdData entries. A missing key throws a
     * JSONException that is caught and ends the loop, and entries added before it stay in the
     * list.
     */
    private void getAdDataExit() {

        String adurl = HOST_URL+"getadexit.php";

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost= new HttpPost(adurl);

        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

            nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();

            String responseString = EntityUtils.toString(entity);
            Log.i("Response : ", "" + responseString);

            JSONObject jObject = new JSONObject(responseString);
            // getInt throws when "success" is absent, which lands in the JSONException catch with
            // nothing added.
            success = jObject.getInt("success");

            if (success == 1) {

                String app_name, app_desc, package_name, app_icon;

                AdData adData;

                JSONArray jArray = jObject.getJSONArray("data");

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject c = jArray.getJSONObject(i);

                    app_name = c.getString("app_name");
                    app_desc = c.getString("app_desc");
                    package_name = c.getString("package_name");
                    app_icon = c.getString("app_icon");

                    adData = new AdData();
                    adData.setApp_name(app_name);
                    adData.setApp_desc(app_desc);
                    adData.setPackage_name(package_name);
                    adData.setApp_icon(app_icon);

                    arrAdData.add(adData);

                    // Stores the list back after each entry, so the static holder keeps the
                    // entries parsed so far even if a later element fails.
                    AdData.setArrAdDataExit(arrAdData);
                }
            }
        } catch (ClientProtocolException e) {

        } catch (IOException | JSONException e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the four menu ids handled below; any other id is passed to the
        // superclass, which supplies the result.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.contact: {
                Intent i = new Intent(Intent.ACTION_SEND);
                // The "message/rfc822" type narrows the chooser to apps that handle email.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "");
                i.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException e) {
                }
                break;
            }
            case R.id.rate:
                // Rate and Share both need a connection; when offline they show a toast instead of
                // starting an intent.
                if (isOnline()) {
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName()));
                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_ACTIVITY_NEW_TASK opens the store or browser in its own task rather
                    // than on top of this one.
                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(rateIntent);
                    break;
                }
                Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                break;
            case R.id.share:
                if (isOnline()) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a great Photo, Video and Contact Restore application. http://play.google.com/store/apps/details?id=" + mContext.getPackageName());
                    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(share, "Share with Friends"));
                    break;
                }
                Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                break;
            case R.id.privacy: {
                Intent intent = new Intent(this, Privacy_Policy_activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * A null active network means no connection; a network that is still connecting also counts as
     * online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    static class RecordHolder {
        TextView appDescription;
        ImageView appIcon;
        TextView appName;
    }

    //Adapter for AdView
    public class AdViewAdapter extends RecyclerView.Adapter<AdViewHolderView> {
        int layoutResourceId;
        ArrayList<AdData> data = new ArrayList<AdData>();
        Context context;

        public AdViewAdapter(){}

        public AdViewAdapter(Context mcontext, ArrayList<AdData> listitem) {

            // Keeps the caller's list reference, so the grid shows the same entries that the click
            // listener indexes.
            data = listitem;
            context = mcontext;

        }

        @Override
        public AdViewHolderView onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with the parent but not attached, so the RecyclerView can add the cell
            // itself while the layout params come from the parent.
            View v = LayoutInflater.from( parent.getContext()).
                    inflate(R.layout.adview_exit_listitem, parent, false);

            AdViewHolderView viewHolder = new AdViewHolderView(v);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AdViewHolderView holder, int position) {

            final AdData adData = data.get(position);

            // Picasso fetches the icon address asynchronously and places it into the cell's image
            // when it arrives, using the activity context.
            Picasso.with(mContext)
                    .load(adData.getApp_icon())
                    .into(holder.appicon);

            holder.appname.setText(adData.getApp_name());
            // setTextSize with a single float argument is in scaled pixels, so names follow the
            // user's font size setting.
            holder.appname.setTextSize(12);

        }

        @Override
        public int getItemCount() {
            // The cell count follows the list size, so an empty list gives an empty grid.
            return data.size();
        }

    }
}
