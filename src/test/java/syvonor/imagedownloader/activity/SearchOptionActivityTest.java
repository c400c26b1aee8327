/*
 * Drives the search options screen under Robolectric. The first test opens it from the search
 * screen's toolbar menu, checks each option row's default status text, picks entries from the
 * option popups, and checks that the submit row starts the search screen with a SearchOption that
 * carries the query and the picks. The second test, on a short screen, scrolls to the fifth row
 * and checks that it has an empty title and opens no popup. The main looper is idled after clicks
 * so that posted UI work, such as showing or dismissing a dialog, runs before the asserts read the
 * views.
 */
package syvonor.imagedownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import syvonor.imagedownloader.Drive;
import syvonor.imagedownloader.R;
import syvonor.imagedownloader.search.SearchOption;
import syvonor.imagedownloader.search.SearchSize;
import syvonor.imagedownloader.search.SearchType;

/** Job 6: the search options screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchOptionActivityTest {
  @Rule public final Drive.Services web = new Drive.Services();

  /**
   * Reads the row's current-value text, where a chosen option's label replaces the "Any …"
   * default.
   */
  private static TextView status(RecyclerView rows, int row) {
    return Drive.row(rows, row).findViewById(R.id.textview_current_status);
  }

  /** Taps the option row, then the popup's entry; returns the popup's rows as they were shown. */
  private static RecyclerView choose(RecyclerView rows, int row, int entry) {
    Drive.row(rows, row).performClick();
    // Idling lets the popup that the click posts be shown, so that getLatestDialog finds it.
    shadowOf(Looper.getMainLooper()).idle();
    Dialog popup = ShadowDialog.getLatestDialog();
    RecyclerView entries = popup.findViewById(R.id.search_type_recyclerview);
    Drive.row(entries, entry).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Choosing an entry must close the popup, and the popup's rows are returned so that callers
    // can count them.
    assertFalse(popup.isShowing());
    return entries;
  }

  @Test
  public void chosenOptionsShowInTheRowsAndGoWithTheSearch() throws Exception {
    SearchOption apple = new SearchOption(null);
    apple.query = "apple";
    SearchActivity search =
        Drive.start(SearchActivity.class, SearchActivity.createIntent(RuntimeEnvironment.getApplication(), apple));
    shadowOf(Looper.getMainLooper()).idle();
    search.mToolbar.getMenu().performIdentifierAction(R.id.menu_advanced_search_button, 0);
    SearchOptionActivity options = Drive.next(search, SearchOptionActivity.class);
    RecyclerView rows = options.findViewById(R.id.recyclerview);
    assertEquals("Any type", status(rows, 0).getText().toString());
    assertEquals("Any color", status(rows, 1).getText().toString());
    assertEquals("Any size", status(rows, 2).getText().toString());
    assertEquals("Any time", status(rows, 3).getText().toString());

    // The entry index is the enum ordinal, so the popup rows follow SearchType declaration order,
    // and PHOTO.ordinal() picks the Photo row.
    RecyclerView types = choose(rows, 0, SearchType.PHOTO.ordinal());
    // The type popup lists every SearchType value, one row each.
    assertEquals(SearchType.values().length, types.getAdapter().getItemCount());
    choose(rows, 2, SearchSize.LARGE.ordinal());
    assertEquals("Photo", status(rows, 0).getText().toString());
    assertEquals("Large", status(rows, 2).getText().toString());

    // opened again, the popup has the chosen value checked
    Drive.row(rows, 0).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView again = ShadowDialog.getLatestDialog().findViewById(R.id.search_type_recyclerview);
    for (int i = 0; i < SearchType.values().length; i++) {
      RadioButton radio = Drive.row(again, i).findViewById(R.id.radio_button);
      // Only the PHOTO row's radio button is checked, and every other row's is unchecked.
      assertEquals(i == SearchType.PHOTO.ordinal(), radio.isChecked());
    }
    // The reopened popup is dismissed so that it does not stay showing while the submit row is
    // clicked.
    ShadowDialog.getLatestDialog().dismiss();

    // Row 5 holds the submit button, rows 0 to 3 are the four options, and row 4 is the empty row
    // checked in the next test.
    Drive.row(rows, 5).findViewById(R.id.button_submit).performClick();
    Intent submitted = shadowOf(options).getNextStartedActivity();
    assertEquals(SearchActivity.class.getName(), submitted.getComponent().getClassName());
    // The chosen options travel in the "search_option" extra as a Serializable SearchOption.
    SearchOption chosen = (SearchOption) submitted.getSerializableExtra("search_option");
    assertEquals("apple", chosen.query);
    assertEquals(SearchType.PHOTO, chosen.type);
    assertEquals(SearchSize.LARGE, chosen.size);
  }

  @Test
  @Config(qualifiers = "w320dp-h160dp")
  public void rowWithoutAnOptionShowsNoOtherRowsOnASmallScreen() {
    SearchOptionActivity options = Drive.start(SearchOptionActivity.class,
        SearchOptionActivity.createIntent(RuntimeEnvironment.getApplication(), new SearchOption(null)));
    RecyclerView rows = options.findViewById(R.id.recyclerview);
    // Five scrolls of 80 px, 400 px in all, with an idle after each so the list lays out its newly
    // shown rows.
    for (int row = 0; row <= 4; row++) {
      rows.scrollBy(0, 80);
      shadowOf(Looper.getMainLooper()).idle();
    }
    View empty = Drive.row(rows, 4);
    assertEquals("", ((TextView) empty.findViewById(R.id.textview_title)).getText().toString());
    empty.performClick();
    // No dialog has been shown in this test at all, so a click that opened a popup would make this
    // non-null.
    assertEquals(null, ShadowDialog.getLatestDialog());
  }
}
