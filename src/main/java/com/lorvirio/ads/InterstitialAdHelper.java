/*
 * Manages one interstitial ad: load() requests an ad and installs a listener that requests another
 * after every close, while show() displays the ad only once one has loaded. pendingShow is shared
 * between the caller and the listener: the listener shows the ad and clears the flag when a load
 * succeeds, and clears the flag when a load fails. When enabled is false, both load() and show()
 * do nothing.
 */
package com.lorvirio.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Wraps an InterstitialAd. load() has to run before show() can show anything, and setPendingShow
 * lets a show request wait for the load to finish.
 */
public class InterstitialAdHelper {

    private Context context = null;
    private boolean enabled = true;
    private InterstitialAd interstitial = null;
    /**
     * Set it before or during a load; if the ad has already loaded, onAdLoaded does not fire
     * again, so nothing is shown until show() is called or another ad loads.
     */
    private boolean pendingShow = false;

    public InterstitialAdHelper(Context cont) {
        this.context = cont;
        this.interstitial = new InterstitialAd(this.context);
    }

    public static InterstitialAdHelper create(Context cont) {
        return new InterstitialAdHelper(cont);
    }

    public InterstitialAdHelper withAdUnitId(String adUnitId) {
        interstitial.setAdUnitId(adUnitId);
        return this;
    }

    public InterstitialAdHelper setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public void load() {
        if (enabled) {
            AdRequest.Builder builder = new AdRequest.Builder()
                    .addTestDevice("932BC0F3A6CE1358D9188149103BBE6E")
                    .addTestDevice("763FDD86ECB4C08618E736044A27EA7B")
                    .addTestDevice("7FC51DDEC19DAEA781D4E2C53347FC12")
                    .addTestDevice("DBC4C6A3929266CC110D6AC957B37ED3")
                    .addTestDevice("7F56C24A74D304D798BC4B26CBE48FA6")
                    .addTestDevice("15708F0D300B92635D05A45249A33E17");
            builder.addTestDevice("E7C3E06787B388290A6C323EF2222F92");
            final AdRequest request = builder.build();

            interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // show() runs before the flag is cleared, and it checks enabled and isLoaded
                    // again itself.
                    if (pendingShow) {
                        show();
                        setPendingShow(false);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // Clearing the flag on failure keeps a request from carrying over to a later
                    // ad.
                    if (pendingShow) {
                        setPendingShow(false);
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // load the next ad once the current one is closed
                    AdRequest.Builder builder2 = new AdRequest.Builder()
                            .addTestDevice("932BC0F3A6CE1358D9188149103BBE6E")
                            .addTestDevice("763FDD86ECB4C08618E736044A27EA7B")
                            .addTestDevice("7F56C24A74D304D798BC4B26CBE48FA6")
                            .addTestDevice("761118FD5FED942571390A8CFB409576")
                            .addTestDevice("15708F0D300B92635D05A45249A33E17");
                    builder2.addTestDevice("E7C3E06787B388290A6C323EF2222F92");
                    // The same listener stays attached, so this reload also honours pendingShow.
                    interstitial.loadAd(builder2.build());
                }
            });
            interstitial.loadAd(request);
        }
    }

    public InterstitialAdHelper setPendingShow(boolean pendingShow) {
        this.pendingShow = pendingShow;
        return this;
    }

    public void show() {
        if (enabled) {
            if (interstitial.isLoaded()) {
                interstitial.show();
            } else {
                // Not loaded: the call is dropped with only a warning and pendingShow stays as it
                // is, so a caller that wants a deferred show must set the flag itself.
                Log.w("INTERSTITIAL", "NOT Done loading but show() called");
            }
        }
    }


}
