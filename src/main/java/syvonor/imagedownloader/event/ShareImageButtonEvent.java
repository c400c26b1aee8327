/*
 * Bundles a search result, an enabled flag and a search option into one object. All three values
 * are set once by the constructor and have no setters, so they can only be read afterwards.
 */
package syvonor.imagedownloader.event;

import syvonor.imagedownloader.api.GoogleSearchResult;
import syvonor.imagedownloader.search.SearchOption;

public class ShareImageButtonEvent {

    private boolean enabled;

    private GoogleSearchResult result;

    private SearchOption option;

    /**
     * Arguments are stored as given, nulls included, and none is checked.
     */
    public ShareImageButtonEvent(GoogleSearchResult result, boolean enabled, SearchOption option) {

        this.result = result;
        this.enabled = enabled;
        this.option = option;
    }

    public GoogleSearchResult getResult() {
        return result;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public SearchOption getOption() {
        return option;
    }

}
