/*
 * Shows image search results in a RecyclerView: one image tile per result, plus an optional extra
 * row at the end for the "load more" progress bar or its error message. Two flags drive that
 * footer. loadingMore adds the extra row to getItemCount and makes getItemViewType return the
 * progress type for the position just past the results. loadFailed chooses whether the footer
 * shows the spinner or the reload button. Callers set the results and search option, then toggle
 * the footer with showLoadingFooter, hideLoadingFooter and showLoadError; tapping an image opens
 * DetailActivity, and the reload button posts a ReloadEvent on the default EventBus.
 */
package syvonor.imagedownloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import syvonor.imagedownloader.R;
import syvonor.imagedownloader.activity.DetailActivity;
import syvonor.imagedownloader.api.GoogleSearchResult;
import syvonor.imagedownloader.event.ReloadEvent;
import syvonor.imagedownloader.search.SearchOption;
import syvonor.imagedownloader.util.PreconditionUtil;
import syvonor.imagedownloader.view.AdjustableImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Google画像検索結果を表示するRecyclerAdapterクラス
 *
 * @see androidx.recyclerview.widget.RecyclerView
 */
public class GoogleSearchResultRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * View type constants; any value other than VIEW_TYPE_PROGRESS makes onCreateViewHolder
     * inflate an image tile.
     */
    private final int VIEW_TYPE_PROGRESS = 2;
    private final int VIEW_TYPE_ITEM = 1;
    /**
     * Used for layout inflation, Glide loads and starting activities; the constructor passes it to
     * PreconditionUtil.checkNotNull.
     */
    public Context context;
    /**
     * May be null; a null listener is skipped when an image is tapped.
     */
    OnImageClickListener adsListener;
    /**
     * Read in onBindViewHolder; the whole list is also passed to DetailActivity.createIntent on a
     * tap.
     */
    private ArrayList<GoogleSearchResult> results;
    /**
     * Stays null until setSearchOption is called, and is forwarded unchanged to DetailActivity.
     */
    private SearchOption searchOption;
    // 「もっと見る」の通信中か否か
    private boolean loadingMore;
    // 「もっと見る」の読み込みに失敗したか否か
    private boolean loadFailed;

    /**
     * コンストラクタ
     *
     * @param context      呼び出し元コンテキスト
     * @param adsListener  画像クリック時に呼ばれるリスナー
     */
    public GoogleSearchResultRecyclerAdapter(Context context, OnImageClickListener adsListener) {
        this.context = context;
        results = new ArrayList<>();
        loadingMore = false;
        loadFailed = false;
        PreconditionUtil.checkNotNull(context);
        this.adsListener = adsListener;
    }

    public void setSearchOption(SearchOption searchOption) {
        PreconditionUtil.checkNotNull(searchOption);
        this.searchOption = searchOption;
    }

    /**
     * 検索結果をセット
     *
     * @param results 検索結果配列
     */
    public void setResults(ArrayList<GoogleSearchResult> results) {
        PreconditionUtil.checkNotNull(results);
        // The list is kept by reference, not copied, and the whole grid is redrawn.
        this.results = results;
        notifyDataSetChanged();
    }

    /**
     * 保持している検索結果の件数を取得
     *
     * @return 検索結果の件数
     */
    public int getResultCount() {
        return results.size();
    }

    /**
     * 「もっと見る」用のプログレスバーを表示
     */
    public void showLoadingFooter() {
        // The guard keeps the footer from being inserted twice. After the flag is set,
        // getItemCount() - 1 equals results.size(), the footer's position; with 20 results the
        // insert is at 20.
        if (!loadingMore) {
            loadingMore = true;
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /**
     * 「もっと見る」用のプログレスバーを非表示にする
     */
    public void hideLoadingFooter() {
        // Clearing the flag first makes getItemCount() return results.size(), which is exactly
        // where the footer was; with 20 results the removal is at 20.
        if (loadingMore) {
            loadingMore = false;
            notifyItemRemoved(getItemCount());
        }
    }

    /**
     * Does not check loadingMore: it redraws whatever the last row is, so updateState can swap the
     * spinner for the error view when that row is the footer.
     */
    public void showLoadError() {
        loadFailed = true;
        notifyItemChanged(this.getItemCount() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_PROGRESS) {
            return new ProgressViewHolder(this, LayoutInflater.from(context).inflate(R.layout.progress_item, parent, false));
        } else {
            return new ImageViewHolder(this, LayoutInflater.from(context).inflate(R.layout.item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Chosen by holder class rather than position, so every footer bind reflects the current
        // loadFailed value.
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).updateState();
        } else {
            ((ImageViewHolder) holder).bind(results.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (loadingMore) {
            return results.size() + 1;
        } else {
            return results.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the slot one past the last result, and only while the footer is on, is a progress
        // row; with 20 results, position 20 is progress and positions 0-19 are images.
        if (results.size() == position && loadingMore) {
            return VIEW_TYPE_PROGRESS;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.error_info)
        RelativeLayout mErrorInfoView;

        @BindView(R.id.progressbar_loading)
        ProgressBar mProgressBar;

        @BindView(R.id.reload_button)
        Button mReloadButton;

        ProgressViewHolder(GoogleSearchResultRecyclerAdapter adapter, View item) {
            super(item);
            ButterKnife.bind(this, item);
            mReloadButton.setOnClickListener(new ReloadClickListener());
        }

        /**
         * Rebuilt on every bind: full-span layout params make the footer stretch across all
         * columns of a StaggeredGridLayoutManager instead of filling one column.
         */
        void updateState() {
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
            if (loadFailed) {
                mProgressBar.setVisibility(View.GONE);
                mErrorInfoView.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                mErrorInfoView.setVisibility(View.GONE);
            }

        }

        class ReloadClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // Clears the failure flag and redraws the footer as a spinner before posting
                // ReloadEvent, so the retry starts with the progress bar visible; the event itself
                // carries no data.
                loadFailed = false;
                notifyItemChanged(getItemCount() - 1);
                EventBus.getDefault().post(new ReloadEvent());
            }
        }
    }

    /**
     * RecyclerView用のViewHolderクラス
     * <p>
     * 表示用のViewをここで保持する
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final GoogleSearchResultRecyclerAdapter adapter;
        // 画像を表示するためのView
        private AdjustableImageView imageView;

        /**
         * コンストラクタ
         *
         * @param itemView 表示するView
         */
        private ImageViewHolder(GoogleSearchResultRecyclerAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            imageView = itemView.findViewById(R.id.image_item);
            itemView.setOnClickListener(this);
        }

        public void bind(GoogleSearchResult result) {
            // Sizes the view from the result's width and height before the image arrives, so the
            // cell keeps its shape while Glide shows the placeholder; dontAnimate turns off
            // Glide's transition.
            imageView.setImageSize(result.width, result.height);
            Glide.with(adapter.context).load(result.originalUrl).dontAnimate()
                    .placeholder(R.drawable.dummy_image).into(imageView);
        }

        @Override
        public void onClick(View v) {
            if (adsListener != null) {
                adsListener.onImageClick();
            }
            //タッチイベント時、選んだポジションの画像を表示する
            Intent intent = DetailActivity.createIntent(adapter.context, adapter.results, getLayoutPosition(), searchOption);
            // Needed when context is not an Activity, because Android requires this flag to start
            // an activity from such a context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            adapter.context.startActivity(intent);
        }

    }

    /**
     * Callback for image taps, run before DetailActivity is started.
     */
    public interface OnImageClickListener {
        void onImageClick();
    }
}
