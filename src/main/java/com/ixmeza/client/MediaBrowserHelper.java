/*
 * Wraps a MediaBrowserCompat connection to one service class for a screen's lifetime. onStart
 * connects, the connection callback builds a MediaControllerCompat from the session token, and
 * onStop tears both down. Session events arrive on one internal controller callback and go out to
 * every callback added with registerCallback, while the children of the browse root go to the
 * onChildrenLoaded hook. The controller and transport controls exist only after the connection
 * completes and until onStop.
 */
package com.ixmeza.client;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to a MediaBrowserServiceCompat, subscribes to its root and hands the session's playback
 * state and metadata to the registered callbacks. Subclasses override onConnected and
 * onChildrenLoaded.
 */
public class MediaBrowserHelper {

    private final Context mContext;
    private final Class<? extends MediaBrowserServiceCompat> mMediaBrowserServiceClass;
    /**
     * Only grows: nothing here removes an entry, and a callback added twice is called twice for
     * each event.
     */
    private final List<MediaControllerCompat.Callback> mCallbackList = new ArrayList<>();

    private MediaBrowserCompat mMediaBrowser;
    private MediaControllerCompat mMediaController;

    /**
     * The single callback registered with the controller; each event is passed on in registration
     * order.
     */
    private final MediaControllerCompat.Callback mMediaControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onPlaybackStateChanged(state);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onMetadataChanged(metadata);
            }
        }

        @Override
        public void onSessionDestroyed() {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onSessionDestroyed();
            }
        }
    };

    private final MediaBrowserCompat.SubscriptionCallback mSubscriptionCallback = new MediaBrowserCompat.SubscriptionCallback() {
        @Override
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
        }
    };

    /**
     * Runs on each connect in this order: controller, callback sync, subclass hook, then
     * subscription, so the hook already sees the current state.
     */
    private final MediaBrowserCompat.ConnectionCallback mConnectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            try {
                mMediaController = new MediaControllerCompat(mContext, mMediaBrowser.getSessionToken());
            } catch (RemoteException e) {
                // A session token that cannot be turned into a controller fails the connection
                // outright instead of leaving mMediaController null.
                throw new IllegalStateException(e);
            }
            mMediaController.registerCallback(mMediaControllerCallback);
            // Brings the callbacks up to date with the session as it is now.
            mMediaControllerCallback.onMetadataChanged(mMediaController.getMetadata());
            mMediaControllerCallback.onPlaybackStateChanged(mMediaController.getPlaybackState());
            MediaBrowserHelper.this.onConnected(mMediaController);
            // Subscribing to the root makes the service send its children, which reach
            // onChildrenLoaded through mSubscriptionCallback.
            mMediaBrowser.subscribe(mMediaBrowser.getRoot(), mSubscriptionCallback);
        }
    };

    public MediaBrowserHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        mContext = context;
        mMediaBrowserServiceClass = serviceClass;
    }

    public void onStart() {
        // An existing browser is kept, so a second onStart without onStop does not connect again.
        if (mMediaBrowser == null) {
            mMediaBrowser = new MediaBrowserCompat(mContext, new ComponentName(mContext, mMediaBrowserServiceClass),
                    mConnectionCallback, null);
            mMediaBrowser.connect();
        }
    }

    public void onStop() {
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mMediaControllerCallback);
            mMediaController = null;
        }
        // disconnect is called only on a connected browser; the field is cleared either way, so
        // the next onStart builds a fresh one.
        if (mMediaBrowser != null && mMediaBrowser.isConnected()) {
            mMediaBrowser.disconnect();
        }
        mMediaBrowser = null;
    }

    protected void onConnected(MediaControllerCompat mediaController) {
    }

    protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
    }

    public void registerCallback(MediaControllerCompat.Callback callback) {
        mCallbackList.add(callback);
    }

    public MediaControllerCompat getMediaController() {
        return mMediaController;
    }

    public MediaControllerCompat.TransportControls getTransportControls() {
        // Valid only between onConnected and onStop; before or after, mMediaController is null and
        // this throws NullPointerException.
        return mMediaController.getTransportControls();
    }
}
