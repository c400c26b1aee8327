package syvonor.imagedownloader;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class SearchHistoryPreferences {

    /**
     * Keeps the history as a JSON list with the newest entry last, at most 100 entries, and
     * without duplicates.
     */
    public static void addSearchHistory(Context context, String newSearchKey){
        //Get list search histories
        ArrayList<String> searchHistories = getSearchHistory(context);
        //remove the newSearchKey from search histories if it already exists
        for (int i = 0; i < searchHistories.size(); i++) {
            // Removing an entry shifts the next one down into index i, so it is skipped; adjacent
            // duplicates would survive.
            if (searchHistories.get(i).equals(newSearchKey)) searchHistories.remove(i);
        }
        //add the new key to list again
        searchHistories.add(newSearchKey);
        //check if the size of search hisotry exceeds max retain items
        if (searchHistories.size() > 100){
            //if yes, remove first item
            searchHistories.remove(0);
        }
        //and now save json of the list of search histories to preferences
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("SEARCH_HISOTRIES", new Gson().toJson(searchHistories)).apply();
    }

    public static void removeSearchHistory(Context context, String key){
        ArrayList<String> searchHistories = getSearchHistory(context);
        for (int i = 0; i < searchHistories.size(); i++) {
            if (searchHistories.get(i).equals(key)) searchHistories.remove(i);
        }
        //and now save json of the list of search histories to preferences
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("SEARCH_HISOTRIES", new Gson().toJson(searchHistories)).apply();
    }

    /**
     * Missing history reads as "[]". Corrupt JSON returns the empty list, but a stored JSON null
     * makes fromJson return null.
     */
    public static ArrayList<String> getSearchHistory(Context context){
        ArrayList<String> result = new ArrayList<>();
        try {
            String value = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("SEARCH_HISOTRIES", "[]");
            Gson gson = new Gson();
            result = gson.fromJson(value, new SearchHistoryTypeToken().getType() );
        }catch (Throwable e){
            // unreadable history falls back to an empty list
        }

        return result;

    }

    public static void clearSearchHistory(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("SEARCH_HISOTRIES", new Gson().toJson(new ArrayList<String>())).apply();
    }

    /**
     * A subclass of TypeToken keeps the ArrayList<String> generic type available to Gson at
     * runtime.
     */
    static class SearchHistoryTypeToken extends TypeToken<ArrayList<String>> {}
}
