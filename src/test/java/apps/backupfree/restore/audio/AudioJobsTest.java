/*
 * Runs the audio backup and restore screens on the fake device of MediaTestSupport, which setUp
 * rebuilds before each test. Tap tests click and then settle, so queued background work and its
 * results on the main looper both finish before the checks. They then check the archive at
 * dir_Compress_Audio, the saved count and the latest dialog. Restore tests write that archive
 * first and expect it to be extracted into dir_ExtractAudio and then removed.
 */
package apps.backupfree.restore.audio;

import static apps.backupfree.restore.MediaTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import apps.backupfree.restore.MediaTestSupport;
import apps.backupfree.restore.R;
import apps.backupfree.restore.video.configs.ApplicationConfigs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {
    /**
     * The path the backup writes and the restore reads; writeZip and readEntry use it directly.
     */
    private final File archive = new File(ApplicationConfigs.dir_Compress_Audio);

    @Before
    public void setUp() {
        MediaTestSupport.setUp();
    }

    @Test
    public void audioScreensOpenBackupAndRestore() {
        checkMainScreensOpen(Arrays.asList(MainActivity_admob_startapp.class, MainActivity_startapp_only.class),
                BackupMenu.class, RestoreMenu.class);
    }

    @Test
    public void tapZipsEveryAudioFileAndSavesTheCount() throws Exception {
        mediaFile("a.mp3", "first song");
        mediaFile("b.mp3", "second song");
        BackupMenu activity = Robolectric.setupActivity(BackupMenu.class);

        activity.findViewById(R.id.linBackup).performClick();
        settle();

        assertEquals("first song", readEntry(archive, "a.mp3"));
        assertEquals("second song", readEntry(archive, "b.mp3"));
        // The number of archived files is saved under userId1 in myPrefsAudio; two files give 2,
        // and the default -1 would mean nothing was saved.
        assertEquals(2, activity.getSharedPreferences("myPrefsAudio", 0).getInt("userId1", -1));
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
    public void openingBackupAsksForStoragePermission() {
        checkAsksForStoragePermission(BackupMenu.class);
    }

    @Test
    public void restoreExtractsIntoData1AfterOk() throws Exception {
        writeZip(archive, "a.mp3", "first");
        RestoreMenu activity = Robolectric.setupActivity(RestoreMenu.class);

        activity.findViewById(R.id.linRestore).performClick();
        // The restore question is a custom dialog with its own OK and Cancel buttons, found on the
        // latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        settle();

        assertEquals("first", Files.readString(new File(ApplicationConfigs.dir_ExtractAudio, "a.mp3").toPath()));
        // A finished restore deletes the archive.
        assertFalse(archive.exists());
        assertEquals(activity.getString(R.string.msg_complete_restore), latestDialogMessage());
    }

    @Test
    public void restoreCancelOnlyClosesTheQuestion() throws Exception {
        writeZip(archive, "a.mp3", "first");
        RestoreMenu activity = Robolectric.setupActivity(RestoreMenu.class);

        activity.findViewById(R.id.linRestore).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        question.findViewById(R.id.btnCancel).performClick();
        settle();

        assertFalse(question.isShowing());
        // Cancel leaves the archive in place.
        assertTrue(archive.exists());
    }

    @Test
    public void restoreWithoutArchiveAsksForABackup() {
        RestoreMenu activity = Robolectric.setupActivity(RestoreMenu.class);

        activity.findViewById(R.id.linRestore).performClick();

        // With no archive there is no question; the dialog asks for a backup first.
        assertEquals(activity.getString(R.string.msg_select_backup), latestDialogMessage());
    }

    @Test
    public void autoBackupScreenZipsWithoutATap() throws Exception {
        mediaFile("a.mp3", "song");

        Robolectric.setupActivity(AutoBackupMenuAudio.class);
        // Opening the auto screen queues the backup with no tap, and settle runs it to the end.
        settle();

        assertEquals("song", readEntry(archive, "a.mp3"));
    }

    @Test
    public void recreatingTheAutoBackupScreenStartsNoSecondBackup() throws Exception {
        checkRecreatingStartsNoSecondBackup(AutoBackupMenuAudio.class, archive);
    }
}
