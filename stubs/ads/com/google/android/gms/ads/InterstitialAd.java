/* Stand-in for the Mobile Ads SDK's interstitial (see MobileAds): it never loads, so show() shows nothing. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        AdRequest.answerNoFill(this);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void show() {
    }
}
