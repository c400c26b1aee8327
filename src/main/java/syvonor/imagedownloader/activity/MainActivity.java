/*
 * The start screen: a toolbar, a search box and the search history, newest first. Submitting the
 * box opens SearchActivity for the text; the options menu opens the downloaded images, the
 * settings and the open source license. Each launch is counted, and the review popup is shown
 * once, when the count reaches REVIEW_LAUNCH_COUNT.
 */
package syvonor.imagedownloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import syvonor.imagedownloader.R;
import syvonor.imagedownloader.ReviewPopup;
import syvonor.imagedownloader.SearchHistoryPreferences;
import syvonor.imagedownloader.adapter.HistoryRecyclerViewAdapter;
import syvonor.imagedownloader.search.SearchOption;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends NavigationActivity {
    static final int REVIEW_LAUNCH_COUNT = 5;

    HistoryRecyclerViewAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.tool_bar));
        SearchView searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        RecyclerView historyView = findViewById(R.id.recyclerview);
        historyView.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new HistoryRecyclerViewAdapter(this);
        historyView.setAdapter(historyAdapter);

        // A recreated screen (after rotation, say) is no new launch.
        if (savedInstanceState == null) {
            ReviewPopup.incrementLaunchCount(this);
            if (ReviewPopup.getLaunchCount(this) >= REVIEW_LAUNCH_COUNT
                    && ReviewPopup.getReviewPopupCount(this) == 0) {
                ReviewPopup.show(this);
            }
        }
    }

    /**
     * The history is read again each time the screen shows, so searches made since are listed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<String> history = SearchHistoryPreferences.getSearchHistory(this);
        Collections.reverse(history);
        historyAdapter.setItems(history);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_downloaded_images) {
            startActivity(DownloadedImagesActivity.createIntent(this));
        } else if (id == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.menu_license) {
            startActivity(new Intent(this, LicenseActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    static class SearchQueryListener implements SearchView.OnQueryTextListener {
        final MainActivity activity;

        SearchQueryListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            SearchOption option = new SearchOption(activity);
            option.query = query;
            activity.startActivity(SearchActivity.createIntent(activity, option));
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    }
}
