/*
 * Downloads one image on IntentService's background worker and then publishes the file to the
 * device's media collection. createIntent packs a target File, a search result and a flag into
 * extras, and onHandleIntent unpacks them and passes them to ImageUtil.downloadImage. After that
 * call it reads the file at the save path. From Android 10 (Q) on, it copies the bytes into a new
 * pending MediaStore image row; on older versions it asks the media scanner to index the path.
 * Success or failure is reported by toasts posted to the main thread.
 */
package syvonor.imagedownloader;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.StringRes;

import syvonor.imagedownloader.api.GoogleSearchResult;
import syvonor.imagedownloader.util.ImageUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DownloadImageIntentService extends IntentService {
    /**
     * Extra keys shared by createIntent and onHandleIntent; both sides must use the same strings
     * or the extras come back null.
     */
    private static final String ARG_SAVE_PATH = "save_path";
    private static final String ARG_GOOGLE_SEARCH = "google_search_result";
    private static final String ARG_USE_ORIGINAL_URL = "use_original_url";

    /**
     * IntentService uses this string to name its worker thread.
     */
    public DownloadImageIntentService() {
        super("DownloadImageIntentService");
    }

    /**
     * The File and the search result travel as Serializable extras, and onHandleIntent casts them
     * back with getSerializableExtra.
     */
    public static Intent createIntent(Context context, File savePath, GoogleSearchResult search, boolean downloadOriginalUrl) {
        Intent intent = new Intent(context, DownloadImageIntentService.class);
        intent.putExtra(ARG_SAVE_PATH, savePath);
        intent.putExtra(ARG_GOOGLE_SEARCH, search);
        intent.putExtra(ARG_USE_ORIGINAL_URL, downloadOriginalUrl);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Every Throwable from the download or the media store steps lands in the catch below, so
        // the service reports the failure instead of crashing.
        try {
            File savePath = (File)intent.getSerializableExtra(ARG_SAVE_PATH);
            // The original-URL flag defaults to true when the extra is absent.
            ImageUtil.downloadImage(getApplicationContext(), savePath,
                    (GoogleSearchResult)intent.getSerializableExtra(ARG_GOOGLE_SEARCH),
                    intent.getBooleanExtra(ARG_USE_ORIGINAL_URL, true));

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, savePath.getName());

                // The MIME type comes from the file's image header rather than its extension; when
                // it is null, MIME_TYPE is left for the provider to decide.
                String mime = getImageMimeType(savePath.toString());
                if (mime != null)
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, mime);
                // IS_PENDING = 1 keeps the new row hidden from other apps while its bytes are
                // still being written.
                contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
                Uri contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                Uri item = getApplicationContext().getContentResolver().insert(contentUri, contentValues);
                // Mode "w" opens the new row's backing file for writing.
                ParcelFileDescriptor descriptor = getApplicationContext().getContentResolver().openFileDescriptor(item, "w");

                FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
                FileInputStream in = new FileInputStream(savePath);
                FileOutputStream out = new FileOutputStream(fileDescriptor);
                FileChannel inChannel = in.getChannel();
                FileChannel outChannel = out.getChannel();
                // Copies the downloaded file from offset 0 up to its current size into the media
                // store file.
                inChannel.transferTo(0, inChannel.size(), outChannel);
                out.close();
                in.close();
                descriptor.close();

                // Clearing the values makes the update below change only IS_PENDING, not the name
                // or MIME type.
                contentValues.clear();
                contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
                // Setting IS_PENDING to 0 publishes the row so gallery apps can see the image.
                getApplicationContext().getContentResolver().update(item, contentValues, null, null);

            }else{
                // A null MIME array lets the scanner infer the type from the path; the listener's
                // callback is empty.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{savePath.getAbsolutePath()}, null,
                        new ScanCompletedListener(this));

            }

            // Reached only when the download and the publish step both finish without throwing.
            showMessageRes(R.string.download_completed);
        }catch (Throwable t) {
            // Failure shows two toasts: the exception's localized message, which may be null, and
            // then the generic error string.
            showToast(t.getLocalizedMessage());
            showMessageRes(R.string.error);
        }
    }

    private void showMessageRes(@StringRes int stringRes) {
        showToast(getApplicationContext().getResources().getString(stringRes));
    }

    private void showToast(final String toast) {
        // A Handler on the main looper makes the Toast get created and shown on the UI thread, not
        // on the worker.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new ShowToastRunnable(this, toast));
    }

    class ShowToastRunnable implements Runnable {
        final DownloadImageIntentService service;
        final String message;

        ShowToastRunnable(DownloadImageIntentService service, String message) {
            this.service = service;
            this.message = message;
        }

        @Override
        public void run() {
            Toast.makeText(service.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        final DownloadImageIntentService service;

        ScanCompletedListener(DownloadImageIntentService service) {
            this.service = service;
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }

    /**
     * With inJustDecodeBounds set, decodeFile reads only the header and allocates no pixels;
     * outMimeType stays null when the file cannot be decoded.
     */
    private String getImageMimeType(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outMimeType;
    }

}
