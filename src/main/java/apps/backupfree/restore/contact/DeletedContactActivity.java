/*
 * Places a contacts fragment directly in the window's content view, with no layout of its own.
 */
package apps.backupfree.restore.contact;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts DeletedContactFrag.
 */
public class DeletedContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // earlier fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new DeletedContactFrag())
                    .commit();
        }
    }
}
