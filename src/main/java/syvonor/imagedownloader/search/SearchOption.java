/*
 * What one image search asks for: the query typed by the user, the query refined from a chosen
 * image, and the type, color, size and time filters, each starting at its "any" value.
 * Serializable, so it travels between screens in intent extras and fragment arguments.
 */
package syvonor.imagedownloader.search;

import android.content.Context;

import java.io.Serializable;

public class SearchOption implements Serializable {
    public String query = "";
    public String refinedQuery;
    public SearchType type = SearchType.ANY_TYPE;
    public SearchColor color = SearchColor.ANY_COLOR;
    public SearchSize size = SearchSize.ANY_SIZE;
    public SearchTime time = SearchTime.ANY_TIME;

    public SearchOption(Context context) {
    }
}
