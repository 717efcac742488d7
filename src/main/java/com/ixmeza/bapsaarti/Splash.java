/*
 * Shows a splash title for three seconds, then opens MainActivity and finishes so that Back does
 * not return here. On Android O and later it first registers a "Notification" channel for media
 * playback controls, then schedules the same delayed switch.
 */
package com.ixmeza.bapsaarti;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Splash extends AppCompatActivity {

    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("font/arimamadurai_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        title = findViewById(R.id.splash);
        title.setText("Jay Swaminarayan");

        // Notification channels exist only from Android O, so older versions just schedule the
        // switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    // Finishing removes the splash from the back stack.
                    finish();
                }
            }, 3000);
        }
    }

    private void createChannel() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String name = "Media playback";
        String description = "Media playback controls";
        // High importance and public lockscreen visibility let notifications on this channel show
        // in full on the lock screen. Creating a channel whose id already exists does not add a
        // second one.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel =
                new NotificationChannel("Notification", name, importance);

        mChannel.setDescription(description);
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        notificationManager.createNotificationChannel(mChannel);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
            }
        }, 3000);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
