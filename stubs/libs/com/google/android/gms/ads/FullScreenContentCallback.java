/*
 * Stand-in for Google Mobile Ads' FullScreenContentCallback: told when the stand-in interstitial
 * is shown and dismissed.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
