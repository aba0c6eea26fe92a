// Stand-in for the ad service's AdRequest: no ad network is reached from this build.
package com.google.android.gms.ads;

/**
 * An ad request. It carries nothing, since the stand-in AdView never asks a network for an ad.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
