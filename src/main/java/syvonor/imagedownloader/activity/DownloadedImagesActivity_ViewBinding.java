/*
 * Binds DownloadedImagesActivity's recycler view, toolbar, floating button and empty-state text to
 * views by id for ButterKnife. unbind releases those references again.
 */
package syvonor.imagedownloader.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonor.imagedownloader.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class DownloadedImagesActivity_ViewBinding implements Unbinder {
    private DownloadedImagesActivity target;

    @UiThread
    public DownloadedImagesActivity_ViewBinding(DownloadedImagesActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolbar'", Toolbar.class);
        target.mFloating = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFloating'", FloatingActionButton.class);
        target.mNoDownload = Utils.findRequiredViewAsType(source, R.id.no_download_image, "field 'mNoDownload'", TextView.class);
    }

    @Override
    public void unbind() {
        DownloadedImagesActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.mRecyclerView = null;
        target.mToolbar = null;
        target.mFloating = null;
        target.mNoDownload = null;
    }
}
