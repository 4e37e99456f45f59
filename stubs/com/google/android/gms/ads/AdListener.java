// Stand-in for the Google Mobile Ads SDK, which is an ad service and is not rebuilt here.
package com.google.android.gms.ads;

/** Told of an ad's events; this stand-in only has the closing of a full-screen ad. */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
