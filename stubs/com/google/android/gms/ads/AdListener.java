// Stand-in for the Google Mobile Ads SDK, which is not served here: the listener an AdView or
// InterstitialAd reports to. Both methods do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
