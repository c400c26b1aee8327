package syvonor.imagedownloader.event;

import syvonor.imagedownloader.api.GoogleSearchResult;

/**
 * Event asking to enable or disable the share button for the given result.
 */
public class ShareImageButtonEvent {

    private boolean enabled;

    private GoogleSearchResult result;


    /**
     * result may be paired with enabled false, so receivers must check isEnabled before using it.
     */
    public ShareImageButtonEvent(GoogleSearchResult result, boolean enabled) {

        this.result = result;
        this.enabled = enabled;
    }

    public GoogleSearchResult getResult() {
        return result;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
