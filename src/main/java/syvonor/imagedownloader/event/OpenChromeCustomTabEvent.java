/*
 * Carries one Uri, set in the constructor and only read back through getUri.
 */
package syvonor.imagedownloader.event;

import android.net.Uri;

public class OpenChromeCustomTabEvent {

    private Uri uri;


    public OpenChromeCustomTabEvent(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
