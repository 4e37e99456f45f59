// Stand-in for the Google Mobile Ads SDK, which is an ad service and is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** A full-screen ad. This stand-in's ad is closed as soon as it is shown. */
public class InterstitialAd {
    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("InterstitialAd", "shown");
        loaded = false;
        if (listener != null)
            listener.onAdClosed();
    }
}
