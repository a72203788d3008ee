/*
 * Robolectric tests of the video backup screens, which write the videos into one zip archive at
 * ApplicationConfigs.dir_Compress. Most tests create videos with mediaFile, start a backup by
 * clicking linBackup or by opening the auto-backup screen, call settle(), then read archive
 * entries and the latest dialog message. Scenarios shared with other media types are passed to
 * MediaTestSupport helpers with the screen class and this archive path.
 */
package apps.backupfree.restore.video;

import static apps.backupfree.restore.MediaTestSupport.*;
import static org.junit.Assert.assertEquals;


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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoBackupTest {
    /**
     * The archive path is taken from the app's configuration, so the tests read exactly what the
     * screens write.
     */
    private final File archive = new File(ApplicationConfigs.dir_Compress);

    @Before
    public void setUp() {
        // Shared per-test setup, run before each test.
        MediaTestSupport.setUp();
    }

    @Test
    public void videoScreensOpenBackupAndRestore() {
        checkMainScreensOpen(Arrays.asList(MainActivity_admob_startapp.class, MainActivity_startapp_only.class),
                BackupMenu.class, RestoreMenu.class);
    }

    @Test
    public void tapZipsEveryVideoUnderItsBareName() throws Exception {
        mediaFile("a.mp4", "first video");
        mediaFile("b.mp4", "second video");
        BackupMenu activity = Robolectric.setupActivity(BackupMenu.class);

        activity.findViewById(R.id.linBackup).performClick();
        settle();

        // Entries carry the bare file name, with no folder part.
        assertEquals("first video", readEntry(archive, "a.mp4"));
        assertEquals("second video", readEntry(archive, "b.mp4"));
        assertEquals(activity.getString(R.string.msg_complete_backup), latestDialogMessage());
    }

    @Test
    public void tooLittleRoomShowsBothFiguresAndWritesNothing() throws Exception {
        checkTooLittleRoom(BackupMenu.class, archive);
    }

    @Test
    public void progressButtonCancelsAndDeletesTheArchive() throws Exception {
        checkProgressButtonCancels(BackupMenu.class, archive);
    }

    @Test
    public void toastComparesWithTheCountSavedByThePreviousTap() throws Exception {
        mediaFile("a.mp4", "video");
        BackupMenu activity = Robolectric.setupActivity(BackupMenu.class);
        activity.findViewById(R.id.linBackup).performClick();
        settle();

        // A second tap with no new video is expected to report no new files.
        activity.findViewById(R.id.linBackup).performClick();
        settle();
        assertEquals("New Files Not Availabe", ShadowToast.getTextOfLatestToast());

        mediaFile("b.mp4", "new video");
        activity.findViewById(R.id.linBackup).performClick();
        settle();
        assertEquals("New Files Availabe", ShadowToast.getTextOfLatestToast());
        // After b.mp4 is added the stored count under "userId" in "myPrefsVideo" becomes 2.
        assertEquals(2, activity.getSharedPreferences("myPrefsVideo", 0).getInt("userId", -1));
    }

    @Test
    public void openingAsksForStoragePermission() {
        checkAsksForStoragePermission(BackupMenu.class);
    }

    @Test
    public void autoBackupScreenZipsWithoutATap() throws Exception {
        mediaFile("a.mp4", "video");

        // No tap is made: creating the screen alone is expected to produce the archive.
        Robolectric.setupActivity(AutoBackupMenuVideo.class);
        settle();

        assertEquals("video", readEntry(archive, "a.mp4"));
    }

    @Test
    public void recreatingTheAutoBackupScreenStartsNoSecondBackup() throws Exception {
        checkRecreatingStartsNoSecondBackup(AutoBackupMenuVideo.class, archive);
    }

    @Test
    public void sameNameInTwoFoldersKeepsBothFiles() throws Exception {
        mediaFile("x/a.mp4", "first");
        mediaFile("y/a.mp4", "second");
        BackupMenu activity = Robolectric.setupActivity(BackupMenu.class);

        activity.findViewById(R.id.linBackup).performClick();
        settle();

        assertEquals("first", readEntry(archive, "a.mp4"));
        // The second a.mp4 is stored as "2_a.mp4" so it does not overwrite the first; the test
        // expects the one in x to keep the bare name.
        assertEquals("second", readEntry(archive, "2_a.mp4"));
        assertEquals(activity.getString(R.string.msg_complete_backup), latestDialogMessage());
    }

    @Test
    public void missingFileIsNotReportedAsComplete() throws Exception {
        mediaFile("a.mp4", "video");
        // The file is removed from disk before the screen opens.
        mediaFile("gone.mp4", "deleted since the scan").delete();
        BackupMenu activity = Robolectric.setupActivity(BackupMenu.class);

        activity.findViewById(R.id.linBackup).performClick();
        settle();

        // A file that cannot be backed up yields the problem message, not the completion message.
        assertEquals(activity.getString(R.string.msg_cancel_backup_problem), latestDialogMessage());
    }
}
