/*
 * Shows a full-screen interstitial ad between the screen that starts it and MediaPlayerActivity.
 * Loading starts in onCreate, and the ad is shown as soon as it loads. Either a load failure or
 * closing the ad calls CloseActivity, which starts the player with the same extras and finishes
 * this activity. Calligraphy sets a default font, and attachBaseContext wraps the context so that
 * font reaches inflated text views.
 */
package com.ixmeza.bapsaarti;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AdvertiseActivity extends AppCompatActivity
{

    private InterstitialAd mInterstitialAd;

    /**
     * These are copied from the starting intent in onCreate and read again in CloseActivity.
     */
    String title, title2, mp3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertise);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("font/montserrat_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // The starting intent must carry extras; title, title2, mp3 and the "mediaItem" that the
        // player plays are forwarded unchanged.
        title = getIntent().getExtras().getString("title");
        title2 = getIntent().getExtras().getString("title2");
        mp3 = getIntent().getExtras().getString("mp3");


        //Initialize the Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.Admob_appid));

        // Create the InterstitialAd and set it up.
        mInterstitialAd= new InterstitialAd(this);
        // The ad unit id and the test device id come from string resources; the test device gets
        // test ads rather than live ones.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstatial));

        // Start loading the ad in the background.
        mInterstitialAd.loadAd(new AdRequest.Builder()
                        .addTestDevice(getResources().getString(R.string.testdevice))
                        .build()
        );

        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i)
            {
                CloseActivity();
            }

            @Override
            public void onAdClosed()
            {
                CloseActivity();
            }

            // Leaving the app through the ad does nothing here; the player starts only once the ad
            // is closed.
            @Override
            public void onAdLeftApplication()
            {
            }

            @Override
            public void onAdOpened()
            {
            }
        });


    }

    public void CloseActivity()
    {
        Intent i = new Intent(getApplicationContext(), MediaPlayerActivity.class);

        i.putExtra("title", title);
        i.putExtra("title2", title2);
        i.putExtra("mp3", mp3);
        i.putExtra("mediaItem", getIntent().getSerializableExtra("mediaItem"));
        startActivity(i);
        // Finishing removes this screen from the back stack, so Back from the player does not
        // return to the ad screen.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
