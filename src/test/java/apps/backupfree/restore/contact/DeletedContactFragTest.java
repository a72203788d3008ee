/*
 * Robolectric tests of DeletedContactActivity against an in-memory SQLite content provider
 * registered under the contacts authority. Each test seeds raw contacts and their numbers with
 * contact(), opens the screen with or without READ_CONTACTS, and then checks the listed rows, view
 * visibility, toasts and the deleted flags read back with isDeleted(). The provider and the
 * helpers share one static database, which setUp recreates before every test. Seeding must happen
 * before open() for a contact to appear in the list loaded at creation; seeding afterwards is used
 * on purpose to test restore-all and refresh.
 */
package apps.backupfree.restore.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import apps.backupfree.restore.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeletedContactFragTest {

    /** The device's contacts: raw contacts with their deleted flag, and their first data row. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * Static so the test helpers can reach the database the provider created; onCreate
         * replaces it each time the provider is set up.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each test starts with empty tables.
            db = SQLiteDatabase.create(null);
            // Named after the last path segment of the RawContacts content URI, which is how query
            // and update pick their table.
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, display_name TEXT, deleted INTEGER)");
            // No primary key: a raw contact may have no row here at all when it is seeded without
            // a number.
            db.execSQL("CREATE TABLE raw_contact_entities (_id INTEGER, data1 TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI's last segment selects the table, for example raw_contacts; group-by and
            // having are not supported.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Returns the number of rows changed; restore tests check the result through isDeleted
            // rather than this count.
            return db.update(uri.getLastPathSegment(), values, selection, args);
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
    }

    private DeletedContactActivity activity;

    @Before
    public void setUp() {
        // Calls onCreate, so every test gets a fresh database, and the activity's resolver calls
        // for the contacts authority land in this provider.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    private static void contact(int id, String name, String number, boolean deleted) {
        // SQLite has no boolean, so the flag is stored as 1 or 0.
        ContactsProvider.db.execSQL("INSERT INTO raw_contacts VALUES (?, ?, ?)", new Object[]{id, name, deleted ? 1 : 0});
        // A null number leaves no entity row, so the contact is listed by name only, like Bob in
        // the first test.
        if (number != null) {
            ContactsProvider.db.execSQL("INSERT INTO raw_contact_entities VALUES (?, ?)", new Object[]{id, number});
        }
    }

    private static boolean isDeleted(int id) {
        // The row must exist: with no match moveToFirst fails and getInt throws. The cursor is
        // closed by try-with-resources.
        try (Cursor c = ContactsProvider.db.rawQuery("SELECT deleted FROM raw_contacts WHERE _id = ?", new String[]{"" + id})) {
            c.moveToFirst();
            return c.getInt(0) != 0;
        }
    }

    /**
     * Permission is granted before setupActivity so the activity already holds it while it is
     * being created.
     */
    private void open(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        }
        activity = Robolectric.setupActivity(DeletedContactActivity.class);
    }

    /** The rows shown, each "name" or "name number" when its number view is visible. */
    private List<String> rows() {
        ListView list = (ListView) activity.findViewById(R.id.lvDeletedContacts);
        // Runs work the activity posted to the main thread before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does no real layout, so without this the list has no child views and
        // getChildCount is zero.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView number = (TextView) row.findViewById(R.id.tvNumber);
            String name = ((TextView) row.findViewById(R.id.tvName)).getText().toString();
            // Alice with a visible number gives "Alice 555-1"; Bob, whose number view is not
            // visible, gives "Bob".
            rows.add(number.getVisibility() == View.VISIBLE ? name + " " + number.getText() : name);
        }
        return rows;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void listsDeletedContactsWithTheirNumbers() {
        // Carol is not flagged deleted and must not be listed; Bob has no number.
        contact(1, "Alice", "555-1", true);
        contact(2, "Bob", null, true);
        contact(3, "Carol", "555-3", false);
        open(true);

        assertEquals(List.of("Alice 555-1", "Bob"), rows());
        assertEquals(View.VISIBLE, view(R.id.etSearch).getVisibility());
        assertEquals(View.GONE, view(R.id.tvshow).getVisibility());
    }

    @Test
    public void searchKeepsNamesContainingTheTextInAnyCase() {
        contact(1, "Alice", "555-1", true);
        contact(2, "Malcolm", "555-2", true);
        contact(3, "Bob", "555-3", true);
        open(true);

        ((EditText) view(R.id.etSearch)).setText("AL");

        // "AL" matches Alice and Malcolm ignoring case, but not Bob.
        assertEquals(List.of("Alice 555-1", "Malcolm 555-2"), rows());
    }

    @Test
    public void tappingARowRestoresThatContact() {
        contact(1, "Alice", "555-1", true);
        contact(2, "Bob", "555-2", true);
        open(true);
        ListView list = (ListView) view(R.id.lvDeletedContacts);
        // Called only to populate the list so that getChildAt(1) is not null.
        rows();

        // Position 1 is Bob, the second seeded deleted contact.
        list.performItemClick(list.getChildAt(1), 1, 1);

        assertFalse(isDeleted(2));
        // Only the tapped contact is restored, and the list drops it.
        assertTrue(isDeleted(1));
        assertEquals("Restored Successfully...", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Alice 555-1"), rows());
    }

    @Test
    public void restoreAllClearsEveryFlagAndShowsNoContact() {
        contact(1, "Alice", "555-1", true);
        contact(2, "Bob", "555-2", true);
        open(true);

        shadowOf(activity).clickMenuItem(R.id.restore_all);

        assertFalse(isDeleted(1));
        assertFalse(isDeleted(2));
        assertEquals("All Contacts Restored...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.tvshow).getVisibility());
        assertEquals(activity.getString(R.string.no_contact), ((TextView) view(R.id.tvshow)).getText().toString());
    }

    @Test
    public void restoreAllWithNothingListedDoesNothing() {
        open(true);
        // Seeded after opening, so the list loaded at creation is empty; restore-all is then
        // expected to leave this flag set and show no toast.
        contact(1, "Alice", "555-1", true);

        shadowOf(activity).clickMenuItem(R.id.restore_all);

        assertTrue(isDeleted(1));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshReloadsFromTheProvider() {
        contact(1, "Alice", "555-1", true);
        open(true);
        // Added after opening, so Bob only appears once refresh reloads the list.
        contact(2, "Bob", "555-2", true);

        shadowOf(activity).clickMenuItem(R.id.refresh);

        assertEquals(List.of("Alice 555-1", "Bob 555-2"), rows());
    }

    @Test
    public void noDeletedContactShowsNoContactAndHidesSearch() {
        // The only contact is not deleted, so the list is empty.
        contact(1, "Alice", "555-1", false);
        open(true);

        assertEquals(activity.getString(R.string.no_contact), ((TextView) view(R.id.tvshow)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.tvshow).getVisibility());
        assertEquals(View.GONE, view(R.id.etSearch).getVisibility());
    }

    /** Opens the screen without the permission and answers its request as the user would. */
    private void answerPermissionRequest(int result) {
        contact(1, "Alice", "555-1", true);
        open(false);
        // The shadow records the activity's permission request, whose request code is passed back
        // below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granted before the callback so any permission check made inside it sees the grant.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        }
        // One result for the one requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void withoutPermissionARefusalShowsAToast() {
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);

        assertEquals("Until you grant the permission, we cannot display contacts", ShadowToast.getTextOfLatestToast());
        // After a refusal the list stays empty.
        assertEquals(List.of(), rows());
    }

    @Test
    public void withoutPermissionAGrantShowsTheList() {
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);

        assertEquals(List.of("Alice 555-1"), rows());
    }

    @Test
    public void toolbarBackArrowClosesTheScreen() {
        open(true);
        Toolbar toolbar = (Toolbar) view(R.id.toolbarMain);
        // The toolbar's back arrow is an ImageButton child, so every such child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }

        assertTrue(activity.isFinishing());
    }
}
