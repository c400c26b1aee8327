/*
 * Shows an endless staggered grid of image search results for one chosen result and search option.
 * The first page is requested on the first scroll, and later pages come from the paging listener
 * or a ReloadEvent. Each request runs on an io thread and delivers on the main thread, where
 * SearchResultConsumer appends to the shared results list and records the page. The loading flag
 * keeps requests from overlapping. The instance is retained, so results, page and searchOption
 * outlive view recreation.
 */
package syvonor.imagedownloader.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import syvonor.imagedownloader.EndlessScrollListenerForRecyclerView;
import syvonor.imagedownloader.R;
import syvonor.imagedownloader.adapter.DetailRecyclerAdapter;
import syvonor.imagedownloader.api.GoogleImageSearchApi;
import syvonor.imagedownloader.api.GoogleSearchResult;
import syvonor.imagedownloader.event.ReloadEvent;
import syvonor.imagedownloader.search.SearchOption;
import syvonor.imagedownloader.util.PreconditionUtil;
import syvonor.imagedownloader.util.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetailFragment extends Fragment {

    @BindView(R.id.recycler_view_list)
    RecyclerView mRecyclerView;
    Unbinder unbinder;
    StaggeredGridLayoutManager layoutManager;
    SearchOption searchOption;
    DetailRecyclerAdapter adapter;
    GoogleSearchResult searchResult;
    /**
     * Last page loaded successfully; it is zero before the first page arrives, so every request
     * asks for page + 1.
     */
    int page;
    /**
     * True while a request is in flight; loadPage sets it, and either consumer or onDestroyView,
     * which cancels the request, clears it.
     */
    boolean loading = false;
    CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set once QueryFetchFunction has stored a refined query; later pages skip the lookup and
     * query directly.
     */
    boolean queryRefined = false;
    /**
     * Backing list shared with the adapter; new pages are appended here, and because the instance
     * is retained it survives view recreation.
     */
    ArrayList<GoogleSearchResult> results = new ArrayList<>();

    public DetailFragment() {
    }

    public static DetailFragment newInstance(SearchOption option, GoogleSearchResult searchResult) {
        PreconditionUtil.checkNotNull(option);
        PreconditionUtil.checkNotNull(searchResult);
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("search_option", option);
        args.putSerializable("google_search_result", searchResult);
        // Retaining the instance keeps results, page and searchOption across configuration
        // changes, which the empty-list check in onActivityCreated depends on.
        fragment.setRetainInstance(true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The listeners hold the fragment, so they are dropped together with the view.
        mRecyclerView.clearOnScrollListeners();
        unbinder.unbind();
        // Clearing cancels in-flight requests so their consumers never touch the old views, and it
        // leaves the composite usable for the retained instance's next view, which may ask again.
        disposables.clear();
        loading = false;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        mRecyclerView.setHasFixedSize(true);
        layoutManager = new StaggeredGridLayoutManager(ViewUtil.getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setItemPrefetchEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(null);
        searchResult = (GoogleSearchResult) args.getSerializable("google_search_result");
        adapter = new DetailRecyclerAdapter(getContext(), searchResult);
        adapter.setResults(results);
        // Only an empty list needs a first load; after a retained recreation the existing results
        // are shown as they are and searchOption still holds its value.
        if (adapter.getResultCount() == 0) {
            searchOption = (SearchOption) args.getSerializable("search_option");
            adapter.showLoading();
            // Page 1 is fetched on the first scroll state change, not at once.
            mRecyclerView.addOnScrollListener(new InitialScrollListener(this));
        }
        adapter.setSearchOption(searchOption);
        mRecyclerView.addOnScrollListener(new PagingScrollListener(this, layoutManager));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setNestedScrollingEnabled(false);
    }

    public void loadPage(int page) {
        loading = true;
        // Posted, so the adapter reset runs after the current call returns instead of inline.
        new Handler().post(new AdapterResetRunnable(this));
        Locale locale = getResources().getConfiguration().locale;
        Observable<List<GoogleSearchResult>> googleSearchResultObservable;
        // Example: the first request (page 1) resolves a refined query through getImageUrl and
        // QueryFetchFunction; page 2 and later go straight to searchPage with the stored
        // refinedQuery.
        if (queryRefined) {
            googleSearchResultObservable = GoogleImageSearchApi.searchPage(searchOption, page);
        } else {
            googleSearchResultObservable = GoogleImageSearchApi.getImageUrl(searchOption.query, searchResult.imageId, searchResult.docId, locale)
                    .flatMap(new QueryFetchFunction(this, page));
        }

        // Kept in disposables so onDestroyView can cancel it.
        disposables.add(googleSearchResultObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SearchResultConsumer(this, page), new SearchErrorConsumer(this)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a paused fragment gets no ReloadEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReloadEvent event) {
        // Ignored while a request is pending. Because page only advances on success, if loading
        // page 3 failed with page still 2, this asks for page 3 again.
        if (!loading) {
            loadPage(page + 1);
        }
    }

    /**
     * Runs on the io thread for the first, unrefined request. It stores the refined query on the
     * shared searchOption, sets queryRefined, then fetches the requested page with it.
     */
    static class QueryFetchFunction implements Function<String, ObservableSource<List<GoogleSearchResult>>> {
        final DetailFragment fragment;
        final int page;

        QueryFetchFunction(DetailFragment fragment, int page) {
            this.fragment = fragment;
            this.page = page;
        }

        @Override
        public ObservableSource apply(String refinedQuery) throws Exception {
            fragment.searchOption.refinedQuery = refinedQuery;
            fragment.queryRefined = true;
            return GoogleImageSearchApi.searchPage(fragment.searchOption, page);
        }
    }

    static class InitialScrollListener extends RecyclerView.OnScrollListener {

        final DetailFragment fragment;

        InitialScrollListener(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Any state change triggers it, and removing itself keeps page 1 from being requested
            // more than once.
            fragment.loadPage(1);
            fragment.mRecyclerView.removeOnScrollListener(this);
        }
    }

    static class SearchResultConsumer implements Consumer<List<GoogleSearchResult>> {
        final DetailFragment fragment;
        final int page;

        SearchResultConsumer(DetailFragment fragment, int page) {
            this.fragment = fragment;
            this.page = page;
        }

        @Override
        public void accept(List<GoogleSearchResult> googleSearchResults) throws Exception {
            fragment.adapter.hideLoading();
            fragment.results.addAll(googleSearchResults);
            fragment.adapter.notifyItemRangeInserted(fragment.adapter.getItemCount() - googleSearchResults.size(),
                    googleSearchResults.size());
            fragment.adapter.setSearchOption(fragment.searchOption);
            // Page advances only here, on success; a failed request leaves it unchanged.
            fragment.page = page;
            fragment.loading = false;
        }
    }

    static class SearchErrorConsumer implements Consumer<Throwable> {
        final DetailFragment fragment;

        SearchErrorConsumer(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void accept(Throwable throwable) throws Exception {
            // Leaves page as it was, so the next reload or scroll repeats the failed page.
            fragment.adapter.showError();
            fragment.loading = false;
        }
    }

    static class PagingScrollListener extends EndlessScrollListenerForRecyclerView {

        final DetailFragment fragment;

        PagingScrollListener(DetailFragment fragment, StaggeredGridLayoutManager layoutManager) {
            super(layoutManager);
            this.fragment = fragment;
        }

        @Override
        public void onLoadMore() {
            if (!fragment.loading) {
                fragment.loadPage(fragment.page + 1);
            }
        }
    }

    /**
     * Calls hideLoading and then showLoading on the adapter, in that order, once the posting
     * loadPage call has returned.
     */
    static class AdapterResetRunnable implements Runnable {

        final DetailFragment fragment;

        AdapterResetRunnable(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.adapter.hideLoading();
            fragment.adapter.showLoading();
        }
    }
}
