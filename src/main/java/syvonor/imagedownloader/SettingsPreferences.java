/*
 * Reads two on/off settings, safe search and search history, from the default SharedPreferences,
 * and both read as true until they are set. The key strings are public static fields so other code
 * can use the same keys.
 */
package syvonor.imagedownloader;

import android.content.Context;
import android.preference.PreferenceManager;

public class SettingsPreferences {
    public static boolean isSafeSearchEnabled(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(safeSearchKey, true);
    }

    public static boolean isSearchHistoryEnabled(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(searchHistoryKey, true);
    }

    public static String safeSearchKey = "pref_is_safe_search_enabled";
    public static String searchHistoryKey = "pref_enable_search_history";
}
