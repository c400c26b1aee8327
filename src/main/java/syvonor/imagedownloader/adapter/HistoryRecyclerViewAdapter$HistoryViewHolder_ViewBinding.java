/*
 * Finds the delete button and history text of a HistoryViewHolder by id when ButterKnife.bind runs
 * for it, and nulls them on unbind.
 */
package syvonor.imagedownloader.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonor.imagedownloader.R;

public class HistoryRecyclerViewAdapter$HistoryViewHolder_ViewBinding implements Unbinder {
  private HistoryRecyclerViewAdapter.HistoryViewHolder target;

  @UiThread
  public HistoryRecyclerViewAdapter$HistoryViewHolder_ViewBinding(HistoryRecyclerViewAdapter.HistoryViewHolder target, View source) {
    this.target = target;

    // Both lookups are required; a missing id or a view of another type raises an exception while
    // the holder is being constructed.
    target.deleteHistoryButton = Utils.findRequiredViewAsType(source, R.id.imagebutton_delete_history, "field 'deleteHistoryButton'", ImageButton.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textview_history, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    HistoryRecyclerViewAdapter.HistoryViewHolder target = this.target;
    // A second unbind throws, since target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deleteHistoryButton = null;
    target.textView = null;
  }
}
