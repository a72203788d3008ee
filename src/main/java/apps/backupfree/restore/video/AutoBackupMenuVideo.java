/*
 * Scans the device's video media store for file paths and sizes, checks that free storage can hold
 * them, then starts a task that backs them up to a compressed file. A scan fills the shared
 * pathAllFile and sizeAllFile arrays, and ActivityManagement(CHECK_AVAILABLE) starts a space task
 * over the sizes. That task's onFinish callback calls ActivityManagement(BACKUP) only when free
 * space exceeds the total plus a reserve. The backup and restore listeners share the progress
 * field: each start callback replaces it with a new dialog, and each end callback dismisses it and
 * shows a result dialog. The scan must run before the space check, because the check reads the
 * arrays.
 */
package apps.backupfree.restore.video;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import apps.backupfree.restore.Epic_const;
import apps.backupfree.restore.R;
import apps.backupfree.restore.video.configs.ApplicationConfigs;
import apps.backupfree.restore.video.engines.AvailableStorageAsyncTask;
import apps.backupfree.restore.video.engines.BackUpAsyncTask;
import apps.backupfree.restore.video.engines.RestoreAsyncTask;
import apps.backupfree.restore.video.engines.StorageSpace;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;

public class AutoBackupMenuVideo extends AppCompatActivity {
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Reserve that must stay free after a backup. It is added to a total in KB and compared with
     * available KB, so it counts as kilobytes.
     */
    private int wantFreeSpace;
    private String fileExtract;
    private String fileCompress;
    private String defaultDir;
    private String titleMessage;

    /**
     * Parallel arrays rebuilt by every scan: index i holds one video's path and its size in KB.
     */
    private String[] pathAllFile;
    private double[] sizeAllFile;

    /**
     * The tasks are kept in fields so the progress dialog's button can cancel the running one.
     */
    private BackUpAsyncTask backUpTask;
    private RestoreAsyncTask restoreTask;
    private AvailableStorageAsyncTask checkSpaceTask;
    Toolbar toolbar;
    private ProgressDialog progress;

    /**
     * Steps dispatched by ActivityManagement. CHECK_AVAILABLE leads to BACKUP through the space
     * listener.
     */
    private enum MANAGE_APP {
        CHECK_AVAILABLE,
        BACKUP,
        RESTORE;
    }
    Context context;

    /**
     * Copies the config values into fields. The isCheck methods and the BACKUP and RESTORE
     * branches read these fields.
     */
    private void initConfigs() {
        fileExtract = ApplicationConfigs.dir_Extract;
        fileCompress = ApplicationConfigs.dir_Compress;
        defaultDir = ApplicationConfigs.defaultDirectory;
        wantFreeSpace = ApplicationConfigs.storage_free_space;
        titleMessage = getResources().getString(R.string.msg_title);
    }
    InterstitialAd mInterstitialAd1;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.backup_video);
        context=this;
        // Runs at the first creation only, so a scan and space check start without a tap, and a
        // screen recreated while that backup runs starts no second one. This happens before
        // initConfigs and before the toolbar is set up.
        if (savedInstanceState == null) {
            autoBackVideo();
        }


        // The ad view is loaded only when the ad flag is on; otherwise it is left as inflated.
        if (Epic_const.isActive_adMob){
            NativeExpressAdView adView = (NativeExpressAdView) this.findViewById(R.id.adView1);

            AdRequest request = new AdRequest.Builder()
                    .addTestDevice("YOUR_DEVICE_ID")
                    .build();

            adView.loadAd(request);

        }
        toolbar = (Toolbar) findViewById(R.id.toolbarBackup);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundResource(R.color.colorPrimary);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        initConfigs();
        // Each tap rescans the store and starts a fresh space check, replacing the checkSpaceTask
        // reference.
        findViewById(R.id.linBackup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitPrepareFindData();
                ActivityManagement(MANAGE_APP.CHECK_AVAILABLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The progress dialog goes with this screen's window.
        if (progress != null) {
            progress.dismiss();
        }
        super.onDestroy();
    }

    private String[] projection = new String[]{
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE
    };

    public void onInitPrepareFindData() {
        // With no selection or sort order, the query covers every video row in external storage,
        // with only the path and size columns.
        Cursor cursor = managedQuery(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);

        int amountItem = cursor.getCount();
        int oldamount = cursor.getCount();

        // Writes the current video count under "userId" in the private "myPrefsVideo" store,
        // replacing the previous value. commit writes synchronously.
        SharedPreferences myPrefs = getSharedPreferences("myPrefsVideo",
                MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putInt("userId", amountItem);
        prefsEditor.commit();
        System.out.print("OOOOOOOLD Data" + oldamount);
        System.out.println("OOOLLLd with new data" + amountItem);
        // The arrays are sized to the row count, so an empty store gives zero-length arrays.
        pathAllFile = new String[amountItem];
        sizeAllFile = new double[amountItem];

        for (int i = 0; i < amountItem; i++) {
            // Positions run from 0 to count-1, so each row is read once and in order.
            cursor.moveToPosition(i);
            pathAllFile[i] = cursor.getString(dataColumn);
            // Converts bytes to KB, e.g. 2,097,152 bytes gives 2048.0.
            sizeAllFile[i] = cursor.getDouble(sizeColumn) / 1024; // KB
            Log.i("", "Data: " + pathAllFile[i] + " | Size:" + sizeAllFile[i]);
        }
    }

    public void ActivityManagement(MANAGE_APP wayOfManage) {
        switch (wayOfManage) {
            case CHECK_AVAILABLE:
                checkSpaceTask = new AvailableStorageAsyncTask(this, onCheckAvailable, sizeAllFile);
                checkSpaceTask.execute();
                break;
            case BACKUP:
                // Backup runs only if the default directory exists or can be created; otherwise it
                // shows a dialog.
                if (isCheckStoragePath()) {
                    backUpTask = new BackUpAsyncTask(this, onBackup, pathAllFile, fileCompress);
                    backUpTask.execute();

                } else {
                    showDialog(titleMessage, getString(R.string.msg_not_exist_path_backup));
                }
                break;
            case RESTORE:

                // Restore needs the archive at fileCompress; it extracts that archive into the
                // fileExtract location.
                if (isCheckCompressExist()) {
                    restoreTask = new RestoreAsyncTask(this, onRestore, new File(fileCompress), new File(fileExtract));
                    restoreTask.execute();
                } else {
                    showDialog(titleMessage, getString(R.string.msg_not_exist_path_restore));
                }
                break;
        }
    }



    /**
     * Checks the same path as isCheckCompressExist.
     */
    public boolean isCheckBackupExist() {
        return new File(fileCompress).exists();
    }

    /**
     * Uses the platform dialog; its only button dismisses it.
     */
    public void alertMessageDialog(String title, String desc) {
        new AlertDialog.Builder(this).setMessage(desc).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }).show();
    }

    /**
     * Shows desc in an AppCompat-styled dialog under an empty title, so the title argument does
     * not appear.
     */
    public void showDialog(String title, String desc) {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage(desc);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }).show();
    }

    public boolean isCheckAvailableStorage(double sizeOfAllFile) {
        // The comparison is strict. E.g. a reserve of 10240 KB and a total of 50000 KB need more
        // than 60240 KB available.
        return (wantFreeSpace + sizeOfAllFile) < StorageSpace.getAvailableSpaceInKB();

    }

    public boolean isCheckStoragePath() {
        File folder = new File(defaultDir);
        // mkdir creates only the last path component, so a missing parent makes this return false.
        return folder.exists() || folder.mkdir();
    }

    public boolean isCheckCompressExist() {
        return new File(fileCompress).exists();
    }

    /**
     * Backup callbacks. Start shows a progress dialog that cannot be cancelled by back or outside
     * taps; the end callbacks dismiss it and report the outcome.
     */
    public BackUpAsyncTask.BackUpListener onBackup = new BackUpAsyncTask.BackUpListener() {
        @Override
        public void onBackUpStart() {
            progress = new ProgressDialog(AutoBackupMenuVideo.this, R.style.AppCompatAlertDialogStyle);
            progress.setMessage(getString(R.string.msg_wait_backup_video));
            progress.setCancelable(false);
            // The button interrupts the running backup through cancel(true) and clears the
            // reference, so a later press finds null and does nothing more.
            progress.setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.pr), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (backUpTask != null) {
                        backUpTask.cancel(true);
                        backUpTask = null;
                    }
                }
            });
            progress.show();
        }

        @Override
        public void onProcess() {

        }

        @Override
        public void onFinish() {
            // progress is null until a start callback has run, hence the check.
            if (progress != null) {
                progress.dismiss();
            }
            showDialog(titleMessage, getString(R.string.msg_complete_backup));
        }

        @Override
        public void onCancel() {
            if (progress != null) {
                progress.dismiss();
            }
            showDialog(titleMessage, getString(R.string.msg_cancel_backup));
        }

        @Override
        public void onCancelError() {
            if (progress != null) {
                progress.dismiss();
            }
            showDialog(titleMessage, getString(R.string.msg_cancel_backup_problem));
        }
    };

    /**
     * Space-check callbacks. Only onFinish acts, choosing between starting the backup and
     * reporting a shortage.
     */
    public AvailableStorageAsyncTask.AvailableStorageListener onCheckAvailable = new AvailableStorageAsyncTask.AvailableStorageListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onProcess() {

        }

        @Override
        public void onFinish(double sizeOfAllKB) {
            if (isCheckAvailableStorage(sizeOfAllKB)) {
                ActivityManagement(MANAGE_APP.BACKUP);
            } else {
                // Reports available MB and the needed total in MB to two decimals, e.g. 51200 KB
                // shows as "50.00".
                showDialog(titleMessage, String.format(getString(R.string.msg_space_unavailable),
                        StorageSpace.getAvailableSpaceInMB(), String.format("%1$.2f", sizeOfAllKB / 1024)));
            }
        }
    };


    /**
     * Same scan-then-check sequence as the backup tap. onCreate calls it on first creation.
     */
    public void autoBackVideo()
    {
        onInitPrepareFindData();
        ActivityManagement(MANAGE_APP.CHECK_AVAILABLE);
    }

    /**
     * Restore callbacks, built like the backup ones, with a progress dialog whose button cancels
     * restoreTask.
     */
    public RestoreAsyncTask.RestoreListener onRestore = new RestoreAsyncTask.RestoreListener() {
        @Override
        public void onRestoreStart() {
            progress = new ProgressDialog(AutoBackupMenuVideo.this, R.style.AppCompatAlertDialogStyle);
            progress.setMessage(getString(R.string.msg_wait_restore_video));
            progress.setCancelable(false);
            // As with backup, cancelling interrupts the task and clears its field.
            progress.setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.pr), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (restoreTask != null) {
                        restoreTask.cancel(true);
                        restoreTask = null;
                    }
                }
            });
            progress.show();
        }

        @Override
        public void onProcess() {

        }

        @Override
        public void onFinish() {
            // Every end callback guards against a dialog that was never created.
            if (progress != null) {
                progress.dismiss();
            }
            showDialog(titleMessage, getString(R.string.msg_complete_restore));
        }

        @Override
        public void onCancel() {
            if (progress != null) {
                progress.dismiss();
            }
            showDialog(titleMessage, getString(R.string.msg_cancel_restore));
        }

        @Override
        public void onRestoreError() {
            if (progress != null) {
                progress.dismiss();
            }
            showDialog(titleMessage, getString(R.string.msg_cancel_restore_problem));
        }


    };
}
