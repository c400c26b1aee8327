/*
 * Fetches search-box suggestions for a query and emits them as one list of strings. getSuggestions
 * wraps the work in a SuggestSubscriber, so the blocking request runs again on the subscribing
 * thread for each subscription. The response is a JSON array whose second element holds the
 * suggestions.
 */
package syvonor.imagedownloader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GoogleSuggestApi {

    final static void fetchSuggestions(String query, ObservableEmitter observableEmitter) {

        try {
            String body;
            // A new client is built on every call instead of sharing one.
            OkHttpClient client = new OkHttpClient();
            // The language is fixed to English; URLEncoder uses form encoding, so "red car" is
            // sent as "red+car".
            // The address is a setting (system property imagedownloader.suggest.url).
            Request request = new Request.Builder().url(System.getProperty("imagedownloader.suggest.url", "https://www.google.com/complete/search") + "?hl=en&output=firefox&q=" + URLEncoder.encode(query, "utf-8")).get().build();

            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("bad http status code:" + response.code());
            }
            body = response.body().string();
            response.body().close();

            List<String> items = new ArrayList<>();
            // Takes element 1 of the top-level array, so a body like ["cat",["cat","cats"]] yields
            // ["cat","cats"]; each entry must be a string or getAsString throws.
            JsonArray jsonArray = new JsonParser().parse(body).getAsJsonArray().get(1).getAsJsonArray();

            Iterator<JsonElement> iterator = jsonArray.iterator();
            while (iterator.hasNext()) {
                items.add(iterator.next().getAsString());
            }
            // Values and completion are emitted only on this path; every failure above ends in the
            // empty catch below.
            observableEmitter.onNext(items);
            observableEmitter.onComplete();

        } catch (Throwable e) {
        }
    }

    public static Observable getSuggestions(String query) {
        return Observable.create(new SuggestSubscriber(query));
    }
}
