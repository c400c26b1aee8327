/*
 * Binds DetailFragment's list of the chosen image and its related images to the view by id for
 * ButterKnife, and clears it again on unbind.
 */
package syvonor.imagedownloader.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonor.imagedownloader.R;

public class DetailFragment_ViewBinding implements Unbinder {
    private DetailFragment target;

    @UiThread
    public DetailFragment_ViewBinding(DetailFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_list, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        DetailFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.mRecyclerView = null;
    }
}
