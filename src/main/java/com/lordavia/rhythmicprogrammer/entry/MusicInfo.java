/*
 * Mutable holder of a track's tempo in beats per minute, the only value Audio puts in a parcel for
 * it.
 */
package com.lordavia.rhythmicprogrammer.entry;

/**
 * What is known of a track's music: its tempo.
 */
public class MusicInfo {
    private double bpm;

    public double getBpm() {
        return bpm;
    }

    public void setBpm(double bpm) {
        this.bpm = bpm;
    }
}
