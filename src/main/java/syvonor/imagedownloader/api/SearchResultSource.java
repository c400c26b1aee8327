/*
 * Defers fetching one page of image search results until subscription, when the stored search
 * option, page number and the subscriber's emitter go to GoogleImageSearchApi.fetchSearchPage.
 */
package syvonor.imagedownloader.api;

import androidx.annotation.NonNull;

import syvonor.imagedownloader.search.SearchOption;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

final class SearchResultSource  implements ObservableOnSubscribe<List<GoogleSearchResult>> {
    private final SearchOption option;
    private final int page;
    SearchResultSource(SearchOption option, int page){
        this.option = option;
        this.page = page;
    }


    @Override
    public void subscribe(@NonNull ObservableEmitter<List<GoogleSearchResult>> emitter) throws Exception {
        GoogleImageSearchApi.fetchSearchPage(option, page, emitter);
    }
}
