/*
 * Lets the user choose the type, color, size and time of a search through
 * SearchOptionRecyclerAdapter, whose submit button opens SearchActivity with the choices.
 */
package syvonor.imagedownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import syvonor.imagedownloader.R;
import syvonor.imagedownloader.adapter.SearchOptionRecyclerAdapter;
import syvonor.imagedownloader.search.SearchOption;
import syvonor.imagedownloader.util.PreconditionUtil;

import java.util.Objects;

/**
 * createIntent puts a SearchOption into an intent extra, and onCreate reads it back and hands it
 * to SearchOptionRecyclerAdapter, which draws the option rows. The activity keeps no state of its
 * own, and NavigationActivity turns the toolbar's up arrow into finish.
 */
public class SearchOptionActivity extends NavigationActivity {
    private static final String PARAM_SEARCH_OPTION = "search_option";

    /**
     * Both arguments must be non-null; the option is stored under PARAM_SEARCH_OPTION, the key
     * that onCreate reads.
     */
    public static Intent createIntent(Context context, SearchOption option) {
        PreconditionUtil.checkNotNull(context);
        PreconditionUtil.checkNotNull(option);
        Intent intent = new Intent(context, SearchOptionActivity.class);
        intent.putExtra(PARAM_SEARCH_OPTION, option);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is NavigationActivity's override, so the ButterKnife binding also runs here.
        setContentView(R.layout.activity_search_option);
        setSupportActionBar(findViewById(R.id.tool_bar));
        // Fails at once if the theme gives no action bar; the next line then reuses the bar
        // unchecked.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.search_options);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The cast holds for intents made by createIntent; an intent without the extra hands null
        // to the adapter.
        recyclerView.setAdapter(new SearchOptionRecyclerAdapter(this,
                (SearchOption) getIntent().getSerializableExtra(PARAM_SEARCH_OPTION)));
    }
}
