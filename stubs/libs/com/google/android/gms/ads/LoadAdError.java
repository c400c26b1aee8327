/*
 * Stand-in for Google Mobile Ads' LoadAdError: the ads stand-in always loads, so none is made.
 */
package com.google.android.gms.ads;

public class LoadAdError {
}
