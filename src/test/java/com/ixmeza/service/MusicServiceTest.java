/*
 * Drives MusicService through its media session and checks what MediaPlayerActivity shows. setUp
 * creates the service and registers its binder, so the player's bindService connects to this
 * instance. It also builds a controller on the session token and saves an encrypted 4096-byte zero
 * file as morning.mp3. queueAndPlay calls the session callback directly in the fixed order add
 * queue item, prepare, play from media id, play. state() reads the result back through the
 * controller. The player tests also set the shared static MusicService.sTime directly.
 */
package com.ixmeza.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import com.ixmeza.adapter.AudioFile;
import com.ixmeza.bapsaarti.MediaPlayerActivity;
import com.ixmeza.bapsaarti.R;
import com.ixmeza.service.contentcatalogs.MusicLibrary;
import com.ixmeza.util.EncryptDecryptUtils;
import com.ixmeza.util.FileUtils;
import com.ixmeza.util.MediaSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MusicService service;
    private MediaControllerCompat controller;

    @Before
    public void setUp() throws Exception {
        // The host's part: a media info for the player's data source, and the service's binder.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(665000, 0));
        service = Robolectric.buildService(MusicService.class).create().get();
        // Without this mapping, bindService from the player would not reach this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        controller = new MediaControllerCompat(app, service.getSessionToken());
        // The player decodes with the app's key, so the file has to be saved encoded with that
        // same key.
        FileUtils.saveFile(EncryptDecryptUtils.encode(EncryptDecryptUtils.getInstance(app).getSecretKey(), new byte[4096]),
                FileUtils.getFilePath(app, "morning.mp3"));
    }

    private static AudioFile item() {
        AudioFile item = new AudioFile();
        item.setAlbumId("aarti_ashtak_morning");
        item.setTitle("Aarti Ashtak (Morning)");
        item.setTitle2("આરતી અષ્ટક");
        item.setArtist("BAPS");
        // 665 matches the 665000 ms the media player reports for the file.
        item.setDuration(665);
        item.setFilename("morning.mp3");
        return item;
    }

    /** What the player's onChildrenLoaded sends; Robolectric's session does not carry it to the service. */
    private void queueAndPlay(String mediaId) {
        // The description is taken from MusicLibrary's metadata for the id, so the id must be in
        // the library.
        service.mCallback.onAddQueueItem(MusicLibrary.getMetadata(app, mediaId).getDescription());
        service.mCallback.onPrepare();
        service.mCallback.onPlayFromMediaId(mediaId, null);
        service.mCallback.onPlay();
    }

    private int state() {
        // Read through the controller, so the assertions see the session's published state.
        return controller.getPlaybackState().getState();
    }

    @Test
    public void playerPlaysTheStoredItemAndFollowsTheSession() {
        ActivityController<MediaPlayerActivity> launched = Robolectric.buildActivity(MediaPlayerActivity.class,
                new Intent(app, MediaPlayerActivity.class).putExtra("mediaItem", item()));
        // Connected and given the children, the player queues them; Robolectric's session drops
        // the service's flags, so its controller refuses, and the test sends them below.
        assertThrows(UnsupportedOperationException.class, launched::setup);
        // get() still returns the activity created before setup threw, with its views inflated.
        MediaPlayerActivity player = launched.get();
        assertEquals("Aarti Ashtak (Morning)", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
        assertEquals("આરતી અષ્ટક", ((TextView) player.findViewById(R.id.player_title2)).getText().toString());
        MediaSeekBar seekBar = player.findViewById(R.id.sBar);
        // 665000 is the duration from the media info provider in setUp.
        assertEquals(665000, seekBar.getMax());

        queueAndPlay("aarti_ashtak_morning");
        // 2500 ms of looper time moves the seek bar to at least 2000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnPause).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.btnPlay).getVisibility());
        assertTrue(seekBar.getProgress() >= 2000);
        // 665000 ms is 11 min 5 sec; the 2500 ms elapsed shows as 2 sec.
        assertEquals("11 min, 5 sec", ((TextView) player.findViewById(R.id.txtSongTime)).getText().toString());
        assertEquals("0 min, 2 sec", ((TextView) player.findViewById(R.id.txtStartTime)).getText().toString());
        // The service must be in the foreground while playing, with the item's title on its
        // notification.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Aarti Ashtak (Morning)", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Pausing must flip the buttons back: Play shown and Pause gone.
        service.mCallback.onPause();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnPlay).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.btnPause).getVisibility());

        // Next and Back step by fTime and bTime within the bounds the player checks.
        MusicService.sTime = 660000;
        player.findViewById(R.id.btnNext).performClick();
        // From 660000 Next stops at 665000, the item's end, and a second press stays there.
        assertEquals(665000, MusicService.sTime);
        player.findViewById(R.id.btnNext).performClick();
        assertEquals(665000, MusicService.sTime);
        MusicService.sTime = 5000;
        player.findViewById(R.id.btnBack).performClick();
        // At exactly 5000 Back does nothing; at 5001 it goes to 1, so Back subtracts 5000 only
        // when the position is past 5000.
        assertEquals(5000, MusicService.sTime);
        MusicService.sTime = 5001;
        player.findViewById(R.id.btnBack).performClick();
        assertEquals(1, MusicService.sTime);

        // The toolbar's home item finishes the player.
        shadowOf(player).clickMenuItem(android.R.id.home);
        assertTrue(player.isFinishing());
    }

    @Test
    public void seeksAndNextStaysOnTheLastItem() {
        // Clearing the library leaves "one" as the only item, so there is nothing after it.
        MusicLibrary.clear();
        MusicLibrary.createMediaMetadataCompat("one", "One", "BAPS", "Album", "", 665, TimeUnit.SECONDS,
                "morning.mp3", R.drawable.baps, "baps");
        queueAndPlay("one");
        // The position is in milliseconds: 65000 is 65 s into the 665 s item.
        service.mCallback.onSeekTo(65000);
        assertEquals(65000, controller.getPlaybackState().getPosition());
        // Skipping past the last item keeps playing at the same position.
        service.mCallback.onSkipToNext();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals(65000, controller.getPlaybackState().getPosition());
    }

    @Test
    public void aFileThatDoesNotDecodeGivesAnError() throws Exception {
        MusicLibrary.clear();
        MusicLibrary.createMediaMetadataCompat("bad", "Bad", "BAPS", "Album", "", 10, TimeUnit.SECONDS,
                "bad.mp3", R.drawable.baps, "baps");
        // Saved without encoding, so decoding with the app's key cannot produce playable audio.
        FileUtils.saveFile(new byte[100], FileUtils.getFilePath(app, "bad.mp3"));
        queueAndPlay("bad");
        // Playback of the undecodable file must end in STATE_ERROR.
        assertEquals(PlaybackStateCompat.STATE_ERROR, state());
    }
}
