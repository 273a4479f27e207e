/*
 * Plays the drum pads of one sound package through a shared SoundPool, and passes each tap to an
 * AudioRecorder while a recording runs. init loads every packet file of the package into a fresh
 * pool. The load callback then reports progress, collects the loaded pool ids and sets ready once
 * the sample id equals the packet count. playPad starts streams on MyApp's executor and logs a
 * StreamRecord for each tap. Without a recorder, the record goes into a short buffer of recent
 * taps; between startRecording and finishRecording or endRecording, it goes straight to the
 * recorder. recordLock guards the buffer and the hand-over between the two.
 */
package com.lordavia.rhythmicprogrammer.recorder;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.text.TextUtils;

import com.lordavia.common.MediaFileHelper;
import com.lordavia.common.MyApp;
import com.lordavia.rhythmicprogrammer.model.SoundPackage;
import com.lordavia.rhythmicprogrammer.utils.Logger;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PadPlayer {
    private static PadPlayer instance;
    private SoundPool soundPool;
    private AudioRecorder recorder;
    private SoundPackage soundPackage;
    /**
     * Keyed by the packet's playerPoolId, which callers pass as the pad or instrument number.
     * LinkedHashMap keeps packet order for getPads.
     */
    private Map<Integer, PadElement> pads = new LinkedHashMap<>(); //<id, PadElement>
    private PadPlayerListener listener;

    /**
     * Set by the first load callback rather than per sample, so playPad accepts taps as soon as
     * any sample has loaded. Both release methods clear it.
     */
    private boolean loaded = false;
    /**
     * Indexed by pad number minus 1, twelve entries to match the twelve pad types. The value is
     * passed as SoundPool's playback rate.
     */
    private float[] trackRates = {1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f}; //每条轨道的播放速率，默认 1.0f
    /**
     * Becomes true only in the callback whose sample id equals the packet count; isReady exposes
     * it.
     */
    private boolean ready = false;
    /**
     * Grows by one pool id per load callback and is emptied by both release methods.
     */
    private ArrayList<String> loadedPoolIds = new ArrayList<>();
    /**
     * Maps a sample id to the packet's playerPoolId as text. loadedPoolIds holds these ids, and
     * areLoaded compares against them.
     */
    private Map<Integer, String> sampleIdToPoolId = new HashMap<>();

    /**
     * Filled only while no recorder exists. It keeps the taps of roughly the last two seconds, so
     * startRecording can include sounds that began just before recording.
     */
    private List<StreamRecord> playRecords = new ArrayList<>(); //播放的音效列表
    private final Object recordLock = new Object();


    public interface PadPlayerListener {
        void onProgress(int progress);
        void onComplete();
    }

    /**
     * Lazily creates the one shared player; synchronized so that two first callers cannot both
     * create one.
     */
    public static synchronized PadPlayer getInstance() {
        if (instance == null) {
            instance = new PadPlayer();
        }
        return instance;
    }

    // 获取播放器
    private synchronized SoundPool getSoundPool() {
        if(soundPool == null) {
            // API 21 and later build the pool with AudioAttributes on the music stream type; older
            // versions use the deprecated constructor with the same 1000-stream limit.
            if (Build.VERSION.SDK_INT >= 21) {
                //音频上下文，需要设置音频流
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(1000)
                        .setAudioAttributes(audioAttributes).build();
            } else {// deprecated
                soundPool = new SoundPool(1000, AudioManager.STREAM_MUSIC, 0);
            }
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    Logger.debug("currentThread:" + Thread.currentThread().getName());
                    Logger.debug("sampleId:" + sampleId + ",status:" + status);
                    loaded = true;
                    String poolId = sampleIdToPoolId.get(sampleId);
                    // Progress is the sample id over the packet count, rounded half up to two
                    // places; for example, sample 3 of 8 gives 0.375, then 0.38, and is reported
                    // as 38.
                    float countProgress = (float) sampleId / (float) (soundPackage.getSoundPacketInfo().getData().length);
                    double result = new BigDecimal(countProgress).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    int progress = (int) (result * 100);
                    if (listener != null && !TextUtils.isEmpty(poolId)) {
                        listener.onProgress(progress);
                    }
                    loadedPoolIds.add(poolId);
                    // The last sample is detected by its id equalling the packet count; onComplete
                    // fires then, and ready becomes true.
                    if (soundPackage != null && soundPackage.getSoundPacketInfo().getData().length == sampleId) {
                        if (null != listener) {
                            listener.onComplete();
                        }
                        ready = true;
                    }
                }
            });

        }
        return soundPool;
    }


    private void loadPads() {
        pads.clear();

        SoundPackage.Packet[] packets = soundPackage.getSoundPacketInfo().getData();
        String musicResDirPath = null;
        try {
            musicResDirPath = CacheDirs.musicResDir(soundPackage.getMusic_url()).getAbsolutePath();
        } catch (Exception e) {
            Logger.error("initSoundPacket error.", e);
        }
        // If the folder cannot be resolved, pads stays empty and isInitialized is false, so the
        // next init tries again.
        if (musicResDirPath == null) {
            return;
        }
        for (SoundPackage.Packet packet : packets) {
            // Each packet's name is a file inside the folder that CacheDirs.musicResDir gives for
            // the package's music URL.
            String path = musicResDirPath + File.separator + packet.getName();
            PadElement.PadType padType = PadElement.PadType.fromName(packet.getType());
            // Reads the field directly, so getSoundPool must run first; init keeps that order.
            int sampleId = soundPool.load(path, 1);
            sampleIdToPoolId.put(sampleId, packet.getPlayerPoolId() + "");
            PadElement element = new PadElement(padType, sampleId, path);
            // A duplicate playerPoolId replaces the earlier pad in the map, though both samples
            // stay loaded in the pool.
            pads.put(packet.getPlayerPoolId(), element);
        }
    }

    // 释放播放器及录制器
    public void releaseAll() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        if (pads != null) {
            pads.clear();
        }

        // An unsaved take's temp file is deleted here, and the recordTemp folder is removed at the
        // end.
        if (null != recorder) { //未保存音频文件，删除temp文件
            recorder.deleteTempFile();
            recorder = null;
        }
        loadedPoolIds.clear();
        ready = false;
        loaded = false;
        // Dropping the package makes the next init reload even when it gets the same package
        // object.
        soundPackage = null;
        MediaFileHelper.deleteFile(CacheDirs.recordTempDir(MyApp.getContext()));
    }

    //仅仅释放播放器
    public void releaseSoundPool() {
        if (soundPool != null) {
            soundPool.release();
        }
        // pads are left as they are. The kept sample ids refer to the released pool until init
        // reloads, which it does because isInitialized is now false; until then taps are dropped.
        soundPool = null;
        loadedPoolIds.clear();
        sampleIdToPoolId.clear();
        ready = false;
        loaded = false;
    }

    public int getPadVolume(int instrumentNumber) {
        // An unknown pad number makes get return null, so this call throws NullPointerException.
        return pads.get(instrumentNumber).getVolume();
    }

    public void stopPad(int instrumentNumber) {
        PadElement element = pads.get(instrumentNumber);
        // removeStream either drops the buffered record for this stream or, while recording, gives
        // the recorder its end time.
        if (element.getStreamId() != -1) {
            soundPool.stop(element.getStreamId());
            removeStream(element.getStreamId());
            element.setStreamId(-1);
        }
    }

    public boolean isReady() {
        return ready;
    }


    public void pauseAll() {
        if (null != soundPool) {
            // autoPause pauses every active stream of the pool, and resumeAll undoes it with
            // autoResume.
            soundPool.autoPause();
        }
        if (null != recorder) {
            recorder.pause();
        }
    }

    public void resumeAll() {
        if (null != soundPool) {
            soundPool.autoResume();
        }
        if (null != recorder) {
            recorder.resume();
        }
    }

    private void removeStream(int streamId) { //停止播放时调用
        synchronized (recordLock) {
            // Outside a recording, only the first buffered record with this stream id is removed,
            // so a stopped tap is not copied into a later recording. While recording, the recorder
            // gets the end time instead, outside the lock.
            if (null == recorder) { //未开始录制，不需要记录播放数据
                List<StreamRecord> removeList = new ArrayList<>();
                for (StreamRecord streamRecord : playRecords) {
                    if (streamRecord.getStreamId() == streamId) {
                        removeList.add(streamRecord);
                        break;
                    }
                }
                playRecords.removeAll(removeList);
                return;
            }
        }
        recorder.updateElementTime(streamId, System.currentTimeMillis());
    }

    public List<PadElement> getPads() {
        List<PadElement> result = new ArrayList<>();
        // Returns a copy in packet order; adding to or removing from it does not change pads.
        result.addAll(pads.values());
        return result;
    }

    public void init(SoundPackage soundPackage, PadPlayerListener listener) {
        this.listener = listener;
        // The same package object, compared by reference, with a live pool and pads skips the
        // reload; only the listener is replaced.
        if (isInitialized() && this.soundPackage == soundPackage) {
            return;
        }
        this.soundPackage = soundPackage;
        // A fresh pool numbers the new package's samples from 1, as the progress count expects.
        releaseSoundPool();
        getSoundPool();
        loadPads();
        Logger.debug("ElectronicMusicPads:init() end");
    }

    public boolean isInitialized() {
        return null != pads && null != soundPool && 0 < pads.size();
    }

    public boolean areLoaded(List<String> poolIds) {
        for (String poolId : poolIds) {
            // Compares strings such as "5", as stored from the packet ids; an empty list returns
            // true.
            if (!loadedPoolIds.contains(poolId)) {
                return false;
            }
        }
        return true;
    }

    public void playPad(final int instrumentNumber, final int volume, boolean[] concurrent) {
        // Pad numbers start at 1, while concurrent and trackRates start at 0, so pad 3 reads
        // concurrent[2] and trackRates[2].
        if (concurrent[instrumentNumber - 1]) { //并发，不能弹
            return;
        }
        Logger.debug("musicElements:" + pads.toString());
        final PadElement padElement = pads.get(instrumentNumber);
        // Taps that arrive before the first load callback are dropped without a record.
        if (loaded) {
            //播放并将结果回写到musicElements中
            MyApp.getExecutor().execute(new Runnable() {
                @Override
                public void run() {

                    // Replaying the same pad stops its previous stream first, so the pad keeps one
                    // stream id at a time.
                    if (padElement.getStreamId() != -1) {
                        soundPool.stop(padElement.getStreamId());
                    }
                    // The volume is scaled by 100 for both channels, so 80 gives 0.8; the record
                    // below keeps the raw 80.
                    float v = volume / 100.0f;
                    // Priority 0 and loop 0 play the sample once, at the rate set through
                    // setTrackRate for this pad.
                    int streamID = soundPool.play(padElement.getPlayerPoolId(), v, v, 0, 0, trackRates[instrumentNumber - 1]);
                    Logger.error("streamid :" + streamID);
                    padElement.setStreamId(streamID);
                    StreamRecord streamRecord;
                    // Path-based pads record their path, which CacheDirs.decodedAudioPath maps to
                    // a .pcm cache name; the raw id is used only when there is no path.
                    if (TextUtils.isEmpty(padElement.getResPath())) {
                        streamRecord = new StreamRecord(padElement.getResRawId(), padElement.getStreamId(),
                                System.currentTimeMillis(), (padElement.getPlayLoop() == -1), volume);
                    } else {
                        streamRecord = new StreamRecord(padElement.getResPath(), padElement.getStreamId(),
                                System.currentTimeMillis(), (padElement.getPlayLoop() == -1), volume);
                    }
                    addPlayRecord(streamRecord);
                }
            });
        }
    }

    public void setPadVolume(int padNumber, int progress) {
        PadElement padElement = pads.get(padNumber);
        if (null == padElement) {
            return;
        }
        padElement.setVolume(progress);
    }

    private void addPlayRecord(StreamRecord streamRecord) {
        // Read once under the lock: endRecording may clear the field meanwhile on the main thread.
        AudioRecorder recorder;
        synchronized (recordLock) {
            recorder = this.recorder;
            if (null == recorder) {
                List<StreamRecord> removeList = new ArrayList<>();
                int count = playRecords.size();
                StreamRecord record;
                // Records are oldest first. The loop drops leading records older than 2000 ms and
                // stops at the first newer one; for example, taps 3000 ms and 500 ms old leave
                // only the 500 ms tap plus the new one. A looping new record skips every
                // iteration, so nothing is trimmed.
                for (int i = 0; i < count; i++) {
                    record = playRecords.get(i);
                    if (streamRecord.isLooping()) {
                        continue;
                    }
                    if ((System.currentTimeMillis() - record.getStartTime() <= 2000L)) {
                        break;
                    }
                    removeList.add(record);
                }
                playRecords.removeAll(removeList);
                playRecords.add(streamRecord);
                return;
            }
        }
        // Called outside the lock, using the local copy read under it.
        recorder.addElement(streamRecord);
    }

    private void stopPadsOfType(PadElement.PadType type) {
        // Counts matching pads and stops after the sixth match; with seven TYPE_KICK pads, the
        // seventh keeps playing.
        int count = 0;
        for (PadElement padElement : pads.values()) {
            if (padElement.getType() == type) {
                if (padElement.getStreamId() != -1) {
                    soundPool.stop(padElement.getStreamId());
                    removeStream(padElement.getStreamId());
                    padElement.setStreamId(-1);
                }
                count++;
            }
            if (count > 5) {
                break;
            }
        }
    }

    public void setTrackRate(int track, float rate) {
        // track is the 0-based index, unlike playPad's 1-based pad number, so pad 1 is track 0.
        trackRates[track] = rate;
    }

    public void startRecording(AudioRecorder.SaveListener listener) {
        List<StreamRecord> buffered = new ArrayList<>();
        // The buffer is copied and the recorder is set under one lock, so every tap lands either
        // in the copy or, through addPlayRecord, in the recorder.
        synchronized (recordLock) {
            buffered.addAll(playRecords);
            recorder = new AudioRecorder(System.currentTimeMillis(), buffered, listener);
        }
        recorder.start();
    }

    public void stopRecording(AudioRecorder.RecordStateListener listener) {
        // Stops every pad's stream and resets its id, then empties the buffer so the next
        // recording starts without these taps.
        for (PadElement padElement : pads.values()) {
            soundPool.stop(padElement.getStreamId());
            padElement.setStreamId(-1);
        }
        // The stop time handed to the recorder is the moment just after the pads were silenced.
        long now = System.currentTimeMillis();
        synchronized (recordLock) {
            playRecords.clear();
        }
        // Without a recording, the listener gets onError and nothing else changes.
        if (null == recorder) {
            listener.onError();
            return;
        }
        recorder.stop(now, listener);
    }

    public void finishRecording(String fileName, boolean fadeInOut) {
        // Requires a live recorder: stopRecording must have run on an existing recording, with no
        // endRecording since. The name's extension (.wav or .mp3) picks the format.
        recorder.saveRecord(fileName, fadeInOut);
        recorder = null;
    }

    public void endRecording() {
        // Discards an unsaved take. Once recorder is null, new taps go back to the buffer.
        if (null != recorder) { //未保存音频文件，删除temp文件
            recorder.deleteTempFile();
        }
        recorder = null;
    }

    public PadElement getPad(int padNumber) {
        return pads.get(padNumber);
    }
}
