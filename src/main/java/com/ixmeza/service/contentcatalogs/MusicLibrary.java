/*
 * Static catalogue kept in three maps keyed by media id: metadata, stored file name and album art
 * resource. createMediaMetadataCompat fills all three at once and clear empties all three.
 * MusicService reads these maps to list the items, find an item's file and build the now-playing
 * metadata.
 */
package com.ixmeza.service.contentcatalogs;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * The items that MusicService offers, by media id, with the name of each item's stored file.
 */
public class MusicLibrary {

    /**
     * A TreeMap, so getMediaItems lists items in the string order of their ids: "10" comes before
     * "9".
     */
    private static final TreeMap<String, MediaMetadataCompat> music = new TreeMap<>();
    private static final Map<String, String> musicFileName = new HashMap<>();
    private static final Map<String, Integer> albumRes = new HashMap<>();

    public static void clear() {
        music.clear();
        musicFileName.clear();
        albumRes.clear();
    }

    /**
     * Every item is marked playable and none browsable, so the catalogue is a single flat level.
     */
    public static List<MediaBrowserCompat.MediaItem> getMediaItems() {
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();
        for (MediaMetadataCompat metadata : music.values()) {
            result.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(),
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        return result;
    }

    public static String getMusicFilename(String mediaId) {
        // null for an id that was never added or was removed by clear.
        return musicFileName.get(mediaId);
    }

    /** The item's metadata with its album art, or null for an unknown id. */
    public static MediaMetadataCompat getMetadata(Context context, String mediaId) {
        MediaMetadataCompat metadata = music.get(mediaId);
        if (metadata == null) {
            return null;
        }
        // Builds a copy that carries the album art bitmap and leaves the stored entry without one;
        // albumRes holds the id here because both maps are filled and cleared together.
        return new MediaMetadataCompat.Builder(metadata)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                        BitmapFactory.decodeResource(context.getResources(), albumRes.get(mediaId)))
                .build();
    }

    public static void createMediaMetadataCompat(String mediaId, String title, String artist, String album,
                                                 String genre, long duration, TimeUnit durationUnit,
                                                 String musicFilename, int albumArtResId, String albumArtResName) {
        // Adding an id again replaces its entry in all three maps. The duration is stored in
        // milliseconds: 3 with TimeUnit.MINUTES becomes 180000.
        music.put(mediaId, new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, TimeUnit.MILLISECONDS.convert(duration, durationUnit))
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                        "android.resource://com.ixmeza.bapsaarti/drawable/" + albumArtResName)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .build());
        musicFileName.put(mediaId, musicFilename);
        albumRes.put(mediaId, albumArtResId);
    }
}
