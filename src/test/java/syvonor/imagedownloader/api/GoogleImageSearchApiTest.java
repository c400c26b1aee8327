/*
 * Tests GoogleImageSearchApi against the local server held by the Drive.Services rule. It covers a
 * search page read into results, error cases for an unparseable body, an unreachable server and a
 * cut-short response, the image-url lookup, and GoogleSearchResult.detectFormat. Errors are read
 * by materializing the Observable's first notification, so a failing search gives back its
 * Throwable instead of throwing.
 */
package syvonor.imagedownloader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.reactivex.Observable;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.WebServicesStandIn;
import syvonor.imagedownloader.Drive;
import syvonor.imagedownloader.search.SearchOption;

@RunWith(RobolectricTestRunner.class)
public class GoogleImageSearchApiTest {
  @Rule public final Drive.Services web = new Drive.Services();
  /**
   * The rule's server is used to build the expected URLs and is stopped in one test.
   */
  private final WebServicesStandIn services = web.server;

  private static SearchOption search(String query) {
    SearchOption option = new SearchOption(null);
    option.query = query;
    return option;
  }

  private static Throwable error(SearchOption option) {
    // A 10-second timeout bounds the wait, and materialize turns onError into a notification, so
    // getError is null if the first item succeeds.
    return ((Observable<Object>) GoogleImageSearchApi.searchPage(option, 1))
        .timeout(10, TimeUnit.SECONDS).materialize().blockingFirst().getError();
  }

  @Test
  public void pageIsReadIntoResults() {
    List<GoogleSearchResult> results =
        (List<GoogleSearchResult>) GoogleImageSearchApi.searchPage(search("pear"), 1).blockingFirst();
    // Two served images have "pear" in their names, and pear green comes first by sorted file
    // name.
    assertEquals(2, results.size());
    GoogleSearchResult pear = results.get(0);
    assertEquals("pear green", pear.title);
    assertEquals(services.url("/files/pear-green.png"), pear.originalUrl);
    // The server gives the file URL as both the original and the thumbnail.
    assertEquals(services.url("/files/pear-green.png"), pear.thumbnailUrl);
    assertEquals(services.url("/pages/pear-green"), pear.websiteUrl);
    assertTrue(pear.width > 0 && pear.height > 0);
  }

  @Test
  public void unreadablePageOrNoAnswerEndsInAnError() {
    // The search address points at a PNG file, so the body is not JSON and parsing fails with
    // JSONException.
    System.setProperty("imagedownloader.search.url", services.url("/files/pear-green.png"));
    Throwable error = error(search("pear"));
    assertTrue(String.valueOf(error), error instanceof JSONException);

    // pointAppHere re-points all three addresses to the stopped server's port, so the connection
    // fails with an IOException.
    services.stop();
    services.pointAppHere();
    assertTrue(error(search("pear")) instanceof java.io.IOException);
  }

  @Test
  public void pageCutShortEndsInAnError() throws Exception {
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      new Thread(() -> {
        try (Socket socket = server.accept()) {
          BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
          // Reads the request headers up to the blank line that ends them.
          while (!request.readLine().isEmpty()) {
          }
          // The response promises 100 body bytes but sends only 10 before the socket closes, so
          // the client must fail with an IOException rather than parse the partial JSON.
          socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"blocks\"".getBytes());
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }).start();
      System.setProperty("imagedownloader.search.url", "http://127.0.0.1:" + server.getLocalPort() + "/images/search");
      Throwable error = error(search("pear"));
      assertTrue(String.valueOf(error), error instanceof IOException);
    }
  }

  @Test
  public void imageUrlLookupGivesTheImageOrNothingWhenItFails() {
    assertEquals(services.url("/files/pear-green.png"),
        GoogleImageSearchApi.getImageUrl("pear", null, null, Locale.US).blockingFirst());
    // No image named or matching "kiwi" gives a 404, which the lookup turns into an empty string
    // instead of an error.
    assertEquals("", GoogleImageSearchApi.getImageUrl("kiwi", null, null, Locale.US).blockingFirst());
  }

  @Test
  public void formatFollowsTheOriginalUrl() {
    GoogleSearchResult result = new GoogleSearchResult();
    // Only png, gif and jpeg keep their extension as the format; webp and a null URL fall back to
    // jpg.
    String[][] cases = {{"a.png", "png"}, {"a.gif", "gif"}, {"a.jpeg", "jpeg"}, {"a.webp", "jpg"}, {null, "jpg"}};
    for (String[] urlAndFormat : cases) {
      result.originalUrl = urlAndFormat[0];
      // The URL is the assert message, so a failing case names itself.
      assertEquals(urlAndFormat[0], urlAndFormat[1], result.detectFormat());
    }
  }
}
