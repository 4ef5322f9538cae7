/*
 * Stand-in for the Google Mobile Ads banner view (play-services-ads does not resolve here, and an
 * ad service is not rebuilt). It is an empty view: loadAd shows nothing and fetches nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
