/*
 * Main screen of the video backup feature: onCreate loads path and size settings from
 * ApplicationConfigs and sends the backup and restore buttons to the BackupMenu and RestoreMenu
 * screens. Backup runs in a fixed order: onInitPrepareFindData fills pathAllFile and sizeAllFile
 * from the media store, ActivityManagement(CHECK_AVAILABLE) starts a space check, and that check's
 * listener calls ActivityManagement(BACKUP) only when the space rule passes. Restore goes from
 * ActivityManagement(RESTORE) straight to a RestoreAsyncTask once the archive file exists. The
 * backup and restore listeners share the one progress field, creating it on start and dismissing
 * it before a result alert.
 */
package apps.backupfree.restore.video;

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

	/**
	 * Shared by the backup and restore listeners; each start callback replaces it, and each end
	 * callback checks it for null before dismissing it.
	 */
	private ProgressDialog progress = null;
	private String fileCompress, fileExtract,
			defaultDir, titleMessage;
	private int wantFreeSpace;
	private AvailableStorageAsyncTask checkSpaceTask;
	private BackUpAsyncTask backUpTask;
	private RestoreAsyncTask restoreTask;
	private String[] projection = new String[] {
			MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE };

	/**
	 * Filled together with sizeAllFile by onInitPrepareFindData, so index i of both arrays
	 * describes the same video; both stay null until that method runs.
	 */
	private String[] pathAllFile;
	private double[] sizeAllFile;

	private enum MANAGE_APP {
		CHECK_AVAILABLE, BACKUP, RESTORE;
	}

	public BackUpAsyncTask.BackUpListener onBackup = new BackUpAsyncTask.BackUpListener() {

		@Override
		public void onBackUpStart() {
			progress = new ProgressDialog(MainActivity_admob_startapp.this);
			progress.setMessage(getString(R.string.msg_wait_backup_video));
			// Not cancelable, so the back key cannot close the dialog and the button below is the
			// only way to stop the backup from this screen.
			progress.setCancelable(false);
			progress.setButton(getString(R.string.pr),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
							// Cancels with interruption and clears the reference, so this field no
							// longer points at a cancelled task.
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
		public void onFinish(double sizeOfAllKB) {
			// sizeOfAllKB is the total reported by the space task; the flow moves on to the backup
			// step only when it fits.
			if (isCheckAvailableStorage(sizeOfAllKB)) {
				ActivityManagement(MANAGE_APP.BACKUP);
			} else {
				// The required size is shown in MB with two decimals, for example 3072 KB becomes
				// "3.00", next to the free space in MB.
				alertMessageDialog(
						titleMessage,
						String.format(getString(R.string.msg_space_unavailable),
								StorageSpace.getAvailableSpaceInMB(),
								String.format("%1$.2f", (sizeOfAllKB / 1024))));
			}
		}

	};

	public RestoreAsyncTask.RestoreListener onRestore = new RestoreAsyncTask.RestoreListener() {

		@Override
		public void onRestoreStart() {
			progress = new ProgressDialog(MainActivity_admob_startapp.this);
			progress.setMessage(getString(R.string.msg_wait_restore_video));
			progress.setCancelable(false);
			progress.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.pr),
					new DialogInterface.OnClickListener() {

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

	/**
	 * Must run before any handler reads the path fields, which is why onCreate calls it right
	 * after setContentView.
	 */
	private void initConfigs() {
		fileExtract = ApplicationConfigs.dir_Extract;
		fileCompress = ApplicationConfigs.dir_Compress;
		defaultDir = ApplicationConfigs.defaultDirectory;
		// spare space in KB required on top of the backup size
		wantFreeSpace = ApplicationConfigs.storage_free_space;
		titleMessage = getResources().getString(R.string.msg_title);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_video);
		initConfigs();

		findViewById(R.id.backup_btn).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						startActivity(new Intent(MainActivity_admob_startapp.this, BackupMenu.class));
					}
				});

		findViewById(R.id.btn_restore).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						startActivity(new Intent(MainActivity_admob_startapp.this, RestoreMenu.class));
					}
				});

		findViewById(R.id.btn_contactus).setOnClickListener(
				new View.OnClickListener() {

					// Clicks on the contact button do nothing.
					public void onClick(View v) {
					}
				});
	}

	/**
	 * Queries the external video table for path and size and copies every row into the two arrays;
	 * it must run before CHECK_AVAILABLE or BACKUP, which hand those arrays on. With no videos
	 * both arrays are empty and the loop is skipped.
	 */
	public void onInitPrepareFindData() {

		Cursor cursor = managedQuery(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, null);

		int dataColumn = cursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		int sizeColumn = cursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
		int countCursor = cursor.getCount();
		pathAllFile = new String[countCursor];
		sizeAllFile = new double[countCursor];
		for (int i = 0; i < countCursor; i++) {
			cursor.moveToPosition(i);
			pathAllFile[i] = cursor.getString(dataColumn);
			// MediaStore SIZE is in bytes, so dividing by 1024 gives KB: a 2,097,152-byte video is
			// stored as 2048.0.
			sizeAllFile[i] = cursor.getDouble(sizeColumn) / 1024;
			Log.i("", "Data: " + pathAllFile[i] + " | Size:" + sizeAllFile[i]);
		}
	}

	/**
	 * CHECK_AVAILABLE starts the space task, BACKUP makes sure defaultDir exists and then starts
	 * the backup writing to fileCompress, and RESTORE extracts fileCompress into fileExtract only
	 * if that archive exists. A failed precondition ends in an alert instead of a task.
	 */
	public void ActivityManagement(MANAGE_APP wayOfManage) {
		switch (wayOfManage) {
		case CHECK_AVAILABLE: {
			checkSpaceTask = new AvailableStorageAsyncTask(
					MainActivity_admob_startapp.this, onCheckAvailable, sizeAllFile);
			checkSpaceTask.execute();
		}
			break;
		case BACKUP:

			if (isCheckStoragePath()) {

				backUpTask = new BackUpAsyncTask(MainActivity_admob_startapp.this,
						onBackup, pathAllFile, fileCompress);
				backUpTask.execute();
			} else {
				alertMessageDialog(titleMessage,
						getString(R.string.msg_not_exist_path_backup));
			}
			break;
		case RESTORE:

			if (isCheckCompressExist()) {
				restoreTask = new RestoreAsyncTask(MainActivity_admob_startapp.this,
						onRestore, new File(fileCompress), new File(fileExtract));
				restoreTask.execute();
			} else {
				alertMessageDialog(titleMessage,
						getString(R.string.msg_not_exist_path_restore));
			}
			break;
		}
	}

	public boolean isCheckBackupExist() {
		return (new File(fileCompress).exists());
	}

	/**
	 * Every outcome here (success, cancel, error, missing path, low space) ends in this one-button
	 * alert.
	 */
	public void alertMessageDialog(String title, String desc) {
		new AlertDialog.Builder(MainActivity_admob_startapp.this).setTitle(title).setMessage(desc)
				.setPositiveButton("YYYYYYYYY", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}).show();
	}

	/**
	 * Strict comparison in KB: with wantFreeSpace 1024 and a 2048 KB backup, more than 3072 KB
	 * must be free, so exactly 3072 fails.
	 */
	public boolean isCheckAvailableStorage(double sizeOfAllFile) {
		return (wantFreeSpace + sizeOfAllFile) < StorageSpace
				.getAvailableSpaceInKB();
	}

	/**
	 * Returns true when the folder already exists; otherwise mkdir creates only the last path
	 * segment, so a missing parent gives false and BACKUP shows the path alert.
	 */
	public boolean isCheckStoragePath() {
		File folder = new File(defaultDir);
		boolean success = true;
		if (!folder.exists()) {
			success = folder.mkdir();
		}
		return success;
	}

	/**
	 * Same test as isCheckBackupExist; RESTORE depends on it before opening the archive.
	 */
	public boolean isCheckCompressExist() {
		return (new File(fileCompress).exists());
	}

	/**
	 * The lifecycle and back-key overrides only delegate to Activity.
	 */
	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

}
