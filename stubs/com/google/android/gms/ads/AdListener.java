// Stand-in for the ad SDK's AdListener: callbacks for the ad stand-ins, which never serve an ad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
