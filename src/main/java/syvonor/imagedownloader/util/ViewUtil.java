package syvonor.imagedownloader.util;

import android.content.res.Configuration;
import android.content.res.Resources;

public class ViewUtil {

    /**
     * Columns of the image grids: 3 in portrait, 5 in landscape.
     */
    public static int getSpanCount() {
        if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 5;
        }
        return 3;
    }
}
