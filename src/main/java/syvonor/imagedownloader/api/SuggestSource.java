/*
 * Lazily fetches query suggestions: each subscription calls GoogleSuggestApi.fetchSuggestions with
 * the stored query and that subscriber's emitter.
 */
package syvonor.imagedownloader.api;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

final class SuggestSource implements ObservableOnSubscribe<List<String>> {

    private final String query;
    SuggestSource(String query) {
        this.query = query;
    }

    @Override
    public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
        GoogleSuggestApi.fetchSuggestions(this.query, emitter);
    }
}
