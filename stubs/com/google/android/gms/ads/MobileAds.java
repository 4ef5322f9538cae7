/*
 * Stand-in for the Google Mobile Ads entry point (play-services-ads does not resolve here, and an
 * ad service is not rebuilt): initialize starts nothing and never calls back.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
