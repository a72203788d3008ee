/*
 * Routes each of five launcher buttons to its screen. For video and audio it picks one of two
 * main-screen variants by the static flag Epic_const.isActive_adMob. Back never finishes this
 * activity. It stays alive until a broadcast reaches the receiver that onCreate registers and
 * onDestroy releases. The nested AdData keeps the exit grid's apps in one static list that every
 * screen shares.
 */
package apps.backupfree.restore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import apps.backupfree.restore.audio.AutoBackupMenuAudio;
import apps.backupfree.restore.contact.DeletedContactActivity;
import apps.backupfree.restore.video.AutoBackupMenuVideo;

import java.util.ArrayList;

/**
 * The launcher: one button per part of the app. Back opens ExitActivity, whose "ACTION_CLOSE"
 * broadcast closes this screen.
 */
public class TapToStartActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Finishes on any intent it gets; only the filter registered in onCreate decides which
     * broadcasts arrive.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tap_to_start);
        findViewById(R.id.btn_video).setOnClickListener(this);
        findViewById(R.id.btn_audio).setOnClickListener(this);
        findViewById(R.id.btn_contacts).setOnClickListener(this);
        findViewById(R.id.btn_auto_video).setOnClickListener(this);
        findViewById(R.id.btn_auto_audio).setOnClickListener(this);
        // Stays registered for the activity's whole life, paired with the unregister in onDestroy.
        registerReceiver(closeReceiver, new IntentFilter("ACTION_CLOSE"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_video:
                // The flag is read on each tap, so a change to it takes effect on the next tap
                // without recreating the screen.
                startActivity(new Intent(this, Epic_const.isActive_adMob
                        ? apps.backupfree.restore.video.MainActivity_admob_startapp.class
                        : apps.backupfree.restore.video.MainActivity_startapp_only.class));
                break;
            case R.id.btn_audio:
                startActivity(new Intent(this, Epic_const.isActive_adMob
                        ? apps.backupfree.restore.audio.MainActivity_admob_startapp.class
                        : apps.backupfree.restore.audio.MainActivity_startapp_only.class));
                break;
            case R.id.btn_contacts:
                startActivity(new Intent(this, DeletedContactActivity.class));
                break;
            case R.id.btn_auto_video:
                startActivity(new Intent(this, AutoBackupMenuVideo.class));
                break;
            case R.id.btn_auto_audio:
                startActivity(new Intent(this, AutoBackupMenuAudio.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // There is no call to super, so Back leaves this screen running underneath ExitActivity
        // until the close broadcast arrives.
        startActivity(new Intent(this, ExitActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; leaving this out would leak the receiver past
        // the activity's life.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * One app of the exit screen's cross-promotion grid.
     */
    public static class AdData {
        /**
         * One list for the whole process. The setter replaces it outright, and the getter hands
         * out the live list, so anything added through it is seen by every screen.
         */
        private static ArrayList<AdData> arrAdDataExit = new ArrayList<AdData>();

        private String app_name;
        private String app_desc;
        private String package_name;
        private String app_icon;

        public static ArrayList<AdData> getArrAdDataExit() {
            return arrAdDataExit;
        }

        public static void setArrAdDataExit(ArrayList<AdData> arrAdData) {
            arrAdDataExit = arrAdData;
        }

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public void setApp_desc(String app_desc) {
            this.app_desc = app_desc;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public void setApp_icon(String app_icon) {
            this.app_icon = app_icon;
        }
    }
}
