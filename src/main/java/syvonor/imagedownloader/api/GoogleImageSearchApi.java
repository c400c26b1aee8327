/*
 * Builds Observables for two lookups and does the network work behind them. searchPage wraps
 * fetchSearchPage, which waits a delay that grows with the page number, requests a results page as
 * JSON, turns its HTML blocks into GoogleSearchResult objects with Jsoup and emits them as one
 * list. getImageUrl wraps fetchImageUrl, which blocks and emits a single string that is empty on
 * any failure. Both share one lazily created OkHttpClient, and nothing runs until a subscriber
 * subscribes, on the thread it subscribes from.
 */
package syvonor.imagedownloader.api;

import android.net.Uri;

import syvonor.imagedownloader.search.SearchOption;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class GoogleImageSearchApi {

    /**
     * Created on first use and reused by every request in this class, so they share one client and
     * its connections.
     */
    private static OkHttpClient client = null;

    private static OkHttpClient getClient() {
        if (client != null) {
            return client;
        } else {
            client = new OkHttpClient.Builder().build();
            return client;
        }
    }

    /**
     * Returns the captured text, or "" when the status is not 2xx, any exception is thrown, or the
     * pattern finds no match, so callers cannot tell a failure from a missing match.
     */
    private static String fetchImageUrl(String query, String imageId, String docId, Locale locale) {
        try {
            String body;
            String url = "";

            // imageId and query are percent-encoded, but docId is inserted as given, so it must
            // already be safe to put in a URL.
            // The address is a setting (system property imagedownloader.imgrc.url), so that runs
            // and tests can point it at a server of their own.
            String searchUrl = System.getProperty("imagedownloader.imgrc.url", "https://www.google.com/async/imgrc") + "?" +
                    "imgdii=" + Uri.encode(imageId, "utf-8") + "&" +
                    "q=" + Uri.encode(query, "utf-8") + "&" +
                    "docid=" + docId + "&" +
                    "uact=3&" +
                    "iact=rc&" +
                    "async=cidx:1,saved:0,iu:0,lp:0,_fmt:prog";

            Request request = new Request.Builder().url(searchUrl).get().header("User-Agent", "Mozilla/5.0 (Linux; Android 8.0; Pixel 2 Build/OPD3.170816.012) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.88 Mobile Safari/537.36").header("Referer", "https://www.google.com").build();

            Response response = getClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("bad http status code:" + response.code());
            }
            // The whole body is read into a string before the body is closed.
            body = response.body().string();
            response.body().close();

            try {
                // Captures the text between "rimg:" and a later "&amp"; for "x rimg:abc&amp;y" the
                // group is "abc". Both quantifiers are greedy, so when several markers appear the
                // capture starts at the last usable "rimg:" and runs to the last "&amp" after it.
                Pattern pattern = Pattern.compile("^.+rimg:(.+)&amp", Pattern.DOTALL);
                Matcher matcher = pattern.matcher(body);

                if (matcher.find()) {
                    url = matcher.group(1);
                }
                return url;

            } catch (Throwable e) {
                return "";
            }

        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Always emits exactly one value and then completes, never onError, so a failed lookup reaches
     * subscribers as "".
     */
    final static void emitImageUrl(String query, String imageId, String docId, Locale locale, ObservableEmitter e) {
        e.onNext(fetchImageUrl(query, imageId, docId, locale));
        e.onComplete();
    }

    /**
     * Each subscription repeats the delay and the request; creating the Observable fetches
     * nothing.
     */
    public static Observable searchPage(SearchOption option, int page) {
        return Observable.create(new SearchPageSubscriber(option, page));
    }

    public static Observable getImageUrl(String query, String imageId, String docId, Locale locale){
        return Observable.create(new ImageUrlSubscriber(query, imageId, docId, locale));
    }

    /**
     * offset is 1-based; page is the 0-based number sent both as the "p" parameter and as
     * initialPageNum, so offset 1 requests page 0.
     */
    final static void fetchSearchPage(SearchOption option, int offset, ObservableEmitter observableEmitter) {

        int page = offset - 1;

        String requestJsonStr = "{\"blocks\":[{\"block\":\"serp-list_infinite_yes\",\"params\":{\"initialPageNum\":" + page + "},\"version\":2}]}";

        // addQueryParameter encodes the query text and the JSON string, so neither needs escaping
        // beforehand.
        // The address is a setting (system property imagedownloader.search.url).
        HttpUrl httpUrl = HttpUrl.parse(System.getProperty("imagedownloader.search.url", "https://yandex.com/images/search")).newBuilder().addQueryParameter("text", option.query).addQueryParameter("rpt", "image").addQueryParameter("p", String.valueOf(page)).addQueryParameter("format", "json").addQueryParameter("request", requestJsonStr).build();

        // Wait longer before requesting deeper pages
        try {
            // nextInt(n) adds 0 to n-1 ms, giving no wait for pages up to 2, 2000–3999 ms for
            // 3–10, 3000–6999 ms for 11–20, 6000–11999 ms for 21–34 and 9000–18999 ms from 35;
            // page 15, for example, sleeps 3000–6999 ms. The sleep blocks the subscribing thread.
            if (page <= 2) {
                Thread.sleep(0L);
            } else if (page <= 10) {

                Thread.sleep(2000 + new Random().nextInt(2000));
            } else if (page <= 20) {
                Thread.sleep(3000 + new Random().nextInt(4000));
            } else if (page >= 35) {
                Thread.sleep(9000 + new Random().nextInt(10000));
            } else {
                Thread.sleep(6000 + new Random().nextInt(6000));
            }
        } catch (InterruptedException exception) {
            // Disposing the subscription interrupts the wait; tryOnError hands the error on only to
            // a subscriber that still listens, as the failures below do.
            observableEmitter.tryOnError(exception);
            return;
        }

        Request request = new Request.Builder().url(httpUrl).header("User-Agent", "Mozilla/5.0 (Linux; Android 15; Pixel 9) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/135.0.0.0 Mobile Safari/537.36").build();

                // enqueue returns at once, so subscribe returns before any result; the list is
                // emitted later on OkHttp's callback thread, where downstream observers run unless
                // they switch schedulers.
                getClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException exception) {
                observableEmitter.tryOnError(exception);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                List<GoogleSearchResult> items = new ArrayList<>();
                JSONObject preview;
                JSONArray previews;
                try {
                    // The status code is not checked here; any body is handed to the JSON parser.
                    // A body cut short fails here and reaches the catch below, as a bad one does.
                    String body = response.body().string();
                    JSONArray blocks = new JSONObject(body).getJSONArray("blocks");
                    for (int i = 0; i < blocks.length(); i++) {
                        // optString yields "" for a block without "html", and such blocks are
                        // skipped.
                        String html = blocks.getJSONObject(i).optString("html");
                        if (!html.isEmpty()) {
                            Iterator<Element> iterator = Jsoup.parse(html).select(".serp-item").iterator();
                            while (iterator.hasNext()) {
                                // Each .serp-item carries its data as JSON in the data-bem
                                // attribute; items without it are skipped.
                                String attr = iterator.next().attr("data-bem");
                                if (attr.isEmpty()) {
                                    continue;
                                }
                                JSONObject serpItem = new JSONObject(attr).getJSONObject("serp-item");
                                String imgHref = serpItem.optString("img_href");
                                String title = "";
                                String thumbUrl;
                                if (serpItem.has("thumb")) {
                                    String url = serpItem.getJSONObject("thumb").optString("url");
                                    if (url.startsWith("//")) {
                                        url = "https:" + url;
                                    }
                                    thumbUrl = url;
                                } else {
                                    thumbUrl = "";
                                }
                                String pageUrl;
                                if (serpItem.has("snippet")) {
                                    JSONObject snippet = serpItem.getJSONObject("snippet");
                                    title = snippet.optString("title");
                                    pageUrl = snippet.optString("url");
                                } else {
                                    pageUrl = "";
                                }
                                int width = 0;
                                int height = 0;
                                // Only the first preview supplies the size; width and height stay
                                // 0 when there is none.
                                if (serpItem.has("preview") && (previews = serpItem.getJSONArray("preview")).length() > 0) {
                                    preview = previews.getJSONObject(0);
                                    width = preview.optInt("w");
                                    height = preview.optInt("h");
                                }
                                GoogleSearchResult googleSearchResult = new GoogleSearchResult();
                                googleSearchResult.title = title;
                                googleSearchResult.height = height;
                                googleSearchResult.width = width;
                                googleSearchResult.thumbnailUrl = thumbUrl;
                                googleSearchResult.originalUrl = imgHref;
                                googleSearchResult.websiteUrl = pageUrl;
                                items.add(googleSearchResult);
                            }
                        }
                    }
                    // The whole page goes out as one list, which may be empty, followed by
                    // completion.
                    observableEmitter.onNext(items);
                    observableEmitter.onComplete();
                } catch (Exception e) {
                    observableEmitter.tryOnError(e);
                }
            }
        });
    }
}
