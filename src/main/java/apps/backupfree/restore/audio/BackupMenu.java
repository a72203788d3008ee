/*
 * Backs up the device's audio files and checks that there is room before doing so. A tap on the
 * backup row reads every audio file's path and size from the media store. A space check runs on
 * those sizes, and if there is room it moves on to the backup into the configured archive. Each
 * background task reports back through its listener field, which shows or dismisses the shared
 * progress dialog and then a result dialog. The restore branch extracts the same archive into the
 * extract directory, but only if that archive exists.
 */
package apps.backupfree.restore.audio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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

public class BackupMenu extends AppCompatActivity {
    /**
     * The backup and restore listeners both use this one dialog, so whichever task started last
     * owns it; each result callback checks it for null before dismissing it.
     */
    private ProgressDialog progress;
    private AvailableStorageAsyncTask checkSpaceTask;
    private BackUpAsyncTask backUpTask;
    private RestoreAsyncTask restoreTask;
    /**
     * This array and sizeAllFile are filled together by onInitPrepareFindData, so index i in both
     * refers to the same audio file.
     */
    private String[] pathAllFile;
    private double[] sizeAllFile;
    /**
     * This is added directly to a total in KB and compared with free space in KB, so it acts as a
     * reserve measured in KB.
     */
    private int wantFreeSpace;
    private String fileCompress, defaultDir, titleMessage, fileExtract;
    /**
     * These are the only two columns read from the media store: the file path and the size in
     * bytes.
     */
    private String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE};

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    Toolbar toolbar;
    Context context;

    InterstitialAd mInterstitialAd1;

    /**
     * The permission request is asynchronous, so onCreate goes on without waiting for the user's
     * answer.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When the write permission is not granted, both storage permissions are requested with
        // REQUEST_EXTERNAL_STORAGE.
        if(permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * This must run before any backup or restore, because the check and task methods read these
     * paths and the reserve. It is called in onCreate before the backup click listener is set.
     */
    private void initConfigs() {
        fileExtract = ApplicationConfigs.dir_ExtractAudio;
        fileCompress = ApplicationConfigs.dir_Compress_Audio;
        defaultDir = ApplicationConfigs.defaultDirectoryAudio;
        wantFreeSpace = ApplicationConfigs.storage_free_space;
        titleMessage = getResources().getString(R.string.msg_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_audio);
        verifyStoragePermissions(this);
        context=this;


        // The native ad loads only when the shared flag is on; if it is off, the ad view is left
        // without a request.
        if (Epic_const.isActive_adMob){
            NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView1);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_DEVICE_ID")
                    .build();
            adView.loadAd(adRequest);


        }


        toolbar = (Toolbar) findViewById(R.id.toolbarBackup);
        setSupportActionBar(toolbar);


        // getSupportActionBar is non-null here only because the toolbar was installed as the
        // action bar on the line above.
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
        // The media query has to come before the space check, because CHECK_AVAILABLE passes
        // sizeAllFile to the task as it stands at that moment.
        findViewById(R.id.linBackup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitPrepareFindData();
                ActivityManagement(MANAGE_APP.CHECK_AVAILABLE);
            }
        });
    }

    /**
     * Queries the whole external audio collection with no filter or sort order, so the arrays
     * follow the provider's default order. With zero results both arrays are empty.
     */
    public void onInitPrepareFindData(){
        Cursor cur = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        int dataColumn = cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        int sizeColumn = cur.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);

        int amountItem = cur.getCount();
        SharedPreferences myPrefs = this.getSharedPreferences("myPrefsAudio", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // The item count is saved under this key before the arrays are built, so it reflects the
        // latest query even if reading a row then throws.
        prefsEditor.putInt("userId1", amountItem);
        prefsEditor.commit();

        pathAllFile = new String[amountItem];
        sizeAllFile = new double[amountItem];
        for (int i = 0; i < amountItem; i++) {
            cur.moveToPosition(i);
            pathAllFile[i] = cur.getString(dataColumn);
            // Bytes become KB here; for example, a 5120-byte file is stored as 5.0.
            sizeAllFile[i] = cur.getDouble(sizeColumn)/1024;
            Log.i("", "Data: " + pathAllFile[i] + " | Size:" + sizeAllFile[i]);
        }
    }

    /**
     * Starts one step of the chain. CHECK_AVAILABLE only starts the space task, and BACKUP is
     * reached from that task's onFinish. BACKUP and RESTORE each check a path first and show a
     * message instead of starting a task when the check fails.
     */
    public void ActivityManagement(MANAGE_APP wayOfManage) {
        switch (wayOfManage) {
            case CHECK_AVAILABLE:
                checkSpaceTask = new AvailableStorageAsyncTask(this, onCheckAvailable, sizeAllFile);
                checkSpaceTask.execute();
                break;
            case BACKUP:
                if (isCheckStoragePath()) {
                    backUpTask = new BackUpAsyncTask(this, onBackup, pathAllFile, fileCompress);
                    backUpTask.execute();
                } else {
                    showDialog(titleMessage, getString(R.string.msg_not_exist_path_backup));
                }
                break;
            case RESTORE:
                if (isCheckCompressExist()) {
                    // The same archive path that backup writes is used as the restore source.
                    restoreTask = new RestoreAsyncTask(this, onRestore, new File(fileCompress), new File(fileExtract));
                    restoreTask.execute();
                } else {
                    showDialog(titleMessage, getString(R.string.msg_not_exist_path_restore));
                }
                break;
        }
    }

    /**
     * onProcess is empty, so the progress dialog keeps a fixed message and shows no count.
     */
    public BackUpAsyncTask.BackUpListener onBackup = new BackUpAsyncTask.BackUpListener() {
        @Override
        public void onBackUpStart() {
			progress = new ProgressDialog(BackupMenu.this, R.style.AppCompatAlertDialogStyle);
			progress.setMessage(getString(R.string.msg_wait_backup_audio));
            progress.setCancelable(false);
            // The dialog cannot be dismissed with Back or an outside tap, so this button is the
            // only way to stop the backup. cancel(true) may interrupt the running work, and the
            // field is then set to null so a second press does nothing.
            progress.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.pr), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    if (dialog != null)
                        dialog.dismiss();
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
            if (progress != null)
                progress.dismiss();

            showDialog(titleMessage, getString(R.string.msg_complete_backup));
        }

        @Override
        public void onCancel() {
            if (progress != null)
                progress.dismiss();
            showDialog(titleMessage, getString(R.string.msg_cancel_backup));
        }


        @Override
        public void onCancelError() {
            if (progress != null)
                progress.dismiss();

            showDialog(titleMessage, getString(R.string.msg_cancel_backup_problem));
        }
    };

    /**
     * Follows the same pattern as onBackup: a blocking progress dialog with a single cancel
     * button, then a result dialog for finish, cancel or error.
     */
    public RestoreAsyncTask.RestoreListener onRestore = new RestoreAsyncTask.RestoreListener() {
        @Override
        public void onRestoreStart() {
			progress = new ProgressDialog(BackupMenu.this, R.style.AppCompatAlertDialogStyle);
			progress.setMessage(getString(R.string.msg_wait_restore_video));
            progress.setCancelable(false);
            progress.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.pr), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    if (dialog != null)
                        dialog.dismiss();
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
            if (progress != null)
                progress.dismiss();
            showDialog(titleMessage, getString(R.string.msg_complete_restore));
        }

        @Override
        public void onCancel() {
            if (progress != null)
                progress.dismiss();

            showDialog(titleMessage, getString(R.string.msg_cancel_restore));
        }

        @Override
        public void onRestoreError() {
            if (progress != null)
                progress.dismiss();

            showDialog(titleMessage, getString(R.string.msg_cancel_restore_problem));
        }
    };

    /**
     * Only onFinish does anything here; it either starts the backup or explains that space is
     * short.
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
            // When there is not enough room, the message gets the free space in MB and the
            // required size converted from KB to MB with two decimals; for example, 3072 KB is
            // shown as "3.00".
            if (isCheckAvailableStorage(sizeOfAllKB)) {
                ActivityManagement(MANAGE_APP.BACKUP);
            } else
                showDialog(titleMessage, String.format(getString(R.string.msg_space_unavailable),
                        StorageSpace.getAvailableSpaceInMB(), String.format("%1$.2f", sizeOfAllKB / 1024)));


        }
    };

    public boolean isCheckBackupExist() {
        return new File(fileCompress).exists();
    }

    private enum MANAGE_APP {
        CHECK_AVAILABLE, BACKUP, RESTORE

    }

    public void alertMessageDialog(String title, String desc) {
        new AlertDialog.Builder(this)
                .setMessage(desc)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                }).show();
    }

    /**
     * A one-button message dialog used for every result in this screen. It is dismissed only by
     * OK.
     */
    public void showDialog(String title, String desc) {

        android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(desc);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()  {
            public void onClick(DialogInterface dialog, int which)   {
                if (dialog != null)
                    dialog.dismiss();
            }
        }).show();
    }

    /**
     * The comparison is strict, with every value in KB. For example, with a reserve of 1000, files
     * totalling 500 and 1600 free, 1500 < 1600 gives true. With exactly 1500 free the result is
     * false.
     */
    public boolean isCheckAvailableStorage(double sizeOfAllFile) {
        return wantFreeSpace + sizeOfAllFile < StorageSpace.getAvailableSpaceInKB();
    }

    /**
     * The result is true if the path already exists or if mkdir creates it. mkdir creates only the
     * last directory in the path, so it fails when a parent directory is missing.
     */
    public boolean isCheckStoragePath() {
        File folder = new File(defaultDir);
        return folder.exists() || folder.mkdir();
    }

    /**
     * Restore goes ahead only when the archive file is present, for example one written by an
     * earlier backup.
     */
    public boolean isCheckCompressExist() {
        return new File(fileCompress).exists();
    }
}
