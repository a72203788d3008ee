/*
 * Drives ExitActivity under Robolectric while a fake HTTP layer gives every request the same
 * answer. It covers the yes and no buttons, the menu, and the app grid built from the server's
 * answer. AsyncTasks run their background part inline, and idling the main looper then applies
 * each result. Every test opens the screen through open, after the fake answer is set. The static
 * AdData list is emptied before each test and the fake HTTP state is reset after it, so no test
 * sees another's apps or requests.
 */
package apps.backupfree.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.httpclient.FakeHttp;
import org.robolectric.shadows.httpclient.ShadowDefaultRequestDirector;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDefaultRequestDirector.class)
public class ExitActivityTest {
    /**
     * An answer with success 1 and two apps; the tests expect Notes at grid child 0 and Clock at
     * child 1.
     */
    private static final String APPS = "{\"success\":1,\"data\":["
            + "{\"app_name\":\"Notes\",\"app_desc\":\"Take notes\",\"package_name\":\"example.notes\",\"app_icon\":\"file:///icons/notes.png\"},"
            + "{\"app_name\":\"Clock\",\"app_desc\":\"Tell time\",\"package_name\":\"example.clock\",\"app_icon\":\"file:///icons/clock.png\"}]}";

    /**
     * An answer with success 0: the screen must show no grid, yet its buttons and menu must still
     * work.
     */
    private static final String REFUSED = "{\"success\":0}";

    private ExitActivity activity;

    @Before
    public void setUp() {
        TapToStartActivity.AdData.setArrAdDataExit(new ArrayList<TapToStartActivity.AdData>());
        // Runs each AsyncTask's background part on the calling thread; its result still goes
        // through the main looper, which open idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Clears the default answer and the recorded requests so the next test starts with none.
        FakeHttp.reset();
    }

    /** Opens the screen with the ad server answering every request with this status and body. */
    private void open(int status, String body) {
        FakeHttp.setDefaultHttpResponse(status, body);
        activity = Robolectric.setupActivity(ExitActivity.class);
        // idleFor also advances the clock by a second, so posts delayed up to then run too,
        // including the fetch's result and the grid's layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String sentBody() throws Exception {
        // Valid only when the latest request is a POST with a body; read as text, that body gives
        // the form-encoded parameters.
        return EntityUtils.toString(((HttpPost) FakeHttp.getLatestSentHttpRequest()).getEntity());
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private RecyclerView grid() {
        return (RecyclerView) activity.findViewById(R.id.ad_recycle_view);
    }

    @Test
    public void noClosesTheScreen() {
        open(200, REFUSED);

        activity.findViewById(R.id.btnno).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void yesBroadcastsCloseAndMovesTheAppBack() {
        open(200, REFUSED);

        activity.findViewById(R.id.btnyes).performClick();

        // Close goes out as an app-wide broadcast, the action TapToStartActivity's receiver
        // finishes on, and it must be the first one recorded.
        assertEquals("ACTION_CLOSE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyLinkAndMenuOpenThePolicyWhichShowsItsText() {
        open(200, REFUSED);

        activity.findViewById(R.id.txt_privacy).performClick();
        assertEquals(Privacy_Policy_activity.class.getName(), started().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.privacy);
        assertEquals(Privacy_Policy_activity.class.getName(), started().getComponent().getClassName());

        Privacy_Policy_activity policy = Robolectric.setupActivity(Privacy_Policy_activity.class);
        ViewGroup content = (ViewGroup) policy.findViewById(android.R.id.content);
        // Reaches the text by position, as the first child of the layout's root, so a change in
        // the layout's nesting breaks this line.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(policy.getString(R.string.privacy_policy), text.getText().toString());
    }

    @Test
    public void menuContactRateAndShareWhenOnline() {
        open(200, REFUSED);

        shadowOf(activity).clickMenuItem(R.id.contact);
        // The mail intent is wrapped in a chooser, so the real intent is read from the chooser's
        // EXTRA_INTENT; share works the same way below.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        shadowOf(activity).clickMenuItem(R.id.rate);
        assertEquals("http://play.google.com/store/apps/details?id=apps.backupfree.restore", started().getDataString());

        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=apps.backupfree.restore"));
    }

    @Test
    public void rateAndShareOfflineShowNoInternet() {
        open(200, REFUSED);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(ExitActivity.CONNECTIVITY_SERVICE);
        // With no active network, the screen treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        for (int item : new int[]{R.id.rate, R.id.share}) {
            shadowOf(activity).clickMenuItem(item);
            // Offline, neither item starts anything; each shows the same toast instead.
            assertNull(started());
            assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void gridShowsTheServersAppsAndYesCountsAndOpensTheStore() throws Exception {
        open(200, APPS);
        // The fetch posts this app's own package name as its only form field.
        assertEquals("packagename=apps.backupfree.restore", sentBody());
        assertEquals(2, TapToStartActivity.AdData.getArrAdDataExit().size());
        // Both apps end up as laid-out children, so the grid was bound from the parsed list.
        assertEquals(2, grid().getChildCount());
        assertEquals("Clock", ((TextView) grid().getChildAt(1).findViewById(R.id.appname)).getText().toString());
        // A non-null background on the icon view shows the icon from the file URL was applied.
        assertNotNull(grid().getChildAt(1).findViewById(R.id.appicon).getBackground());

        grid().getChildAt(1).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to open Clock in Play Store?", shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posted, including the count request and the
        // store launch.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(FakeHttp.getLatestSentHttpRequest().getRequestLine().getUri().endsWith("updatecount.php"));
        // The count request names the sending package, the clicked package and the ad type the
        // screen sends.
        assertEquals("frompackagename=apps.backupfree.restore&clickedpackagename=example.clock&adtype=2", sentBody());
        // The store is opened through the market scheme, unlike the web link the rate item uses.
        assertEquals("market://details?id=example.clock", started().getDataString());
    }

    @Test
    public void noOnTheQuestionOnlyClosesIt() {
        open(200, APPS);

        grid().getChildAt(0).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!question.isShowing());
        assertNull(started());
        // The last request is still the grid fetch, so No sent no count request.
        assertTrue(FakeHttp.getLatestSentHttpRequest().getRequestLine().getUri().endsWith("getadexit.php"));
    }

    @Test
    public void refusedOrMissingAnswerShowsNoGridAndButtonsStillWork() {
        // A 200 carrying success 0 and a 404 with an empty body must end the same way: no grid,
        // and working buttons.
        for (int status : new int[]{200, 404}) {
            open(status, status == 200 ? REFUSED : "");

            // The ad container stays empty.
            assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adView)).getChildCount());
            activity.findViewById(R.id.btnno).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
