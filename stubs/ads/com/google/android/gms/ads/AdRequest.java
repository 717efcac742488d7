/* Stand-in for the Mobile Ads SDK's ad request (see MobileAds). */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    /** Tells the listener that the holder has then, later and on the main thread, that no ad filled. */
    static void answerNoFill(final Object holder) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = holder instanceof AdView ? ((AdView) holder).listener : ((InterstitialAd) holder).listener;
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
