/*
 * Binds the three footer views of ProgressViewHolder by their ids when ButterKnife.bind runs for
 * that holder, and clears them again on unbind.
 */
package syvonor.imagedownloader.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonor.imagedownloader.R;

public class GoogleSearchResultRecyclerAdapter$ProgressViewHolder_ViewBinding implements Unbinder {
  private GoogleSearchResultRecyclerAdapter.ProgressViewHolder target;

  @UiThread
  public GoogleSearchResultRecyclerAdapter$ProgressViewHolder_ViewBinding(GoogleSearchResultRecyclerAdapter.ProgressViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type makes it fail with an
    // exception, so the footer layout must contain all three views.
    target.mErrorInfoView = Utils.findRequiredViewAsType(source, R.id.error_info, "field 'mErrorInfoView'", RelativeLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_loading, "field 'mProgressBar'", ProgressBar.class);
    target.mReloadButton = Utils.findRequiredViewAsType(source, R.id.reload_button, "field 'mReloadButton'", Button.class);
  }

  @Override
  public void unbind() {
    GoogleSearchResultRecyclerAdapter.ProgressViewHolder target = this.target;
    // Unbinding is allowed only once; a second call throws because target was cleared by the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorInfoView = null;
    target.mProgressBar = null;
    target.mReloadButton = null;
  }
}
