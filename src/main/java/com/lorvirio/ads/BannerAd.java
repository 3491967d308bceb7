/*
 * Builds a banner ad view inside a container inflated from lib_crs_admob_container and added to
 * the given parent, then loads an ad when asked. The chained setters set size and unit id on the
 * one AdView, and load() must come after them because the request uses whatever the view holds by
 * then. The view stays hidden until the ad listener reports a loaded ad.
 */
package com.lorvirio.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAd {
    private AdView adView = null;
    private Context context = null;
    private boolean visible = true;

    public BannerAd(Context context, ViewGroup parent) {
        this.context = context;
        this.adView = new AdView(this.context);
        ViewGroup adContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.lib_crs_admob_container, parent, false);
        parent.addView(adContainer);
        // visible still holds its field default of true here, so the ad view is always attached;
        // setVisible only has an effect on load().
        if (visible) {
            adContainer.addView(adView);
            adView.setVisibility(View.GONE);
        }
    }

    public static BannerAd create(Context context, ViewGroup parent) {
        return new BannerAd(context, parent);
    }

    public BannerAd withAdSize(AdSize size) {
        this.adView.setAdSize(size);
        return this;
    }

    public BannerAd withAdUnitId(String unitId) {
        this.adView.setAdUnitId(unitId);
        return this;
    }

    public BannerAd setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public void load() {
        if (visible) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("761118FD5FED942571390A8CFB409576")
                    .addTestDevice("DBC4C6A3929266CC110D6AC957B37ED3")
                    .addTestDevice("15708F0D300B92635D05A45249A33E17")
                    .addTestDevice("76A9A2267670A19B0B186DC43EF7A910")
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();
            // Only a successful load reveals the view; after a failure it stays GONE, so an empty
            // banner takes no layout space.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }
            });
            adView.loadAd(adRequest);
        }
    }
}
