/*
 * Checks that Splash shows its greeting and creates the "Notification" channel on setup, then
 * starts MainActivity and finishes itself after exactly three seconds of main-looper time.
 */
package com.ixmeza.bapsaarti;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void makesTheChannelAndOpensMainActivityAfterThreeSeconds() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("Jay Swaminarayan", ((TextView) splash.findViewById(R.id.splash)).getText().toString());
        assertNotNull(splash.getSystemService(NotificationManager.class).getNotificationChannel("Notification"));

        // At 2900 ms nothing has started yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The extra 100 ms reaches 3000 ms, the point where MainActivity is started and the splash
        // finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
