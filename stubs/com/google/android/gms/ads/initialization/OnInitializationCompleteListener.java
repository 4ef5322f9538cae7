/*
 * Stand-in for the Google Mobile Ads initialization callback (play-services-ads does not resolve
 * here).
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
