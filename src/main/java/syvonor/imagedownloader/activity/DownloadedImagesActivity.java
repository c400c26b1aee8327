/*
 * Lists saved image files in a two-column grid, highest file name first, and shows an empty-state
 * text when there are none. onCreate sets up the toolbar and adapter, then loads files immediately
 * only if PermissionUtil's check on the read permission passes. Otherwise
 * onRequestPermissionsResult loads them once every requested permission is granted. loadImages
 * reads the storage folder, keeps .jpg, .png and .gif files through ImageFileFilter, sorts them
 * with ReverseFileNameComparator and hands the list to the adapter.
 */
package syvonor.imagedownloader.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import syvonor.imagedownloader.R;
import syvonor.imagedownloader.adapter.DownloadedImagesRecyclerAdapter;
import syvonor.imagedownloader.util.PermissionUtil;
import syvonor.imagedownloader.util.PreconditionUtil;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class DownloadedImagesActivity extends NavigationActivity {

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.tool_bar)
    Toolbar mToolbar;
    @BindView(R.id.fab)
    FloatingActionButton mFloating;
    @BindView(R.id.no_download_image)
    TextView mNoDownload;

    /**
     * Created in onCreate; onResume relies on it already being set.
     */
    DownloadedImagesRecyclerAdapter adapter;

    public static Intent createIntent(Context context) {
        PreconditionUtil.checkNotNull(context);
        return new Intent(context, DownloadedImagesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_images);
        setSupportActionBar(mToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.downloaded_images);
        getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setSubtitleTextColor(Color.WHITE);
        mFloating.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(
                new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
        adapter = new DownloadedImagesRecyclerAdapter(this);
        mRecyclerView.setAdapter(adapter);
        String[] requiredPermissions;
        // Above API level S_V2 the media-specific READ_MEDIA_IMAGES permission is checked; older
        // versions check READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            requiredPermissions = new String[]{ Manifest.permission.READ_MEDIA_IMAGES};
        }else {
            requiredPermissions = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        if (PermissionUtil.checkPermissions(
                this,
                requiredPermissions)) {
            loadImages();
        }

        // Shows the empty text when the optional load listed no files; a load after the
        // permission is granted sets it again in onRequestPermissionsResult.
        if (adapter.getItemCount() > 0) {
            mNoDownload.setVisibility(View.GONE);
        } else {
            mNoDownload.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On Q and later this reads the app-specific external files directory; earlier versions read
     * the public Downloads folder. This differs from DetailActivity's method of the same name,
     * which returns the storage root before Q.
     */
    public File getAppExternalFilesDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getExternalFilesDir(null);
        } else {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the current list without rescanning the folder.
        adapter.notifyDataSetChanged();
    }

    private void loadImages() {
        File directory = getAppExternalFilesDir();
        // Empty fallback for when listFiles returns null. A path that is not a directory skips
        // setImages altogether.
        File[] files = new File[0];
        if (directory.isDirectory()) {
            File[] imageFiles = directory.listFiles(new ImageFileFilter(this));
            // Arrays.asList returns a fixed-size list backed by the array, which Collections.sort
            // can still reorder in place.
            List<File> filesList = Arrays.asList(imageFiles != null ? imageFiles : files);
            Collections.sort(filesList, new ReverseFileNameComparator(this));
            adapter.setImages(filesList);
        }
    }

    /**
     * Orders files by name in descending order, so b.png comes before a.png.
     */
    class ReverseFileNameComparator implements Comparator<File> {

        final DownloadedImagesActivity activity;

        ReverseFileNameComparator(DownloadedImagesActivity activity) {
            this.activity = activity;
        }

        @Override
        public int compare(File file, File other) {
            return other.getName().compareTo(file.getName());
        }
    }

    class ImageFileFilter implements FileFilter {

        final DownloadedImagesActivity activity;

        ImageFileFilter(DownloadedImagesActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean accept(File file) {
            String name = file.getName();
            // The suffix test is case-sensitive, so a file named IMG.JPG is not listed.
            return name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".gif");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts true, so an empty grantResults array, which Android delivers when the request is
        // interrupted, still counts as granted and triggers a load.
        boolean allGranted = true;
        for (int grantResult : grantResults) {
            allGranted &= (grantResult == PackageManager.PERMISSION_GRANTED);
        }
        if (allGranted) {
            loadImages();
            mNoDownload.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        } else {
            Toast.makeText(
                            this,
                            "Required " + "Photos and Videos" + " permission."  + " Please turn on",
                            Toast.LENGTH_LONG)
                    .show();
        }
    }

    private Drawable getColoredArrow() {
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.arrow_left);
        Drawable wrapDrawable = DrawableCompat.wrap(upArrow);
        if (upArrow != null && wrapDrawable != null) {
            upArrow.mutate();
            DrawableCompat.setTint(wrapDrawable, Color.WHITE);
        }
        return wrapDrawable;
    }
}
