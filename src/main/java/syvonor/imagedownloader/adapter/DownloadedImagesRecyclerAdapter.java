/*
 * Shows the downloaded image files in a grid, each loaded with Glide.
 */
package syvonor.imagedownloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import syvonor.imagedownloader.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * setImages replaces the list and redraws every row, and getItemCount follows that list. Each
 * bound row loads its file through Glide, showing the placeholder until the image is decoded. The
 * list starts empty, so no rows show before setImages.
 */
public class DownloadedImagesRecyclerAdapter extends RecyclerView.Adapter<DownloadedImagesRecyclerAdapter.ImageViewHolder> {
    private final Context context;
    /**
     * Kept by reference: later changes to the passed list show only after another setImages or
     * notify call.
     */
    private List<File> images = new ArrayList<>();

    public DownloadedImagesRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void setImages(List<File> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast needs R.layout.item's root view to be an ImageView.
        return new ImageViewHolder((ImageView) LayoutInflater.from(context).inflate(R.layout.item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // Loading into a reused view replaces that view's earlier Glide request, so a recycled row
        // never shows the file it held before.
        Glide.with(context).load(images.get(position)).placeholder(R.drawable.dummy_image).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImageViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
