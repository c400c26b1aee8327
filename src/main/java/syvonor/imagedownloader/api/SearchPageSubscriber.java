/*
 * Holds a search option and page number until subscription, then passes them with the emitter to
 * GoogleImageSearchApi.fetchSearchPage, which emits the parsed results later.
 */
package syvonor.imagedownloader.api;

import syvonor.imagedownloader.search.SearchOption;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

final class SearchPageSubscriber implements ObservableOnSubscribe {

    private final SearchOption option;
    private final int page;

    SearchPageSubscriber(SearchOption option, int page) {
        this.option = option;
        this.page = page;
    }

    @Override
    public void subscribe(ObservableEmitter e) {
        GoogleImageSearchApi.fetchSearchPage(this.option, this.page, e);
    }
}
