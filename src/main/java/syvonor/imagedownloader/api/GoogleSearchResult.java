/*
 * Holds one image search hit as a mutable, serializable record of title, URLs, pixel size, format
 * and ids, plus a guess of the file type from the original URL and a one-line debug string.
 */
package syvonor.imagedownloader.api;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class GoogleSearchResult implements Serializable {
    public String title = "";
    public String thumbnailUrl;
    public String originalUrl;
    public String websiteUrl;
    public int width;
    public int height;
    public String format;
    public String imageId;
    public String docId;


    /**
     * Checks run in order, so a URL containing both ".png" and ".gif" gives png; a
     * medium.com-style "miro.medium" host counts as gif, and a null or unmatched URL falls back to
     * jpg.
     */
    public String detectFormat() {
        if (originalUrl != null && originalUrl.contains(".png")) {
            return "png";
        } else if (originalUrl != null && (originalUrl.contains(".gif") || originalUrl.contains("miro.medium"))) {
            return "gif";
        } else if (originalUrl != null && originalUrl.contains(".jpeg")) {
            return "jpeg";
        } else {
            return "jpg";
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "title: " + title + " thumbnailUrl: " + thumbnailUrl + " originalUrl: " + originalUrl
                + " websiteUrl: " + websiteUrl + " width: " + width + " height: " +
                height + " format: " + format + " ";
    }
}
