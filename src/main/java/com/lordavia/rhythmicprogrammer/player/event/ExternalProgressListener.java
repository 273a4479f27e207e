/*
 * Immutable event whose state code is fixed at construction. DefaultMediaPlayer creates a new one
 * for each change and passes it to both its state listener and its listener host.
 */
package com.lordavia.rhythmicprogrammer.player.event;

/**
 * A player's state change, handed to MediaPlayerApi.StateListener: 2 prepared, 3 playing,
 * 4 paused, 5 completed.
 */
public class ExternalProgressListener {
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;

    private final int state;

    public ExternalProgressListener(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
