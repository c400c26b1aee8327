/*
 * Lists the image size filter choices, each pairing a display-name string resource with a short
 * value string; ANY_SIZE has an empty value.
 */
package syvonor.imagedownloader.search;

import android.content.res.Resources;

import syvonor.imagedownloader.R;

public enum SearchSize {
    ANY_SIZE(R.string.any_size, ""),
    LARGE(R.string.large, "isz:l"),
    MEDIUM(R.string.medium, "isz:m"),
    ICON(R.string.icon, "isz:i");

    /**
     * Package-private, unlike the value field, so other code in this package can read it directly.
     */
    int nameResId;
    private final String value;

    SearchSize(int nameResId, String value) {
        this.nameResId = nameResId;
        this.value = value;
    }

    public String getLabel(Resources res) {
        return res.getString(nameResId);
    }
}
