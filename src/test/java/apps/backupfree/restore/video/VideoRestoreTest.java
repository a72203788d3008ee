/*
 * Robolectric tests of RestoreMenu, which extracts the zip archive at
 * ApplicationConfigs.dir_Compress into dir_Extract once a confirmation dialog is answered. setUp
 * opens the screen before each test, and each test writes its archive afterwards, so the archive
 * is looked up at tap time. tapRestore clicks linRestore and returns the latest dialog, which
 * carries btnOK and btnCancel when an archive exists.
 */
package apps.backupfree.restore.video;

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
public class VideoRestoreTest {
    private final File archive = new File(ApplicationConfigs.dir_Compress);
    private RestoreMenu activity;

    @Before
    public void setUp() {
        MediaTestSupport.setUp();
        // Created before any archive is written, so the screen must not depend on the archive
        // existing at creation.
        activity = Robolectric.setupActivity(RestoreMenu.class);
    }

    private Dialog tapRestore() {
        activity.findViewById(R.id.linRestore).performClick();
        // With an archive this is the question dialog; without one a message asks for a backup
        // instead.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void okExtractsEveryEntryAndDeletesTheArchive() throws Exception {
        writeZip(archive, "a.mp4", "first", "b.mp4", "second");

        tapRestore().findViewById(R.id.btnOK).performClick();
        settle();

        assertEquals("first", Files.readString(new File(ApplicationConfigs.dir_Extract, "a.mp4").toPath()));
        assertEquals("second", Files.readString(new File(ApplicationConfigs.dir_Extract, "b.mp4").toPath()));
        // A complete extraction deletes the archive.
        assertFalse(archive.exists());
        assertEquals(activity.getString(R.string.msg_complete_restore), latestDialogMessage());
    }

    @Test
    public void withoutArchiveAsksForABackup() {
        tapRestore();

        assertEquals(activity.getString(R.string.msg_select_backup), latestDialogMessage());
    }

    @Test
    public void cancelClosesTheQuestionAndKeepsTheArchive() throws Exception {
        writeZip(archive, "a.mp4", "first");

        Dialog question = tapRestore();
        question.findViewById(R.id.btnCancel).performClick();
        settle();

        assertFalse(question.isShowing());
        assertTrue(archive.exists());
        assertFalse(new File(ApplicationConfigs.dir_Extract, "a.mp4").exists());
    }

    @Test
    public void entryClimbingOutOfTheFolderIsNotWritten() throws Exception {
        // The entry "../x" names a path outside the extract folder; the ordinary entry after it
        // must still be extracted.
        writeZip(archive, "../x", "outside", "a.mp4", "first");

        tapRestore().findViewById(R.id.btnOK).performClick();
        settle();

        assertFalse(new File(ApplicationConfigs.defaultDirectory, "x").exists());
        assertTrue(new File(ApplicationConfigs.dir_Extract, "a.mp4").exists());
    }

    @Test
    public void archiveCutShortIsKeptAndNotReportedAsComplete() throws Exception {
        writeZip(archive, "a.mp4", "first");
        // Keeps only the first 40 bytes, so the archive ends partway through its first entry and
        // extraction fails.
        Files.write(archive.toPath(), Arrays.copyOf(Files.readAllBytes(archive.toPath()), 40));

        tapRestore().findViewById(R.id.btnOK).performClick();
        settle();

        // A failed extraction keeps the archive and shows the problem message instead of
        // completion.
        assertTrue(archive.exists());
        assertEquals(activity.getString(R.string.msg_cancel_restore_problem), latestDialogMessage());
    }
}
