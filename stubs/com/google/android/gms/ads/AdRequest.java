/*
 * Stand-in for the ad service (Google Mobile Ads, not served here): no network, nothing drawn.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
