/*
 * Holds one shared metronome: setBpm and setBeatsPerMeasure only store values, start builds a
 * BeatPlayer from them and runs it on a thread named "metronome", update pushes later values into
 * a running player, and stop asks the player to end by clearing its running flag. The SoundPool
 * and both click sounds are loaded once, on the first start, and every later player reuses them.
 * Each start builds a new player, so stored settings reach the sound only through start or update.
 */
package com.lordavia.rhythmicprogrammer.account;

import android.media.AudioAttributes;
import android.media.SoundPool;

import com.lordavia.common.MyApp;
import com.lordavia.rhythmicprogrammer.BeatPlayer;
import com.lordavia.rhythmicprogrammer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The metronome's click engine: a BeatPlayer on its own thread, accenting the first beat of each
 * measure, with the tempo and measure set before start or applied to a running player by update.
 */
public class MetronomeEngine {

    public interface MetronomeListener {
        void onBeat();

        void onTick();
    }

    /**
     * Created lazily by getInstance, which is synchronized so that two threads cannot each build
     * one.
     */
    private static MetronomeEngine instance;

    private final List<MetronomeListener> listeners = new ArrayList<>();
    private SoundPool soundPool;
    private int accentSoundId, clickSoundId;
    private BeatPlayer player;
    private int bpm = 120;
    private int beatsPerMeasure = 4;

    public static synchronized MetronomeEngine getInstance() {
        if (instance == null) {
            instance = new MetronomeEngine();
        }
        return instance;
    }

    public void addListener(MetronomeListener listener) {
        // Keeps a listener from being registered twice; the contains check compares by equals.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MetronomeListener listener) {
        listeners.remove(listener);
    }

    public void setBpm(int bpm) {
        this.bpm = bpm;
    }

    public void setBeatsPerMeasure(int beatsPerMeasure) {
        this.beatsPerMeasure = beatsPerMeasure;
    }

    /**
     * Gives a running player the tempo and measure last set.
     */
    public void update() {
        if (isRunning()) {
            player.setBpm(bpm).setBeatsPerBar(beatsPerMeasure);
        }
    }

    public boolean isRunning() {
        return player != null && player.isRunning();
    }

    /**
     * Starts the clicks on a new player; a muted one keeps time without sound.
     */
    public void start(boolean muted) {
        // A running player is left alone, so a second start while clicking never starts a second
        // thread; a tempo change on a running player goes through update instead.
        if (isRunning()) {
            return;
        }
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(2)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build()).build();
            accentSoundId = soundPool.load(MyApp.getContext(), R.raw.metronome_accent, 1);
            clickSoundId = soundPool.load(MyApp.getContext(), R.raw.metronome_click, 1);
        }
        player = new BeatPlayer(soundPool, accentSoundId, clickSoundId);
        player.setBpm(bpm).setBeatsPerBar(beatsPerMeasure);
        player.setMuted(muted);
        player.setRunning(true);
        new Thread(player, "metronome").start();
    }

    public void stop() {
        if (player != null) {
            player.setRunning(false);
        }
    }
}
