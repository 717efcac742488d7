/*
 * Robolectric test that AdvertiseActivity, when no ad loads, starts MediaPlayerActivity with the
 * same AudioFile under "mediaItem" and finishes itself.
 */
package com.ixmeza.bapsaarti;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixmeza.adapter.AudioFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertiseActivityTest {

    @Test
    public void opensThePlayerWithTheItemWhenNoAdLoads() {
        AudioFile item = new AudioFile();
        item.setTitle("Thal");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertiseActivity.class).putExtra("mediaItem", item);
        AdvertiseActivity advertise = Robolectric.buildActivity(AdvertiseActivity.class, intent).setup().get();
        // Runs whatever the activity posted to the main looper before the checks.
        shadowOf(getMainLooper()).idle();

        Intent player = shadowOf(advertise).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The item comes back through serialization, so it is compared by a field, the title, and
        // not by identity.
        assertEquals("Thal", ((AudioFile) player.getSerializableExtra("mediaItem")).getTitle());
        assertTrue(advertise.isFinishing());
    }
}
