/* Stand-in for the Mobile Ads SDK's banner view (see MobileAds): an empty view that never fills. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        AdRequest.answerNoFill(this);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
