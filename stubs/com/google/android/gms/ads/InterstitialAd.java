/* Stand-in for the Google Mobile Ads SDK's InterstitialAd: there is no ad server here, so every load
   ends, like a banner's, on the main thread in onAdFailedToLoad(ERROR_CODE_NO_FILL), and show() has
   nothing to show. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final AdView ad;
    private String adUnitId;

    public InterstitialAd(Context context) {
        ad = new AdView(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Unlike the SDK, loads without a set unit ID.
     */
    public void loadAd(AdRequest request) {
        ad.loadAd(request);
    }

    public void setAdListener(AdListener listener) {
        ad.setAdListener(listener);
    }

    public void show() {
    }
}
