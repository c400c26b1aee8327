/*
 * Shows a paged, endlessly scrolling grid of image search results for the query in a SearchOption,
 * with a toolbar search box that offers suggestions and history. A query submit clears the result
 * list and page counter and calls loadSearchPage(1). Later pages come from scrolling,
 * pull-to-refresh or a ReloadEvent, and each asks for mCurrentPage + 1. The isLoading flag is
 * shared state that keeps those triggers from starting overlapping requests. Results arrive on the
 * main thread through SearchResultConsumer or SearchErrorHandler. Separately, an interstitial ad
 * is kept loaded and shown on some image clicks.
 */
package syvonor.imagedownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import syvonor.imagedownloader.EndlessScrollListenerForRecyclerView;
import syvonor.imagedownloader.R;
import syvonor.imagedownloader.SearchHistoryPreferences;
import syvonor.imagedownloader.SettingsPreferences;
import syvonor.imagedownloader.adapter.GoogleSearchResultRecyclerAdapter;
import syvonor.imagedownloader.api.GoogleImageSearchApi;
import syvonor.imagedownloader.api.GoogleSearchResult;
import syvonor.imagedownloader.api.GoogleSuggestApi;
import syvonor.imagedownloader.event.ReloadEvent;
import syvonor.imagedownloader.search.SearchOption;
import syvonor.imagedownloader.util.PreconditionUtil;
import syvonor.imagedownloader.util.ViewUtil;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import icepick.Icepick;
import icepick.State;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends NavigationActivity
    implements GoogleSearchResultRecyclerAdapter.OnImageClickListener {

  /**
   * Intent extra key under which createIntent stores the SearchOption that onCreate reads back.
   */
  private static final String PARAM_SEARCH_OPTION = "search_option";

  @BindView(R.id.toolbar_layout) Toolbar mToolbar;
  @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
  @BindView(R.id.floatingButton) FloatingActionButton mFloating;

  StaggeredGridLayoutManager layoutManager;
  EndlessScrollListenerForRecyclerView scrollListener;
  GoogleSearchResultRecyclerAdapter adapter;
  @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout mSwipeRefreshLayout;

  SearchView searchView;
  SimpleCursorAdapter suggestionAdapter;
  @State int mCurrentPage;
  @State SearchOption mSearchOption;
  /**
   * Accumulated results across all loaded pages, restored by Icepick so a recreated activity can
   * show them again without a new request.
   */
  @State ArrayList<GoogleSearchResult> mGoogleSearchResults = new ArrayList<>();

  /**
   * Bound to the main looper so the ad-load retry posted from the failure callback runs on the UI
   * thread.
   */
  final Handler handler = new Handler(Looper.getMainLooper());
  InterstitialAd interstitialAdmob;
  /**
   * Set before a page request and cleared only by its success or error consumer, so at most one
   * page request is in flight.
   */
  boolean isLoading = false;
  /**
   * Counts image clicks for the whole life of the activity and is never reset.
   */
  int adsCount = 0;

  /**
   * Both arguments must be non-null; the option travels as a Serializable extra.
   */
  public static Intent createIntent(Context context, SearchOption option) {
    PreconditionUtil.checkNotNull(context);
    PreconditionUtil.checkNotNull(option);
    Intent intent = new Intent(context, SearchActivity.class);
    intent.putExtra(PARAM_SEARCH_OPTION, option);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restores the @State fields before the views and adapter are built, so the adapter below
    // starts with any saved results.
    Icepick.restoreInstanceState(this, savedInstanceState);
    setContentView(R.layout.activity_search);

    setSupportActionBar(mToolbar);
    Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());

    Drawable navigationBarDrawable = ContextCompat.getDrawable(this, R.drawable.arrow_left);
    navigationBarDrawable.setColorFilter(
        this.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
    mToolbar.setNavigationIcon(navigationBarDrawable);

    mRecyclerView.setHasFixedSize(true);
    layoutManager = new StaggeredGridLayoutManager(ViewUtil.getSpanCount(), RecyclerView.VERTICAL);
    layoutManager.setItemPrefetchEnabled(false);
    mRecyclerView.setLayoutManager(layoutManager);
    mRecyclerView.setItemAnimator(null);
    // The scroll listener's onLoadMore drives paging; it is reset on every new query submit.
    scrollListener = new PagingScrollListener(this, layoutManager);
    mRecyclerView.addOnScrollListener(scrollListener);
    // The search option is read from the launching intent, unless Icepick restored the screen's own.
    if (mSearchOption == null) {
      mSearchOption = (SearchOption) getIntent().getSerializableExtra(PARAM_SEARCH_OPTION);
    }
    adapter = new GoogleSearchResultRecyclerAdapter(getApplicationContext(), this);
    adapter.setResults(mGoogleSearchResults);
    adapter.setSearchOption(mSearchOption);
    mRecyclerView.setAdapter(adapter);

    mSwipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));

    loadInterstitialAdmob();
  }

  @Override
  protected void onDestroy() {
    // Detaches the paging listener before teardown so scrolling during destruction cannot trigger
    // another loadSearchPage.
    mRecyclerView.clearOnScrollListeners();
    // Drops a pending ad-load retry, which would otherwise keep the closed screen.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  /**
   * Marks loading first so scroll, refresh and ReloadEvent triggers are ignored until a consumer
   * clears the flag. The footer update is posted to a later loop pass rather than run inline. The
   * request runs on the io scheduler and is observed on the main thread, so both consumers may
   * touch views. The page number is passed to the consumer, so mCurrentPage moves only when that
   * page succeeds.
   */
  public void loadSearchPage(final int page) {
    isLoading = true;
    new Handler().post(new LoadingStateRunnable(this));
    compositeDisposable.add(
        GoogleImageSearchApi.searchPage(mSearchOption, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SearchResultConsumer(this, page), new SearchErrorHandler(this)));
  }

  /**
   * Keeps a single interstitial ready. After a dismiss the used ad is dropped and a new one is
   * requested at once. After a load failure another attempt is scheduled 8000 ms later on the main
   * handler, so retries continue until one succeeds or the screen is destroyed.
   */
  private void loadInterstitialAdmob() {
    InterstitialAd.load(
        this,
        "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
        new AdRequest.Builder().build(),
        new InterstitialAdLoadCallback() {
          @Override
          public void onAdLoaded(InterstitialAd interstitialAd) {
            interstitialAdmob = interstitialAd;
            interstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                  @Override
                  public void onAdDismissedFullScreenContent() {
                    interstitialAdmob = null;
                    loadInterstitialAdmob();
                  }

                  @Override
                  public void onAdShowedFullScreenContent() {

                  }
                });
          }

          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            interstitialAdmob = null;
            handler.postDelayed(() -> loadInterstitialAdmob(), 8000);
          }
        });
  }

  private void showInterstitialAdmob() {
    // Shows nothing when no ad has loaded yet.
    if (interstitialAdmob != null) {
      interstitialAdmob.show(this);
    }
  }

  @Override
  public void onImageClick() {
    // An interstitial is shown on the third and sixth image click only.
    adsCount = adsCount + 1;
    // If no ad is ready at click 3 or 6, that chance is lost. For example, click 3 with a null ad
    // shows nothing, and click 4 does not try again.
    if ((adsCount == 3 || adsCount == 6) && interstitialAdmob != null) {
      showInterstitialAdmob();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    mToolbar.inflateMenu(R.menu.search);

    // Suggestion rows bind the cursor column "suggestion" to the list item text; SuggestionConsumer
    // builds cursors with that column.
    suggestionAdapter =
        new SimpleCursorAdapter(
            this,
            android.R.layout.simple_list_item_1,
            null,
            new String[] { "suggestion" },
            new int[] { android.R.id.text1 },
            CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

    MenuItem search = mToolbar.getMenu().findItem(R.id.menu_search);
    searchView = (SearchView) search.getActionView();
    searchView.setBackgroundColor(Color.WHITE);
    EditText searchText = searchView.findViewById(R.id.search_src_text);
    searchText.setHintTextColor(this.getResources().getColor(R.color.white));
    MenuItemCompat.setOnActionExpandListener(search, new ActionExpandListener(this));

    // Expands the search box on open. Collapsing it later finishes the activity through
    // ActionExpandListener.
    searchView.setIconified(false);
    searchView.clearFocus();
    search.expandActionView();

    if (!(mSearchOption.query.isEmpty())) {
      searchView.clearFocus();
    }

    searchView.setFocusable(false);
    searchView.setSuggestionsAdapter(suggestionAdapter);
    searchView.setOnSuggestionListener(new SuggestionClickListener(this));
    searchView.setOnQueryTextListener(new SearchQueryListener(this));

    MenuItem item = mToolbar.getMenu().findItem(R.id.menu_advanced_search_button);
    item.setOnMenuItemClickListener(new OpenOptionsListener(this));
    // With no results, for example on first launch, setting the query also submits it and loads
    // page 1. If restored results exist, the query text is only filled in and nothing is reloaded.
    final boolean forceSubmit = adapter.getResultCount() == 0;
    searchView.setQuery(mSearchOption.query, forceSubmit);
    return true;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Icepick.saveInstanceState(this, outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Runs on the main thread and loads the next page only when no request is in flight. For
   * example, with mCurrentPage 2 and idle, it asks for page 3.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ReloadEvent event) {
    if (!isLoading) {
      loadSearchPage(mCurrentPage + 1);
    }
  }

  /**
   * Mutating the drawable before tinting keeps the white tint from changing other users of the
   * same resource. If the resource lookup returns null, the tint is skipped.
   */
  private Drawable getColoredArrow() {
    Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.arrow_left);
    Drawable wrapDrawable = DrawableCompat.wrap(upArrow);
    if (upArrow != null && wrapDrawable != null) {
      upArrow.mutate();
      DrawableCompat.setTint(wrapDrawable, Color.WHITE);
    }
    return wrapDrawable;
  }

  class OpenOptionsListener implements MenuItem.OnMenuItemClickListener {
    final SearchActivity activity;

    OpenOptionsListener(SearchActivity activity) {
      this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
      activity.startActivity(SearchOptionActivity.createIntent(activity, activity.mSearchOption));
      return false;
    }
  }

  class SearchQueryListener implements SearchView.OnQueryTextListener {

    final SearchActivity activity;

    SearchQueryListener(SearchActivity activity) {
      this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
      activity.mSearchOption.query = query;
      activity.mGoogleSearchResults.clear();
      activity.adapter.setResults(activity.mGoogleSearchResults);
      activity.mCurrentPage = 0;
      activity.scrollListener.resetState();
      // Drops the requests still running for the last query, so none of its pages lands here.
      activity.compositeDisposable.clear();
      activity.loadSearchPage(1);
      activity.searchView.clearFocus();
      if (SettingsPreferences.isSearchHistoryEnabled(activity)) {
        SearchHistoryPreferences.addSearchHistory(activity, activity.mSearchOption.query);
      }
      return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
      if (!newText.equals("")) {
        activity.compositeDisposable.add(
            GoogleSuggestApi.getSuggestions(newText)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    new SuggestionConsumer(this), new SuggestionErrorHandler(this)));
      }
      return true;
    }

    class SuggestionConsumer implements Consumer<List<String>> {
      final SearchQueryListener outer;

      SuggestionConsumer(SearchQueryListener outer) {
        this.outer = outer;
      }

      @Override
      public void accept(List<String> suggestions) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "suggestion" });
        for (int i = 0; i < suggestions.size(); i++) {
          String suggestion = suggestions.get(i);
          cursor.addRow(new Object[] { i, suggestion });
        }
        activity.suggestionAdapter.changeCursor(cursor);
      }
    }

    class SuggestionErrorHandler implements Consumer<Throwable> {
      final SearchQueryListener outer;

      SuggestionErrorHandler(SearchQueryListener outer) {
        this.outer = outer;
      }

      @Override
      public void accept(Throwable throwable) {
      }
    }
  }

  class SuggestionClickListener implements SearchView.OnSuggestionListener {
    final SearchActivity activity;

    SuggestionClickListener(SearchActivity activity) {
      this.activity = activity;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
      return true;
    }

    @Override
    public boolean onSuggestionClick(int position) {
      MatrixCursor cursor = (MatrixCursor) activity.suggestionAdapter.getItem(position);
      String suggestion = cursor.getString(1);
      activity.mSearchOption.query = suggestion;
      activity.searchView.setQuery(suggestion, true);
      activity.searchView.clearFocus();
      return true;
    }
  }

  class ActionExpandListener implements MenuItemCompat.OnActionExpandListener {
    final SearchActivity activity;

    ActionExpandListener(SearchActivity activity) {
      this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
      return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
      activity.finish();
      return false;
    }
  }

  class SearchErrorHandler implements Consumer<Throwable> {
    final SearchActivity activity;

    SearchErrorHandler(SearchActivity activity) {
      this.activity = activity;
    }

    @Override
    public void accept(Throwable throwable) {
      activity.isLoading = false;
      activity.adapter.showLoadError();
    }
  }

  class SearchResultConsumer implements Consumer<List<GoogleSearchResult>> {
    final SearchActivity activity;
    final int page;

    SearchResultConsumer(SearchActivity activity, int page) {
      this.activity = activity;
      this.page = page;
    }

    @Override
    public void accept(List<GoogleSearchResult> results) {
      activity.adapter.hideLoadingFooter();
      activity.mGoogleSearchResults.addAll(results);
      activity.adapter.notifyItemRangeInserted(activity.adapter.getItemCount() - results.size(), results.size());
      activity.adapter.setSearchOption(activity.mSearchOption);
      activity.mCurrentPage = page;
      activity.isLoading = false;
    }
  }

  class LoadingStateRunnable implements Runnable {
    final SearchActivity activity;

    LoadingStateRunnable(SearchActivity activity) {
      this.activity = activity;
    }

    @Override
    public void run() {
      activity.adapter.hideLoadingFooter();
      activity.adapter.showLoadingFooter();
    }
  }

  class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final SearchActivity activity;

    RefreshListener(SearchActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onRefresh() {
      activity.mSwipeRefreshLayout.setRefreshing(false);
      if (!activity.isLoading) {
        activity.searchView.setQuery(activity.mSearchOption.query, true);
      }
    }
  }

  class PagingScrollListener extends EndlessScrollListenerForRecyclerView {
    final SearchActivity activity;

    PagingScrollListener(SearchActivity activity, StaggeredGridLayoutManager layoutManager) {
      super(layoutManager);
      this.activity = activity;
    }

    @Override
    public void onLoadMore() {
      if (!activity.isLoading) {
        activity.loadSearchPage(activity.mCurrentPage + 1);
      }
    }
  }
}
