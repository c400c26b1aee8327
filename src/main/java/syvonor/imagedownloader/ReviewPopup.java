/*
 * Shows a dialog asking the user to review the app, with two buttons from a custom layout: one
 * opens the store listing, the other only closes the dialog. Two counters live in the default
 * SharedPreferences: "review_popup_count", which goes up on every show, and "launch_count", which
 * callers read and raise through the public methods. Neither counter is compared with anything
 * here, so deciding when to show the popup is left to the callers.
 */
package syvonor.imagedownloader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class ReviewPopup {
    public static void show(final Context context){
        // The count goes up before the dialog is built, so it counts calls to show, not how the
        // user answered.
        incrementReviewPopupCount(context);
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.review_popup_title);
        b.setMessage(R.string.review_popup_message);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View reviewPopupView = inflater.inflate(R.layout.dialog_review_popup, null);
        b.setView(reviewPopupView);
        // The dialog is created before the button listeners so that each listener can hold it and
        // dismiss it.
        AlertDialog dialog = b.create();

        reviewPopupView.findViewById(R.id.review_popup_button_review)
                .setOnClickListener(new ReviewClickListener(context, dialog));
        reviewPopupView.findViewById(R.id.review_popup_button_later)
                .setOnClickListener(new DismissListener(dialog));
        dialog.show();

    }

    /**
     * Holds the Context that was passed to show, because it needs that Context to start the store
     * activity.
     */
    static class ReviewClickListener implements View.OnClickListener {
        final Context context;
        final AlertDialog dialog;

        ReviewClickListener(Context context, AlertDialog dialog) {
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Opens the store listing through a market: URI; without an app for that scheme
            // nothing opens and the popup only closes.
            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=" + "syvonor.imagedownloader"));
            try {
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
            }
            dialog.dismiss();
        }
    }

    /**
     * The "later" button only closes the dialog and writes nothing to preferences.
     */
    static class DismissListener implements View.OnClickListener {
        final AlertDialog dialog;

        DismissListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Nothing creates this listener, and nothing assigns its dialog field.
     */
    static class DismissClickListener implements View.OnClickListener {
        AlertDialog dialog;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Returns 0 when the key has never been written.
     */
    public static int getLaunchCount(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("launch_count", 0);
    }

    public static void incrementLaunchCount(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int launchCount = preferences.getInt("launch_count", 0);
        // This is a read followed by a write: apply() updates the in-memory preferences at once
        // and writes to disk in the background, so a stored 0 becomes 1.
        preferences.edit().putInt("launch_count", launchCount + 1).apply();
    }

    public static int getReviewPopupCount(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("review_popup_count", 0);
    }

    /**
     * Private, and only show() calls it.
     */
    private static void incrementReviewPopupCount(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int reviewPopupCount = preferences.getInt("review_popup_count", 0);
        preferences.edit().putInt("review_popup_count", reviewPopupCount + 1).apply();
    }
}
