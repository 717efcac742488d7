/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves. It is
 * no ad service: it holds only the members the app calls and answers every request as a network
 * with no fill, so the app's own fallbacks run.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
