/*
 * Hosts SettingsFragment (safe search, keeping the search history, deleting all of it) under the
 * action bar that its theme gives it.
 */
package syvonor.imagedownloader.activity;

import android.os.Bundle;

import syvonor.imagedownloader.fragment.SettingsFragment;

import java.util.Objects;

public class SettingsActivity extends NavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
