/*
 * Checks the start screen, settings and license screens. history reads back the rows of the
 * history list in order, and historyText reaches a row's text view. searched takes the next
 * activity started through the application and returns the SearchOption it carries under
 * search_option. The review tests count launches against MainActivity.REVIEW_LAUNCH_COUNT, either
 * by launching repeatedly or by raising the count through ReviewPopup before a single launch.
 */
package syvonor.imagedownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import syvonor.imagedownloader.Drive;
import syvonor.imagedownloader.R;
import syvonor.imagedownloader.ReviewPopup;
import syvonor.imagedownloader.SearchHistoryPreferences;
import syvonor.imagedownloader.SettingsPreferences;
import syvonor.imagedownloader.search.SearchOption;

/** Jobs 1, 2, 13 and 14: the start screen, its search history, settings and license. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Rule public final Drive.Services web = new Drive.Services();

  private static MainActivity launch() {
    return Drive.start(MainActivity.class, null);
  }

  private static List<String> history(MainActivity main) {
    RecyclerView list = main.findViewById(R.id.recyclerview);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      rows.add(historyText(list, i).getText().toString());
    }
    return rows;
  }

  /** The row's text: the adapter gives it the row's position as its id. */
  private static TextView historyText(RecyclerView list, int position) {
    return (TextView) ((ViewGroup) Drive.row(list, position)).getChildAt(0);
  }

  private static SearchOption searched(MainActivity main) {
    Intent intent = shadowOf(main.getApplication()).getNextStartedActivity();
    assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
    return (SearchOption) intent.getSerializableExtra("search_option");
  }

  @Test
  public void startShowsSearchBoxAndHistoryAndSubmittedTextIsSearched() {
    SearchHistoryPreferences.addSearchHistory(RuntimeEnvironment.getApplication(), "apple");
    SearchHistoryPreferences.addSearchHistory(RuntimeEnvironment.getApplication(), "pear");
    MainActivity main = launch();
    // pear was added last but comes first, so the screen lists the history newest first while
    // getSearchHistory keeps it oldest first.
    assertEquals(List.of("pear", "apple"), history(main));

    ((SearchView) main.findViewById(R.id.search_view)).setQuery("kiwi", true);
    // Submitting with setQuery(..., true) starts the search screen with kiwi as its option's
    // query.
    assertEquals("kiwi", searched(main).query);
  }

  @Test
  public void menuOpensDownloadedImagesSettingsAndLicense() {
    MainActivity main = launch();
    Toolbar toolbar = main.findViewById(R.id.tool_bar);
    int[] items = {R.id.menu_downloaded_images, R.id.menu_settings, R.id.menu_license};
    Class<?>[] screens = {DownloadedImagesActivity.class, SettingsActivity.class, LicenseActivity.class};
    for (int i = 0; i < items.length; i++) {
      // Each menu item, performed on the toolbar's menu, must be handled by returning true and
      // must start the screen at the same index in the second array.
      assertTrue(toolbar.getMenu().performIdentifierAction(items[i], 0));
      assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
  }

  @Test
  public void historyRowSearchesAgainAndItsDeleteButtonRemovesIt() {
    SearchHistoryPreferences.addSearchHistory(RuntimeEnvironment.getApplication(), "apple");
    SearchHistoryPreferences.addSearchHistory(RuntimeEnvironment.getApplication(), "pear");
    MainActivity main = launch();
    RecyclerView list = main.findViewById(R.id.recyclerview);

    // Row 0 is pear, the newest, and tapping its text searches for it again.
    historyText(list, 0).performClick();
    assertEquals("pear", searched(main).query);

    // Row 1 is apple. Its delete button removes it from the screen, from the stored history and
    // from a fresh launch.
    Drive.row(list, 1).findViewById(R.id.imagebutton_delete_history).performClick();
    assertEquals(List.of("pear"), history(main));
    assertEquals(List.of("pear"), SearchHistoryPreferences.getSearchHistory(main));
    assertEquals(List.of("pear"), history(launch()));
  }

  @Test
  public void reviewPopupShowsOnceAtTheFifthLaunchAndLaterClosesIt() {
    // Launches 1 to REVIEW_LAUNCH_COUNT - 1 show no dialog. The next launch shows the popup, and
    // Later closes it.
    for (int i = 1; i < MainActivity.REVIEW_LAUNCH_COUNT; i++) {
      launch();
      assertNull("launch " + i, ShadowDialog.getLatestDialog());
    }
    launch();
    Dialog popup = ShadowDialog.getLatestDialog();
    assertTrue(popup.isShowing());
    popup.findViewById(R.id.review_popup_button_later).performClick();
    assertFalse(popup.isShowing());

    // After the reset, a further launch shows nothing, so the popup appears only once. The launch
    // count still rises to REVIEW_LAUNCH_COUNT + 1.
    ShadowDialog.reset();
    launch();
    assertNull(ShadowDialog.getLatestDialog());
    assertEquals(MainActivity.REVIEW_LAUNCH_COUNT + 1, ReviewPopup.getLaunchCount(RuntimeEnvironment.getApplication()));
  }

  @Test
  public void reviewOpensTheStorePage() {
    // The count is raised by hand to one below the threshold, so the single launch that follows
    // reaches it and shows the popup.
    for (int i = 1; i < MainActivity.REVIEW_LAUNCH_COUNT; i++) {
      ReviewPopup.incrementLaunchCount(RuntimeEnvironment.getApplication());
    }
    MainActivity main = launch();
    Dialog popup = ShadowDialog.getLatestDialog();
    popup.findViewById(R.id.review_popup_button_review).performClick();
    assertFalse(popup.isShowing());
    Intent store = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    // Review closes the popup and opens the app's store page by its market URI.
    assertEquals("market://details?id=syvonor.imagedownloader", store.getDataString());
  }

  @Test
  public void reviewWithoutAStoreAppClosesThePopup() {
    // checkActivities(true) makes starting an activity that nothing resolves throw, as happens
    // with no store app. The popup must still close.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    for (int i = 1; i < MainActivity.REVIEW_LAUNCH_COUNT; i++) {
      ReviewPopup.incrementLaunchCount(RuntimeEnvironment.getApplication());
    }
    launch();
    Dialog popup = ShadowDialog.getLatestDialog();
    popup.findViewById(R.id.review_popup_button_review).performClick();
    assertFalse(popup.isShowing());
  }

  private static void tapPreference(SettingsActivity settings, String key) {
    // Preferences are shown by a framework PreferenceFragment in android.R.id.content, so a
    // preference is tapped by finding its row in the fragment's ListView and clicking that row.
    PreferenceFragment fragment =
        (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    ListView list = fragment.getView().findViewById(android.R.id.list);
    ListAdapter rows = list.getAdapter();
    for (int i = 0; i < rows.getCount(); i++) {
      // Rows are matched by identity with the Preference object that the key finds.
      if (fragment.findPreference(key) == rows.getItem(i)) {
        list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    }
    throw new AssertionError("no row " + key);
  }

  @Test
  public void settingsTurnHistoryOffAndDeleteAllOfIt() {
    SearchHistoryPreferences.addSearchHistory(RuntimeEnvironment.getApplication(), "apple");
    SettingsActivity settings = Drive.start(SettingsActivity.class, null);
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(SettingsPreferences.isSearchHistoryEnabled(settings));
    // Tapping the history switch turns history off and leaves safe search on.
    tapPreference(settings, SettingsPreferences.searchHistoryKey);
    assertFalse(SettingsPreferences.isSearchHistoryEnabled(settings));
    assertTrue(SettingsPreferences.isSafeSearchEnabled(settings));

    // The delete-all row empties the stored history, toasts the confirmation, and leaves a fresh
    // start screen with no rows.
    tapPreference(settings, "preference_delete_all_search_histories");
    assertTrue(SearchHistoryPreferences.getSearchHistory(settings).isEmpty());
    assertEquals(settings.getString(R.string.deleted_all_of_the_search_histories), ShadowToast.getTextOfLatestToast());
    assertTrue(history(launch()).isEmpty());
  }

  @Test
  public void licenseShowsTheBundledPage() throws Exception {
    LicenseActivity license = Drive.start(LicenseActivity.class, null);
    WebView page = license.findViewById(R.id.webview);
    // The license page is loaded from the app's assets and must contain the Apache License text.
    // The floating button is hidden on this screen.
    assertEquals("file:///android_asset/license.html", shadowOf(page).getLastLoadedUrl());
    try (InputStream html = license.getAssets().open("license.html")) {
      assertTrue(new String(html.readAllBytes(), StandardCharsets.UTF_8).contains("Apache License"));
    }
    assertEquals(View.GONE, license.findViewById(R.id.fab).getVisibility());
  }
}
