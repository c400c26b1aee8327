/*
 * Lists the colour filter choices, each pairing a display-name string resource with a short value
 * string; the "any" choice has an empty value.
 */
package syvonor.imagedownloader.search;

import android.content.res.Resources;

import syvonor.imagedownloader.R;

public enum SearchColor {
    ANY_COLOR(R.string.any_color, ""),
    FULL_COLOR(R.string.full_color, "ic:color"),
    BLACK_AND_WHITE(R.string.black_and_white, "ic:gray"),
    TRANSPARENT(R.string.transparent, "ic:trans");

    private String value;
    private int nameResId;

    SearchColor(int nameResId, String value) {
        this.nameResId = nameResId;
        this.value = value;
    }


    /**
     * Resolves the label through the given Resources, so it follows the current locale.
     */
    public String getLabel(Resources res) {
        return res.getString(nameResId);
    }
}
