/*
 * Lists saved search keywords; each row has a text label that starts SearchActivity for that
 * keyword and a delete button that removes it. At bind time the row's position is stored as the
 * TextView's id, and the delete listener uses that id as the list index to remove. setMaxItems can
 * cap how many rows are shown, while the list itself keeps every item.
 */
package syvonor.imagedownloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import syvonor.imagedownloader.R;
import syvonor.imagedownloader.SearchHistoryPreferences;
import syvonor.imagedownloader.activity.SearchActivity;
import syvonor.imagedownloader.search.SearchOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 検索履歴を表示するRecyclerViewAdapterクラス
 * <p>
 * 検索履歴を表示するだけの簡単なAdapter
 *
 * @see androidx.recyclerview.widget.RecyclerView
 */
public class HistoryRecyclerViewAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> items = new ArrayList<>();
    // 表示する履歴の最大数を決める値
    private int maxItems = -1;

    /**
     * コンストラクタ
     *
     * @param context 呼び出し元コンテキスト
     */
    public HistoryRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<String> items) {
        // Kept by reference without a null check, so a null list would fail in getItemCount.
        this.items = items;
        notifyDataSetChanged();
    }

    public void clear() {
        // A fresh list replaces the old one, so the list the caller passed to setItems is left
        // unchanged.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(this, LayoutInflater.from(context).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is written into the TextView id so DeleteClickListener can find the item to
        // remove; every rebind overwrites it, keeping it matched to the current row.
        if (holder instanceof HistoryViewHolder) {
            ((HistoryViewHolder) holder).textView.setId(position);
            ((HistoryViewHolder) holder).textView.setText(items.get(position));
        }
    }

    public void setMaxItems(int max) {
        maxItems = max;
    }

    @Override
    public int getItemCount() {
        // -1 means no cap. For example, 12 items with maxItems 5 shows 5 rows, and 3 items with
        // maxItems 5 shows 3.
        if (maxItems != -1) {
            return Math.min(items.size(), maxItems);
        } else {
            return items.size();
        }
    }

    /**
     * RecyclerView用のViewHolderクラス
     * <p>
     * 表示用のViewをここで保持する
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imagebutton_delete_history)
        ImageButton deleteHistoryButton;
        @BindView(R.id.textview_history)
        TextView textView;
        final HistoryRecyclerViewAdapter adapter;

        /**
         * コンストラクタ
         *
         * @param itemView 表示するView
         */
        public HistoryViewHolder(HistoryRecyclerViewAdapter adapter, View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.adapter = adapter;

            //テキストをselectedして
            textView.setSelected(true);

            //クリックイベントを設定
            textView.setOnClickListener(new HistoryClickListener(this, adapter));
            //削除ボタンのイベントを設定
            deleteHistoryButton.setOnClickListener(new DeleteClickListener(this, adapter));
        }

        /**
         * 各アイテムのクリックイベントを設定
         */
        class HistoryClickListener implements View.OnClickListener {
            final HistoryViewHolder holder;
            final HistoryRecyclerViewAdapter adapter;

            HistoryClickListener(HistoryViewHolder holder, HistoryRecyclerViewAdapter adapter) {
                this.holder = holder;
                this.adapter = adapter;
            }

            @Override
            public void onClick(View view) {
                // The label is disabled while the search intent is built and started, then enabled
                // again within the same click.
                holder.textView.setEnabled(false);
                String keyword = holder.textView.getText().toString();
                // A fresh SearchOption with only the keyword set, so every other filter takes
                // whatever the SearchOption constructor gives it.
                SearchOption option = new SearchOption(holder.adapter.context);
                option.query = keyword;
                Intent intent = SearchActivity.createIntent(holder.adapter.context, option);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                holder.adapter.context.startActivity(intent);
                holder.textView.setEnabled(true);
            }
        }

        /**
         * 各アイテムの削除ボタンのクリックイベントを設定
         */
        class DeleteClickListener implements View.OnClickListener {
            final HistoryViewHolder holder;
            final HistoryRecyclerViewAdapter adapter;

            DeleteClickListener(HistoryViewHolder holder, HistoryRecyclerViewAdapter adapter) {
                this.holder = holder;
                this.adapter = adapter;
            }

            @Override
            public void onClick(View view) {
                holder.deleteHistoryButton.setEnabled(false);
                // Removes from preferences by the displayed text, then from the in-memory list by
                // the index stored in the TextView id. getId returns int, so List.remove(int)
                // removes by position, not by value.
                SearchHistoryPreferences.removeSearchHistory(holder.adapter.context, holder.textView.getText().toString());
                holder.adapter.items.remove(holder.textView.getId());
                // A full refresh rebinds every row, so each TextView id again matches its new
                // position.
                holder.adapter.notifyDataSetChanged();
                holder.deleteHistoryButton.setEnabled(true);
            }
        }
    }
}
