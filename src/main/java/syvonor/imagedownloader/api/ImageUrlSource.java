/*
 * Defers one image URL lookup as an RxJava source.
 */
package syvonor.imagedownloader.api;

import androidx.annotation.NonNull;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Locale;

/**
 * The query, image id, doc id and locale are stored at construction; no lookup happens until each
 * subscription passes them, with that subscriber's emitter, to GoogleImageSearchApi.emitImageUrl.
 */
final class ImageUrlSource implements ObservableOnSubscribe<String> {
    private final String query, imageId, docId;
    private final Locale locale;

    ImageUrlSource(String query, String imageId, String docId, Locale locale) {
        this.query = query;
        this.imageId = imageId;
        this.docId = docId;
        this.locale = locale;
    }

    @Override
    public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
        GoogleImageSearchApi.emitImageUrl(this.query, this.imageId, this.docId, this.locale, emitter);
    }
}
