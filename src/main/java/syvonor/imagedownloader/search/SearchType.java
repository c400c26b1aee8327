/*
 * Lists the image type filter choices, from faces and photos to clip art, line drawings and
 * animations, each pairing a display-name string resource with a short value string; ANY_TYPE has
 * an empty value.
 */
package syvonor.imagedownloader.search;

import android.content.res.Resources;

import syvonor.imagedownloader.R;

public enum SearchType {
    ANY_TYPE(R.string.any_type, ""),
    FACE(R.string.face, "itp:face"),
    PHOTO(R.string.photo, "itp:photo"),
    CLIP_ART(R.string.clip_art, "itp:clipart"),
    LINE_DRAWING(R.string.line_drawing, "itp:lineart"),
    ANIMATED(R.string.animated, "itp:animated");

    private int nameResId;
    private String value;

    SearchType(int nameResId, String value) {
        this.nameResId = nameResId;
        this.value = value;
    }


    /**
     * Resolves the label from nameResId through the given Resources, so it follows the current
     * locale.
     */
    public String getLabel(Resources res) {
        return res.getString(nameResId);
    }
}
