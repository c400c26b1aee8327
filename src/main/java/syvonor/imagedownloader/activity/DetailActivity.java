/*
 * Shows a swipeable pager of image search results that opens at a chosen index, and handles the
 * share and open-in-browser events posted from its pages. createIntent packs the result list,
 * search option and start position into extras, and onCreate reads them back to build the pager
 * adapter. PageChangeListener keeps the toolbar title and subtitle in step with the selected page.
 * A share event saves the image on an I/O thread through SaveShareImageSubscriber.
 * ShareImageSuccessConsumer or ShareErrorConsumer then runs on the main thread to open a share
 * chooser or show a toast.
 */
package syvonor.imagedownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import syvonor.imagedownloader.R;
import syvonor.imagedownloader.adapter.DetailFragmentPagerAdapter;
import syvonor.imagedownloader.api.GoogleSearchResult;
import syvonor.imagedownloader.event.OpenChromeCustomTabEvent;
import syvonor.imagedownloader.event.ShareImageButtonEvent;
import syvonor.imagedownloader.search.SearchOption;
import syvonor.imagedownloader.util.ImageUtil;
import syvonor.imagedownloader.util.PreconditionUtil;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetailActivity extends NavigationActivity {

    /**
     * Filled in by DetailActivity_ViewBinding; these fields are null until that binding runs and
     * again after unbind.
     */
    @BindView(R.id.top_tool_bar)
    Toolbar topToolbar;
    @BindView(R.id.detail_view_pager)
    ViewPager viewPager;
    @BindView(R.id.fab)
    FloatingActionButton mFloating;

    /**
     * Builds the launch intent, and its extra keys must match the ones read in onCreate. The list
     * goes in as a Serializable ArrayList, and position is the page to show first.
     */
    public static Intent createIntent(
            Context context, ArrayList<GoogleSearchResult> results, int position, SearchOption option) {
        PreconditionUtil.checkNotNull(context);
        PreconditionUtil.checkNotNull(results);
        PreconditionUtil.checkNotNull(option);
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("google_search_results", results);
        intent.putExtra("search_option", option);
        intent.putExtra("position", position);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Intent intent = this.getIntent();
        // Unchecked cast back to the list stored by createIntent. If the extra is absent, position
        // defaults to 0.
        ArrayList<GoogleSearchResult> results = (ArrayList<GoogleSearchResult>) intent.getSerializableExtra("google_search_results");
        SearchOption option = (SearchOption) intent.getSerializableExtra("search_option");
        int position = intent.getIntExtra("position", 0);

        setSupportActionBar(topToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // Swaps the default up arrow for the white-tinted one so it matches the white title text
        // set below.
        getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
        topToolbar.setTitleTextColor(Color.WHITE);
        topToolbar.setSubtitleTextColor(Color.WHITE);
        DetailFragmentPagerAdapter adapter =
                new DetailFragmentPagerAdapter(
                        getSupportFragmentManager(), results, option);
        viewPager.setAdapter(adapter);
        // The listener is attached before setCurrentItem, so a jump to a non-zero start page fires
        // onPageSelected and sets the title.
        viewPager.addOnPageChangeListener(new PageChangeListener(this, adapter));
        viewPager.setCurrentItem(position);
        // ViewPager starts on item 0 and reports a selection only when the item changes, so
        // opening at 0 fires no callback and the title is set here instead. Position 3 triggers
        // onPageSelected(3), but position 0 does not.
        if (position == 0) {
            GoogleSearchResult result = adapter.getResult(position);
            getSupportActionBar().setTitle(result.title);
            // Subtitle reads width x height, then the page, e.g. 800x600 - <page url>.
            getSupportActionBar().setSubtitle(result.width + "x" + result.height + " - " + result.websiteUrl);
        }
    }

    /**
     * Delivered on the posting thread because no thread mode is given; the file work moves to the
     * I/O scheduler below. On Q and later the share folder is a cache directory beside the
     * app-specific external files directory. Earlier versions use a folder named after the package
     * at the external storage root.
     */
    @Subscribe
    public void onEvent(ShareImageButtonEvent event) {
        GoogleSearchResult result = event.getResult();
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dir = new File(getAppExternalFilesDir().getParentFile(), "cache");
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName());
        }
        // The timestamp gives each share a fresh name such as image_share_<millis>.png, and the
        // fixed prefix lets SaveShareImageSubscriber find and delete earlier share files.
        File shareFile = new File(dir, "image_share_" + System.currentTimeMillis() + "." + result.detectFormat());
        Observable<Boolean> observable =
                Observable.create(new SaveShareImageSubscriber(this, dir, shareFile, result, event));
        // Kept in the inherited compositeDisposable collection. Results are observed on the main thread
        // because both handlers start a chooser or show a toast.
        compositeDisposable.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new ShareImageSuccessConsumer(this, shareFile),
                        new ShareErrorConsumer(this)));
    }

    /**
     * MAIN mode delivers the event on the UI thread, where the Custom Tab is launched with slide
     * animations and the default share menu item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenChromeCustomTabEvent event) {
        CustomTabsIntent customTabsIntent =
                new CustomTabsIntent.Builder()
                        .setShowTitle(true)
                        .setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left)
                        .setExitAnimations(this, R.anim.slide_in_left, R.anim.slide_out_right)
                        .addDefaultShareMenuItem()
                        .build();
        customTabsIntent.launchUrl(this, event.getUri());
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        final DetailActivity activity;
        final DetailFragmentPagerAdapter adapter;

        PageChangeListener(DetailActivity activity, DetailFragmentPagerAdapter adapter) {
            this.activity = activity;
            this.adapter = adapter;
        }

        @Override
        public void onPageSelected(int position) {
            GoogleSearchResult result = adapter.getResult(position);
            Objects.requireNonNull(activity.getSupportActionBar()).setTitle(result.title);
            activity.getSupportActionBar().setSubtitle(result.width + "x" + result.height + " - " + result.websiteUrl);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    }

    class ShareImageSuccessConsumer implements Consumer<Boolean> {

        final DetailActivity activity;
        final File sharedFile;

        ShareImageSuccessConsumer(DetailActivity activity, File sharedFile) {
            this.activity = activity;
            this.sharedFile = sharedFile;
        }

        @Override
        public void accept(Boolean shareSucceeded) {
            Uri photoURI =
                    FileProvider.getUriForFile(
                            activity,
                            getPackageName() + ".provider", sharedFile);
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
            builder.setStream(photoURI);
            builder.setType("image/*");
            builder.startChooser();
        }
    }

    /**
     * An IOException from saving shows its own message; any other failure shows the generic error
     * string.
     */
    class ShareErrorConsumer implements Consumer<Throwable> {

        final DetailActivity activity;

        ShareErrorConsumer(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void accept(Throwable throwable) {
            if (throwable instanceof IOException) {
                Toast.makeText(activity, throwable.getLocalizedMessage(), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the app-specific external files directory on Q and later, and the external storage
     * root before that. On Q and later, onEvent puts its share cache folder under this directory's
     * parent.
     */
    public File getAppExternalFilesDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getExternalFilesDir(null);
        } else {
            return Environment.getExternalStorageDirectory();
        }
    }

    /**
     * Emission body run on the I/O scheduler: it deletes old share files, saves the new one, then
     * emits true and completes. Any Throwable is passed to onError, so ShareErrorConsumer reports
     * it instead of the stream crashing.
     */
    class SaveShareImageSubscriber implements ObservableOnSubscribe<Boolean> {

        final DetailActivity activity;
        final File directory;
        final File targetFile;
        final GoogleSearchResult result;
        final ShareImageButtonEvent event;

        SaveShareImageSubscriber(
                DetailActivity activity,
                File directory,
                File targetFile,
                GoogleSearchResult result,
                ShareImageButtonEvent event) {
            this.activity = activity;
            this.directory = directory;
            this.targetFile = targetFile;
            this.result = result;
            this.event = event;
        }

        @Override
        public void subscribe(ObservableEmitter<Boolean> emitter) {
            try {
                // listFiles returns null when the directory is missing or unreadable, and then the
                // loop is skipped. Failed deletes are ignored.
                File[] shareImages = directory.listFiles(new ImageShareFileFilter(this));
                if (shareImages != null) {
                    for (File shareImage : shareImages) {
                        shareImage.delete();
                    }
                }
                // Writes this result's image into targetFile, using the option carried by the
                // event.
                ImageUtil.saveShareImage(activity, targetFile, result, event.getOption());

                emitter.onNext(true);
                emitter.onComplete();
            } catch (Throwable throwable) {
                emitter.onError(throwable);
            }
        }

        /**
         * Matches by the image_share_ prefix that onEvent uses when naming share files.
         */
        class ImageShareFileFilter implements FileFilter {

            final SaveShareImageSubscriber subscriber;

            ImageShareFileFilter(SaveShareImageSubscriber subscriber) {
                this.subscriber = subscriber;
            }

            @Override
            public boolean accept(File file) {
                return file.getName().startsWith("image_share_");
            }
        }
    }

    /**
     * Tints the left-arrow drawable white. mutate() gives it its own state, so the tint does not
     * leak to other uses of the same resource.
     */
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
