/*
 * Builds the settings screen from the preferences XML resource. It wires the delete-all-histories
 * entry to a listener that clears the stored search history and shows a short toast, but only
 * while the fragment is attached.
 */
package syvonor.imagedownloader.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import syvonor.imagedownloader.R;
import syvonor.imagedownloader.SearchHistoryPreferences;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Must follow addPreferencesFromResource, since the key only resolves after inflation; a
        // key absent from the XML makes findPreference return null and this call throw.
        findPreference("preference_delete_all_search_histories")
                .setOnPreferenceClickListener(
                        new DeleteHistoryClickListener(this));
    }

    class DeleteHistoryClickListener implements Preference.OnPreferenceClickListener {

        final SettingsFragment fragment;

        DeleteHistoryClickListener(SettingsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // When detached, getActivity returns null, so the clear and toast are skipped, yet the
            // click still returns true as handled.
            if (fragment.isAdded()) {
                SearchHistoryPreferences.clearSearchHistory(fragment.getActivity());

                Toast.makeText(fragment.getActivity(), R.string.deleted_all_of_the_search_histories,
                        Toast.LENGTH_SHORT).show();
            }

            return true;
        }
    }

}
