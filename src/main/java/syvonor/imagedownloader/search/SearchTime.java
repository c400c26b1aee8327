/*
 * Lists the time-range filter choices, each pairing a display-name string resource with a short
 * value string; ANY_TIME has an empty value.
 */
package syvonor.imagedownloader.search;

import android.content.res.Resources;

import syvonor.imagedownloader.R;

public enum SearchTime {
        ANY_TIME(R.string.any_time, ""),
    PAST_24_HOURS(R.string.past_24_hours, "qdr:d"),
    PAST_WEEK(R.string.past_week, "qdr:w");

    private final String value;
    private int nameResId;

    SearchTime(int nameResId, String value) {
        this.nameResId = nameResId;
        this.value = value;
    }


    /**
     * Looks up the label through the given Resources when called, so it follows the current
     * locale.
     */
    public String getLabel(Resources res) {
        return res.getString(nameResId);
    }
}
