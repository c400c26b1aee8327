/*
 * The list of one detail page: the first row is the chosen image, large, with its Download, Share
 * and Open-page buttons; the related results follow as image tiles; while a page of them loads, a
 * last row shows the spinner, or the reload button once the load has failed. Download starts
 * DownloadImageIntentService into the folder that DownloadedImagesActivity lists, Share posts
 * ShareImageButtonEvent and Open-page posts OpenChromeCustomTabEvent for DetailActivity, reload
 * posts ReloadEvent for DetailFragment, and a tapped tile opens DetailActivity on that result.
 */
package syvonor.imagedownloader.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import syvonor.imagedownloader.DownloadImageIntentService;
import syvonor.imagedownloader.R;
import syvonor.imagedownloader.activity.DetailActivity;
import syvonor.imagedownloader.api.GoogleSearchResult;
import syvonor.imagedownloader.event.OpenChromeCustomTabEvent;
import syvonor.imagedownloader.event.ReloadEvent;
import syvonor.imagedownloader.event.ShareImageButtonEvent;
import syvonor.imagedownloader.search.SearchOption;
import syvonor.imagedownloader.view.AdjustableImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DetailRecyclerAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_PROGRESS = 2;

    private final Context context;
    /**
     * The image the page is about, shown in the first row.
     */
    private final GoogleSearchResult result;
    /**
     * The related results, kept by reference: the fragment appends to the same list.
     */
    private ArrayList<GoogleSearchResult> results = new ArrayList<>();
    private SearchOption searchOption;
    private boolean loading;
    private boolean loadFailed;

    public DetailRecyclerAdapter(Context context, GoogleSearchResult result) {
        this.context = context;
        this.result = result;
    }

    public void setResults(ArrayList<GoogleSearchResult> results) {
        this.results = results;
        notifyDataSetChanged();
    }

    public int getResultCount() {
        return results.size();
    }

    public void setSearchOption(SearchOption searchOption) {
        this.searchOption = searchOption;
    }

    public void showLoading() {
        if (!loading) {
            loading = true;
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void hideLoading() {
        if (loading) {
            loading = false;
            notifyItemRemoved(getItemCount());
        }
    }

    public void showError() {
        loadFailed = true;
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return 1 + results.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (loading && position == results.size() + 1) {
            return VIEW_TYPE_PROGRESS;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_detail_header, parent, false));
        } else if (viewType == VIEW_TYPE_PROGRESS) {
            return new ProgressViewHolder(inflater.inflate(R.layout.progress_item, parent, false));
        } else {
            return new ImageViewHolder(inflater.inflate(R.layout.item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            GoogleSearchResult related = results.get(position - 1);
            ((ImageViewHolder) holder).imageView.setImageSize(related.width, related.height);
            Glide.with(context).load(related.originalUrl).dontAnimate()
                    .placeholder(R.drawable.dummy_image).into(((ImageViewHolder) holder).imageView);
            return;
        }
        // The first and the last row stretch across all columns.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setFullSpan(true);
        holder.itemView.setLayoutParams(layoutParams);
        if (holder instanceof ProgressViewHolder) {
            holder.itemView.findViewById(R.id.progressbar_loading).setVisibility(loadFailed ? View.GONE : View.VISIBLE);
            holder.itemView.findViewById(R.id.error_info).setVisibility(loadFailed ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Named by the time, so that the downloaded images list the newest first.
     */
    File createDownloadFile() {
        File folder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            folder = context.getExternalFilesDir(null);
        } else {
            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
        return new File(folder, "image_" + System.currentTimeMillis() + "." + result.detectFormat());
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        HeaderViewHolder(View itemView) {
            super(itemView);
            AdjustableImageView imageView = itemView.findViewById(R.id.detail_image);
            imageView.setImageSize(result.width, result.height);
            Glide.with(context).load(result.originalUrl).placeholder(R.drawable.dummy_image).into(imageView);
            itemView.findViewById(R.id.download_button).setOnClickListener(this);
            itemView.findViewById(R.id.share_button).setOnClickListener(this);
            itemView.findViewById(R.id.open_page_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.download_button) {
                context.startService(DownloadImageIntentService.createIntent(context, createDownloadFile(), result, true));
            } else if (id == R.id.share_button) {
                EventBus.getDefault().post(new ShareImageButtonEvent(result, true, searchOption));
            } else if (id == R.id.open_page_button) {
                EventBus.getDefault().post(new OpenChromeCustomTabEvent(Uri.parse(result.websiteUrl)));
            }
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final AdjustableImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_item);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The first row is the chosen image, so related result n stands at position n + 1.
            context.startActivity(DetailActivity.createIntent(context, results, getLayoutPosition() - 1, searchOption));
        }
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ProgressViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.reload_button).setOnClickListener(this);
        }

        /**
         * Back to the spinner, then DetailFragment asks for the failed page again.
         */
        @Override
        public void onClick(View view) {
            loadFailed = false;
            notifyItemChanged(getItemCount() - 1);
            EventBus.getDefault().post(new ReloadEvent());
        }
    }
}
