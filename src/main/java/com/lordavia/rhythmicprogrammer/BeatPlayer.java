/*
 * Runs a metronome loop on whatever thread executes run(), playing one SoundPool sound per beat:
 * the accent sound on the first beat of each bar and the second sound on the other beats. The gap
 * between beats is 60000 / bpm milliseconds minus the time the play calls took, which keeps the
 * tempo steady when playing is slow. Tempo, bar length, volume, pause and mute are plain fields
 * that are read again on every beat, so setters can change them while the loop runs. The chained
 * setters return this. The loop ends once setRunning(false) clears the volatile flag and the
 * current sleep finishes.
 */
package com.lordavia.rhythmicprogrammer;

import android.media.SoundPool;

// 打击乐的播放类，beatsPerBar为小节内的鼓点数
//每小节首拍用firstSoundId播放，其余各拍用secondSoundId播放，volume为声音大小。
public class BeatPlayer implements Runnable
{
    private SoundPool soundPool = null;//声音池
    private int firstSoundId;//小节首拍的Sound Id
    private int secondSoundId;//小节副拍的Sound Id
    /**
     * Holds the stream of the last accent sound, which is stopped before the next accent plays. It
     * stays 0 until the first accent.
     */
    private int streamIdA = 0;//播放首拍Sound时的Stream Id
    private int streamIdB = 0;//播放副拍Sound时的Stream Id
    private int bpm = 120;//拍速，默认120拍/分钟
    private int beatsPerBar = 4;//小节的鼓点数，默认为4
    private float volume = 1;//声音大小
    private volatile boolean running = false;//running标记可以安全的停止线程
    /**
     * run() sets this on every beat, and getBeatDelay() also reads it, so that delay reflects only
     * the most recent beat.
     */
    long elapsedMillis = 0;//记录播放所用时间，以弥补线程开销
    private MainActivity activity;    //所属的MainActivity
    private boolean muted = false;//是否静音
    private boolean paused = false;//是否暂停

    public BeatPlayer(SoundPool soundPool, int firstSoundId, int secondSoundId)
    {
        this.soundPool = soundPool;
        this.firstSoundId = firstSoundId;
        this.secondSoundId = secondSoundId;
    }

    public BeatPlayer(SoundPool soundPool, int firstSoundId, int secondSoundId, MainActivity activity)
    {
        this.soundPool = soundPool;
        this.firstSoundId = firstSoundId;
        this.secondSoundId = secondSoundId;
        this.activity = activity;
    }

    public int getBpm()
    {
        return bpm;
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;//暂停时不播放声音
    }

    public void setRunning(boolean running)
    {
        this.running = running;//判断是否运行
    }

    //设置一个小节内的鼓点数
    public BeatPlayer setBeatsPerBar(int beatsPerBar)
    {
        this.beatsPerBar = (beatsPerBar < 1) ? 4 : beatsPerBar;//设置鼓点数，若输入小于1，默认定为4
        return this;
    }

    public int getBeatsPerBar()
    {
        return beatsPerBar;
    }

    public int getStreamIdA()
    {
        return streamIdA;
    }

    //设置音量
    public BeatPlayer setVolumePercent(int volume)
    {
        // Maps 0–100 to 0.0–1.0, so 50 gives 0.5. Any value outside that range falls back to full
        // volume, 1.0.
        this.volume = (volume < 0 || volume > 100) ? 100 / 100f : volume / 100f;
        return this;
    }

    public SoundPool getSoundPool()
    {
        return soundPool;
    }

    //获取播放延迟
    public long getBeatDelay()
    {
        // Gives whole milliseconds per beat minus the time the last beat spent playing, so 120 bpm
        // with 3 ms spent gives 497. Unlike the sleep in run(), it is not floored at zero.
        return (60000 / bpm) - elapsedMillis;
    }

    public float getVolume()
    {
        return volume;
    }

    public boolean isMuted()
    {
        return muted;
    }

    public boolean isRunning()
    {
        return running;
    }

    @Override
    public void run()
    {
        // run() sets the flag itself, so a setRunning(false) made before the thread starts is
        // overwritten. Stopping only works after run() has begun.
        running = true;//是否运行
        long beatCount = 0;//该变量统计目前为第几拍
        while (running)
        {
            long start = System.currentTimeMillis();
            // While paused or muted no sound plays but beatCount still advances, so the bar
            // position keeps moving.
            if (!paused && !muted)
            {
                // Counts 0, beatsPerBar, 2 * beatsPerBar and so on get the accent; with 4 beats
                // per bar, counts 0 and 4 use firstSoundId and counts 1–3 use secondSoundId.
                // beatsPerBar is read again on each beat, so a change takes effect in the middle
                // of a bar.
                if (beatCount % beatsPerBar == 0)
                {
                    soundPool.stop(streamIdA);//停止原来的声音
                    streamIdA = soundPool.play(firstSoundId, volume, volume, 0, 0, 1);
                }
                else
                {
                    soundPool.stop(streamIdB);
                    streamIdB = soundPool.play(secondSoundId, volume, volume, 0, 0, 1);
                }
            }

            elapsedMillis = System.currentTimeMillis() - start;//计算运行完毕后用的时间

            try
            {
                // The interval is 60000 / bpm in whole milliseconds (500 at 120 bpm, 120 at 500
                // bpm) minus the playing time. It is floored at 0 because Thread.sleep throws on a
                // negative argument.
                Thread.sleep(Math.max(0, (60000 / bpm) - elapsedMillis));
            } catch (InterruptedException e)
            {
                //忽略中断
            }
            // An interrupt only cuts the sleep short; the beat is still counted, and the loop
            // keeps going while running is true.
            beatCount++;//beatCount加1
        }

    }

    //设置拍速
    public BeatPlayer setBpm(int bpm)
    {
        // Clamping to 30–500 keeps the 60000 / bpm divisor above zero and the beat interval
        // between 120 and 2000 ms.
        if (bpm < 30) bpm = 30;
        if (bpm > 500) bpm = 500;
        this.bpm = bpm;
        return this;
    }

    public int getFirstSoundId()
    {
        return firstSoundId;
    }

    public int getSecondSoundId()
    {
        return secondSoundId;
    }

    public MainActivity getActivity() {
        return activity;
    }

    public void setStreamIdA(int streamIdA)
    {
        this.streamIdA = streamIdA;
    }

    public void setStreamIdB(int streamIdB)
    {
        this.streamIdB = streamIdB;
    }

    public int getStreamIdB() {
        return streamIdB;
    }

    public void setVolume(float volume) {
        // Stores the value as given, with no range mapping, unlike setVolumePercent. run() passes
        // it to SoundPool.play as both the left and right volume.
        this.volume = volume;
    }

    public void setFirstSoundId(int firstSoundId) {
        this.firstSoundId = firstSoundId;
    }

    public void setSecondSoundId(int secondSoundId) {
        this.secondSoundId = secondSoundId;
    }

    public void setSoundPool(SoundPool soundPool) {
        this.soundPool = soundPool;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
