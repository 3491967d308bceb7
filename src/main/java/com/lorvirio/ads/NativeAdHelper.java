/*
 * Builds a native express ad view in a container inflated from lib_crs_admob_container and added
 * to the given parent, then loads an ad when asked. Size and unit id are set through chained calls
 * on the one view before load(), which does nothing once visibility has been turned off.
 */
package com.lorvirio.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

public class NativeAdHelper {
    private NativeExpressAdView nativeAdView = null;
    private Context context = null;
    private boolean visible = true;

    public NativeAdHelper(Context context, ViewGroup parent) {
        this.context = context;
        this.nativeAdView = new NativeExpressAdView(this.context);
        ViewGroup adContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.lib_crs_admob_container, parent, false);
        parent.addView(adContainer);
        // visible is still true at this point, so the view is always attached, and unlike the
        // banner it is shown before any ad has loaded.
        if (visible) {
            adContainer.addView(nativeAdView);
            nativeAdView.setVisibility(View.VISIBLE);
        }
    }

    public static NativeAdHelper create(Context context, ViewGroup parent) {
        return new NativeAdHelper(context, parent);
    }

    public NativeAdHelper withAdSize(AdSize size) {
        this.nativeAdView.setAdSize(size);
        return this;
    }

    public NativeAdHelper withAdUnitId(String unitId) {
        this.nativeAdView.setAdUnitId(unitId);
        return this;
    }

    /**
     * Only load() reads this; the view attached in the constructor is neither removed nor hidden.
     */
    public NativeAdHelper setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public void load() {
        if (this.visible) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("761118FD5FED942571390A8CFB409576")
                    .addTestDevice("DBC4C6A3929266CC110D6AC957B37ED3")
                    .addTestDevice("15708F0D300B92635D05A45249A33E17")
                    .addTestDevice("76A9A2267670A19B0B186DC43EF7A910")
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();

            // Making the view visible on load repeats the constructor's setting; a failed load
            // leaves the view as it is.
            this.nativeAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    nativeAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }
            });
            this.nativeAdView.loadAd(adRequest);
        }
    }
}
