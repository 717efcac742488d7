/*
 * Media browser service that plays MusicLibrary items through one MediaSessionCompat. Clients add
 * items to the queue, then call play or playFromMediaId. The session callback prepares metadata
 * for the item at mQueueIndex, and play decrypts that item's stored file into memory and feeds it
 * to a MediaPlayer. Every state change goes through setState, which publishes the session state
 * and moves the service into or out of the foreground with a matching notification.
 */
package com.ixmeza.service;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.ixmeza.bapsaarti.R;
import com.ixmeza.service.contentcatalogs.MusicLibrary;
import com.ixmeza.util.EncryptDecryptUtils;
import com.ixmeza.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays MusicLibrary's items from their stored, encrypted files through a MediaSessionCompat. While
 * playing it is in the foreground with a notification on the "Notification" channel that Splash
 * makes.
 */
public class MusicService extends MediaBrowserServiceCompat {

    /** Position and length of the playing item in milliseconds, as the player and its seek bar last set them. */
    public static long sTime, eTime;
    /** How far Next moves forward and Back moves back, in milliseconds. */
    public static long fTime = 5000, bTime = 5000;

    /**
     * One id for both startForeground and notify, so the paused notification replaces the playing
     * one instead of adding a second.
     */
    private static final int NOTIFICATION_ID = 101;

    private MediaSessionCompat mSession;
    final MediaSessionCompat.Callback mCallback = new MediaSessionCallback();
    private final List<MediaSessionCompat.QueueItem> mPlaylist = new ArrayList<>();
    /**
     * -1 until the first item is added; afterwards it always indexes into mPlaylist, which only
     * grows.
     */
    private int mQueueIndex = -1;
    /**
     * Metadata of the item at mQueueIndex once onPrepare has run; null means the next onPlay must
     * prepare first.
     */
    private MediaMetadataCompat mPreparedMedia;
    private MediaPlayer mMediaPlayer;
    /**
     * Media id of the item loaded into mMediaPlayer; play compares against it to skip decoding
     * when the same item resumes.
     */
    private String mPlayerMediaId;

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, "MusicService");
        mSession.setCallback(mCallback);
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Publishing the token is what lets MediaBrowserHelper build its controller when it
        // connects.
        setSessionToken(mSession.getSessionToken());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification's play/pause control arrives here through MediaButtonReceiver.
        MediaButtonReceiver.handleIntent(mSession, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        mSession.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root id, and onLoadChildren ignores parentMediaId, so any
        // subscription receives the whole library.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(String parentMediaId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(MusicLibrary.getMediaItems());
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPlayerMediaId = null;
        }
    }

    /** Starts the prepared item, first decoding its stored file into a new MediaPlayer if another one is loaded. */
    private void play() throws Exception {
        String mediaId = mPreparedMedia.getDescription().getMediaId();
        // Resuming the same item skips decoding and only calls start, so playback continues from
        // the paused position.
        if (!mediaId.equals(mPlayerMediaId)) {
            releasePlayer();
            // The whole stored file is read and decrypted into memory with the preference-held
            // key; any failure throws, and onPlay turns that into STATE_ERROR.
            final byte[] audio = EncryptDecryptUtils.decode(EncryptDecryptUtils.getInstance(this).getSecretKey(),
                    FileUtils.readFile(FileUtils.getFilePath(this, MusicLibrary.getMusicFilename(mediaId))));
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(new MediaDataSource() {
                @Override
                public int readAt(long position, byte[] buffer, int offset, int size) {
                    // A position at or beyond the end returns -1, which MediaDataSource treats as
                    // the end of the stream.
                    if (position >= audio.length) {
                        return -1;
                    }
                    // Copies at most what is left: with 1000 bytes, position 900 and size 4096,
                    // count is 100.
                    int count = (int) Math.min(size, audio.length - position);
                    System.arraycopy(audio, (int) position, buffer, offset, count);
                    return count;
                }

                @Override
                public long getSize() {
                    return audio.length;
                }

                @Override
                public void close() {
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is kept after the item ends, so a later play restarts it from the
                    // beginning without decoding; the state reports position 0.
                    setState(PlaybackStateCompat.STATE_PAUSED, 0);
                }
            });
            // prepare is synchronous, so start can run right after it; mPlayerMediaId is set only
            // once prepare succeeds.
            mMediaPlayer.prepare();
            mPlayerMediaId = mediaId;
        }
        mMediaPlayer.start();
        // Starting itself keeps the service running after clients unbind; setState then calls
        // startForeground with the notification.
        ContextCompat.startForegroundService(this, new Intent(this, MusicService.class));
        setState(PlaybackStateCompat.STATE_PLAYING, mMediaPlayer.getCurrentPosition());
    }

    private void setState(int state, long position) {
        mSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_STOP)
                .setState(state, position, 1.0f)
                .build());
        // A pause keeps the notification, now with Play, but leaves the foreground; stopped, error
        // and a pause with nothing prepared remove it.
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            startForeground(NOTIFICATION_ID, buildNotification(true));
        } else if (mPreparedMedia != null && state == PlaybackStateCompat.STATE_PAUSED) {
            stopForeground(false);
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, buildNotification(false));
        } else {
            stopForeground(true);
        }
    }

    /**
     * Needs mPreparedMedia set; the single action sits at index 0, which is also the one shown in
     * the compact view.
     */
    private Notification buildNotification(boolean playing) {
        MediaDescriptionCompat description = mPreparedMedia.getDescription();
        // Pause while playing, Play while paused; each button sends a media-button intent back to
        // this service's onStartCommand.
        NotificationCompat.Action action = playing
                ? new NotificationCompat.Action(android.R.drawable.ic_media_pause, "Pause",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE))
                : new NotificationCompat.Action(android.R.drawable.ic_media_play, "Play",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY));
        return new NotificationCompat.Builder(this, "Notification")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(description.getIconBitmap())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(action)
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mSession.getSessionToken())
                        .setShowActionsInCompactView(0))
                .build();
    }

    private class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // The queue id is the description's hashCode, so two entries can share an id.
            mPlaylist.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            mQueueIndex = mQueueIndex == -1 ? 0 : mQueueIndex;
            mSession.setQueue(mPlaylist);
        }

        @Override
        public void onPrepare() {
            // With an empty queue mPreparedMedia stays null, so onPlay stops too.
            if (mQueueIndex < 0) {
                return;
            }
            // getMetadata returns null for an id MusicLibrary does not hold, and onPlay then
            // returns without playing.
            mPreparedMedia = MusicLibrary.getMetadata(MusicService.this,
                    mPlaylist.get(mQueueIndex).getDescription().getMediaId());
            mSession.setMetadata(mPreparedMedia);
            if (!mSession.isActive()) {
                mSession.setActive(true);
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // Plays the first queue entry with that id and ignores an id not in the queue;
            // clearing mPreparedMedia makes onPlay prepare the new item.
            for (int i = 0; i < mPlaylist.size(); i++) {
                if (mPlaylist.get(i).getDescription().getMediaId().equals(mediaId)) {
                    mQueueIndex = i;
                    mPreparedMedia = null;
                    onPlay();
                    return;
                }
            }
        }

        @Override
        public void onPlay() {
            if (mPreparedMedia == null) {
                onPrepare();
            }
            if (mPreparedMedia == null) {
                return;
            }
            try {
                play();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while loading or starting drops the player and reports STATE_ERROR
                // at position 0, which also removes the notification.
                releasePlayer();
                setState(PlaybackStateCompat.STATE_ERROR, 0);
            }
        }

        @Override
        public void onPause() {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                setState(PlaybackStateCompat.STATE_PAUSED, mMediaPlayer.getCurrentPosition());
            }
        }

        @Override
        public void onStop() {
            releasePlayer();
            // The stopped state removes the notification; the session is then deactivated and the
            // service ends itself.
            setState(PlaybackStateCompat.STATE_STOPPED, 0);
            mSession.setActive(false);
            stopSelf();
        }

        @Override
        public void onSeekTo(long pos) {
            if (mMediaPlayer != null) {
                // The position is narrowed to int milliseconds, and the state keeps its playing or
                // paused value: seeking to 30000 while playing reports PLAYING at 30000.
                mMediaPlayer.seekTo((int) pos);
                setState(mMediaPlayer.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, pos);
            }
        }

        @Override
        public void onSkipToNext() {
            // The queue does not wrap: on its last item Next only seeks, as the player asks.
            if (mQueueIndex + 1 < mPlaylist.size()) {
                // Clearing mPreparedMedia makes onPlay load the next item rather than replay the
                // current one.
                mQueueIndex++;
                mPreparedMedia = null;
                onPlay();
            }
        }
    }
}
