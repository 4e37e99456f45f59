// Stand-in for the Google Mobile Ads SDK, which is an ad service and is not rebuilt here.
package com.google.android.gms.ads;

/** A request for an ad; this stand-in's requests carry nothing. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
