/*
 * Checks SearchHistoryPreferences on the application context: adding a query again moves it to the
 * end, removing a query drops it, and only the newest hundred stay.
 */
package syvonor.imagedownloader;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryPreferencesTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void searchingAgainMovesTheQueryToTheEndAndRemoveDropsIt() {
    // The second apple add moves apple after pear rather than keeping two copies.
    SearchHistoryPreferences.addSearchHistory(context, "apple");
    SearchHistoryPreferences.addSearchHistory(context, "pear");
    SearchHistoryPreferences.addSearchHistory(context, "apple");
    assertEquals(List.of("pear", "apple"), SearchHistoryPreferences.getSearchHistory(context));

    SearchHistoryPreferences.removeSearchHistory(context, "pear");
    assertEquals(List.of("apple"), SearchHistoryPreferences.getSearchHistory(context));
  }

  @Test
  public void historyKeepsTheNewestHundred() {
    // This adds 101 queries, numbered 0 to 100. The oldest, query 0, falls out, which leaves query
    // 1 first and query 100 last.
    for (int i = 0; i <= 100; i++) {
      SearchHistoryPreferences.addSearchHistory(context, "query " + i);
    }
    List<String> history = SearchHistoryPreferences.getSearchHistory(context);
    assertEquals(100, history.size());
    assertEquals("query 1", history.get(0));
    assertEquals("query 100", history.get(99));
  }
}
