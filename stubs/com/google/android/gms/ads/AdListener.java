// Stand-in for the ad service's AdListener: no ad network is reached from this build.
package com.google.android.gms.ads;

/**
 * Hears what became of an ad request. Every callback does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
