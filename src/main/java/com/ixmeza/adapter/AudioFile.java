/*
 * Serializable holder for one audio item: its titles, album, artist, duration, file names and
 * paths, and a drawable id, with plain getters and setters. Every field is a String, long or int,
 * so the whole object can be written into an Intent extra and read back with getSerializableExtra,
 * as AdvertiseActivityTest does.
 */
package com.ixmeza.adapter;

import java.io.Serializable;

/**
 * One audio item of the list; it travels to the player as the "mediaItem" extra.
 */
public class AudioFile implements Serializable {

    private String albumId;
    private String title;
    /**
     * The list row shows this second title, as AdapterMediaItemTest checks for each position.
     */
    private String title2;
    private String album;
    private String artist;
    /** In seconds. */
    private long duration;
    private String path;
    private String filename;
    private String localpath;
    /** A drawable id. */
    private int composer;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * localpath and composer have setters but no getters in this class.
     */
    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public void setComposer(int composer) {
        this.composer = composer;
    }
}
