package apps.backupfree.restore.video;

import static apps.backupfree.restore.MediaTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import apps.backupfree.restore.MediaTestSupport;
import apps.backupfree.restore.R;
import apps.backupfree.restore.video.configs.ApplicationConfigs;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoBackupTest {
    private final File archive = new File(ApplicationConfigs.dir_Compress);

    @Before
    public void setUp() {
        MediaTestSupport.setUp();
    }

    private static String started(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void videoScreensOpenBackupAndRestore() {
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity_admob_startapp.class, MainActivity_startapp_only.class)) {
            Activity activity = Robolectric.setupActivity(screen);
            assertEquals(BackupMenu.class.getName(), started(activity, R.id.backup_btn));
            assertEquals(RestoreMenu.class.getName(), started(activity, R.id.btn_restore));
        }
    }

    @Test
    public void tapZipsEveryVideoUnderItsBareName() throws Exception {
        mediaFile("a.mp4", "first video");
        mediaFile("b.mp4", "second video");
        BackupMenu activity = Robolectric.setupActivity(BackupMenu.class);

        activity.findViewById(R.id.linBackup).performClick();
        settle();

        assertEquals("first video", readEntry(archive, "a.mp4"));
        assertEquals("second video", readEntry(archive, "b.mp4"));
        assertEquals(activity.getString(R.string.msg_complete_backup), latestDialogMessage());
    }

    @Test
    public void tooLittleRoomShowsBothFiguresAndWritesNothing() throws Exception {
        mediaFile("big.mp4", "x".repeat(1536 * 1024));
        setFreeKB(5000);
        BackupMenu activity = Robolectric.setupActivity(BackupMenu.class);

        activity.findViewById(R.id.linBackup).performClick();
        settle();

        assertEquals(activity.getString(R.string.msg_space_unavailable, 4L, "1.50"), latestDialogMessage());
        assertFalse(archive.exists());
    }

    @Test
    public void progressButtonCancelsAndDeletesTheArchive() throws Exception {
        mediaFile("a.mp4", "video");
        BackupMenu activity = Robolectric.setupActivity(BackupMenu.class);
        activity.findViewById(R.id.linBackup).performClick();
        runBackground();
        shadowOf(Looper.getMainLooper()).idle();

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runBackground();
        assertTrue(archive.exists());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(archive.exists());
        assertEquals(activity.getString(R.string.msg_cancel_backup), latestDialogMessage());
    }

    @Test
    public void toastComparesWithTheCountSavedByThePreviousTap() throws Exception {
        mediaFile("a.mp4", "video");
        BackupMenu activity = Robolectric.setupActivity(BackupMenu.class);
        activity.findViewById(R.id.linBackup).performClick();
        settle();

        activity.findViewById(R.id.linBackup).performClick();
        settle();
        assertEquals("New Files Not Availabe", ShadowToast.getTextOfLatestToast());

        mediaFile("b.mp4", "new video");
        activity.findViewById(R.id.linBackup).performClick();
        settle();
        assertEquals("New Files Availabe", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.getSharedPreferences("myPrefsVideo", 0).getInt("userId", -1));
    }

    @Test
    public void openingAsksForStoragePermission() {
        BackupMenu activity = Robolectric.setupActivity(BackupMenu.class);

        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void autoBackupScreenZipsWithoutATap() throws Exception {
        mediaFile("a.mp4", "video");

        Robolectric.setupActivity(AutoBackupMenuVideo.class);
        settle();

        assertEquals("video", readEntry(archive, "a.mp4"));
    }
}
