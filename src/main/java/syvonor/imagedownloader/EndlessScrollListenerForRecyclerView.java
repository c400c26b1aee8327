package syvonor.imagedownloader;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore when the scroll comes within visibleThreshold items of the end, and waits until
 * the item count grows before it calls it again.
 */
public abstract class EndlessScrollListenerForRecyclerView extends RecyclerView.OnScrollListener {
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = false; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 30; // The minimum amount of items to have below your current scroll position before loading more.

    private StaggeredGridLayoutManager layoutManager;

    public EndlessScrollListenerForRecyclerView(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int totalItemCount = layoutManager.getItemCount();
        int visibleItemCount = layoutManager.getChildCount();
        int[] firstVisibleItems = layoutManager.findFirstVisibleItemPositions(null);

        // Only the first span's position is used as the scroll position.
        int firstVisibleItem = firstVisibleItems[0];

        // A load counts as finished only once the item count rises above the last recorded total.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // firstVisibleItem != 0 stops a load from firing while the list is still at the top, such
        // as a short first page.
        if (!loading && (visibleItemCount + firstVisibleItem >= (totalItemCount -  visibleThreshold))
                    && firstVisibleItem != 0) {
                loading = true;
                onLoadMore();
        }
    }

    public abstract void onLoadMore();

    /**
     * Only previousTotal is reset; loading is not cleared here.
     */
    public void resetState(){
        this.previousTotal = 0;
    }

}
