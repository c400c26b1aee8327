/*
 * Lists the usage-licence filter choices, each pairing a display-name string resource with a short
 * value string. The unfiltered choice has an empty value, and unlike the sibling option enums this
 * one has no getLabel method.
 */
package syvonor.imagedownloader.search;

import syvonor.imagedownloader.R;

public enum SearchLicense {
        NOT_FILTERED_BY_LICENSE(R.string.not_filtered_by_license, ""),
    LABELED_FOR_REUSE_WITH_MODIFICATION(R.string.labeled_for_reuse_with_modification, "sur:fmc"),
    LABELED_FOR_REUSE(R.string.labeled_for_reuse, "sur:fc"),
    LABELED_FOR_NONCOMMERCIAL_REUSE_WITH_MODIFICATION(R.string.labeled_for_noncommercial_reuse_with_modification, "sur:fm"),
    LABELED_FOR_NONCOMMERCIAL_REUSE(R.string.labeled_for_noncommercial_reuse, "sur:f");

    private int nameResId;
    private String value;

    SearchLicense(int nameResId, String value) {
        this.nameResId = nameResId;
        this.value = value;
    }

}
