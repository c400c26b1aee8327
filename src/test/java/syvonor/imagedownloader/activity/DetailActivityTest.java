/*
 * Drives the detail screen from a search. open searches for apple and taps a result, and page
 * picks the list of the resumed fragment. shown reads the result under the pager's current item
 * from the intent's list, and tap clicks a button in that page's first row and idles the main
 * looper. Failures are forced by stopping the server held by the rule, and recovery by restarting
 * it on its old port.
 */
package syvonor.imagedownloader.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.WebServicesStandIn;
import syvonor.imagedownloader.Drive;
import syvonor.imagedownloader.R;
import syvonor.imagedownloader.api.GoogleSearchResult;
import syvonor.imagedownloader.event.ReloadEvent;
import syvonor.imagedownloader.search.SearchOption;

/** Jobs 7, 8, 9 and 10: the detail pager, related images, share and the image's page. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
  @Rule public final Drive.Services web = new Drive.Services();
  /**
   * services stops and restarts the server and builds the URLs the screen is expected to show.
   */
  private final WebServicesStandIn services = web.server;

  /** Searches for apple and taps the result at the index. */
  private static DetailActivity open(int index) throws Exception {
    SearchOption apple = new SearchOption(RuntimeEnvironment.getApplication());
    apple.query = "apple";
    SearchActivity search = Drive.start(SearchActivity.class, SearchActivity.createIntent(RuntimeEnvironment.getApplication(), apple));
    // The tap needs the first page loaded and loading finished, otherwise the row may not be there
    // yet.
    Drive.waitUntil("page 1", () -> search.adapter.getResultCount() > 0 && !search.isLoading);
    Drive.row(search.mRecyclerView, index).performClick();
    DetailActivity detail = Drive.next(search, DetailActivity.class);
    shadowOf(Looper.getMainLooper()).idle();
    return detail;
  }

  /** The list of the page on screen: only that page's fragment is resumed. */
  private static RecyclerView page(DetailActivity detail) {
    // getFragments can hold more than the page on screen, so the resumed state is what picks it
    // out.
    for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
      if (fragment.isResumed()) {
        return (RecyclerView) fragment.getView();
      }
    }
    throw new AssertionError("no page on screen");
  }

  private static GoogleSearchResult shown(DetailActivity detail) {
    ViewPager pager = detail.findViewById(R.id.detail_view_pager);
    // The intent's results list is in pager order, so the current item indexes it.
    return ((ArrayList<GoogleSearchResult>) detail.getIntent().getSerializableExtra("google_search_results"))
        .get(pager.getCurrentItem());
  }

  private static void tap(DetailActivity detail, int button) {
    // Row 0 of a page is the image's own row with its buttons, and the related images follow it.
    Drive.row(page(detail), 0).findViewById(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void pagerOpensOnTheTappedImageAndTitleFollowsTheSwipe() throws Exception {
    DetailActivity detail = open(1);
    ViewPager pager = detail.findViewById(R.id.detail_view_pager);
    // open(1) taps the second result, so the pager starts at item 1. The subtitle joins the size
    // and the page URL with a dash, as in 36x24 - URL.
    assertEquals(1, pager.getCurrentItem());
    assertEquals("apple blue", detail.getSupportActionBar().getTitle().toString());
    assertEquals("36x24 - " + services.url("/pages/apple-blue"), detail.getSupportActionBar().getSubtitle().toString());

    pager.setCurrentItem(2);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("apple brown", detail.getSupportActionBar().getTitle().toString());
    assertEquals("40x30 - " + services.url("/pages/apple-brown"), detail.getSupportActionBar().getSubtitle().toString());

    shadowOf(detail).clickMenuItem(android.R.id.home);
    assertTrue(detail.isFinishing());
  }

  @Test
  public void firstScrollLoadsRelatedImagesAndMoreFollow() throws Exception {
    DetailActivity detail = open(0);
    assertEquals("apple black", detail.getSupportActionBar().getTitle().toString());
    RecyclerView list = page(detail);
    // The list from insertsBeyondTheEnd is expected to stay empty through both loads.
    List<String> beyond = Drive.insertsBeyondTheEnd(list.getAdapter());
    // Before scrolling, the page holds the image's row and one more row.
    assertEquals(2, list.getAdapter().getItemCount());
    // A small scroll asks for the related images. A far scroll then asks for the next page,
    // reaching 22 related images after the image's row.
    list.smoothScrollBy(0, 10);
    Drive.waitUntil("related images", () -> list.getAdapter().getItemCount() >= 1 + WebServicesStandIn.PAGE_SIZE);
    list.scrollBy(0, 2000);
    Drive.waitUntil("page 2", () -> list.getAdapter().getItemCount() >= 1 + 22);
    assertEquals(List.of(), beyond);
  }

  @Test
  public void recreatedPageAsksAgainForThePageItWasLoading() throws Exception {
    DetailActivity detail = open(0);
    RecyclerView list = page(detail);
    list.smoothScrollBy(0, 10);
    Drive.waitUntil("related images", () -> list.getAdapter().getItemCount() == 1 + WebServicesStandIn.PAGE_SIZE);
    list.scrollBy(0, 2000);
    Drive.waitUntil("page 2", () -> list.getAdapter().getItemCount() == 1 + 22);
    // A ReloadEvent asks for page 3. While that page is being asked for, the list holds the
    // image's row, 22 results and one more row.
    EventBus.getDefault().post(new ReloadEvent());
    Drive.waitUntil("page 3 asked for", () -> list.getAdapter().getItemCount() == 1 + 22 + 1);

    // The recreated activity has new fragments and lists. The new page must ask for page 3 again
    // and show the same 1 + 22 + 1 rows.
    detail.recreate();
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView recreated = page(detail);
    assertNotSame(list, recreated);
    Drive.waitUntil("page 3 asked for again", () -> recreated.getAdapter().getItemCount() == 1 + 22 + 1);
  }

  @Test
  public void failedRelatedPageShowsReloadWhichAsksForItAgain() throws Exception {
    DetailActivity detail = open(0);
    RecyclerView list = page(detail);
    // With the server down, the first related request fails and the last row shows its error info.
    // Restarting on the same port keeps the page's URLs valid for the reload.
    services.stop();
    list.smoothScrollBy(0, 10);
    Drive.waitUntil("the reload button", () -> {
      View footer = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
      return footer != null && footer.findViewById(R.id.error_info).getVisibility() == View.VISIBLE;
    });
    services.start(services.getPort());
    Drive.row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.reload_button).performClick();
    Drive.waitUntil("related images", () -> list.getAdapter().getItemCount() >= 1 + WebServicesStandIn.PAGE_SIZE);
  }

  @Test
  public void shareSavesTheImageAndOpensTheChooserWithIt() throws Exception {
    DetailActivity detail = open(0);
    // The shared image goes to the cache folder beside the external files folder. An older
    // image_share_1.png is planted there to check that sharing removes it.
    File folder = new File(detail.getExternalFilesDir(null).getParentFile(), "cache");
    assertTrue(folder.mkdirs());
    File earlier = new File(folder, "image_share_1.png");
    Files.write(earlier.toPath(), new byte[] {1});

    tap(detail, R.id.share_button);
    Drive.waitUntil("the chooser", () -> shadowOf(detail).peekNextStartedActivity() != null);
    Intent chooser = shadowOf(detail).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content", shared.getScheme());
    assertEquals("syvonor.imagedownloader.provider", shared.getAuthority());

    // Only the new file is left, it holds the apple-black bytes, and the content URI under the
    // provider's authority points at it.
    assertFalse(earlier.exists());
    File[] saved = folder.listFiles();
    assertEquals(1, saved.length);
    assertTrue(saved[0].getName().startsWith("image_share_") && saved[0].getName().endsWith(".png"));
    assertArrayEquals(Files.readAllBytes(new File("stubs/server/images/apple-black.png").toPath()),
        Files.readAllBytes(saved[0].toPath()));
    assertTrue(shared.getPath(), shared.getPath().endsWith("/cache/" + saved[0].getName()));
  }

  @Test
  public void failedShareToastsTheError() throws Exception {
    DetailActivity detail = open(0);
    // With the server down the share fails, and the toast text names the server's address.
    services.stop();
    tap(detail, R.id.share_button);
    Drive.waitUntil("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
    assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
    assertEquals(null, shadowOf(detail).getNextStartedActivity());
  }

  @Test
  public void openPageShowsTheImagesPageInACustomTab() throws Exception {
    DetailActivity detail = open(0);
    tap(detail, R.id.open_page_button);
    // The page button starts a view intent on the result's page URL that carries a custom tabs
    // session extra.
    Intent tab = shadowOf(detail).getNextStartedActivity();
    assertNotNull(tab);
    assertEquals(Intent.ACTION_VIEW, tab.getAction());
    assertEquals(services.url("/pages/apple-black"), tab.getDataString());
    assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    assertEquals(shown(detail).websiteUrl, tab.getDataString());
  }
}
