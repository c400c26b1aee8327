/*
 * Builds a fixed six-row list for editing one SearchOption. Rows 0 to 3 show the current type,
 * color, size and time as labels, and the last row holds a submit button. Tapping an option row
 * opens SearchNavigationPopup with every value of that enum, with the current one preselected.
 * Choosing an entry writes the new value into the shared searchOption and updates that row's
 * status text directly, without notifying the adapter. The submit button starts SearchActivity
 * with the same SearchOption object, so it carries every choice made in the popups.
 */
package syvonor.imagedownloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import syvonor.imagedownloader.R;
import syvonor.imagedownloader.SearchNavigationPopup;
import syvonor.imagedownloader.activity.SearchActivity;
import syvonor.imagedownloader.search.SearchColor;
import syvonor.imagedownloader.search.SearchOption;
import syvonor.imagedownloader.search.SearchSize;
import syvonor.imagedownloader.search.SearchTime;
import syvonor.imagedownloader.search.SearchType;

import java.util.ArrayList;
import java.util.List;

/**
 * 検索選択時のRecyclerAdapterクラス
 *
 * @see androidx.recyclerview.widget.RecyclerView
 */
public class SearchOptionRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * Shared with the caller and changed in place by the popup listeners.
     */
    private SearchOption searchOption;
    private Context context;

    /**
     * コンストラクタ
     *
     * @param context 呼び出し元のActivity
     */
    public SearchOptionRecyclerAdapter(Context context, SearchOption searchOption) {
        this.context = context;
        this.searchOption = searchOption;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is returned only by getItemViewType for the last position.
        if (viewType == 1) {
            return new SubmitButtonAreaViewHolder(this, LayoutInflater.from(context).inflate(R.layout.item_common_search_option_submit_button, parent, false));
        } else {
            return new SearchOptionViewHolder(this, LayoutInflater.from(context).inflate(R.layout.item_common_search_option, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The submit row needs no per-position data; its listener was set when the holder was
        // created.
        if (holder instanceof SubmitButtonAreaViewHolder) {
            return;
        }
        SearchOptionViewHolder optionHolder = (SearchOptionViewHolder) holder;
        // A new click listener is attached on every bind, replacing the one a recycled holder had,
        // so each listener always refers to this holder's statusView.
        switch (position) {
            case 0: {
                optionHolder.titleView.setText(R.string.type);
                optionHolder.statusView.setText(searchOption.type.getLabel(context.getResources()));
                optionHolder.areaView.setOnClickListener(new TypeClickListener(this, optionHolder));
                break;
            }
            case 1: {
                optionHolder.titleView.setText(R.string.color);
                optionHolder.statusView.setText(searchOption.color.getLabel(context.getResources()));
                optionHolder.areaView.setOnClickListener(new ColorClickListener(this, optionHolder));
                break;
            }
            case 2: {
                optionHolder.titleView.setText(R.string.size);
                optionHolder.statusView.setText(searchOption.size.getLabel(context.getResources()));
                optionHolder.areaView.setOnClickListener(new SizeClickListener(this, optionHolder));
                break;
            }
            case 3: {
                optionHolder.titleView.setText(R.string.time);
                optionHolder.statusView.setText(searchOption.time.getLabel(context.getResources()));
                optionHolder.areaView.setOnClickListener(new TimeClickListener(this, optionHolder));
                break;
            }
            default: {
                // Row 4 has no option: a recycled holder keeps no other row's labels or popup.
                optionHolder.titleView.setText(null);
                optionHolder.statusView.setText(null);
                optionHolder.areaView.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With six rows, only position 5 is the submit row; every other position gets the option
        // layout.
        if (position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // A constant row count that does not depend on searchOption.
        return 6;
    }

    class SizeClickListener implements View.OnClickListener {
        final SearchOptionRecyclerAdapter adapter;
        final SearchOptionViewHolder holder;

        SizeClickListener(SearchOptionRecyclerAdapter adapter, SearchOptionViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            // Labels are added in values() order, so a list index equals the enum ordinal. The
            // loop also records the ordinal of the current size as the preselected index; it stays
            // 0 if no constant matches. If the current size is the third constant, position
            // becomes 2.
            List<String> list = new ArrayList<>();
            SearchSize[] sizes = SearchSize.values();
            int position = 0;
            for (SearchSize size : sizes) {
                if (size == this.adapter.searchOption.size) {
                    position = size.ordinal();
                }
                list.add(size.getLabel(adapter.context.getResources()));
            }

            // The same sizes array goes to the popup listener, so the index the popup reports maps
            // back to the value whose label was shown there.
            SearchNavigationPopup.show(adapter.context, adapter.context.getResources().getString(R.string.size), list, position, new SizePopupListener(this, sizes));
        }

        class SizePopupListener implements SearchPopupRecyclerViewAdapter.OnClickListener {
            final SizeClickListener clickListener;
            final SearchSize[] sizes;

            SizePopupListener(SizeClickListener clickListener, SearchSize[] sizes) {
                this.clickListener = clickListener;
                this.sizes = sizes;
            }

            @Override
            public void onItemClick(View view, int position) {
                // Writes into the shared SearchOption and refreshes only this holder's label; the
                // adapter is not notified.
                clickListener.adapter.searchOption.size = sizes[position];
                clickListener.holder.statusView.setText(clickListener.adapter.searchOption.size.getLabel(clickListener.adapter.context.getResources()));
            }
        }
    }

    /**
     * Same flow as SizeClickListener, applied to searchOption.color.
     */
    class ColorClickListener implements View.OnClickListener {
        final SearchOptionRecyclerAdapter adapter;
        final SearchOptionViewHolder holder;

        ColorClickListener(SearchOptionRecyclerAdapter adapter, SearchOptionViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            List<String> list = new ArrayList<>();
            SearchColor[] colors = SearchColor.values();
            int position = 0;
            for (SearchColor color : colors) {
                if (color == this.adapter.searchOption.color) {
                    position = color.ordinal();
                }
                list.add(color.getLabel(adapter.context.getResources()));
            }

            SearchNavigationPopup.show(adapter.context, adapter.context.getResources().getString(R.string.color), list, position, new ColorPopupListener(this, colors));
        }

        class ColorPopupListener implements SearchPopupRecyclerViewAdapter.OnClickListener {
            final ColorClickListener clickListener;
            final SearchColor[] colors;

            ColorPopupListener(ColorClickListener clickListener, SearchColor[] colors) {
                this.clickListener = clickListener;
                this.colors = colors;
            }

            @Override
            public void onItemClick(View view, int position) {
                // The popup index selects from the colors array built in onClick, which lines up
                // with the label list.
                clickListener.adapter.searchOption.color = colors[position];
                clickListener.holder.statusView.setText(clickListener.adapter.searchOption.color.getLabel(clickListener.adapter.context.getResources()));
            }
        }
    }

    /**
     * Same flow as SizeClickListener, applied to searchOption.time.
     */
    class TimeClickListener implements View.OnClickListener {
        final SearchOptionRecyclerAdapter adapter;
        final SearchOptionViewHolder holder;

        TimeClickListener(SearchOptionRecyclerAdapter adapter, SearchOptionViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            List<String> list = new ArrayList<>();
            SearchTime[] times = SearchTime.values();
            int position = 0;
            for (SearchTime time : times) {
                if (time == this.adapter.searchOption.time) {
                    position = time.ordinal();
                }
                list.add(time.getLabel(adapter.context.getResources()));
            }

            SearchNavigationPopup.show(adapter.context, adapter.context.getResources().getString(R.string.time), list, position, new TimePopupListener(this, times));
        }

        class TimePopupListener implements SearchPopupRecyclerViewAdapter.OnClickListener {
            final TimeClickListener clickListener;
            final SearchTime[] times;

            TimePopupListener(TimeClickListener clickListener, SearchTime[] times) {
                this.clickListener = clickListener;
                this.times = times;
            }

            @Override
            public void onItemClick(View view, int position) {
                // The index selects from the array handed over in onClick, so it matches the label
                // that was tapped.
                clickListener.adapter.searchOption.time = times[position];
                clickListener.holder.statusView.setText(clickListener.adapter.searchOption.time.getLabel(clickListener.adapter.context.getResources()));
            }
        }
    }

    /**
     * Typeクリック時のイベントを設定
     */
    class TypeClickListener implements View.OnClickListener {
        final SearchOptionRecyclerAdapter adapter;
        final SearchOptionViewHolder holder;

        TypeClickListener(SearchOptionRecyclerAdapter adapter, SearchOptionViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            List<String> list = new ArrayList<>();
            SearchType[] types = SearchType.values();
            int position = 0;

            // The current type's ordinal becomes the popup's preselected index; it stays 0 if no
            // constant matches.
            for (SearchType type : types) {
                if (type == this.adapter.searchOption.type) {
                    position = type.ordinal();
                }
                list.add(type.getLabel(adapter.context.getResources()));
            }

            SearchNavigationPopup.show(adapter.context, adapter.context.getResources().getString(R.string.type), list, position, new TypePopupListener(this, types));
        }

        class TypePopupListener implements SearchPopupRecyclerViewAdapter.OnClickListener {
            final TypeClickListener clickListener;
            final SearchType[] types;

            TypePopupListener(TypeClickListener clickListener, SearchType[] types) {
                this.clickListener = clickListener;
                this.types = types;
            }

            @Override
            public void onItemClick(View view, int position) {
                // Updates searchOption.type and this row's label only; the other rows are not
                // redrawn.
                clickListener.adapter.searchOption.type = types[position];
                clickListener.holder.statusView.setText(clickListener.adapter.searchOption.type.getLabel(clickListener.adapter.context.getResources()));
            }
        }
    }

    /**
     * Its listener is set once here, because onBindViewHolder returns early for this holder.
     */
    private class SubmitButtonAreaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final Button submitButton;
        final SearchOptionRecyclerAdapter adapter;

        public SubmitButtonAreaViewHolder(SearchOptionRecyclerAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            submitButton = itemView.findViewById(R.id.button_submit);
            submitButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the edited SearchOption; FLAG_ACTIVITY_NEW_TASK lets the start work from a
            // context that is not an Activity.
            Intent intent = SearchActivity.createIntent(adapter.context, adapter.searchOption);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            adapter.context.startActivity(intent);
        }
    }

    /**
     * Holds the title, the current-value label and the clickable area of one option row; the views
     * are looked up once by id.
     */
    private class SearchOptionViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView statusView;
        /**
         * Receives the click listener in onBindViewHolder, so the whole row area responds to taps,
         * not only the text.
         */
        public LinearLayout areaView;
        final SearchOptionRecyclerAdapter adapter;

        private SearchOptionViewHolder(SearchOptionRecyclerAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            areaView = itemView.findViewById(R.id.search_option_item_area);
            titleView = itemView.findViewById(R.id.textview_title);
            statusView = itemView.findViewById(R.id.textview_current_status);
        }
    }
}
