/*
 * Main screen of the audio backup part: its backup and restore buttons each open a separate menu
 * activity. It also holds a backup and restore pipeline. onInitPrepareFindData fills parallel path
 * and size arrays from the MediaStore audio table. ActivityManagement(CHECK_AVAILABLE) runs a size
 * task whose listener, onCheckAvailable, compares the total against free storage and then calls
 * ActivityManagement(BACKUP), which compresses the listed files into the archive path. RESTORE
 * extracts that archive into the extract directory. initConfigs must run before any of these, and
 * the data arrays must be filled before the check or the backup. The backup and restore listeners
 * share one progress dialog field.
 */
package apps.backupfree.restore.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import apps.backupfree.restore.R;
import apps.backupfree.restore.video.configs.ApplicationConfigs;
import apps.backupfree.restore.video.engines.AvailableStorageAsyncTask;
import apps.backupfree.restore.video.engines.BackUpAsyncTask;
import apps.backupfree.restore.video.engines.RestoreAsyncTask;
import apps.backupfree.restore.video.engines.StorageSpace;

import java.io.File;

public class MainActivity_admob_startapp extends Activity {

	// ------------------------
	private String fileExtract = null, fileCompress = null, defaultDir = null;
	/**
	 * Shared by the backup and restore listeners: each start callback replaces it, and finish,
	 * cancel and error dismiss whichever dialog is current.
	 */
	private ProgressDialog progress = null;
	/**
	 * Kept so the progress dialog's button can cancel the running backup; it is set back to null
	 * afterwards, so a later press cannot cancel it again.
	 */
	private BackUpAsyncTask backUpTask = null;
	private RestoreAsyncTask restoreTask = null;
	private AvailableStorageAsyncTask checkSpaceTask = null;
	private int wantFreeSpace;
	/**
	 * Parallel to sizeAllFile: index j in both arrays describes the same media row.
	 */
	private String[] pathAllFile;
	private double[] sizeAllFile;
	private String titleMessage;
	//------------------------
	private String[] projection = { MediaStore.Audio.AudioColumns.DATA,
			MediaStore.Audio.AudioColumns.SIZE };
	//------------------------
	private enum MANAGE_APP {
		CHECK_AVAILABLE, BACKUP, RESTORE
	};

	// ------------------------------------------------------------
	private void initConfigs() {
		// These paths start out null; creating a File from a null path throws
		// NullPointerException, so the existence checks depend on this running first in onCreate.
		fileExtract = ApplicationConfigs.dir_ExtractAudio;
		fileCompress = ApplicationConfigs.dir_Compress_Audio;
		defaultDir = ApplicationConfigs.defaultDirectoryAudio;
		wantFreeSpace = ApplicationConfigs.storage_free_space;// KB kept free beyond the data size
		titleMessage = getResources().getString(R.string.msg_title);
	}
	//-------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_video);
		initConfigs();
		findViewById(R.id.backup_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity_admob_startapp.this, BackupMenu.class));
			}
		});
		findViewById(R.id.btn_restore).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity_admob_startapp.this, RestoreMenu.class));
			}
		});
		findViewById(R.id.btn_contactus).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	//--------------------------------------------------------------------------------------------------------------------
	
	//--------------------------------------------------------------------------------------------------------------------
	public void onInitPrepareFindData() {
		// ---------------------------------------------------
		Cursor cursor = managedQuery(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, null);
		// Column index of the DATA column, which holds the file path;
		// getColumnIndexOrThrow fails rather than returning -1 if the column is missing.
		final int dataColumn = cursor
				.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
		final int sizeColumn = cursor
				.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE);
		// With zero rows both arrays are empty and the loop is skipped, so the size check later
		// receives an empty array.
		final int amountItem = cursor.getCount();
		pathAllFile = new String[amountItem];
		sizeAllFile = new double[amountItem];
		for (int j = 0; j < amountItem; j++) {
			// The cursor is read by absolute position, so each row is visited once, whatever
			// position the cursor started at.
			cursor.moveToPosition(j);
			pathAllFile[j] = cursor.getString(dataColumn);
			// Bytes are converted to KB to match the free-space reserve. For example, 2097152
			// bytes becomes 2048.0.
			sizeAllFile[j] = cursor.getDouble(sizeColumn) / 1024;// KB
			Log.i("", "Data: " + pathAllFile[j] + " | Size:" + sizeAllFile[j]);
		}
	}
	
	// ------------------------------------------------------------
	public void ActivityManagement(MANAGE_APP whichTask) {
		switch (whichTask) {
		case CHECK_AVAILABLE:
			// The task only totals the sizes; the actual backup starts from
			// onCheckAvailable.onFinish if enough space is left.
			checkSpaceTask = new AvailableStorageAsyncTask(this,	onCheckAvailable, sizeAllFile);
			checkSpaceTask.execute();
			break;
		case BACKUP:
			// The backup needs the default directory. If it is missing it is created first, and a
			// failed creation shows an alert instead of starting the task.
			if (isCheckStoragePath()) {
				backUpTask = new BackUpAsyncTask(this, onBackup, pathAllFile,
						fileCompress);
				backUpTask.execute();
			} else {
				alertMessageDialog(titleMessage,
						getString(R.string.msg_not_exist_path_backup));
			}
			break;
		case RESTORE:
			// Restore is only attempted when the archive file is present at fileCompress, which is
			// the same path that backup writes to.
			if (isCheckCompressExist()) {
				restoreTask = new RestoreAsyncTask(this, onRestore, new File(
						fileCompress), new File(fileExtract));
				restoreTask.execute();
			} else {
				alertMessageDialog(titleMessage,
						getString(R.string.msg_not_exist_path_restore));
			}
			break;
		}
	}

	public BackUpAsyncTask.BackUpListener onBackup = new BackUpAsyncTask.BackUpListener() {
		@Override
		public void onBackUpStart() {
			progress = new ProgressDialog(MainActivity_admob_startapp.this);
			progress.setMessage(getString(R.string.msg_wait_backup_audio));
			progress.setCancelable(false);
			// The dialog is not cancelable, so this button is the user's only way to stop the
			// backup from the dialog.
			progress.setButton(getString(R.string.pr),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
							if (backUpTask != null) {
								// cancel(true) also requests an interrupt of the worker thread.
								// Any onCancel callback comes from the task, not from here.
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
			// A null guard, because a finish, cancel or error can arrive when no start callback
			// has created the dialog.
			if (progress != null) {
				progress.dismiss();
			}
			alertMessageDialog(titleMessage,
					getString(R.string.msg_complete_backup));
		}

		@Override
		public void onCancel() {
			if (progress != null) {
				progress.dismiss();
			}
			alertMessageDialog(titleMessage,
					getString(R.string.msg_cancel_backup));
		}

		@Override
		public void onCancelError() {
			if (progress != null) {
				progress.dismiss();
			}
			alertMessageDialog(titleMessage,
					getString(R.string.msg_cancel_backup_problem));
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
		public void onFinish(double allSizeData) {
			// Enough space leads straight into the backup branch of ActivityManagement.
			if (isCheckAvailableStorage(allSizeData)) {
				ActivityManagement(MANAGE_APP.BACKUP);
			} else {
				// Shows available MB and the data size converted from KB to MB with two decimals.
				// For example, 3072 KB is shown as "3.00".
				alertMessageDialog(
						titleMessage,
						String.format(
								getString(R.string.msg_space_unavailable),
								StorageSpace.getAvailableSpaceInMB(), String
										.format("%1$.2f",
												allSizeData / 1024)));
			}
		}
	};

	public RestoreAsyncTask.RestoreListener onRestore = new RestoreAsyncTask.RestoreListener() {

		@Override
		public void onRestoreStart() {
			progress = new ProgressDialog(MainActivity_admob_startapp.this);
			progress.setMessage(getString(R.string.msg_wait_restore_video));
			progress.setCancelable(false);
			// Same cancel pattern as the backup dialog, but it stops restoreTask instead.
			progress.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.pr),
					new DialogInterface.OnClickListener() {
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
			alertMessageDialog(titleMessage,
					getString(R.string.msg_complete_restore));
		}

		@Override
		public void onCancel() {
			if (progress != null) {
				progress.dismiss();
			}
			alertMessageDialog(titleMessage,
					getString(R.string.msg_cancel_restore));
		}

		@Override
		public void onRestoreError() {
			if (progress != null) {
				progress.dismiss();
			}
			alertMessageDialog(titleMessage,
					getString(R.string.msg_cancel_restore_problem));
		}
	};

	// ------------------------------------------------------------
	public boolean isCheckBackupExist() {
		// check exist backup
		return new File(fileCompress).exists();
	}

	public void alertMessageDialog(String title, String desc) {
		// A single dismiss button closes the dialog. Every outcome of backup, restore and the
		// space check is reported through this.
		new AlertDialog.Builder(this).setTitle(title).setMessage(desc)
				.setPositiveButton("YYYYYYYYY",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}).show();
	}

	/**
	 * Strict comparison: the data plus the reserve must be smaller than the free space. With a
	 * reserve of 10240, data of 50000 and 60240 KB free, 60240 < 60240 is false, so the backup is
	 * refused.
	 */
	public boolean isCheckAvailableStorage(double sizeOfData) {
		return (wantFreeSpace + sizeOfData) < StorageSpace
				.getAvailableSpaceInKB();
	}

	public boolean isCheckStoragePath() {
		// mkdir creates only the last path element, so it returns false if a parent directory is
		// missing.
		File defaultHome = new File(defaultDir);
		if (defaultHome.exists()) {
			return true;
		} else {
			// if not exist, create the default directory
			return defaultHome.mkdir();
		}
	}

	public boolean isCheckCompressExist() {
		// Only checks that something exists at the path; a directory with that name also passes.
		return new File(fileCompress).exists();
	}

	// --------------------------------------------------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();
	};

	@Override
	public void onPause() {
		super.onPause();
	};
	public void onBackPressed() {
		super.onBackPressed();
	}

	
	//--------------------------
	
}
