/*
 * Pages through the search results in DetailActivity: one DetailFragment a result. Only the
 * page on screen is resumed, so only it listens for ReloadEvent.
 */
package syvonor.imagedownloader.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import syvonor.imagedownloader.api.GoogleSearchResult;
import syvonor.imagedownloader.fragment.DetailFragment;
import syvonor.imagedownloader.search.SearchOption;

import java.util.ArrayList;

/**
 * getItem builds a new DetailFragment from the shared search option and the result at that
 * position, and getCount follows the list's size. getResult lets the caller read the result behind
 * a page. The list is held by reference, not copied.
 */
public class DetailFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<GoogleSearchResult> results;
    private final SearchOption option;

    public DetailFragmentPagerAdapter(FragmentManager fragmentManager,
                                      ArrayList<GoogleSearchResult> results, SearchOption option) {
        // With this behavior only the page on screen reaches onResume, while its neighbours stay
        // started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.results = results;
        this.option = option;
    }

    @Override
    public Fragment getItem(int position) {
        // results.get throws for a position outside the list, so getCount must match the list the
        // pager was given.
        return DetailFragment.newInstance(option, results.get(position));
    }

    @Override
    public int getCount() {
        return results.size();
    }

    public GoogleSearchResult getResult(int position) {
        return results.get(position);
    }
}
