/*
 * Wraps one MediaPlayer and reports its lifecycle. setDataSource or setDataUri starts an
 * asynchronous prepare, and the prepared callback sets the prepared flag and runs any start asked
 * for earlier. While playing, progressTask runs on the main looper every 200 ms to report the
 * position and, when a range is set, to stop at endTime. Position, duration, seek and stop act
 * only once prepared, and each state change builds one event for both the state listener and the
 * listener host.
 */
package com.lordavia.rhythmicprogrammer.player.impl;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lordavia.common.MyApp;
import com.lordavia.rhythmicprogrammer.player.event.ExternalProgressListener;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.MediaPlayerApi;

/**
 * MediaPlayerApi over android.media.MediaPlayer: prepares the source asynchronously, reports its
 * state changes and, while playing, its position every 200 ms.
 */
public class DefaultMediaPlayer implements MediaPlayerApi {
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnProgressListener progressListener;
    private StateListener stateListener;
    private ProgressListenerHost listenerHost;
    /**
     * False until the prepare callback runs, and false again after release; it guards the calls
     * that MediaPlayer allows only once prepared.
     */
    private boolean prepared;
    /**
     * Records a start asked for before prepare finished; pause clears it, so a pause in between
     * cancels the deferred start.
     */
    private boolean startWhenPrepared;
    /**
     * -1 means there is no end limit; setDataSourceWithRange sets it to the smaller of the range
     * end and the total duration.
     */
    private int endTime = -1;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once playback is paused or unprepared, so the loop ends
            // without being removed.
            if (prepared && player.isPlaying()) {
                int position = player.getCurrentPosition();
                // Ends a range early: with endTime 30000, the first tick at or past 30 s pauses,
                // which reports PAUSED, and then reports COMPLETED, because MediaPlayer's own
                // completion fires only at the real end.
                if (endTime >= 0 && position >= endTime) {
                    pause();
                    notifyState(ExternalProgressListener.STATE_COMPLETED);
                    return;
                }
                if (progressListener != null) {
                    progressListener.onProgress(position);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public DefaultMediaPlayer() {
        player.setOnPreparedListener(mp -> {
            prepared = true;
            notifyState(ExternalProgressListener.STATE_PREPARED);
            if (startWhenPrepared) {
                start();
            }
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTask);
            notifyState(ExternalProgressListener.STATE_COMPLETED);
        });
    }

    private void notifyState(int state) {
        ExternalProgressListener event = new ExternalProgressListener(state);
        if (stateListener != null) {
            stateListener.onStateChanged(event);
        }
        if (listenerHost != null) {
            listenerHost.setProgressListener(event);
        }
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public void start() {
        // Before prepare finishes, the call is only remembered; the prepared callback calls start
        // again.
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        player.start();
        notifyState(ExternalProgressListener.STATE_PLAYING);
        // Removing before posting keeps a repeated start from running two progress loops.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    @Override
    public void pause() {
        startWhenPrepared = false;
        if (isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressTask);
            notifyState(ExternalProgressListener.STATE_PAUSED);
        }
    }

    @Override
    public void stop() {
        // Pauses and rewinds to 0 instead of calling MediaPlayer.stop, so the player stays
        // prepared and can start again without a new prepare.
        pause();
        if (prepared) {
            player.seekTo(0);
        }
    }

    @Override
    public void release() {
        // The flag is cleared so that later getters return 0 instead of touching the released
        // player.
        handler.removeCallbacks(progressTask);
        prepared = false;
        player.release();
    }

    @Override
    public void seekToPosition(int msec) {
        if (prepared) {
            player.seekTo(msec);
        }
    }

    @Override
    public void setDataSource(String path) {
        // Failures such as a bad path are only logged; prepared then stays false, so a later start
        // just sets the deferred flag.
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            Logger.error("setDataSource error.", e);
        }
    }

    /**
     * Plays only the part of the source from startTime to endTime.
     */
    @Override
    public void setDataSourceWithRange(String path, int startTime, int endTime, int totalDuration) {
        // For example, endTime 40000 with totalDuration 35000 gives 35000.
        this.endTime = Math.min(endTime, totalDuration);
        setDataSource(path);
        // Replaces the constructor's prepared callback with one that first seeks to startTime, so
        // playback begins at the start of the range.
        player.setOnPreparedListener(mp -> {
            prepared = true;
            player.seekTo(startTime);
            notifyState(ExternalProgressListener.STATE_PREPARED);
            if (startWhenPrepared) {
                start();
            }
        });
    }

    @Override
    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    @Override
    public void setAudioStreamType(int streamMusic) {
        // Maps the legacy stream type into AudioAttributes; MediaPlayer applies these only when
        // they are set before prepare.
        player.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamMusic).build());
    }

    @Override
    public void setDataUri(Uri uri) {
        try {
            player.setDataSource(MyApp.getContext(), uri);
            player.prepareAsync();
        } catch (Exception e) {
            Logger.error("setDataUri error.", e);
        }
    }

    @Override
    public void setListenerHost(ProgressListenerHost host) {
        this.listenerHost = host;
    }

    @Override
    public void setProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }
}
