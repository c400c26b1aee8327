package syvonor.imagedownloader.util;

import android.content.Context;

import syvonor.imagedownloader.api.GoogleSearchResult;
import syvonor.imagedownloader.search.SearchOption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageUtil {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Fetches the result's original image, or its thumbnail when useOriginalUrl is false, and
     * writes it to the file, making its folder first. Blocks; a failed request throws IOException.
     */
    public static void downloadImage(Context context, File file, GoogleSearchResult result, boolean useOriginalUrl)
            throws IOException {
        String url = useOriginalUrl ? result.originalUrl : result.thumbnailUrl;
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("bad http status code:" + response.code());
            }
            File folder = file.getParentFile();
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot make " + folder);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(response.body().bytes());
            }
        }
    }

    /**
     * Writes the result's original image to the share file.
     */
    public static void saveShareImage(Context context, File file, GoogleSearchResult result, SearchOption option)
            throws IOException {
        downloadImage(context, file, result, true);
    }
}
