/*
 * Plays one track chosen in the list through MusicService and mirrors its state on screen.
 * onCreate reads the AudioFile from the intent, registers it as the only entry in MusicLibrary and
 * creates a MediaBrowserConnection, which onStart and onStop connect and disconnect. Once
 * connected, the seek bar gets the media controller; when the browsed children arrive they are
 * queued and playback of the item's album id starts. MediaBrowserListener swaps the play and pause
 * buttons and sets the seek bar range. updateMediaController copies the seek bar position and
 * length into MusicService's static sTime and eTime, which the back and next buttons then read.
 */
package com.ixmeza.bapsaarti;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeza.adapter.AudioFile;
import com.ixmeza.client.MediaBrowserHelper;
import com.ixmeza.service.MusicService;
import com.ixmeza.service.contentcatalogs.MusicLibrary;
import com.ixmeza.util.MediaSeekBar;
import com.ixmeza.util.updateMusicController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MediaPlayerActivity extends AppCompatActivity implements updateMusicController {

    private MediaBrowserHelper mMediaBrowserHelper;
    private boolean mIsPlaying;
    private static long duration;
    private AudioFile mMediaItem;
    private MediaSeekBar mSeekBarAudio;
    Button btnBack, btnNext;
    ImageView mAlbumArt;
    TextView player_title2;

    private Handler handler = new Handler();
    private Button mPlayButton;
    private Button mPauseButton;
    private TextView songTime;
    private TextView startTime;

    TextView tvtitle;
    AdRequest adRequest;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);

        // Sets the Calligraphy default font; attachBaseContext wraps the context so the views this
        // activity inflates pick it up.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("font/arimamadurai_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        Toolbar myToolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.Admob_appid));
        mAdView = findViewById(R.id.adViewPlayer);
        adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.testdevice)).build();
        // The banner is set GONE after a failed load and VISIBLE after a successful one.
        mAdView.loadAd(adRequest);

        mSeekBarAudio = findViewById(R.id.sBar);
        mSeekBarAudio.setMusicController(this);
        mAlbumArt = findViewById(R.id.mAlbumArt);

        startTime = findViewById(R.id.txtStartTime);
        songTime = findViewById(R.id.txtSongTime);
        btnBack = findViewById(R.id.btnBack);
        btnNext = findViewById(R.id.btnNext);

        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });

        // Started without "mediaItem" (as from the drawer), the player closes at once and the list
        // shows again.
        mMediaItem = (AudioFile) getIntent().getSerializableExtra("mediaItem");
        if (mMediaItem == null) {
            finish();
            return;
        }
        // Kept in seconds and handed to MusicLibrary with TimeUnit.SECONDS.
        duration = mMediaItem.getDuration();

        tvtitle = findViewById(R.id.player_title);
        player_title2 = findViewById(R.id.player_title2);
        player_title2.setText(mMediaItem.getTitle2());
        tvtitle.setText(mMediaItem.getTitle());
        // Pause shows first because playback starts by itself once the children load;
        // onPlaybackStateChanged then keeps the two buttons in step with the session.
        mPlayButton = findViewById(R.id.btnPlay);
        mPlayButton.setVisibility(View.GONE);
        mPauseButton = findViewById(R.id.btnPause);
        mPauseButton.setVisibility(View.VISIBLE);

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMediaBrowserHelper.getTransportControls().play();
            }
        });

        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMediaBrowserHelper.getTransportControls().pause();
            }
        });

        // Jumps forward by fTime only when the result stays within eTime, then also asks the
        // session to skip to the next queue item. For example, sTime 60000, fTime 10000 and eTime
        // 665000 seek to 70000.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((MusicService.sTime + MusicService.fTime) <= MusicService.eTime) {
                    MusicService.sTime = MusicService.sTime + MusicService.fTime;
                    mMediaBrowserHelper.getTransportControls().seekTo(MusicService.sTime);
                }
                mMediaBrowserHelper.getTransportControls().skipToNext();
            }
        });

        // Steps back by bTime only if the result stays above zero. With bTime 10000, an sTime of
        // 5000 does nothing, while 30000 seeks to 20000.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((MusicService.sTime - MusicService.bTime) > 0) {
                    MusicService.sTime = MusicService.sTime - MusicService.bTime;
                    mMediaBrowserHelper.getTransportControls().seekTo(MusicService.sTime);
                }
            }
        });

        // Clearing first leaves the library with only this item's metadata, keyed by its album id,
        // which playFromMediaId and getMetadata later use.
        MusicLibrary.clear();
        MusicLibrary.createMediaMetadataCompat(
                mMediaItem.getAlbumId(),
                mMediaItem.getTitle(),
                mMediaItem.getArtist(),
                mMediaItem.getAlbum(),
                "",
                duration,
                TimeUnit.SECONDS,
                mMediaItem.getFilename(), R.mipmap.ic_launcher,"baps"
        );

        // Created only once a valid item exists, which is why the lifecycle methods below check it
        // for null.
        mMediaBrowserHelper = new MediaBrowserConnection(this);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());

    }

    /**
     * The helper is null when onCreate ended early without an item.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mMediaBrowserHelper != null) {
            mMediaBrowserHelper.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The seek bar lets go of its controller before the helper disconnects; onConnected hands
        // it the new controller on the next start.
        if (mSeekBarAudio != null) {
            mSeekBarAudio.disconnectController();
        }
        if (mMediaBrowserHelper != null) {
            mMediaBrowserHelper.onStop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow closes the player and returns to the list.
        if (id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds to MusicService through MediaBrowserHelper, then links the seek bar and the queue to
     * the session once connected.
     */
    private class MediaBrowserConnection extends MediaBrowserHelper {
        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(MediaControllerCompat mediaController) {
            mSeekBarAudio.setMediaController(mediaController);
        }

        @Override
        protected void onChildrenLoaded(String parentId,
                                        List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);

            final MediaControllerCompat mediaController = getMediaController();

            // Queue up all media items for this simple sample.
            for (final MediaBrowserCompat.MediaItem mediaItem : children) {
                mediaController.addQueueItem(mediaItem.getDescription());
            }

            // Call prepare now so pressing play just works.
            mediaController.getTransportControls().prepare();
            // Picks the track by its album id, the id under which onCreate stored it in
            // MusicLibrary; the play call that follows starts it without a button press.
            mediaController.getTransportControls().playFromMediaId(mMediaItem.getAlbumId(), null);
            mediaController.getTransportControls().play();
        }
    }

    // Receive callbacks from the MediaController and update the play/pause buttons,
    // the seek bar range and the titles.
    private class MediaBrowserListener extends MediaControllerCompat.Callback {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // A null state counts as not playing, so the play button is shown.
            mIsPlaying = state != null &&
                    state.getState() == PlaybackStateCompat.STATE_PLAYING;


            if (mIsPlaying) {
                mPlayButton.setVisibility(View.GONE);
                mPauseButton.setVisibility(View.VISIBLE);
            } else {
                mPlayButton.setVisibility(View.VISIBLE);
                mPauseButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // If the session sends no metadata, the track's entry is read from MusicLibrary by
            // album id; if that is missing too, the seek bar max stays 0.
            if (metadata == null) {
                metadata = MusicLibrary.getMetadata(MediaPlayerActivity.this, mMediaItem.getAlbumId());
            }
            int duration = 0;
            if (metadata != null) {
                duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            }
            setProgress(0);
            if (mSeekBarAudio != null) {
                mSeekBarAudio.setMax(duration);
            }
            // The titles always come from the intent's item, not from the metadata.
            tvtitle.setText(mMediaItem.getTitle());
            player_title2.setText(mMediaItem.getTitle2());
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
        }
    }

    /**
     * Called from MediaSeekBar through updateMusicController, and takes the position and length
     * from the seek bar itself. Both are shown as milliseconds: a max of 665000 gives "11 min, 5
     * sec", since that is 665 seconds, 11 whole minutes, and 665 - 660 = 5 seconds left over.
     */
    @Override
    public void updateMediaController(int progress) {

        // These static fields are the values the back and next buttons step from.
        MusicService.sTime = mSeekBarAudio.getProgress();
        MusicService.eTime = mSeekBarAudio.getMax();
        if (songTime != null) {
            songTime.setText(String.format("%d min, %d sec",
                    TimeUnit.MILLISECONDS.toMinutes(MusicService.eTime),
                    TimeUnit.MILLISECONDS.toSeconds(MusicService.eTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(MusicService.eTime))
            ));
        }

        if (startTime != null) {
            startTime.setText(String.format("%d min, %d sec",
                    TimeUnit.MILLISECONDS.toMinutes(MusicService.sTime),
                    TimeUnit.MILLISECONDS.toSeconds(MusicService.sTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(MusicService.sTime))
            ));
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the default font set in onCreate.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
