/*
 * Scans the device's audio library and backs up every file found, once when the screen is first
 * created and again each time the backup row is tapped; a restore branch exists alongside.
 * onInitPrepareFindData fills the shared pathAllFile and sizeAllFile arrays from MediaStore, then
 * ActivityManagement starts an AvailableStorageAsyncTask with the sizes. Its listener
 * onCheckAvailable checks the total plus a configured margin against free space, and either
 * re-enters ActivityManagement with BACKUP or reports the shortfall. The backup and restore
 * listeners share one progress dialog, creating it at start and dismissing it on finish, cancel or
 * error before showing a result dialog.
 */
package apps.backupfree.restore.audio;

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

public class AutoBackupMenuAudio extends AppCompatActivity{
	
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	Context context;
    InterstitialAd mInterstitialAd1;
	/**
	 * Filled by initConfigs: fileCompress is the archive path, used as the backup destination and
	 * as the restore source, fileExtract is where a restore unpacks to, and defaultDir is the
	 * folder made before a backup.
	 */
	private String fileCompress,fileExtract,defaultDir,titleMessage;
	private int wantFreeSpace;

	Toolbar toolbar;
    /**
     * Parallel arrays indexed by cursor position, with sizes in KB; each scan replaces both, and
     * they stay null until the first scan.
     */
    private String[] pathAllFile;
    private double[] sizeAllFile;
    /**
     * Shared by the backup and restore listeners; only the most recently created dialog is held
     * here, and that one is what onDestroy dismisses.
     */
    private ProgressDialog progress;
    private AvailableStorageAsyncTask checkSpaceTask;
    private BackUpAsyncTask backUpTask;
    private RestoreAsyncTask restoreTask;
    
    /**
     * CHECK_AVAILABLE reaches BACKUP only through onCheckAvailable.onFinish; nothing in this class
     * starts RESTORE.
     */
    private enum MANAGE_APP {CHECK_AVAILABLE, BACKUP, RESTORE};
    
    /**
     * Sizes in this class are kept in KB, so the 10000 KB margin is roughly 10 MB of headroom
     * required beyond the audio total.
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
		context = this;
		// Only at the first creation: a screen recreated while that backup runs starts no second one.
		if (savedInstanceState == null)
			autoBackAudio();
		/*** Adding Admob***/
        if(Epic_const.isActive_adMob)

        {

            NativeExpressAdView adView = (NativeExpressAdView) this.findViewById(R.id.adView1);
            AdRequest request = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_ID")
                    .build();
            adView.loadAd(request);
        }

		toolbar= (Toolbar) findViewById(R.id.toolbarBackup);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		toolbar.setBackgroundResource(R.color.colorPrimary);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AutoBackupMenuAudio.this.finish();
            }
        });
        
        // The CHECK_AVAILABLE branch run by autoBackAudio above reads only sizeAllFile; these
        // config fields are read by the space check result and the BACKUP and RESTORE branches.
        initConfigs();
        findViewById(R.id.linBackup).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rescanning on each tap picks up audio added since the last scan, then runs the
                // same chain as autoBackAudio.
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
    private String[] projection = new String[] {
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE,
    };

    public void onInitPrepareFindData() {
        // No selection or sort order is given, so every audio row the media store holds is
        // returned, with just the path and size columns.
        Cursor cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

        // Get the column index of the Data we need
        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);

        // With zero rows the arrays below are empty and the space check gets no sizes.
        int amountItem = cursor.getCount();

        SharedPreferences myPrefs = this.getSharedPreferences("myPrefsAudio", this.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();

        // The row count is saved under "userId1" in the private "myPrefsAudio" file; commit writes
        // it synchronously before the scan continues.
        prefsEditor.putInt("userId1", amountItem);

        // Commit the edits!
        prefsEditor.commit();

        // Both arrays are sized to the row count, so index i in one always matches index i in the
        // other.
        pathAllFile = new String[amountItem];
        sizeAllFile = new double[amountItem];

        for (int i = 0; i < amountItem; i++) {
            cursor.moveToPosition(i);
            pathAllFile[i] = cursor.getString(dataColumn);
            // MediaStore reports bytes, so dividing by 1024 gives KB; for example 5,242,880 bytes
            // becomes 5120.0.
            sizeAllFile[i] = cursor.getDouble(sizeColumn) / 1024;
            Log.i("", "Data: " + pathAllFile[i] + " | Size:" + sizeAllFile[i]);
        }
    }
    
    public void ActivityManagement(MANAGE_APP wayOfManage) {
        switch(wayOfManage) {
            case CHECK_AVAILABLE:
                // The result comes back as a KB total in onCheckAvailable.onFinish, which decides
                // whether to go on to BACKUP.
                checkSpaceTask = new AvailableStorageAsyncTask(AutoBackupMenuAudio.this, onCheckAvailable, sizeAllFile);
                checkSpaceTask.execute();
                break;
            case BACKUP:
                // File.mkdir creates only the last path element, so if a parent of defaultDir is
                // missing the backup is not started and the error dialog appears.
                if(isCheckStoragePath()) {
                    backUpTask = new BackUpAsyncTask(AutoBackupMenuAudio.this, onBackup, pathAllFile, fileCompress);
                    backUpTask.execute();
                } else {
                    showDialog(titleMessage, getString(R.string.msg_not_exist_path_backup));
                }
                break;
            case RESTORE:
                // A restore needs the archive at fileCompress to exist; it is unpacked into
                // fileExtract.
                if(isCheckCompressExist()) {
                    restoreTask = new RestoreAsyncTask(AutoBackupMenuAudio.this, onRestore, new File(fileCompress), new File(fileExtract));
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
    
    public void alertMessageDialog(String title, String desc) {
        new AlertDialog.Builder(AutoBackupMenuAudio.this)
        .setMessage(desc)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        })
        .show();
    }
    
    /**
     * The OK button only dismisses, so these dialogs carry no follow-up action.
     */
    public void showDialog(String title, String desc) {
    	android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
        builder.setTitle("");
        builder.setMessage(desc);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        })
        .show();
    }
    
    public BackUpAsyncTask.BackUpListener onBackup = new BackUpAsyncTask.BackUpListener() {

        @Override
        public void onBackUpStart() {
            // A new dialog replaces the field on each start; setCancelable(false) blocks back and
            // outside taps, leaving the button as the only way to stop the task.
            progress = new ProgressDialog(AutoBackupMenuAudio.this,R.style.AppCompatAlertDialogStyle);
            progress.setMessage(getString(R.string.msg_wait_backup_audio));
            progress.setCancelable(false);
            progress.setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.pr), new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(dialog!=null) {
                        dialog.dismiss();
                    }
                    if(backUpTask!=null) {
                        // Nulling the field after cancel(true) turns a repeated click into a
                        // no-op.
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
            // progress is set only in onBackUpStart or onRestoreStart, hence the null check before
            // dismissing.
            if(progress!=null) {
                progress.dismiss();
            }
            showDialog(titleMessage,getString(R.string.msg_complete_backup));
        }
        
        @Override
        public void onCancel() {
            if(progress!=null) {
                progress.dismiss();
            }
            showDialog(titleMessage,getString(R.string.msg_cancel_backup));
        }
        
        @Override
        public void onCancelError() {
            if(progress!=null) {
                progress.dismiss();
            }
            showDialog(titleMessage,getString(R.string.msg_cancel_backup_problem));
        }
    };
    
    public boolean isCheckAvailableStorage(double sizeOfAllFile) {
        // Both sides are in KB; for example, with a margin of 10000 and a total of 50000, more
        // than 60000 KB must be free, and exactly 60000 fails because the test is strict.
        return ((wantFreeSpace + sizeOfAllFile) < StorageSpace.getAvailableSpaceInKB());
    }
    public boolean isCheckStoragePath() {
        File folder = new File(defaultDir);
        boolean success = true;
        if(!folder.exists()) {
            // Success stays true when the folder already exists, so only a failed mkdir blocks the
            // backup.
            success = folder.mkdir();
        }
        return success;
    }
    public boolean isCheckCompressExist() {
        return new File(fileCompress).exists();
    }
    
    public AvailableStorageAsyncTask.AvailableStorageListener onCheckAvailable = new AvailableStorageAsyncTask.AvailableStorageListener() {
        
        @Override
        public void onStart() {
            
        }
        
        @Override
        public void onProcess() {

        }
        
        @Override
        public void onFinish(double sizeOfAllKB) {
            // Only enough space leads on to BACKUP, which calls ActivityManagement again from this
            // callback.
            if(isCheckAvailableStorage(sizeOfAllKB)) {
                ActivityManagement(MANAGE_APP.BACKUP);
            } else {
                // Free space is shown in MB as StorageSpace returns it, and the needed size is
                // converted from KB with two decimals; for example, 51200 KB shows as "50.00".
                showDialog(titleMessage, String.format(getString(R.string.msg_space_unavailable), StorageSpace.getAvailableSpaceInMB(), String.format("%1$.2f", sizeOfAllKB / 1024)));
            }
        }
    };
    
    public RestoreAsyncTask.RestoreListener onRestore = new RestoreAsyncTask.RestoreListener() {
        
        @Override
        public void onRestoreStart() {
            // This mirrors onBackUpStart, but the button is set through the single-argument
            // setButton overload.
            progress = new ProgressDialog(AutoBackupMenuAudio.this,R.style.AppCompatAlertDialogStyle);
            progress.setMessage(getString(R.string.msg_wait_restore_video));
            progress.setCancelable(false);
            progress.setButton(getString(R.string.pr), new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(dialog!=null) {
                        dialog.dismiss();
                    }
                    if(restoreTask!=null) {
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
            if(progress!=null) {
                progress.dismiss();
            }
            showDialog(titleMessage,getString(R.string.msg_complete_restore));
        }
        
        @Override
        public void onCancel() {
            if(progress!=null) {
                progress.dismiss();
            }
            showDialog(titleMessage,getString(R.string.msg_cancel_restore));
        }
        
        @Override
        public void onRestoreError() {
            if(progress!=null) {
                progress.dismiss();
            }
            showDialog(titleMessage,getString(R.string.msg_cancel_restore_problem));
        }
    };
    /**
     * Called only on first creation from onCreate; it does the same scan-then-check as a tap on
     * the backup row.
     */
    public void autoBackAudio(){
        onInitPrepareFindData();
        ActivityManagement(MANAGE_APP.CHECK_AVAILABLE);
    }

}
