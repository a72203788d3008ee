/*
 * Checks the launcher screen and the application class under Robolectric. The application's
 * onCreate must make both backup folders. Each button must open its screen for both values of the
 * ad flag. Back must open the exit screen, and only the close broadcast may finish the launcher.
 * Epic_const.isActive_adMob is a static shared by all tests, so it is set back to true after each
 * one.
 */
package apps.backupfree.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import apps.backupfree.restore.contact.DeletedContactActivity;
import apps.backupfree.restore.video.configs.ApplicationConfigs;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TapToStartActivityTest {

    @After
    public void restoreAdFlag() {
        Epic_const.isActive_adMob = true;
    }

    @Test
    public void applicationMakesBothBackupFolders() {
        File video = new File(ApplicationConfigs.defaultDirectory);
        File audio = new File(ApplicationConfigs.defaultDirectoryAudio);
        // Makes the shared parent and then removes the two folders, so onCreate has to create them
        // again.
        video.getParentFile().mkdirs();
        video.delete();
        audio.delete();

        // Calls onCreate again directly, on the application object Robolectric already set up.
        RuntimeEnvironment.getApplication().onCreate();

        // Confirms the application object is an ApplicationConfigs, so the onCreate just called is
        // its own.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationConfigs);
        assertTrue(video.isDirectory());
        assertTrue(audio.isDirectory());
    }

    @Test
    public void buttonsOpenEveryPart() {
        TapToStartActivity activity = Robolectric.setupActivity(TapToStartActivity.class);

        assertEquals(apps.backupfree.restore.video.MainActivity_admob_startapp.class.getName(), MediaTestSupport.started(activity, R.id.btn_video));
        assertEquals(apps.backupfree.restore.audio.MainActivity_admob_startapp.class.getName(), MediaTestSupport.started(activity, R.id.btn_audio));
        assertEquals(DeletedContactActivity.class.getName(), MediaTestSupport.started(activity, R.id.btn_contacts));
        assertEquals(apps.backupfree.restore.video.AutoBackupMenuVideo.class.getName(), MediaTestSupport.started(activity, R.id.btn_auto_video));
        assertEquals(apps.backupfree.restore.audio.AutoBackupMenuAudio.class.getName(), MediaTestSupport.started(activity, R.id.btn_auto_audio));

        // The same instance is reused; the flag is read per tap, so no recreation is needed.
        Epic_const.isActive_adMob = false;
        assertEquals(apps.backupfree.restore.video.MainActivity_startapp_only.class.getName(), MediaTestSupport.started(activity, R.id.btn_video));
        assertEquals(apps.backupfree.restore.audio.MainActivity_startapp_only.class.getName(), MediaTestSupport.started(activity, R.id.btn_audio));
    }

    @Test
    public void backOpensExitScreenAndItsCloseBroadcastFinishesLauncher() {
        ActivityController<TapToStartActivity> controller = Robolectric.buildActivity(TapToStartActivity.class).setup();
        TapToStartActivity activity = controller.get();

        activity.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back by itself leaves the launcher alive.
        assertTrue(!activity.isFinishing());

        activity.sendBroadcast(new Intent("ACTION_CLOSE"));
        // The broadcast is delivered through the main looper, so it must be idled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Destroying runs onDestroy, which unregisters the receiver.
        controller.destroy();
    }
}
