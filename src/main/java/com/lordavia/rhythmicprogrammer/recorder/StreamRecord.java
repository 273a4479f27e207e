/*
 * Describes one tap of a pad: its sound source (a file path or a raw resource id), its SoundPool
 * stream id, its start and end times, whether it loops, and a list of volume segments over time.
 * The constructors open the first segment at the current time. switchSegment closes the last
 * segment and opens one with another volume. getVolumeAt finds the volume for a moment and drops
 * segments that ended by then, so it expects calls with increasing times.
 */
package com.lordavia.rhythmicprogrammer.recorder;

import java.util.ArrayList;
import java.util.List;

public class StreamRecord {
    private String resPath;
    private int resRawId; //raw或drawable中的资源id

    private int streamId;
    private long startTime;
    private long endTime;
    private boolean looping = true;
    private List<PlaySegment> segments = new ArrayList<>();
    private final Object segmentLock = new Object();

    public StreamRecord(int resRawId, int streamId, long startTime, boolean looping, int volume) {
        this.resRawId = resRawId;
        this.streamId = streamId;
        this.startTime = startTime;
        this.looping = looping;
        long now = System.currentTimeMillis();
        // The segment starts at the clock read here, not at startTime, so the two can differ by
        // the time between the caller's read and this one.
        PlaySegment segment = new PlaySegment(volume, now);
        segments.add(segment);
    }

    public StreamRecord(String resPath, int streamId, long startTime, boolean looping, int volume) {
        this.streamId = streamId;
        this.startTime = startTime;
        this.looping = looping;
        this.resPath = resPath;
        long now = System.currentTimeMillis();
        PlaySegment segment = new PlaySegment(volume, now);
        segments.add(segment);
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getResRawId() {
        return resRawId;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStreamId() {
        return streamId;
    }

    public boolean isLooping() {
        return looping;
    }

    /**
     * Starting at volume 80 at time 1000, then calling switchSegment(40) at 1500, gives segments
     * 1000–1500 at 80 and an open one from 1500 at 40; an endTime of 0 marks the open segment.
     */
    public void switchSegment(int newVolume) {
        long now = System.currentTimeMillis();
        //更新最后一段的结束时间
        if (!segments.isEmpty()) {
            segments.get(segments.size() - 1).setEndTime(now);
        }
        PlaySegment segment = new PlaySegment(newVolume, now);
        synchronized (segmentLock) {
            segments.add(segment);
        }
    }

    public static class PlaySegment {
        private long startTime;
        private long endTime;
        private int volume;

        public PlaySegment(int volume, long startTime) {
            this.volume = volume;
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getVolume() {
            return volume;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }

    public String getResPath() {
        return resPath;
    }

    /**
     * Returns 1 when the list is empty or the first segment starts after now. Segments with a
     * nonzero end at or before now are removed, so with the segments above, getVolumeAt(1600)
     * drops the first and returns 40, and a later call with 1200 also gets 40.
     */
    public int getVolumeAt(long now) {
        if (segments.isEmpty()) {
            return 1;
        }
        PlaySegment currentSegment = segments.get(0);
        synchronized (segmentLock) {
            while (currentSegment != null && currentSegment.getEndTime() > 0 && currentSegment.getEndTime() <= now) {
                segments.remove(0);
                currentSegment = segments.get(0);
            }
        }
        currentSegment = segments.get(0);
        if (currentSegment == null || currentSegment.getStartTime() > now) {
            return 1;
        }
        return currentSegment.getVolume();
    }
}
