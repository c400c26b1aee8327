/*
 * Defers a suggestion request for one query until subscription, then lets GoogleSuggestApi fill
 * the emitter.
 */
package syvonor.imagedownloader.api;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

final class SuggestSubscriber implements ObservableOnSubscribe {

    private final String query;

    SuggestSubscriber(String query) {
        this.query = query;
    }

    @Override
    public void subscribe(ObservableEmitter e) {
        GoogleSuggestApi.fetchSuggestions(this.query, e);
    }
}
