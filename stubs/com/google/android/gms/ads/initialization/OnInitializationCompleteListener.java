/*
 * Stand-in for the ad service (Google Mobile Ads, not served here): no network, nothing drawn.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
