/*
 * Binds SearchActivity's toolbar, result grid, floating button and pull-to-refresh layout to
 * views by id for ButterKnife, and clears them again on unbind.
 */
package syvonor.imagedownloader.activity;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonor.imagedownloader.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * One instance serves one SearchActivity: the constructor looks up each view under source and
 * stores it in the target's field, and unbind drops the target and sets those fields to null, so
 * the activity's fields must not be used after unbinding.
 */
public class SearchActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null once unbind has run, which is how a second unbind is caught.
     */
    private SearchActivity target;

    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target, View source) {
        this.target = target;

        // The string names the field in the error that ButterKnife throws when the id finds no
        // view or finds a view of another class.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'mToolbar'", Toolbar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mFloating = Utils.findRequiredViewAsType(source, R.id.floatingButton, "field 'mFloating'", FloatingActionButton.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        // A second call throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.mToolbar = null;
        target.mRecyclerView = null;
        target.mFloating = null;
        target.mSwipeRefreshLayout = null;
    }
}
