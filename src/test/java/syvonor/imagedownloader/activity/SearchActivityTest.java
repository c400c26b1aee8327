/*
 * Checks the search screen against the server held by the rule. It covers the first page and
 * history, state kept over recreation and process death, paging and refresh, dropping an old page
 * when the query changes, reload after failure, suggestions, and opening details along with the
 * interstitial ad. search goes through the start screen as a user does and waits for page 1 to
 * finish. Other tests start the screen directly with createIntent, or build it with an
 * ActivityController to steer its lifecycle.
 */
package syvonor.imagedownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import io.reactivex.plugins.RxJavaPlugins;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import standin.WebServicesStandIn;
import syvonor.imagedownloader.Drive;
import syvonor.imagedownloader.R;
import syvonor.imagedownloader.SearchHistoryPreferences;
import syvonor.imagedownloader.SettingsPreferences;
import syvonor.imagedownloader.api.GoogleSearchResult;
import syvonor.imagedownloader.event.ReloadEvent;
import syvonor.imagedownloader.search.SearchOption;

/** Jobs 3, 4, 5 and 15: the search screen against the stand-in web services. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
  @Rule public final Drive.Services web = new Drive.Services();
  private final WebServicesStandIn services = web.server;

  /** Types the query on the start screen and submits it, as a user does. */
  private SearchActivity search(String query) throws Exception {
    MainActivity main = Drive.start(MainActivity.class, null);
    ((SearchView) main.findViewById(R.id.search_view)).setQuery(query, true);
    SearchActivity search = Drive.next(main, SearchActivity.class);
    // Both conditions are needed: results must be present and isLoading must be cleared.
    Drive.waitUntil("page 1", () -> search.adapter.getResultCount() > 0 && !search.isLoading);
    return search;
  }

  private static String title(SearchActivity search, int index) {
    return search.mGoogleSearchResults.get(index).title;
  }

  @Test
  public void searchShowsFirstPageAndKeepsQueryInHistory() throws Exception {
    SearchActivity search = search("apple");
    // A query for apple fills exactly PAGE_SIZE results, each titled with apple and each with a
    // positive width and height.
    assertEquals(WebServicesStandIn.PAGE_SIZE, search.adapter.getResultCount());
    for (GoogleSearchResult result : search.mGoogleSearchResults) {
      assertTrue(result.title, result.title.startsWith("apple"));
      assertTrue(result.width > 0 && result.height > 0);
    }
    assertEquals(List.of("apple"), SearchHistoryPreferences.getSearchHistory(search));

    // Collapsing the search action view finishes the screen.
    search.mToolbar.getMenu().findItem(R.id.menu_search).collapseActionView();
    assertTrue(search.isFinishing());
  }

  @Test
  public void searchIsNotKeptWhenHistoryIsOff() throws Exception {
    // The history setting is turned off in the default shared preferences before searching, so
    // pear, which gives two results, is not stored.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(SettingsPreferences.searchHistoryKey, false).commit();
    SearchActivity search = search("pear");
    assertEquals(2, search.adapter.getResultCount());
    assertTrue(SearchHistoryPreferences.getSearchHistory(search).isEmpty());
  }

  @Test
  public void recreatedScreenShowsTheLoadedResultsWithoutSearchingAgain() throws Exception {
    SearchOption apple = new SearchOption(RuntimeEnvironment.getApplication());
    apple.query = "apple";
    // setup() runs the screen up to resumed, so recreate can later rebuild it the way a rotation
    // does.
    ActivityController<SearchActivity> screen = Robolectric.buildActivity(
        SearchActivity.class, SearchActivity.createIntent(RuntimeEnvironment.getApplication(), apple)).setup();
    Drive.waitUntil("page 1", () -> screen.get().adapter.getResultCount() > 0 && !screen.get().isLoading);
    // Stopping the server shows that the recreated screen keeps its results instead of searching
    // again: page 1, PAGE_SIZE results, the apple query, and no loading.
    services.stop();

    SearchActivity rotated = screen.recreate().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(WebServicesStandIn.PAGE_SIZE, rotated.adapter.getResultCount());
    assertEquals(1, rotated.mCurrentPage);
    assertEquals("apple", rotated.mSearchOption.query);
    assertFalse(rotated.isLoading);

    // a query typed on the screen is the one that it keeps, also when the app comes back after
    // its process was gone, with the intent that first started the screen
    services.start(services.getPort());
    rotated.searchView.setQuery("pear", true);
    Drive.waitUntil("pear", () -> rotated.adapter.getResultCount() == 2 && !rotated.isLoading);
    Bundle saved = new Bundle();
    // The state is saved into a Bundle and the screen is destroyed. A new screen built from the
    // apple intent with that Bundle must come back with the pear query and its two results, so the
    // saved state wins over the intent.
    screen.pause().stop().saveInstanceState(saved).destroy();
    SearchOption first = new SearchOption(RuntimeEnvironment.getApplication());
    first.query = "apple";
    ActivityController<SearchActivity> back = Robolectric.buildActivity(
        SearchActivity.class, SearchActivity.createIntent(RuntimeEnvironment.getApplication(), first)).setup(saved);
    assertEquals("pear", back.get().mSearchOption.query);
    assertEquals(2, back.get().adapter.getResultCount());
    back.pause().stop().destroy();
  }

  @Test
  public void scrollingLoadsNextPageAndPullingDownSearchesAgain() throws Exception {
    SearchActivity search = search("apple");
    // Scrolling asks for page 2, after which there are 22 results ending with apple yellow. No
    // insert may be reported past the adapter's end.
    List<String> beyond = Drive.insertsBeyondTheEnd(search.adapter);
    search.mRecyclerView.scrollBy(0, 400);
    Drive.waitUntil("page 2", () -> search.adapter.getResultCount() == 22 && !search.isLoading);
    assertEquals(22, search.adapter.getResultCount());
    assertEquals("apple yellow", title(search, 21));
    assertEquals(List.of(), beyond);

    SwipeRefreshLayout pull = search.mSwipeRefreshLayout;
    // The refresh listener clears the results to 0 at once, then searches page 1 again and stops
    // the pull indicator.
    search.new RefreshListener(search).onRefresh();
    assertEquals(0, search.adapter.getResultCount());
    Drive.waitUntil("page 1 again", () -> search.mCurrentPage == 1 && !search.isLoading);
    assertEquals(WebServicesStandIn.PAGE_SIZE, search.adapter.getResultCount());
    assertTrue(!pull.isRefreshing());
  }

  @Test
  public void newQueryDropsThePageStillLoadingForTheLastOne() throws Exception {
    List<Throwable> undelivered = new ArrayList<>();
    // Errors RxJava cannot deliver are collected instead of thrown. The list must be empty at the
    // end, so dropping the page 3 request must not raise one.
    RxJavaPlugins.setErrorHandler(undelivered::add);
    SearchActivity search = search("apple");
    search.mRecyclerView.scrollBy(0, 400);
    Drive.waitUntil("page 2", () -> search.adapter.getResultCount() == 22 && !search.isLoading);
    // After page 2, a ReloadEvent asks for page 3 and leaves the screen loading.
    EventBus.getDefault().post(new ReloadEvent());
    assertTrue("page 3 is asked for", search.isLoading);

    // The new query comes while page 3 is pending. The pear results must arrive and still stand
    // once page 3 would have been asked for, with the page at 1 and 2 results.
    search.searchView.setQuery("pear", true);
    Drive.waitUntil("pear", () -> search.adapter.getResultCount() == 2 && !search.isLoading);
    Thread.sleep(4500); // page 3 waits 2 to 4 s before it is asked for
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, search.mCurrentPage);
    assertEquals(2, search.adapter.getResultCount());
    // The handler is reset before asserting, so a failing assertion cannot leave it set.
    RxJavaPlugins.reset();
    assertEquals(List.of(), undelivered);
  }

  @Test
  public void failedPageShowsReloadAndReloadAsksForItAgain() throws Exception {
    SearchActivity search = search("apple");
    // With the server down, the scroll's page 2 request fails. The current page stays 1 and the
    // last row shows the error info.
    services.stop();
    search.mRecyclerView.scrollBy(0, 400);
    Drive.waitUntil("the failure", () -> !search.isLoading);
    assertEquals(1, search.mCurrentPage);
    View footer = Drive.row(search.mRecyclerView, search.adapter.getItemCount() - 1);
    assertEquals(View.VISIBLE, footer.findViewById(R.id.error_info).getVisibility());

    services.start(services.getPort());
    // Reload on that row asks for page 2 again once the server is back on its port.
    footer.findViewById(R.id.reload_button).performClick();
    Drive.waitUntil("page 2", () -> search.adapter.getResultCount() == 22);
    assertEquals(22, search.adapter.getResultCount());
  }

  @Test
  public void typingShowsSuggestionsAndTappingOneSearchesIt() throws Exception {
    SearchActivity search = search("apple");
    // setQuery with false types without submitting, which asks for suggestions for apple t.
    search.searchView.setQuery("apple t", false);
    // the suggestions for the query typed before ("apple") may still come first
    Drive.waitUntil("suggestions", () -> search.suggestionAdapter.getCursor() != null
        && search.suggestionAdapter.getCursor().moveToFirst()
        && search.suggestionAdapter.getCursor().getString(1).startsWith("apple t"));
    android.database.Cursor suggestions = search.suggestionAdapter.getCursor();
    suggestions.moveToPosition(-1);
    // Ten suggestions are expected, each with column 1 starting with apple tree.
    assertEquals(10, suggestions.getCount());
    while (suggestions.moveToNext()) {
      assertTrue(suggestions.getString(1).startsWith("apple tree "));
    }

    SearchView.SearchAutoComplete box = search.searchView.findViewById(R.id.search_src_text);
    // Choosing the suggestion at position 2 searches for apple tree crimson, which has a single
    // result with that title.
    box.getOnItemClickListener().onItemClick(null, null, 2, 2);
    assertEquals("apple tree crimson", search.mSearchOption.query);
    Drive.waitUntil("its results", () -> search.mCurrentPage == 1 && !search.isLoading);
    assertEquals(1, search.adapter.getResultCount());
    assertEquals("apple tree crimson", title(search, 0));
  }

  @Test
  public void tappedImageOpensDetailOnItAndEveryThirdTapUpToSixShowsTheAd() throws Exception {
    SearchActivity search = search("apple");
    // shown[t] holds the ad after tap t, and shown[0] holds the ad before any tap, so each
    // neighbouring pair tells whether a tap replaced the ad.
    InterstitialAd[] shown = new InterstitialAd[7];
    for (int tap = 1; tap <= 6; tap++) {
      shown[tap - 1] = search.interstitialAdmob;
      if (tap == 5) {
        // the loading footer stands at the end of the grid: taps still open the tapped image
        search.adapter.showLoadingFooter();
        shadowOf(Looper.getMainLooper()).idle();
      }
      Drive.row(search.mRecyclerView, tap).performClick();
      Intent detail = shadowOf(search.getApplication()).getNextStartedActivity();
      assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
      // The detail intent carries the tapped row's index as position.
      assertEquals(tap, detail.getIntExtra("position", -1));
      shown[tap] = search.interstitialAdmob;
    }
    // a shown ad is dismissed and replaced by a new one
    for (int tap = 1; tap <= 6; tap++) {
      // Only taps 3 and 6 replace the ad, that is, every third tap up to six.
      if (tap == 3 || tap == 6) {
        assertNotSame("tap " + tap, shown[tap - 1], shown[tap]);
      } else {
        assertSame("tap " + tap, shown[tap - 1], shown[tap]);
      }
    }
  }
}
