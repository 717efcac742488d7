/*
 * Seek bar bound to a MediaControllerCompat. Each playback state sets the progress and, while
 * playing, starts a once-a-second tick that extrapolates the position from the last state. A user
 * drag stops those updates, and on release the bar seeks the session to its value. Every progress
 * change, from code or touch, goes to the updateMusicController, so that listener also hears the
 * ticks.
 */
package com.ixmeza.util;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar that follows a media session: it moves with the playback state, seeks the session
 * when the user drags it, and reports each position to the updateMusicController it was given.
 * Its length is set by the player, from the item's metadata.
 */
public class MediaSeekBar extends AppCompatSeekBar {

    private MediaControllerCompat mMediaController;
    private updateMusicController mMusicController;
    private ControllerCallback mControllerCallback;
    /**
     * True from touch down to release, so ticks do not pull the bar away from the user's finger.
     */
    private boolean mIsTracking;

    /** While playing, moves the bar to the session's position once a second. */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The tick ends itself when there is no controller or playback is not PLAYING; a later
            // PLAYING state posts it again.
            PlaybackStateCompat state = mMediaController == null ? null : mMediaController.getPlaybackState();
            if (state == null || state.getState() != PlaybackStateCompat.STATE_PLAYING) {
                return;
            }
            if (!mIsTracking) {
                // Position plus elapsed time times speed: a state at 10000 ms, updated 2500 ms ago
                // at speed 1.0, gives 12500.
                setProgress((int) (state.getPosition()
                        + (SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime()) * state.getPlaybackSpeed()));
            }
            // Reposted even while tracking, so updates resume as soon as the drag ends.
            postDelayed(this, 1000);
        }
    };

    private final OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mMusicController != null) {
                mMusicController.updateMediaController(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mMediaController != null) {
                // The seek happens once on release, not on every move during the drag.
                mMediaController.getTransportControls().seekTo(getProgress());
            }
            mIsTracking = false;
        }
    };

    public MediaSeekBar(Context context) {
        this(context, null);
    }

    public MediaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    public void setMusicController(updateMusicController musicController) {
        mMusicController = musicController;
    }

    public void setMediaController(MediaControllerCompat mediaController) {
        // The old controller's callback and any pending tick are removed first, so only one
        // controller drives the bar.
        disconnectController();
        mMediaController = mediaController;
        if (mediaController != null) {
            mControllerCallback = new ControllerCallback();
            mediaController.registerCallback(mControllerCallback);
            // Applies the current state at once instead of waiting for the next change.
            mControllerCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
        }
    }

    public void disconnectController() {
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = null;
            mMediaController = null;
        }
        removeCallbacks(mTick);
    }

    private class ControllerCallback extends MediaControllerCompat.Callback {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // Removing before reposting keeps at most one tick queued.
            removeCallbacks(mTick);
            if (state == null) {
                return;
            }
            setProgress((int) state.getPosition());
            if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                postDelayed(mTick, 1000);
            }
        }
    }
}
