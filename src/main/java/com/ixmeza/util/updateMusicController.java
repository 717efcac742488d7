package com.ixmeza.util;

/**
 * Told by MediaSeekBar of each new position, in milliseconds.
 */
public interface updateMusicController {

    void updateMediaController(int progress);
}
