/*
 * Gives the media tests a controlled device. A content provider under the "media" authority
 * answers every query with the files in mediaFiles. StatFs is stubbed to a chosen free space, and
 * each AsyncTask's background work waits in background instead of running. Tests call setUp first,
 * make media with mediaFile, tap, and then drive the work with runBackground for one batch or
 * settle until nothing is queued. The check methods hold scenarios shared by the video and audio
 * tests, each taking the screen class and the archive path it writes.
 */
package apps.backupfree.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import apps.backupfree.restore.video.configs.ApplicationConfigs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device around the backup screens: the media store (files under external storage), its free
 * space, and the background thread of the AsyncTasks, which runs only when settle() says so.
 */
public class MediaTestSupport {
    /**
     * Static so that the provider, which Robolectric creates, sees the files a test adds; setUp
     * empties it.
     */
    static final List<File> mediaFiles = new ArrayList<>();
    /**
     * Filled by the overridden executor; each entry is one task's background part, not yet run.
     */
    static final List<Runnable> background = new ArrayList<>();

    /** The media store, answering both the video and the audio query with the files listed. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Has only the _data and _size columns, whatever projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_size"});
            for (File file : mediaFiles) {
                // The size is read from the file at query time, so it matches the file's content
                // when the screen queries.
                cursor.addRow(new Object[]{file.getPath(), file.length()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A fresh device: no media, no archives, the backup folders' parent present, 1 GB free. */
    public static void setUp() {
        // Both lists are static and outlive a test, so they are cleared first.
        mediaFiles.clear();
        background.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // From here on, each AsyncTask's background work waits in background until runBackground
        // or settle runs it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        for (String dir : new String[]{ApplicationConfigs.defaultDirectory, ApplicationConfigs.defaultDirectoryAudio}) {
            // Deleting and then recreating gives each test empty backup folders, whatever an
            // earlier test left.
            deleteTree(new File(dir));
            new File(dir).mkdirs();
        }
        // 1024 * 1024 KB is 1 GB free.
        setFreeKB(1024 * 1024);
    }

    public static void setFreeKB(long kb) {
        // Converts KB to whole blocks of BLOCK_SIZE bytes, rounding down: kb * 1024 / BLOCK_SIZE.
        // The cast to int bounds the block count.
        int blocks = (int) (kb * 1024 / ShadowStatFs.BLOCK_SIZE);
        // The total is twice the free count, and free equals available, so the space the screens
        // read is exactly the blocks given here.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
    }

    public static File mediaFile(String name, String content) throws IOException {
        // Files go under a Media folder on external storage, apart from the backup folders that
        // setUp clears, and are also listed for the provider.
        File file = new File(Environment.getExternalStorageDirectory(), "Media/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        mediaFiles.add(file);
        return file;
    }

    /** Runs the background work queued so far. */
    public static void runBackground() {
        // Copied and cleared before running, so work these runnables queue waits for the next call
        // instead of joining this pass.
        List<Runnable> queued = new ArrayList<>(background);
        background.clear();
        for (Runnable runnable : queued) {
            runnable.run();
        }
    }

    /** Runs the queued background work and the main looper until both are done. */
    public static void settle() {
        // Alternates background work and the main looper, because results posted to the looper can
        // start new tasks; it stops once a pass leaves nothing queued.
        do {
            runBackground();
            shadowOf(Looper.getMainLooper()).idle();
        } while (!background.isEmpty());
    }

    public static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the platform message view of the latest dialog, so it works only for dialogs that
        // show their text there.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Arguments alternate name and content; an odd count fails on the missing last content.
     */
    public static void writeZip(File zip, String... namesAndContents) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes("UTF-8"));
            }
        }
    }

    public static String readEntry(File zip, String name) throws IOException {
        try (ZipFile file = new ZipFile(zip)) {
            ZipEntry entry = file.getEntry(name);
            // Gives null for a missing entry, so a test can assert that an entry is absent.
            return entry == null ? null : new String(file.getInputStream(entry).readAllBytes(), "UTF-8");
        }
    }

    /** The screen the button opens. */
    public static String started(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // getNextStartedActivity takes the next started intent off the queue, so each call sees
        // only the screen its own tap opened.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Both main screens of a part open its backup and its restore screen. */
    public static void checkMainScreensOpen(List<Class<? extends Activity>> screens, Class<?> backup, Class<?> restore) {
        for (Class<? extends Activity> screen : screens) {
            // Each screen gets a fresh instance, and both taps run on that same instance.
            Activity activity = Robolectric.setupActivity(screen);
            assertEquals(backup.getName(), started(activity, R.id.backup_btn));
            assertEquals(restore.getName(), started(activity, R.id.btn_restore));
        }
    }

    /** A backup screen refused 1.5 MB with 5000 KB free: both figures shown, nothing written. */
    public static void checkTooLittleRoom(Class<? extends Activity> screen, File archive) throws IOException {
        // 1536 * 1024 bytes is the 1.5 MB the message shows as "1.50".
        mediaFile("big", "x".repeat(1536 * 1024));
        // The message shows 5000 KB as 4, because 5000 / 1024 rounds down to 4 MB.
        setFreeKB(5000);
        Activity activity = Robolectric.setupActivity(screen);

        activity.findViewById(R.id.linBackup).performClick();
        settle();

        assertEquals(activity.getString(R.string.msg_space_unavailable, 4L, "1.50"), latestDialogMessage());
        assertFalse(archive.exists());
    }

    /** A backup screen's progress button, tapped as the archive is written, deletes it. */
    public static void checkProgressButtonCancels(Class<? extends Activity> screen, File archive) throws IOException {
        mediaFile("a", "media");
        Activity activity = Robolectric.setupActivity(screen);
        activity.findViewById(R.id.linBackup).performClick();
        // Runs only the work the tap queued and then the looper, so the progress dialog is showing
        // when its button is pressed.
        runBackground();
        shadowOf(Looper.getMainLooper()).idle();

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The work queued since then writes the archive, which exists until the looper runs the
        // cancel's cleanup.
        runBackground();
        assertTrue(archive.exists());
        shadowOf(Looper.getMainLooper()).idle();

        // Once the looper runs, the archive is gone and the cancel message is the latest dialog.
        assertFalse(archive.exists());
        assertEquals(activity.getString(R.string.msg_cancel_backup), latestDialogMessage());
    }

    /** An auto backup screen recreated (turned) while its backup runs starts no second one. */
    public static void checkRecreatingStartsNoSecondBackup(Class<? extends Activity> screen, File archive) throws IOException {
        mediaFile("a", "media");
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        runBackground();
        shadowOf(Looper.getMainLooper()).idle();
        // Kept to check that recreation dismisses it.
        Dialog progress = ShadowDialog.getLatestDialog();

        // Destroys and rebuilds the screen while its backup is still in progress.
        controller.recreate();
        assertFalse(progress.isShowing());
        settle();

        // Counts every dialog shown so far; exactly one progress dialog means the new instance did
        // not start its own backup.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
        // The single backup still finishes and writes the media into the archive.
        assertEquals("media", readEntry(archive, "a"));
    }

    /** Opening a backup screen asks for the storage permission. */
    public static void checkAsksForStoragePermission(Class<? extends Activity> screen) {
        Activity activity = Robolectric.setupActivity(screen);

        // Checks only the last permission request, which must include write access among whatever
        // it asks for.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    public static void deleteTree(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // Children are deleted first, because a directory must be empty before it can be deleted;
        // a failed delete is ignored.
        file.delete();
    }
}
