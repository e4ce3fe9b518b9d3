// Stand-in for the Google Mobile Ads SDK, which is not served here: an ad request. It carries
// nothing, since the stand-in ads never go to a network.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        /** Accepted and ignored: the stand-in only ever shows a placeholder. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
