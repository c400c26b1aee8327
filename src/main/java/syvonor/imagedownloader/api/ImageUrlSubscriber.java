/*
 * Defers an image-URL lookup until an observer subscribes. The constructor only stores the
 * arguments, and each subscription runs the blocking lookup in GoogleImageSearchApi, which emits
 * one string and completes.
 */
package syvonor.imagedownloader.api;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Locale;

final class ImageUrlSubscriber implements ObservableOnSubscribe {
    private final String query;
    private final String docId;
    private final String imageId;
    private final Locale locale;

    /**
     * Takes imageId before docId, the same order emitImageUrl expects.
     */
    ImageUrlSubscriber(String query, String imageId, String docId, Locale locale) {
        this.query = query;
        this.imageId = imageId;
        this.docId = docId;
        this.locale = locale;
    }


    @Override
    public void subscribe(ObservableEmitter e) {
        GoogleImageSearchApi.emitImageUrl(this.query, this.imageId, this.docId, this.locale, e);
    }
}
