/*
 * Lists raw contacts that the contacts provider still keeps with the deleted flag set, and
 * restores them by setting that flag back to 0. onCreateView sets up the optional banner, the
 * toolbar and the widgets. showDeletedContacts then either asks for READ_CONTACTS, retrying from
 * onRequestPermissionsResult once it is granted, or loads the rows through getDeletedContacts and
 * binds them to DeletedAdapter. Tapping a row restores that one raw contact by id, and the
 * restore_all menu item restores every flagged one. After a restore the shared deletedContacts
 * list is cleared and reloaded, and the search box filters that list into a fresh adapter.
 */
package apps.backupfree.restore.contact;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.backupfree.restore.Epic_const;
import apps.backupfree.restore.R;
import apps.backupfree.restore.contact.entity.ContactEntity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class DeletedContactFrag extends Fragment {
    AppCompatActivity activity;
    ListView lvDeletedContacts;
    DeletedAdapter deletedAdapter;
    int count = 0;
    EditText etSearch;
    /**
     * Shared by the loader, the search filter and the menu handler; showDeletedContacts replaces
     * it with each fresh load.
     */
    ArrayList<ContactEntity> deletedContacts = new ArrayList<>();
    TextView tvshow, tvTap;
    LinearLayout lin;
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    RelativeLayout layout;

    public DeletedContactFrag() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_deleted_contacts, container, false);
        activity = (AppCompatActivity) getActivity();
        // ADJUST_PAN pans the window to keep the focused search box visible when the keyboard
        // opens, instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        lin = (LinearLayout) v.findViewById(R.id.lin);
        layout = (RelativeLayout) v.findViewById(R.id.adView);

        // The banner is added only when the flag is on, and any exception while building it is
        // dropped so the screen still opens.
        if (Epic_const.isActive_adMob) {
            try {
                AdView adview = new AdView(getActivity());
                adview.setAdSize(AdSize.SMART_BANNER);
                adview.setAdUnitId(Epic_const.BANNER_AD_PUB_ID);
                layout.addView(adview);
                AdRequest adRequest = new AdRequest.Builder().build();
                adview.loadAd(adRequest);
            } catch (Exception e) {
            }
        }

        // Set a toolbar to replace the action bar.
        final Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbarMain);
        toolbar.setBackgroundResource(R.color.colorPrimary);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The up arrow finishes the whole host activity rather than popping this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });


        // mappingWidgets must run first because showDeletedContacts and getDeletedContacts use the
        // list, search box and text views it looks up.
        mappingWidgets(v);
        showDeletedContacts();
        lvDeletedContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is the raw contact id that DeletedAdapter.getView stores.
                restoreContact(view.getTag().toString());
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps contacts whose name contains the typed text, ignoring case, so "an" keeps
                // "Dana" but not "Bob". Contacts with a null name never appear, even for empty
                // text, which matches every non-null name.
                int textlength = s.length();
                ArrayList<ContactEntity> tempContacts = new ArrayList<>();
                for (ContactEntity c : deletedContacts) {
                    if (c.getName() != null) {
                        if (textlength <= c.getName().length())
                            if (c.getName().toLowerCase().contains(s.toString().toLowerCase()))
                                tempContacts.add(c);
                    }
                }
                // A new adapter is built from the filtered copy on each keystroke, so
                // deletedContacts itself is never narrowed.
                deletedAdapter = new DeletedAdapter(tempContacts);
                lvDeletedContacts.setAdapter(deletedAdapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        return v;
    }

    public void toolBarSetting() {
        activity.getSupportActionBar().setTitle(getResources().getString(R.string.deleted_contacts));
    }

    public void mappingWidgets(View v) {
        etSearch = (EditText) v.findViewById(R.id.etSearch);
        tvshow = (TextView) v.findViewById(R.id.tvshow);
        lvDeletedContacts = (ListView) v.findViewById(R.id.lvDeletedContacts);
        tvTap = (TextView) v.findViewById(R.id.tvTap);
    }

    public void showDeletedContacts() {
        // Below Android M, permissions are granted at install, so the runtime check applies only
        // from M up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity
                .checkSelfPermission(Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            // The load is skipped here; onRequestPermissionsResult calls this method again once
            // the user grants access.
            requestPermissions(
                    new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            deletedContacts = getDeletedContacts();
            deletedAdapter = new DeletedAdapter(deletedContacts);
            lvDeletedContacts.setAdapter(deletedAdapter);
            deletedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            // An empty grantResults array means the request was interrupted, so it counts as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                showDeletedContacts();
            else {
                Toast.makeText(activity, "Until you grant the permission, we cannot display contacts"
                        , Toast.LENGTH_LONG).show();
            }
        }
    }

    public void restoreAll() {
        // This selection matches every flagged raw contact, not the current cursor row. The first
        // successful update therefore restores all of them, and count grows by one for each update
        // call that changed any row.
        String strSelection = ContactsContract.RawContacts.DELETED + "=" + "1";
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.DELETED, "0");
        ContentResolver cr = activity.getContentResolver();
        // Passing the bare column name as the selection matches rows where the deleted flag is
        // non-zero.
        Cursor cp = cr.query(RawContacts.CONTENT_URI, null, ContactsContract.RawContacts.DELETED, null, null);
        Log.i("count", "" + cp.getCount());
        if (cp.getCount() > 0) {
            cp.moveToFirst();
            do {
                String status = cp.getString(cp.getColumnIndex(ContactsContract.RawContacts.DELETED));
                if (status.equals("1")) {
                    if (cr.update(RawContacts.CONTENT_URI, values, strSelection, null) > 0)
                        count++;
                }
            } while (cp.moveToNext());
            Toast.makeText(activity, "All Contacts Restored...", Toast.LENGTH_LONG).show();
            deletedContacts.clear();
            // showDeletedContacts reloads from the provider, so restored contacts drop out of the
            // list.
            showDeletedContacts();
        }
        cp.close();
        // After the restore the view is forced into its empty state: the message is shown and
        // search is disabled.
        final Animation slideDownIn = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
        tvshow.setVisibility(View.VISIBLE);
        tvTap.startAnimation(slideDownIn);

        slideDownIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvTap.setVisibility(View.GONE);
            }
        });

        etSearch.setHintTextColor(getResources().getColor(R.color.orange));
        tvshow.setBackgroundColor(getResources().getColor(R.color.white));
        etSearch.setHint(getResources().getString(R.string.no_contact));
        tvshow.setText(getResources().getString(R.string.no_contact));
        etSearch.setEnabled(false);
    }

    public ArrayList<ContactEntity> getDeletedContacts() {
        ArrayList<ContactEntity> contacts = new ArrayList<>();
        ContactEntity contact;
        ContentResolver cr = activity.getContentResolver();
        Cursor cp = cr.query(RawContacts.CONTENT_URI, null, ContactsContract.RawContacts.DELETED, null, null);
        // Each raw contact's number comes from a second query on RawContactsEntity for that id.
        if (cp.getCount() > 0) {
            cp.moveToFirst();
            do {
                contact = new ContactEntity();
                String id = cp.getString(cp.getColumnIndex(ContactsContract.RawContacts._ID));
                contact.setId(id);
                Cursor pcur = cr.query(ContactsContract.RawContactsEntity.CONTENT_URI, null,
                        ContactsContract.RawContacts._ID + " = " + id, null, null);
                // Only the first entity row is read, and its DATA1 is used whatever kind of data
                // that row holds. A raw contact with no rows gets an empty number.
                if (pcur != null && pcur.moveToFirst()) {
                    contact.setNumber(pcur.getString(pcur.getColumnIndex(ContactsContract.RawContactsEntity.DATA1)));
                } else {
                    contact.setNumber("");
                }
                if (pcur != null)
                    pcur.close();
                contact.setName(cp.getString(cp.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                contacts.add(contact);
                // Rows are also appended to the current deletedContacts list; showDeletedContacts
                // then replaces that field with the returned list.
                deletedContacts.add(contact);
            } while (cp.moveToNext());

        }
        cp.close();

        // A non-empty result shows the list and enables search. An empty one shows the no_contact
        // message, disables search and hides tvTap after its slide-down animation ends.
        if (contacts != null && contacts.size() > 0) {
            lin.setVisibility(View.VISIBLE);
            etSearch.setVisibility(View.VISIBLE);
            tvshow.setVisibility(View.GONE);
            etSearch.setEnabled(true);
            etSearch.setHint(getResources().getString(R.string.search_contact));
            etSearch.setHintTextColor(getResources().getColor(R.color.gray3));
            final Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
            tvTap.setVisibility(View.GONE);
            tvTap.startAnimation(slideUp);

        } else {
            lin.setVisibility(View.GONE);
            tvshow.setVisibility(View.VISIBLE);
            etSearch.setVisibility(View.GONE);
            final Animation slideDownIn = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
            tvTap.startAnimation(slideDownIn);

            slideDownIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tvTap.setVisibility(View.GONE);
                }
            });
            tvshow.setBackgroundColor(getResources().getColor(R.color.white));
            tvshow.setText(getResources().getString(R.string.no_contact));
            etSearch.setEnabled(false);
            etSearch.setHint(getResources().getString(R.string.no_contact));
        }


        return contacts;
    }

    public void restoreContact(String id) {
        Log.i("ID", "::" + id);
        // Matches exactly one raw contact by its _ID.
        String strSelection = RawContacts._ID + "="
                + id;
        ContentValues values = new ContentValues();
        values.put(RawContacts.DELETED, "0");
        ContentResolver cr = activity.getContentResolver();
        // update returns the number of rows changed, so 0 means nothing was restored and the list
        // is left as it is.
        int n = cr.update(ContactsContract.RawContacts.CONTENT_URI, values, strSelection, null);
        if (n > 0) {
            Toast.makeText(activity, "Restored Successfully...", Toast.LENGTH_LONG).show();
            deletedContacts.clear();
            showDeletedContacts();
        }
        // Clearing the text fires the search watcher, which rebuilds the adapter from the reloaded
        // deletedContacts and shows every contact with a name.
        etSearch.setText("");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        activity.getMenuInflater().inflate(R.menu.deleted_contacts, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        int id = item.getItemId();

        if (id == R.id.restore_all) {
            // Restore all runs only when the loaded list has entries; the item counts as handled
            // either way.
            if (deletedContacts != null && deletedContacts.size() > 0) {
                restoreAll();
            }
            returnValue = true;
        } else if (id == R.id.refresh) {
            // Refresh reloads the list but still passes the item to the superclass, whose result
            // is returned.
            showDeletedContacts();
            returnValue = super.onOptionsItemSelected(item);
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    public class DeletedAdapter extends BaseAdapter {
        ArrayList<ContactEntity> contacts = new ArrayList<>();
        /**
         * tvName and tvNumber are reassigned on each getView call and carry no state between rows.
         */
        TextView tvName, tvNumber;

        public DeletedAdapter(ArrayList<ContactEntity> contacts) {
            this.contacts = contacts;
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id; the contact id travels in the row tag instead.
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ContactEntity contact = contacts.get(position);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row view is reused; otherwise contact_row is inflated without a parent.
            if (v == null) {
                v = inflater.inflate(R.layout.contact_row, null);
            }

            tvName = (TextView) v.findViewById(R.id.tvName);
            tvNumber = (TextView) v.findViewById(R.id.tvNumber);
            tvName.setText(contact.getName());
            // A null or empty number hides the number line, so the row shows only the name.
            if (contact.getNumber() != null && !contact.getNumber().equals("")) {
                tvNumber.setVisibility(View.VISIBLE);
                tvNumber.setText(contact.getNumber());
            } else {
                tvNumber.setVisibility(View.GONE);
            }
            v.setTag(contact.getId());
            return v;
        }
    }

}
