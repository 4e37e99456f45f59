// Stand-in for the Google Mobile Ads SDK, which is an ad service and is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** The banner's place in a layout: once an ad is loaded it shows as a plain gray box. */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.GRAY);
    }
}
