/*
 * Backs up the device's videos. Tapping the backup row queries MediaStore for each video's path
 * and size, stores the video count in preferences, then starts an async free-space check. That
 * check's listener starts the backup task only when the free-space test passes. The backup and
 * restore tasks report through listener objects, which show a non-cancelable progress dialog with
 * a cancel button and replace it with a message dialog on finish, cancel or error. The shared
 * arrays pathAllFile and sizeAllFile are filled by the query and handed to the tasks, so the query
 * must run before CHECK_AVAILABLE.
 */
package apps.backupfree.restore.video;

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
import android.widget.Toast;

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


    private ProgressDialog progress;
    private String defaultDir;
    private String fileExtract;
    private String fileCompress;
    private String titleMessage;
    /**
     * Added to a total size in KB and compared with the available space in KB, so it is treated as
     * a KB amount.
     */
    private int wantFreeSpace;

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Checks only the write permission, but if it is missing, it requests read and write together
     * under request code 1; the request is asynchronous, so the caller continues before the user
     * answers.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Task references are kept so the progress dialog's cancel button can reach the running task.
     */
    private BackUpAsyncTask backUpTask;
    private RestoreAsyncTask restoreTask;
    private AvailableStorageAsyncTask checkSpaceTask;

    /**
     * Parallel arrays where index i describes the same video; sizes are in KB.
     */
    private String[] pathAllFile;
    private double[] sizeAllFile;

    Context context;

    InterstitialAd mInterstitialAd1;

    /**
     * Backup callbacks; each start builds a fresh dialog into the progress field, which the
     * restore listener also writes.
     */
    public BackUpAsyncTask.BackUpListener onBackup = new BackUpAsyncTask.BackUpListener() {
        @Override
        public void onBackUpStart() {
            progress = new ProgressDialog(BackupMenu.this, R.style.AppCompatAlertDialogStyle);
            progress.setMessage(getString(R.string.msg_wait_backup_video));
            progress.setCancelable(false);
            // set cancel button
            progress.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.pr), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // cancel(true) may interrupt the worker, and nulling the field makes a
                    // repeated press do nothing; the task's own cancel callback then shows the
                    // result message.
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

            // The null check covers a finish that arrives when no start callback has created the
            // dialog.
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

    public AvailableStorageAsyncTask.AvailableStorageListener onCheckAvailable = new AvailableStorageAsyncTask.AvailableStorageListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onProcess() {

        }

        @Override
        public void onFinish(double sizeOfAllKB) {
            // The task passes the summed size of every video in KB.
            if (isCheckAvailableStorage(sizeOfAllKB)) {
                ActivityManagement(MANAGE_APP.BACKUP);
            } else {
                // The shortfall message shows available space in MB and the needed size converted
                // from KB, for example 3072 KB becomes "3.00".
                showDialog(titleMessage, String.format(getString(R.string.msg_space_unavailable),
                        StorageSpace.getAvailableSpaceInMB(), String.format("%1$.2f", sizeOfAllKB / 1024)));
            }
        }
    };

    public RestoreAsyncTask.RestoreListener onRestore = new RestoreAsyncTask.RestoreListener() {
        @Override
        public void onRestoreStart() {
            progress = new ProgressDialog(BackupMenu.this, R.style.AppCompatAlertDialogStyle);
            progress.setMessage(getString(R.string.msg_wait_restore_video));
            progress.setCancelable(false);
            // set cancel button
            progress.setButton(getString(R.string.pr), new DialogInterface.OnClickListener() {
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


    Toolbar toolbar;
    private String[] projection = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
    };


    /**
     * Must run before any task starts, because the path fields stay null until then; onCreate
     * calls it before attaching the backup click listener.
     */
    private void initConfigs() {

        fileExtract = ApplicationConfigs.dir_Extract;
        fileCompress = ApplicationConfigs.dir_Compress;
        defaultDir = ApplicationConfigs.defaultDirectory;
        wantFreeSpace = ApplicationConfigs.storage_free_space;
        titleMessage = getResources().getString(R.string.msg_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_video);
        verifyStoragePermissions(this);

        context = this;
        // Ads load only when this flag is on.
        if (Epic_const.isActive_adMob) {

            NativeExpressAdView adView = (NativeExpressAdView)findViewById(R.id.adView1);
            AdRequest request = new AdRequest.Builder()
                    .addTestDevice("YOUR_DEVICE_ID")
                    .build();
            adView.loadAd(request);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbarBackup);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundResource(R.color.colorPrimary);

        // The toolbar's up arrow simply closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        initConfigs();

        findViewById(R.id.linBackup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query must come first, because the space check reads sizeAllFile, which is
                // null until this call fills it.
                onInitPrepareFindData();
                ActivityManagement(MANAGE_APP.CHECK_AVAILABLE);
            }
        });



    }

    private enum MANAGE_APP {CHECK_AVAILABLE, BACKUP, RESTORE}

    // search media files
    public void onInitPrepareFindData() {

        // Null selection and sort return every external video in provider order; managedQuery ties
        // the cursor to this activity's lifecycle.
        Cursor allFiles = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, null);

        int dataColumn = allFiles.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int sizeColumn = allFiles.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
        int amountItem = allFiles.getCount();

        // Defaults to 0 on the first run, so any existing videos count as new.
        int oldamount = getSharedPreferences("myPrefsVideo", MODE_PRIVATE).getInt("userId", 0);


        SharedPreferences myPrefs = this.getSharedPreferences("myPrefsVideo", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // The new count is saved before the comparison below, so the next tap compares against
        // this tap's count.
        prefsEditor.putInt("userId", amountItem);
        prefsEditor.commit();

        System.out.print("OOOOOOOLD Data" + oldamount);
        System.out.println("OOOLLLd with new data" + amountItem);


        pathAllFile = new String[amountItem];
        sizeAllFile = new double[amountItem];
        // Only counts are compared: with an old count of 10, deleting one video and adding another
        // still gives 10 and reports no new files.
        if (amountItem > oldamount) {

            Toast.makeText(getApplicationContext(), "New Files Availabe", Toast.LENGTH_SHORT).show();
        } else {

            Toast.makeText(getApplicationContext(), "New Files Not Availabe", Toast.LENGTH_SHORT).show();
        }
        for (int i = 0; i < amountItem; i++) {
            allFiles.moveToPosition(i);
            pathAllFile[i] = allFiles.getString(dataColumn);
            // MediaStore sizes are in bytes, so dividing by 1024 gives KB, for example 5242880
            // bytes becomes 5120.0.
            sizeAllFile[i] = allFiles.getDouble(sizeColumn) / 1024;
            Log.i("", "Data: " + pathAllFile[i] + " | Size:" + sizeAllFile[i]);
        }

    }

    /**
     * Dispatches one of three steps. CHECK_AVAILABLE starts the space task, whose listener calls
     * back here with BACKUP.
     */
    public void ActivityManagement(MANAGE_APP wayOfManage) {

        switch (wayOfManage) {

            case CHECK_AVAILABLE:
                // The space task sums sizeAllFile and reports the total to onCheckAvailable.
                checkSpaceTask = new AvailableStorageAsyncTask(this, onCheckAvailable, sizeAllFile);
                checkSpaceTask.execute();

                break;

            case BACKUP:
                // Backup needs defaultDir to exist or be creatable, and it writes the listed files
                // to the fileCompress path.
                if (isCheckStoragePath()) {
                    backUpTask = new BackUpAsyncTask(this, onBackup, pathAllFile, fileCompress);
                    backUpTask.execute();

                } else {
                    showDialog(titleMessage, getString(R.string.msg_not_exist_path_backup));
                }
                break;

            case RESTORE:
                // Restore needs the file at fileCompress to exist and extracts it into
                // fileExtract.
                if (isCheckCompressExist()) {
                    restoreTask = new RestoreAsyncTask(this, onRestore, new File(fileCompress), new File(fileExtract));
                    restoreTask.execute();

                } else {
                    showDialog(titleMessage, getString(R.string.msg_not_exist_path_restore));
                }
                break;
        }
    }


    public boolean isCheckBackupExist() {

        return new File(fileCompress).exists();
    }


    /**
     * The title argument is not applied; only the description and an OK button are shown.
     */
    public void alertMessageDialog(String title, String desc) {
        new AlertDialog.Builder(this)
                .setMessage(desc)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }

    public void showDialog(String title, String desc) {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                this, R.style.AppCompatAlertDialogStyle);
        // The title is set to empty, so the title argument passed by callers is not displayed.
        builder.setTitle("");
        builder.setMessage(desc);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        }).show();
    }

    /**
     * check over available space storage
     */
    public boolean isCheckAvailableStorage(double sizeOfAllFile) {
        // The comparison is strict, and all values are in KB: with a 1024 reserve, 5120 needed and
        // 7000 available, 6144 < 7000 gives true.
        return wantFreeSpace + sizeOfAllFile < StorageSpace.getAvailableSpaceInKB();
    }

    /**
     * check over and create storage path
     */
    public boolean isCheckStoragePath() {
        File folder = new File(defaultDir);
        // mkdir creates only the last path component, so this returns false when a parent
        // directory is missing.
        return folder.exists() || folder.mkdir();
    }

    public boolean isCheckCompressExist() {

        return new File(fileCompress).exists();
    }


}
