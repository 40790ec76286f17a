// Stand-in for Google Mobile Ads AdRequest (play-services-ads not served; no ad service is rebuilt):
// a request for the blank rewarded video of MobileAds' stand-in player.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
