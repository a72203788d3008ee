/*
 * An Android screen that restores backed-up videos by unpacking a compressed archive into an
 * extraction folder, and that also holds the steps for backing videos up into that archive. A tap
 * on the restore row checks that the archive exists, asks for confirmation in a custom dialog,
 * then ActivityManagement starts RestoreAsyncTask, whose listener shows a progress dialog and
 * reports the result. For backup, onInitPrepareFindData must first fill the path and size arrays,
 * and then CHECK_AVAILABLE starts a space check whose finish callback moves on to BACKUP. Paths
 * come from initConfigs, and the backup and restore listeners share one progress field.
 */
package apps.backupfree.restore.video;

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

public class RestoreMenu extends AppCompatActivity{

	/**
	 * Copied from ApplicationConfigs in initConfigs. fileCompress is the archive that backup
	 * writes and restore reads, and fileExtract is where restore unpacks it.
	 */
	private String 					fileExtract, fileCompress, defaultDir;
	/**
	 * Parallel with pathAllFile: index i holds the size in KB of the video at pathAllFile[i]. Both
	 * arrays stay null until onInitPrepareFindData runs.
	 */
	private double[]  			 	sizeAllFile;
	private String[] 				pathAllFile;

	private RestoreAsyncTask        restoreTask;
	private BackUpAsyncTask         backUpTask;
	private AvailableStorageAsyncTask   checkSpaceTask;

	/**
	 * Extra KB that must stay free on top of the backup size, as checked in
	 * isCheckAvailableStorage.
	 */
	private int      				wantFreeSpace;
	private String	 				titleMessage;
	/**
	 * Set by whichever start callback ran last, and dismissed by the finish, cancel and error
	 * callbacks of both listeners.
	 */
	private ProgressDialog        	progress;
	Context context;
	Toolbar toolbar;

	private enum MANAGE_APP  {
		CHECK_AVAILABLE, BACKUP, RESTORE
	};

	private void initConfigs()
	{
		fileExtract  	= ApplicationConfigs.dir_Extract;
		fileCompress    = ApplicationConfigs.dir_Compress;
		defaultDir      = ApplicationConfigs.defaultDirectory;
		wantFreeSpace   = ApplicationConfigs.storage_free_space;
		titleMessage    = getResources().getString(R.string.msg_title);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restore_video);

		context = this;

		if (Epic_const.isActive_adMob) {
			NativeExpressAdView adView = (NativeExpressAdView)this.findViewById(R.id.adView1);
			final AdRequest request = new AdRequest.Builder()
					.addTestDevice("YOUR_DEVICE_ID")
					.build();
			adView.loadAd(request);
		}
		toolbar = (Toolbar)findViewById( R.id.toolbarRestore);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setBackgroundResource(R.color.colorPrimary);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RestoreMenu.this.finish();
			}
		});

		// Must run before any click, because the restore handler reads fileCompress.
		initConfigs();
		findViewById(R.id.linRestore).setOnClickListener( new View.OnClickListener()
		{
			public void onClick(View v) {
				// The confirmation dialog appears only when the archive file exists; otherwise a
				// message asks the user to pick a backup first.
				if(isCheckBackupExist()){
					final Dialog dialog = new Dialog(context);
					dialog.setContentView(R.layout.custom_dialog_video);
					Button dialogButtonCancel = (Button) dialog.findViewById(R.id.btnCancel);
					Button dialogButtonOk = (Button) dialog.findViewById(R.id.btnOK);
					// if button is clicked, close the custom dialog
					dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialogButtonOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// ActivityManagement checks again that the archive exists before the
							// task starts.
							ActivityManagement(MANAGE_APP.RESTORE);
							dialog.dismiss();
						}
					});
					dialog.show();
				} else{
					showDialog(titleMessage, getString(R.string.msg_select_backup));
				}
			}
		});

	}
	private String[] projection  = {MediaStore.Video.VideoColumns.DATA,MediaStore.Video.VideoColumns.SIZE};
	public void onInitPrepareFindData()
	{
		// managedQuery leaves the cursor to the activity to manage, so it is not closed here.
		@SuppressWarnings("deprecation")
		Cursor cursor           = managedQuery( MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, null);
		int column_index_data   = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
		int column_size         = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);
		// Both arrays are sized to the row count, so with no videos they are empty rather than
		// null.
		int amountItem          = cursor.getCount();

		pathAllFile             = new String[amountItem];
		sizeAllFile             = new double[amountItem];

		for (int i = 0; i < amountItem; i++) {
			cursor.moveToPosition(i);
			pathAllFile[i]              = cursor.getString(column_index_data);
			// The size column is in bytes, so dividing by 1024 gives KB; for example, 2097152
			// bytes becomes 2048.0.
			sizeAllFile[i]              = cursor.getDouble(column_size) / 1024.; // convert to kb
			Log.i("", "Data: " + pathAllFile[i] + " | Size:" + sizeAllFile[i]);
		}
	}
	public void ActivityManagement(MANAGE_APP wayOfManage)
	{
		switch (wayOfManage) {

			// Reads sizeAllFile, so onInitPrepareFindData must have run. The total comes back
			// through onCheckAvailable.onFinish, which chains to BACKUP.
			case CHECK_AVAILABLE://check available space in phone
				checkSpaceTask  = new AvailableStorageAsyncTask(this,
						onCheckAvailable, sizeAllFile);
				checkSpaceTask.execute();
				break;

			case BACKUP: //compressed process
				// Backup starts only if defaultDir exists or can be created.
				if(isCheckStoragePath()){
					backUpTask      = new BackUpAsyncTask(this, onBackup,
							pathAllFile, fileCompress);
					backUpTask.execute();
				}else
					showDialog(titleMessage, getString(R.string.msg_not_exist_path_backup));

				break;

			case RESTORE: // recovery process
				if(isCheckCompressExist()){
					// Unpacks the archive at fileCompress into fileExtract; results arrive through
					// onRestore.
					restoreTask = new RestoreAsyncTask(this, onRestore, new File(fileCompress),new File(fileExtract));
					restoreTask.execute();
				}else
					showDialog(titleMessage, getString(R.string.msg_not_exist_path_restore));

				break;

			default:
				break;
		}
	}
	public boolean isCheckBackupExist()
	{
		return new File(fileCompress).exists();
	}
	/**
	 * Shows desc in a platform AlertDialog whose orange OK button dismisses it.
	 */
	public void alertMessageDialog(String title, String desc){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(desc)
				.setPositiveButton(Html.fromHtml("<font color='#FF7F27'>OK</font>"), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(dialog != null) dialog.dismiss();
					}
				}).show();
	}
	/**
	 * Shows desc in a support-library dialog styled with AppCompatAlertDialogStyle; its OK button
	 * dismisses it.
	 */
	public void showDialog(String title, String desc){
		android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		alertDialog.setTitle("");
		alertDialog.setMessage(desc);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(dialog != null) dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Category : check available space in phone
	 * */
	public boolean isCheckAvailableStorage(double sizeOfAllFile){
		// Both sides are in KB. For example, with wantFreeSpace at 51200 and a backup of 100000
		// KB, more than 151200 KB must be available.
		return wantFreeSpace + sizeOfAllFile < StorageSpace.getAvailableSpaceInKB();
	}
	/**
	 * Category : check exist default path
	 * */
	public boolean isCheckStoragePath()
	{
		File dir                = new File(defaultDir);
		// mkdir creates only the last folder, so this returns false when the parent folder is
		// missing.
		return dir.exists() || dir.mkdir();
	}
	/**
	 * Category : check exist compress file
	 * */
	public boolean isCheckCompressExist()
	{
		return new File(fileCompress).exists();
	}
	/**
	 * Category : manage backup process
	 * */
	public BackUpAsyncTask.BackUpListener onBackup = new BackUpAsyncTask.BackUpListener()
	{
		@Override
		public void onBackUpStart() {
			// Back presses and outside touches do not close it. Its button dismisses it and
			// cancels backUpTask with interruption, and clearing the field makes a second press do
			// nothing.
			progress = new ProgressDialog(RestoreMenu.this, R.style.AppCompatAlertDialogStyle);
			progress.setMessage(getString(R.string.msg_wait_backup_video));
			progress.setCancelable(false);
			progress.setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.pr),
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(dialog != null) dialog.dismiss();
							if(backUpTask != null){
								backUpTask.cancel(true);
								backUpTask = null;
							}
						}
					});
			progress.show();
		}
		@Override
		public void onProcess() {}
		@Override
		public void onFinish() {

			// The null check covers a callback that arrives before onBackUpStart has made the
			// dialog.
			if(progress != null) progress.dismiss();
			showDialog(titleMessage, getString(R.string.msg_complete_backup));
		}

		@Override
		public void onCancel() {
			if(progress != null) progress.dismiss();
			showDialog(titleMessage, getString(R.string.msg_cancel_backup));
		}

		@Override
		public void onCancelError() {
			if(progress != null) progress.dismiss();
			showDialog(titleMessage, getString(R.string.msg_cancel_backup_problem));
		}
	};

	/**
	 * Category : manage check available process
	 * */
	public AvailableStorageAsyncTask.AvailableStorageListener onCheckAvailable = new AvailableStorageAsyncTask.AvailableStorageListener()
	{
		@Override
		public void onStart() {}

		@Override
		public void onProcess() {}

		@Override
		public void onFinish(double sizeOfAllKB)
		{
			// With enough space, backup starts at once. Otherwise the message shows the free space
			// in MB and the needed size in MB to two decimals; for example, 3072 KB appears as
			// 3.00.
			if(isCheckAvailableStorage(sizeOfAllKB)){
				ActivityManagement(MANAGE_APP.BACKUP);
			}
			else {
				showDialog(titleMessage,
						String.format(getString(R.string.msg_space_unavailable),
								StorageSpace.getAvailableSpaceInMB(), String.format("%1$.2f",sizeOfAllKB / 1024.)));
			}
		}
	};

	/**
	 * Category : manage restore process
	 * */
	public RestoreAsyncTask.RestoreListener onRestore = new RestoreAsyncTask.RestoreListener()
	{

		@Override
		public void onRestoreStart() {
			// Works like the backup progress dialog, but its button cancels restoreTask.
			progress = new ProgressDialog(RestoreMenu.this, R.style.AppCompatAlertDialogStyle);
			progress.setMessage(getString(R.string.msg_wait_restore_video));
			progress.setCancelable(false);
			progress.setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.pr),
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(dialog != null) dialog.dismiss();
							if(restoreTask != null) {
								restoreTask.cancel(true);
								restoreTask = null;
							}
						}
					});
			progress.show();
		}
		@Override
		public void onProcess() {}

		@Override
		public void onFinish() {
			// Closes the progress dialog before the result message so the two do not stack.
			if(progress != null) progress.dismiss();
			showDialog(titleMessage, getString(R.string.msg_complete_restore));
		}

		@Override
		public void onCancel() {
			if(progress != null) progress.dismiss();
			showDialog(titleMessage,getString(R.string.msg_cancel_restore));
		}

		@Override
		public void onRestoreError() {
			if(progress != null) progress.dismiss();
			showDialog(titleMessage, getString(R.string.msg_cancel_restore_problem));
		}
	};
}
