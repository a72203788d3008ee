/*
 * Activity screen that restores audio from a compressed backup file, and can also back up every
 * audio file listed in the media store. Tapping the restore row checks that the backup file exists
 * and asks for confirmation in a custom dialog. It then runs a RestoreAsyncTask, whose listener
 * drives a shared progress dialog and the result messages. Backup is a chain of steps.
 * onInitPrepareFindData must fill the path and size arrays first. CHECK_AVAILABLE then runs a
 * space check, and its listener moves on to BACKUP only when enough storage is free.
 */
package apps.backupfree.restore.audio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import apps.backupfree.restore.Epic_const;
import apps.backupfree.restore.R;
import apps.backupfree.restore.video.configs.ApplicationConfigs;
import apps.backupfree.restore.video.engines.AvailableStorageAsyncTask;
import apps.backupfree.restore.video.engines.BackUpAsyncTask;
import apps.backupfree.restore.video.engines.RestoreAsyncTask;
import apps.backupfree.restore.video.engines.StorageSpace;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;

public class RestoreMenu extends AppCompatActivity {

    /**
     * Selects which branch ActivityManagement runs: the space check, the backup, or the restore.
     */
    private enum MANAGE_APP {CHECK_AVAILABLE, BACKUP, RESTORE}

    Context context;
    Toolbar toolbar;
    /**
     * Added to a total already in KB and compared against free space in KB, so it is treated as a
     * KB margin.
     */
    private int wantFreeSpace;
    /**
     * Parallel arrays filled by onInitPrepareFindData: index x of both refers to the same media
     * row. Both stay null until that method has run.
     */
    private String[] pathAllFile;
    private double[] sizeAllFile;
    private String defaultDir;
    /**
     * Path of the backup archive: BACKUP writes it, RESTORE reads it, and its existence decides
     * whether restore is offered.
     */
    private String fileCompress;
    private String fileExtract;

    /**
     * Shared by the backup and restore listeners. Each start callback replaces it, and each end
     * callback dismisses whichever dialog it currently holds.
     */
    private ProgressDialog progress;

    private String titleMessage;

    /**
     * Task references are kept so the progress dialog's button can cancel the running task.
     */
    private BackUpAsyncTask backUpTask;
    private RestoreAsyncTask restoreTask;
    private AvailableStorageAsyncTask checkSpaceTask;

    /**
     * Must run before any click handler reads these fields, since the handlers use the paths and
     * titleMessage.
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
        setContentView(R.layout.restore_audio);

        context = this;

        //ads******************************************************************************
        if (Epic_const.isActive_adMob) {
            // The native ad is only requested when the global ad flag is on; otherwise the view is
            // left empty.
            NativeExpressAdView adView = (NativeExpressAdView) this.findViewById(R.id.adView1);
            //Add test devices to avoid getting real ads
            AdRequest request = new AdRequest.Builder()
                    .addTestDevice("YOUR_DEVICE_ID")
                    .build();
            adView.loadAd(request);
        }
        //ads******************************************************************************
        toolbar = (Toolbar) findViewById(R.id.toolbarRestore);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundResource(R.color.colorPrimary);
        // The toolbar's up arrow simply finishes this activity instead of navigating to a parent
        // screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Called before the restore listener is attached, so fileCompress is set by the time
        // isCheckBackupExist runs.
        initConfigs();
        findViewById(R.id.linRestore)
                .setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Without a backup archive the confirmation dialog is skipped and
                                // only a hint to create a backup is shown.
                                if (isCheckBackupExist()) {

                                    final Dialog dialog = new Dialog(context);
                                    dialog.setContentView(R.layout.custom_dialog_audio);

                                    Button dialogButtonCancel = (Button) dialog.findViewById(R.id.btnCancel);
                                    Button dialogButtonOk = (Button) dialog.findViewById(R.id.btnOK);

                                    dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });

                                    dialogButtonOk.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // RESTORE checks for the archive again before
                                            // starting, so a file removed after the first check
                                            // still leads to an error message.
                                            RestoreMenu.this.ActivityManagement(MANAGE_APP.RESTORE);
                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.show();


                                } else {
                                    showDialog(titleMessage, RestoreMenu.this.getString(R.string.msg_select_backup));
                                }
                            }
                        }
                );
    }


    /**
     * Two columns are requested: the file path and its size in bytes. Their indexes are looked up
     * by name below rather than by position.
     */
    private String[] projection = new String[]
            {
                    MediaStore.Audio.Media.DATA,                  //the path of the audio
                    MediaStore.Audio.Media.SIZE,                  //the size of the audio in number of byte
            };

    /**
     * Reads every external audio entry into pathAllFile and sizeAllFile. The managed query ties
     * the cursor's lifetime to this activity. When there are no rows, both arrays end up with
     * length zero.
     */
    public void onInitPrepareFindData() {

        //query the external storage for the path and size of every audio file
        Cursor audioCursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);

        // getColumnIndexOrThrow fails loudly if the provider does not return the requested column.
        int dataColumn = audioCursor.getColumnIndexOrThrow(
                MediaStore.Audio.Media.DATA);
        int sizeColumn = audioCursor.getColumnIndexOrThrow(
                MediaStore.Audio.Media.SIZE);


        int itemCount = audioCursor.getCount();

        pathAllFile = new String[itemCount];
        sizeAllFile = new double[itemCount];

        // Rows are visited by absolute position, so array index x always matches cursor row x.
        for (int x = 0; x < itemCount; x++) {
            //move to the filtered item of the path and size of the audio
            audioCursor.moveToPosition(x);

            pathAllFile[x] = audioCursor.getString(dataColumn);
            // Bytes are converted to KB, for example 5,242,880 bytes becomes 5120.0. The space
            // check and its message both depend on this unit.
            sizeAllFile[x] = audioCursor.getDouble(sizeColumn) / 1024; //in KB
            Log.i("", "Data: " + pathAllFile[x] + " | Size:" + sizeAllFile[x]);
        }
    }


    /**
     * Starts the task for the chosen step. Each branch stores its task in a field so that the
     * cancel button can reach it later.
     */
    public void ActivityManagement(MANAGE_APP wayOfManage) {
        switch (wayOfManage) {
            case CHECK_AVAILABLE: {

                // The task receives the per-file KB sizes and reports their total through
                // onCheckAvailable.onFinish, which may in turn call BACKUP.
                checkSpaceTask = new AvailableStorageAsyncTask(this, onCheckAvailable, sizeAllFile);
                checkSpaceTask.execute();

                break;
            }
            case BACKUP: {

                // Backup only starts when the default directory exists or could be created here.
                if (isCheckStoragePath()) {

                    backUpTask = new BackUpAsyncTask(this, onBackup, pathAllFile, fileCompress);
                    backUpTask.execute();

                } else {
                    showDialog(titleMessage, getString(R.string.msg_not_exist_path_backup));
                }

                break;
            }

            case RESTORE: {

                if (isCheckCompressExist()) {

                    // Extracts the archive at fileCompress into the fileExtract location.
                    restoreTask = new RestoreAsyncTask(this, onRestore, new File(fileCompress), new File(fileExtract));
                    restoreTask.execute();

                } else {
                    showDialog(titleMessage, getString(R.string.msg_not_exist_path_restore));
                }

                break;
            }

            default:
                break;

        }


    }

    public boolean isCheckBackupExist() {

        return new File(fileCompress).exists();

    }

    /**
     * The title argument is not shown. The OK label is coloured through HTML markup passed to
     * Html.fromHtml.
     */
    public void alertMessageDialog(String title, String desc) {
        new AlertDialog.Builder(this)
                .setMessage(desc)
                .setPositiveButton(
                        Html.fromHtml("<font color='#FF7F27'>OK</font>"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }).show();
    }

    /**
     * Used for every result message on this screen. The dialog title is set to empty, so only desc
     * is displayed.
     */
    public void showDialog(String title, String desc) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(desc);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }).show();
    }

    /**
     * Drives the UI during backup: the start callback shows a non-cancelable progress dialog, and
     * each end callback dismisses it and reports the outcome.
     */
    public BackUpAsyncTask.BackUpListener onBackup = new BackUpAsyncTask.BackUpListener() {

        @Override
        public void onBackUpStart() {
            progress = new ProgressDialog(RestoreMenu.this, R.style.AppCompatAlertDialogStyle);
            progress.setMessage(getString(R.string.msg_wait_backup_audio));
            progress.setCancelable(false);
            // Because setCancelable(false) blocks back-press dismissal, this button is the only
            // way to stop a backup from the dialog.
            progress.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.pr), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    if (backUpTask != null) {
                        // Cancelling with interruption asks the task to stop. Clearing the field
                        // afterwards makes a second press do nothing.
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

            // Null-checked because progress is only created in a start callback.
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
     * Only onFinish acts here; it decides between starting the backup and reporting a lack of
     * space.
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
                // Fills the message with the free space in MB and the required size in MB to two
                // decimals, for example 15360 KB becomes "15.00".
                showDialog(
                        titleMessage,
                        String.format(getString(R.string.msg_space_unavailable)
                                , StorageSpace.getAvailableSpaceInMB()
                                , String.format("%1$.2f", sizeOfAllKB / 1024)));
            }

        }
    };

    /**
     * Mirrors onBackup for restore: a non-cancelable progress dialog whose button cancels
     * restoreTask, then one message for finish, cancel or error.
     */
    public RestoreAsyncTask.RestoreListener onRestore = new RestoreAsyncTask.RestoreListener() {
        @Override
        public void onRestoreStart() {

            progress = new ProgressDialog(RestoreMenu.this, R.style.AppCompatAlertDialogStyle);
            progress.setMessage(getString(R.string.msg_wait_restore_video));
            progress.setCancelable(false);
            progress.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.pr), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    if (restoreTask != null) {
                        // Same pattern as the backup cancel: the running restore is interrupted
                        // and the reference is dropped.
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

    /**
     * This is a strict comparison. With wantFreeSpace 1024 and a total of 5120 KB, more than 6144
     * KB must be available.
     */
    public boolean isCheckAvailableStorage(double sizeOfAllFile) {
        return wantFreeSpace + sizeOfAllFile < StorageSpace.getAvailableSpaceInKB();
    }

    /**
     * Returns true if the directory already exists. Otherwise it tries mkdir, which creates only
     * the last path segment, so the result is false if the parent is missing or creation fails.
     */
    public boolean isCheckStoragePath() {

        boolean result = false;

        File backupDefaultDir = new File(defaultDir);

        if (backupDefaultDir.exists()) {
            result = true;
        } else {
            result = backupDefaultDir.mkdir();
        }

        return result;
    }

    /**
     * Performs the same existence check as isCheckBackupExist and is used inside
     * ActivityManagement to gate RESTORE.
     */
    public boolean isCheckCompressExist() {

        return new File(fileCompress).exists();
    }
}
