/*
 * Checks saving images and listing them. The download button on a detail page starts
 * DownloadImageIntentService, and runDownload takes that started intent and runs the service in
 * place. The files land in the external files folder that folder returns. downloaded starts the
 * list screen and grants READ_MEDIA_IMAGES first only when asked to, so both the granted path and
 * the asking path can be tested.
 */
package syvonor.imagedownloader.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.WebServicesStandIn;
import syvonor.imagedownloader.DownloadImageIntentService;
import syvonor.imagedownloader.Drive;
import syvonor.imagedownloader.R;
import syvonor.imagedownloader.api.GoogleSearchResult;
import syvonor.imagedownloader.search.SearchOption;

/** Jobs 11 and 12: downloading an image, and the downloaded images. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedImagesActivityTest {
  @Rule public final Drive.Services web = new Drive.Services();
  private final WebServicesStandIn services = web.server;

  /** Runs the download that the detail page asked for, as Android runs the service. */
  private static void runDownload() {
    // Robolectric only records started services, so the intent is taken from the application's
    // shadow and the service is built and handled by hand. Idling the main looper afterwards
    // delivers its toast.
    Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(DownloadImageIntentService.class.getName(), download.getComponent().getClassName());
    Robolectric.buildIntentService(DownloadImageIntentService.class, download).create().handleIntent();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static File folder() {
    return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
  }

  private static DownloadedImagesActivity downloaded(boolean allowed) {
    if (allowed) {
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }
    return Drive.start(DownloadedImagesActivity.class, null);
  }

  @Test
  public void downloadButtonSavesTheImageWhichIsListedNewestFirst() throws Exception {
    SearchOption apple = new SearchOption(RuntimeEnvironment.getApplication());
    apple.query = "apple";
    SearchActivity search = Drive.start(SearchActivity.class, SearchActivity.createIntent(RuntimeEnvironment.getApplication(), apple));
    Drive.waitUntil("page 1", () -> search.adapter.getResultCount() > 0 && !search.isLoading);
    Drive.row(search.mRecyclerView, 0).performClick();
    DetailActivity detail = Drive.next(search, DetailActivity.class);
    ViewPager pager = detail.findViewById(R.id.detail_view_pager);
    // Pages 0 and 1 are shown in turn, and the resumed fragment's first row gets the download tap.
    // Each download finishes before the next page is opened.
    for (int page = 0; page < 2; page++) {
      pager.setCurrentItem(page);
      // Advances the main looper's clock by a second so the page change can settle before the
      // resumed fragment is looked for.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
        if (fragment.isResumed()) {
          Drive.row((RecyclerView) fragment.getView(), 0).findViewById(R.id.download_button).performClick();
        }
      }
      runDownload();
      assertEquals(detail.getString(R.string.download_completed), ShadowToast.getTextOfLatestToast());
    }

    File[] files = folder().listFiles();
    assertEquals(2, files.length);
    // Sorting by name must put the first download first, so the test expects apple-black and then
    // apple-blue.
    Arrays.sort(files);
    assertArrayEquals(Files.readAllBytes(new File("stubs/server/images/apple-black.png").toPath()),
        Files.readAllBytes(files[0].toPath()));
    assertArrayEquals(Files.readAllBytes(new File("stubs/server/images/apple-blue.png").toPath()),
        Files.readAllBytes(files[1].toPath()));

    // With the permission granted, both files are listed and the no-download text is hidden.
    DownloadedImagesActivity list = downloaded(true);
    assertEquals(2, list.adapter.getItemCount());
    assertEquals(View.GONE, list.mNoDownload.getVisibility());
  }

  @Test
  public void downloadOfAMissingImageToastsTheError() throws Exception {
    // A result whose original URL answers 404 is downloaded straight into image_1.png through
    // createIntent.
    GoogleSearchResult missing = new GoogleSearchResult();
    missing.originalUrl = services.url("/files/apple-blue-moon.png");
    File file = new File(folder(), "image_1.png");
    RuntimeEnvironment.getApplication().startService(
        DownloadImageIntentService.createIntent(RuntimeEnvironment.getApplication(), file, missing, true));
    runDownload();
    // Two toasts are expected: the status message, then the generic error string as the latest.
    // The file must not be left behind.
    assertTrue(ShadowToast.showedToast("bad http status code:404"));
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error), ShadowToast.getTextOfLatestToast());
    assertFalse(file.exists());
  }

  @Test
  public void noFilesShowTheEmptyText() {
    DownloadedImagesActivity list = downloaded(true);
    assertEquals(0, list.adapter.getItemCount());
    assertEquals(View.VISIBLE, list.mNoDownload.getVisibility());
  }

  @Test
  public void onlyImagesAreListedHighestNameFirst() throws Exception {
    // There are five files: three lower-case image names, a text file and an upper-case
    // IMAGE_4.JPG. Only three are listed, so both the text file and the upper-case name are
    // rejected.
    for (String name : new String[] {"image_1.jpg", "image_3.gif", "image_2.png", "notes.txt", "IMAGE_4.JPG"}) {
      Files.write(new File(folder(), name).toPath(), new byte[] {1});
    }
    DownloadedImagesActivity list = downloaded(true);
    assertEquals(3, list.adapter.getItemCount());

    // The activity's own filter and comparator are run here to check the order, which goes from
    // the highest name to the lowest.
    File[] images = folder().listFiles(list.new ImageFileFilter(list));
    Arrays.sort(images, list.new ReverseFileNameComparator(list));
    assertEquals("[image_3.gif, image_2.png, image_1.jpg]",
        Arrays.toString(Arrays.stream(images).map(File::getName).toArray()));
  }

  @Test
  public void withoutThePermissionItAsksAndLoadsOnceGranted() throws Exception {
    Files.write(new File(folder(), "image_1.png").toPath(), new byte[] {1});
    // Without the permission, the screen asks for READ_MEDIA_IMAGES and lists nothing even though
    // a file exists.
    DownloadedImagesActivity list = downloaded(false);
    assertEquals(0, list.adapter.getItemCount());
    assertEquals(View.VISIBLE, list.mNoDownload.getVisibility());
    String[] asked = shadowOf(list).getLastRequestedPermission().requestedPermissions;
    assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES}, asked);

    // A denied result toasts the request to turn the permission on and keeps the list empty. A
    // granted one then loads the file.
    list.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals("Required Photos and Videos permission. Please turn on", ShadowToast.getTextOfLatestToast());
    assertEquals(0, list.adapter.getItemCount());

    list.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals(1, list.adapter.getItemCount());
    assertEquals(View.GONE, list.mNoDownload.getVisibility());
  }
}
