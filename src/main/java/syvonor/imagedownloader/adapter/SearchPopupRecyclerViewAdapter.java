/*
 * Shows a list of text options as rows that each carry a radio button, with only the row at
 * selectedPosition checked. Clicking a row moves the selection there, rebinds every row so the old
 * one unchecks, and then passes the new position to the registered OnClickListener. addItems
 * appends to the list and refreshes, so rows only ever accumulate.
 */
package syvonor.imagedownloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import syvonor.imagedownloader.R;

import java.util.ArrayList;
import java.util.List;

public class SearchPopupRecyclerViewAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> items = new ArrayList<>();
    /**
     * Starts at 0, so the first row shows as checked before any click.
     */
    private int selectedPosition = 0;
    private OnClickListener listener;

    public SearchPopupRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends instead of replacing, so duplicates are kept; adding the same two-item list twice
     * gives four rows.
     */
    public void addItems(List<String> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Only stores the value without notifying the adapter, so rows already on screen keep their
     * old check state until they are next bound.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setListener(OnClickListener listener) {

        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return new SearchOptionViewHolder(this, LayoutInflater.from(context).inflate(R.layout.item_search_option, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        SearchOptionViewHolder viewHolder = (SearchOptionViewHolder) holder;
        viewHolder.nameView.setText(items.get(position));

        // Both branches set the state explicitly because a recycled holder still carries the check
        // state of the row it showed before.
        if (position == selectedPosition) {
            viewHolder.radioButton.setChecked(true);
        } else {
            viewHolder.radioButton.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class SearchOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final SearchPopupRecyclerViewAdapter adapter;
        public TextView nameView;
        public RadioButton radioButton;

        private SearchOptionViewHolder(SearchPopupRecyclerViewAdapter popupRecyclerViewAdapter, View itemView) {
            super(itemView);
            adapter = popupRecyclerViewAdapter;
            nameView = itemView.findViewById(R.id.name_textview);
            radioButton = itemView.findViewById(R.id.radio_button);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's position in the current layout, and the full
            // refresh that follows rebinds every row so the previously checked one unchecks.
            adapter.selectedPosition = getLayoutPosition();
            adapter.notifyDataSetChanged();
            // Called after the refresh is requested, with the position just stored.
            adapter.listener.onItemClick(v, adapter.selectedPosition);
        }

    }

    public interface OnClickListener {
        void onItemClick(View view, int position);
    }
}
