/*
 * Stand-in for the Google Mobile Ads initialization status (play-services-ads does not resolve
 * here); it carries nothing.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
