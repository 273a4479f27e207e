/*
 * Mixes the PCM of several pads, block by block, into a temporary raw stereo 16-bit 44100 Hz file
 * while a recording runs, and later turns that file into a WAV, MP3 or AAC-in-MP4 file. start()
 * creates one PadTrack per pad and begins a once-per-second tick on RecordHandler; each tick
 * raises tickCount and wakes mixLoop, which runs on the shared single-thread executor and writes
 * one 1024-byte mixed block per step until its block counter reaches tickCount. startRecording()
 * fixes the final block count and sets seekPositionMs, which makes mixLoop flush and return and
 * stops the ticks; the handler then reports completion or an error. saveRecord() is queued on the
 * same executor and converts the temp file, with an optional fade in and fade out. The track list
 * is shared between threads under trackLock, while pause and end state pass through volatile
 * fields and the pauseLock and waitLock monitors.
 */
package com.lordavia.rhythmicprogrammer.musicprocess;

import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ibbhub.mp3recorderlib.utils.LameUtil;
import com.lordavia.common.FileUtils;
import com.lordavia.common.MyApp;
import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.musicprocess.core.Exception.DecodeBgMusicException;
import com.lordavia.rhythmicprogrammer.musicprocess.core.SSRC.SampleCodec;
import com.lordavia.rhythmicprogrammer.utils.LogUtils;
import decoder.AudioDecoder;
import wav.WavHeaderWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ElectronicMusicPadsRecord {

    private static final String TAG = "ElectronicMusicPadsRecord";

    /**
     * Static single-thread pool shared by every instance. Tasks run one at a time in submission
     * order, so a saveRecord task never overlaps a running mixLoop.
     */
    private static ExecutorService EXECUTOR = Executors.newFixedThreadPool(1);

    /**
     * Timeline position where the recording begins. Every track is seeked to it, and it is
     * subtracted from the end position when startRecording computes the final block count.
     */
    private long startOffsetMs = 0;//开始时长
    private final List<MusicPad> pads;
    /**
     * Stays 0 while recording. A nonzero value, set by startRecording, makes mixLoop finish once
     * offset reaches tickCount and makes the tick handler stop rescheduling. It is volatile
     * because the executor thread and the handler thread both read it.
     */
    private volatile long seekPositionMs = 0;//进度条所在位置
    /**
     * Set by mixLoop when it opens the file and set back to null if writing fails. saveRecord only
     * converts when it is non-null.
     */
    private String tempFilePath;//临时文件位置
    private RecordHandler handler;
    private StateListener stateListener;
    private SaveListener saveListener;
    /**
     * Number of blocks mixLoop may have written so far: 172 more per unpaused tick, replaced by an
     * exact count in startRecording.
     */
    private AtomicInteger tickCount = new AtomicInteger();
    /**
     * Live tracks. mixLoop copies this list under trackLock on every step and removes tracks whose
     * readBlock returned null.
     */
    private List<PadTrack> tracks = new ArrayList<>();
    private final Object trackLock = new Object();
    /**
     * Summed by resumeRecording and subtracted in startRecording, so time spent paused adds no
     * blocks to the final count.
     */
    private long pausedTotalMs = 0;//暂停的总时长
    private long pauseStartMs = 0;//最后一次暂停开始的时间点
    /**
     * While true, ticks stop adding blocks and mixLoop waits on pauseLock after its current block.
     */
    private volatile boolean paused = false;
    private final Object pauseLock = new Object();

    private final static int CHANNELS = 2;
    private static final int ENCODER_CHANNELS = 2;
    private final static int SAMPLE_RATE = 44100;
    /**
     * Size in bytes of one mixing block: 256 stereo frames of two 16-bit samples, 512 samples in
     * all, about 5.8 ms at 44100 Hz.
     */
    private final static int FRAME_LENGTH = 1024;


    /**
     * Gain used only while summing several tracks in mixTracks. It drops when a sum would leave
     * the short range, creeps back toward 1.0, and keeps its value from one sample and block to
     * the next.
     */
    private double volumeScale = 1.0;

    /**
     * One second is 176400 bytes, or 172.27 blocks, so each tick adds 172 blocks and the fraction
     * is dropped.
     */
    private final static int TICK_STEP = 172;//44100 * 2 * 2 / 1024，每秒的块数

    private AtomicBoolean encoding = new AtomicBoolean(false);
    private final Object waitLock = new Object();

    //mp3编码相关
    public final static int MP3_BITRATE = 128;
    /**
     * computeBufferSize rounds the MP3 read size up to a whole multiple of this many frames.
     */
    public final static int FRAME_GROUP_SIZE = 160;
    public final static int LAME_QUALITY = 7;

    /**
     * Range of a signed 16-bit sample, 32767 down to -32768, used to clamp mixed sums.
     */
    private static final int SHORT_MAX = (1 << (16 - 1)) - 1;
    private static final int SHORT_MIN = -(1 << (16 - 1));


    /**
     * Only stores its arguments; no track exists and nothing runs until start() is called.
     */
    ElectronicMusicPadsRecord(long startOffsetMs, List<MusicPad> pads, SaveListener saveListener) {
        this.startOffsetMs = startOffsetMs;
        this.pads = pads;
        this.saveListener = saveListener;
    }

    /**
     * Reading state for one pad on the recording timeline. Block indices count 1024-byte mixed
     * blocks from startMs: readBlock begins at leadBlocks and rises by one per block read, and
     * reading stops at endBlock once that is set.
     */
    private static class PadTrack {
        private MusicPad pad;
        private long startMs = 0;//开始时长
        private long leadBlocks = 0;//进度条未到开始位置,需要延时block数量(加的都是1024字节的倍数，44100采样率的最小单位)
        /**
         * -1 means no end. A non-looping pad sets it on its first read, and seekPad can replace
         * it.
         */
        private long endBlock = -1;
        /**
         * Timeline index of the next block, used for the volume lookup and the end test.
         */
        private long readBlock = 0;
        /**
         * Blocks of the pad's own audio passed over when the recording starts while the pad is
         * already under way.
         */
        private long skipBlocks = 0;
        /**
         * The whole decoded file, loaded on the first read; its position serves as the read
         * cursor.
         */
        private ByteBuffer buffer;
        private long pauseOffsetMs = 0;//最近一次暂停的时长
        private long resumeTimeMs = 0;
        private File file;

        PadTrack(MusicPad pad) {
            this.pad = pad;
        }

        /**
         * Returns the decoded PCM file for the pad, decoding it first when nothing exists yet at
         * the resolver's path: from the raw resource when the pad has no file path, otherwise from
         * that path. A decode failure is printed and gives null, which readBlock turns into an
         * IOException.
         */
        private File resolveFile() {
            String path = MusicFileResolver.getDecodedFilePath(pad, MyApp.getContext());
            File decodedFile = new File(path);
            if (!decodedFile.exists()) {
                AudioDecoder decoder = new AudioDecoder(2, 2, SAMPLE_RATE);

                try {
                    if (TextUtils.isEmpty(pad.getFilePath())) {
                        AssetFileDescriptor afd = MyApp.getContext().getResources().openRawResourceFd(pad.getRawResId());
                        decoder.decodeFromDescriptor(afd.getFileDescriptor(), path, afd.getStartOffset(), afd.getLength());
                    } else {
                        decoder.decodeFromPath(pad.getFilePath(), path);
                    }
                } catch (DecodeBgMusicException err) {
                    err.printStackTrace();
                    decodedFile = null;
                }
            }
            return decodedFile;
        }

        /**
         * Compares the position with the pad's start time: a pad starting later gets leadBlocks of
         * silence before it, a pad already under way gets skipBlocks into its data. Example: pad
         * start 2000 ms, position 0: 88200 frames, 352800 bytes, 344 blocks (344.53 truncated),
         * then 343 after the decrement below.
         */
        private void seekTo(long positionMs) {
            startMs = positionMs;
            if (pad.getStartTime() > positionMs) {
                leadBlocks = (int) ((double) (pad.getStartTime() - positionMs) / 1000 * SAMPLE_RATE) * CHANNELS * 2 / FRAME_LENGTH;
            } else {
                skipBlocks = (int) ((double) (positionMs - pad.getStartTime()) / 1000 * SAMPLE_RATE) * CHANNELS * 2 / FRAME_LENGTH;
            }

            // Both counts drop by one when positive, so a late pad enters one block earlier and a
            // running pad resumes one block further back.
            leadBlocks = leadBlocks > 0 ? leadBlocks - 1 : leadBlocks;
            skipBlocks = skipBlocks > 0 ? skipBlocks - 1 : skipBlocks;
            // readBlock therefore equals the timeline index of the first block the track yields,
            // which mixLoop asks for once its offset reaches leadBlocks.
            readBlock = leadBlocks;
        }

        /**
         * Converts readBlock to a time on the timeline and asks the pad for its volume there, as a
         * fraction of 100. Example: readBlock 431 is 110336 frames, 2501 ms after startMs (2501.95
         * truncated); a pad volume of 80 gives 0.8.
         */
        float volume() {
            long time = startMs + (long) (readBlock * (double) FRAME_LENGTH
                    / CHANNELS / 2.0 * 1000.0 / SAMPLE_RATE);
            return pad.getVolumeAt(time) / 100f;
        }

        /**
         * Returns the next 1024-byte block of the pad, or null once the pad is done. The first
         * call resolves and loads the file and throws IOException if it is missing or empty.
         * Looping pads wrap around their data; when a non-looping pad's data runs out mid-block,
         * the rest of the block stays zero, which is silence.
         */
        public byte[] readBlock() throws IOException {
            FileChannel channel = null;
            byte[] dst;

            try {
                if (file == null) {
                    file = resolveFile();
                    if (file == null || file.length() == 0) {
                        throw new IOException("decodeElement fail!");
                    } else {
                        // A non-looping pad seeked past its end yields nothing. Example: a
                        // 5000-byte file holds 5000 / 1024 + 1 = 5 blocks, so skipBlocks of 5 or
                        // more returns null at once.
                        if (!pad.isLoop() && skipBlocks >= (file.length() / FRAME_LENGTH + 1)) {
                            return null;
                        }
                    }
                }

                // Reached once readBlock hits an end set by the first load or by updateEndBlock.
                if (endBlock != -1 && readBlock >= endBlock) {
                    return null;
                }

                //初始化文件
                if (buffer == null) {
                    channel = new FileInputStream(file).getChannel();

                    if (!pad.isLoop()) {
                        // The end counts the silent lead-in plus every block of the file, the last
                        // partial one included. Example: leadBlocks 343 and a 5000-byte file give
                        // 343 + 4 + 1 = 348.
                        endBlock = leadBlocks + channel.size() / FRAME_LENGTH + 1;
                    }

                    // Each track keeps its full decoded file in heap memory from here until the
                    // track is dropped.
                    buffer = ByteBuffer.allocate((int) channel.size());
                    LogUtils.debug(file.getAbsolutePath() + ":" + file.length());
                    channel.read(buffer);
                    buffer.rewind();
                    // For a non-looping pad the earlier check keeps skipBlocks * 1024 within the
                    // file, so the modulo branch is only reached by looping pads, where it lands
                    // at the same place in a later pass. Example: a 3000-byte looping file with
                    // skipBlocks 4 starts at 4096 % 3000 = 1096.
                    if (skipBlocks != 0) {
                        long fileSize = file.length();
                        if (skipBlocks * FRAME_LENGTH <= fileSize) {
                            buffer.position((int) skipBlocks * FRAME_LENGTH);
                        } else if (skipBlocks * FRAME_LENGTH > fileSize) {
                            buffer.position((int) ((skipBlocks * FRAME_LENGTH) % fileSize));
                        }
                    }
                }

                dst = new byte[FRAME_LENGTH];
                int bytesToRead = 0;
                while (true) {
                    // Looping pads rewind and keep filling; non-looping ones stop and return the
                    // partly filled block.
                    if (!buffer.hasRemaining()) {
                        //非循环则退出
                        if (!pad.isLoop()) {
                            break;
                        }
                        buffer.rewind();
                    }

                    // This test is strictly greater, so when exactly the missing bytes remain the
                    // else branch takes them and they still complete the block. After a rewind the
                    // copy goes on behind the bytes already taken.
                    if (buffer.remaining() > FRAME_LENGTH - bytesToRead) {
                        buffer.get(dst, bytesToRead, FRAME_LENGTH - bytesToRead);
                        bytesToRead = FRAME_LENGTH;
                    } else {
                        int n = buffer.remaining();
                        buffer.get(dst, bytesToRead, n);
                        bytesToRead += n;
                    }

                    if (bytesToRead == FRAME_LENGTH) {
                        break;
                    }
                }

                // The block counts even when it is partly or wholly zero.
                readBlock++;
                if (endBlock != -1 && readBlock >= endBlock) {
                    // clear() only resets position and limit; the end check at the top returns
                    // null on the next call, so the buffer is not read again.
                    buffer.clear();
                }

            } finally {
                // Only the call that loaded the file opened a channel; later calls find it null.
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (Exception err) {
                        LogUtils.error("channel.close() error.", err);
                    }
                }
            }
            return dst;
        }

        /**
         * Sets the pad's end time and turns it into a block index on the same timeline as
         * readBlock, less the latest pause offset. Example: end 10000 ms, startMs 0, no pause:
         * 441000 frames, 1764000 bytes, 1722 blocks (1722.66 truncated), plus one gives 1723.
         */
        void updateEndBlock(long storyLen) {
            pad.setEndTime(storyLen);
            endBlock = (int) ((double) (pad.getEndTime() - pauseOffsetMs - startMs) / 1000 * SAMPLE_RATE) * CHANNELS * 2 / FRAME_LENGTH + 1;
        }

        long getLeadBlocks() {
            return leadBlocks;
        }

        //element对应的padId
        int getPadId() {
            return pad.getPadId();
        }

        /**
         * Called from pauseRecording with the pause start time; setPauseOffset subtracts it from
         * the resume time, so pauseOffsetMs holds the length of the latest pause.
         */
        void markResume(long t) {
            resumeTimeMs = t;
        }

        void setPauseOffset(long s) {
            // Only the latest pause is kept; an earlier value is overwritten.
            pauseOffsetMs = s - resumeTimeMs;
        }

        //pad对应的volume
        void setVolume(int volume) {
            pad.setVolume(volume);
        }
    }

    /**
     * 交换每4字节中前后两个16bit采样(左右声道)
     *
     * @param pcmData 字节数组
     */
    private void swapBytePairs(byte[] pcmData) {
        byte[] left = new byte[2];
        byte[] right = new byte[2];
        // Buffers whose length is not a multiple of 4 are left as they are. Example: bytes a b c d
        // become c d a b.
        if (pcmData.length % 4 != 0) {
            return;
        }

        for (int i = 0; i < pcmData.length; i = i + 4) {
            left[0] = pcmData[i];
            left[1] = pcmData[i + 1];
            right[0] = pcmData[i + 2];
            right[1] = pcmData[i + 3];

            pcmData[i] = right[0];
            pcmData[i + 1] = right[1];
            pcmData[i + 2] = left[0];
            pcmData[i + 3] = left[1];
        }
    }


    /**
     * Creates a track per pad, each seeked to startOffsetMs, and adds it under trackLock because
     * mixLoop may be copying the list at the same time.
     */
    private void addPads(List<MusicPad> pads) {
        for (MusicPad pad : pads) {
            PadTrack track = new PadTrack(pad);
            track.seekTo(startOffsetMs);

            synchronized (trackLock) {
                tracks.add(track);
            }
        }
    }

    /**
     * Starts mixLoop on the worker thread if it is not running yet, otherwise wakes it from its
     * wait on waitLock. encoding is set true by the first call and is never reset in this class,
     * so only one mixLoop is queued and every later call only notifies.
     */
    private void wakeWriter() {
        if (encoding.compareAndSet(false, true)) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    mixLoop();
                }
            });
        } else {
            // notifyAll must hold waitLock; mixLoop checks its end condition under the same lock
            // before waiting.
            synchronized (waitLock) {
                waitLock.notifyAll();
            }
        }
    }

    /**
     * Fades the stream in over its first fadelen bytes and out from fadeOutStartPosition on, one
     * chunk at a time. readlen is the stream offset where this chunk starts and currlen where it
     * ends; fadecount carries the sample counts of fade in and fade out across calls, so one array
     * must be passed for a whole file. Returns the chunk with its faded part replaced, or the
     * chunk unchanged when it lies between the two regions.
     */
    private byte[] applyFade(long readlen, long currlen, long fadeOutStartPosition,
                             int[] fadecount, int fadelen, byte[] currentbuffer) {

        float scaled;
        float gain;
        byte[] faded = null;
        // Fade in: the chunk starts inside the first fadelen bytes, and at most fadelen bytes from
        // its start are processed.
        if (readlen < fadelen) {
            //取开头fadelen长度的数据
            if (currentbuffer.length > fadelen) {
                faded = new byte[fadelen];
                System.arraycopy(currentbuffer, 0, faded, 0, fadelen);

            } else {
                faded = currentbuffer;
            }
            Short[] samples = SampleCodec.toShortArray(faded, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
            short[] fadedSamples = new short[samples.length];
            //音量从0.1逐渐升到1
            for (int i = 0; i < samples.length; i++) {
                // Gain rises linearly from 0.1 and reaches 1.0 after fadelen / 2 samples, counted
                // across all calls. Example: fadelen 352800 gives 176400 samples, so sample 88200
                // gets 0.1 + 0.9 * 88200 / 176400 = 0.55.
                gain = (fadecount[0] * 0.9f / (fadelen / 2) + 0.1f);
                scaled = (float) (samples[i] * gain);
                // The cast to short drops the fraction toward zero.
                fadedSamples[i] = (short) scaled;
                ++fadecount[0];
            }
            faded = SampleCodec.toByteArray(fadedSamples, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);

            if (faded.length != currentbuffer.length) {
                System.arraycopy(faded, 0, currentbuffer, 0, faded.length);
                faded = currentbuffer;
            }

        } else {
            // Fade out: a chunk wholly at or past the start takes its last fadelen bytes; a chunk
            // that crosses the start takes only the part from the start on.
            if (readlen >= fadeOutStartPosition) {
                //现在是开始衰减

                if (currentbuffer.length > fadelen) {
                    faded = new byte[fadelen];
                    System.arraycopy(currentbuffer, currentbuffer.length - fadelen, faded, 0, fadelen);
                } else {
                    faded = currentbuffer;
                }
            } else if (readlen < fadeOutStartPosition && currlen > fadeOutStartPosition) {
                //将开始
                int length = (int) (currlen - fadeOutStartPosition);
                if (currentbuffer.length > length) {
                    faded = new byte[length];
                    System.arraycopy(currentbuffer, currentbuffer.length - length, faded, 0, length);
                } else {
                    faded = currentbuffer;
                }
            }

            //还没到淡出位置
            if (faded == null) {
                return currentbuffer;
            }

            Short[] tailSamples = SampleCodec.toShortArray(faded, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
            short[] fadedTail = new short[tailSamples.length];
            for (int i = 0; i < tailSamples.length; i++) {
                // Gain falls from 1 by 1 / (fadelen / 2) per sample and is held at 0.1 once it
                // gets there. Example: with 176400 samples, sample 88200 gets 0.5, and sample
                // 158760 and later get 0.1.
                gain = (1 - fadecount[1] / (float) (fadelen / 2));
                if (gain < 0.1) {
                    gain = 0.1f;
                }
                scaled = (float) (tailSamples[i] * gain);
                fadedTail[i] = (short) scaled;
                ++fadecount[1];
            }
            faded = SampleCodec.toByteArray(fadedTail, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);

            if (faded.length != currentbuffer.length) {
                // The faded tail is copied back over the end of the chunk.
                System.arraycopy(faded, 0, currentbuffer, (currentbuffer.length - faded.length), faded.length);
                faded = currentbuffer;
            }

        }

        return faded;
    }


    /**
     * Get a byte array buffer size
     */
    private int computeBufferSize() {
        int bufferSize;

        // Takes the larger of the platform's minimum recording buffer for mono 16-bit 44100 Hz and
        // a tenth of a second of mono 16-bit audio, 8820 bytes.
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, PCMFormat.PCM_16BIT.getAudioFormat());

        int specifyBufferSize = SAMPLE_RATE * PCMFormat.PCM_16BIT.getBytesPerFrame() / 10;

        if (minBufferSize > specifyBufferSize) {
            bufferSize = minBufferSize;
        } else {
            bufferSize = specifyBufferSize;
        }

        int bytesPerFrame = PCMFormat.PCM_16BIT.getBytesPerFrame();
        int frameSize = bufferSize / bytesPerFrame;

        //凑成FRAME_GROUP_SIZE的整数倍
        if (frameSize % FRAME_GROUP_SIZE != 0) {
            // Example: 8820 bytes are 4410 frames, 4410 % 160 = 90, so 70 frames are added for
            // 4480 frames, 8960 bytes.
            frameSize += (FRAME_GROUP_SIZE - frameSize % FRAME_GROUP_SIZE);
            bufferSize = frameSize * bytesPerFrame;
        }

        return bufferSize;
    }


    /**
     * 把PCM字节转换为按pad音量缩放后的采样
     */
    private static Short[] toScaledShorts(byte[] bytes, boolean isBigEndian, float padVolume) {
        // Null stays null. Each byte pair becomes one sample times padVolume, cut to a short; an
        // odd trailing byte is ignored.
        if (bytes == null) {
            return null;
        }

        final Short samples[] = new Short[bytes.length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (SampleCodec.toShort(bytes[i * 2], bytes[i * 2 + 1], isBigEndian) * padVolume);
        }
        return samples;
    }

    /**
     * Sums the blocks sample by sample into 512 output samples, so each input array must hold at
     * least 512 samples, as a 1024-byte block from toScaledShorts does. A single block is copied
     * unchanged and never touches volumeScale. With more, volumeScale multiplies the running sum
     * after each track is added, is lowered to clamp the sum to the short range, then moves 1/32
     * of the way back toward 1.0.
     */
    private short[] mixTracks(List<Short[]> pcmData) {

        int sum = 0;
        short[] result = new short[FRAME_LENGTH / 2];
        for (int point = 0; point < FRAME_LENGTH / 2; point++) {
            sum = 0;
            if (pcmData.size() == 1) {
                result[point] = pcmData.get(0)[point];
            } else {
                for (Short[] pcm : pcmData) {
                    int value = pcm[point];
                    sum += value;//将多个音轨拟合值根据加权系数进行累加
                    sum *= volumeScale;

                    // Example: 30000 plus 10000 at scale 1.0 gives 40000, so the scale becomes
                    // 32767 / 40000 = 0.8192 and the sum 32767; the recovery step then raises the
                    // scale to about 0.8248.
                    if (sum > SHORT_MAX) {
                        //调整volumeScale,这样保证sum在2byte内
                        volumeScale = (double) SHORT_MAX / (double) sum;
                        sum = SHORT_MAX;
                    }
                    if (sum < SHORT_MIN) {
                        volumeScale = (double) SHORT_MIN / (double) sum;
                        sum = SHORT_MIN;
                    }

                    //实现混音权重的缓慢上升
                    if (volumeScale < 1.0) {
                        //（1.0 - volumeScale）沿着1.0按照1/32 K强度增加
                        volumeScale = volumeScale + (1.0 - volumeScale) / 32.0;
                    }
                }
                result[point] = (short) sum;
            }
        }
        return result;
    }


    /**
     * 混合所有pad的数据并写入临时文件
     */
    private void mixLoop() {
        // Holds 172 * 10 blocks, 1761280 bytes, a whole number of 1024-byte blocks, so a block
        // either fits or the buffer is exactly full and flushed at once.
        ByteBuffer buffer;

        FileChannel channel = null;
        int offset = 0;
        FileOutputStream out = null;
        encoding.set(true);

        //约10秒的PCM数据
        buffer = ByteBuffer.allocate(TICK_STEP * 10 * FRAME_LENGTH);

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
            // The temp file is named from the app name and the current time to the second, in the
            // record directory.
            String tempName = MyApp.getContext().getString(R.string.app_name_common) + "_" + sdf.format(new Date()) + ".temp";
            tempFilePath = MusicFileResolver.getRecordDir(MyApp.getContext()) + File.separator + tempName;
            out = new FileOutputStream(tempFilePath);
            channel = out.getChannel();

            byte[] data;
            while (true) {
                // Starts as zeros, so a step where no track contributes writes a block of silence
                // and the timeline still moves on.
                short[] mixed = new short[FRAME_LENGTH / 2];
                List<Short[]> shorts = new ArrayList<>();
                List<PadTrack> tracksCopy = new ArrayList<>();

                synchronized (trackLock) {//将每个pad的参数信息读到tracksCopy
                    tracksCopy.addAll(tracks);
                }

                // Tracks returning null are finished and collected here to be removed under the
                // lock; tracks whose lead-in is not over yet are skipped.
                List<PadTrack> weaks = new ArrayList<>();
                for (PadTrack track : tracksCopy) {
                    if (offset >= track.getLeadBlocks()) {
                        // An IOException from any track ends the whole loop through the catch
                        // below.
                        byte b[] = track.readBlock();

                        if (b == null) {
                            weaks.add(track);
                        } else {
                            shorts.add(toScaledShorts(b, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN, track.volume()));
                        }
                    }
                }

                if (weaks.size() > 0) {
                    synchronized (trackLock) {
                        tracks.removeAll(weaks);
                    }
                }

                mixed = shorts.size() > 0 ? mixTracks(shorts) : mixed;
                data = SampleCodec.toByteArray(mixed, (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN));

                //判断内存里面还有没有data属性的空间，有则放入
                if (buffer.remaining() >= data.length) {
                    buffer.put(data);
                    data = null;
                }

                //写入文件
                if (!buffer.hasRemaining()) {
                    buffer.rewind();
                    channel.write(buffer);
                    out.flush();
                    buffer.rewind();
                }


                // Only set when the block did not fit before the flush; it goes into the emptied
                // buffer.
                if (data != null) {
                    buffer.put(data);
                }

                // offset counts blocks written and is compared with tickCount and with each
                // track's leadBlocks.
                offset++;

                //将内存里的信息进行写入文件
                if (tickCount.get() <= offset) {
                    //进度条直接跳出
                    if (seekPositionMs != 0) {
                        // Once the end is set and offset reaches the final count, the partly
                        // filled buffer is flipped so only its written bytes go out, and the loop
                        // ends.
                        if (buffer.position() > 0) {
                            buffer.flip();
                            channel.write(buffer);
                            out.flush();
                            buffer.rewind();
                            channel.close();
                            channel = null;
                        }
                        break;
                    } else {
                        //等待定时器唤醒
                        synchronized (waitLock) {
                            try {
                                // The end condition is checked again under waitLock:
                                // startRecording sets seekPositionMs before notifying under the
                                // same lock, so that wake-up cannot slip in between the check and
                                // the wait.
                                if (seekPositionMs == 0) waitLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (paused) {
                    synchronized (pauseLock) {
                        try {
                            // resumeRecording clears paused before notifying under pauseLock, so
                            // the check here under the lock cannot miss the resume; a set end
                            // position skips the wait.
                            if (paused && seekPositionMs == 0) pauseLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A read or write failure drops tempFilePath, which reports MSG_ERROR and makes
            // saveRecord skip conversion.
            tempFilePath = null;
            e.printStackTrace();
        } finally {
            buffer.clear();

            try {
                if (out != null) {
                    out.close();
                }

                if (channel != null) {
                    channel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                tempFilePath = null;
            }
            //通知结果
            Message msg = handler.obtainMessage();
            if (tempFilePath == null) {
                msg.what = RecordHandler.MSG_ERROR;
            } else {
                msg.what = RecordHandler.MSG_COMPLETE;
            }
            msg.sendToTarget();
        }
    }


    /**
     * Must run before anything that uses handler: it creates the tracks, zeroes tickCount and
     * creates RecordHandler, which the no-argument Handler constructor binds to the calling
     * thread's Looper; that thread then runs the ticks and listener callbacks. The first tick, one
     * second later, queues mixLoop.
     */
    public void start() {

        addPads(pads);
        tickCount.set(0);
        handler = new RecordHandler(this);
        //保存之前需要一个定时更新数据
        handler.sendEmptyMessageDelayed(RecordHandler.MSG_TICK, 1000);

    }

    /**
     * Encodes the PCM file to AAC with MediaCodec into an m4a temp file in the record directory,
     * then copies that file to desFile.
     */
    public void writeM4aFile(File desFile, File pcmFile, boolean isFade) throws IOException {
        FileChannel readerwavChannel = null;
        FileChannel reader = null;
        FileChannel writer = null;
        FileOutputStream wfos = null;
        FileInputStream fis = null;
        FileInputStream pcmIs = null;
        MediaMuxer muxer = null;
        ByteBuffer byteBuffer = null;

        // The AAC encoder is set to 44100 Hz stereo at 128000 bit/s, matching the raw stereo
        // 16-bit PCM written by mixLoop.
        MediaCodec mediaCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        MediaFormat encodeFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", SAMPLE_RATE, CHANNELS);
        encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        mediaCodec.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        MediaCodec.BufferInfo aabufferInfo = new MediaCodec.BufferInfo();
        // The array forms of the buffer getters are used, so outputBuffers has to be fetched again
        // on INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();


        try {
            String pcmPath = desFile.getName() + ".temp";
            String dstPath = MusicFileResolver.getRecordDir(MyApp.getContext()) + File.separator + pcmPath;

            // One second of stereo 16-bit audio, 176400 bytes, the size of each chunk read.
            int secondBytes = SAMPLE_RATE * 2 * 2;

            //编码结果写入m4a容器
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            pcmIs = new FileInputStream(pcmFile);
            readerwavChannel = pcmIs.getChannel();

            final long waveLength = readerwavChannel.size();     //pcm stream filesize
            byteBuffer = ByteBuffer.allocate(secondBytes);
            byte[] chunk = new byte[secondBytes];
            int fadelen;
            long currlen = 0;
            int fadecount[] = new int[]{0, 0};

            // The fade lasts two seconds, 352800 bytes, or a quarter of the file when it is
            // shorter than four seconds, 705600 bytes; zeroPosition is where the fade out begins.
            if (waveLength < SAMPLE_RATE * CHANNELS * 2 * 2 * 2) {
                fadelen = (int) waveLength / 4;
            } else {
                fadelen = SAMPLE_RATE * CHANNELS * 2 * 2;
            }
            long zeroPosition = waveLength - fadelen;
            // Bytes of chunk already queued; a chunk larger than an input buffer is queued in
            // parts, each waiting for a free input buffer.
            int queued = chunk.length;
            boolean inputEnded = false;
            int track = -1;
            int read;
            while (true) {
                // A new chunk is read only after every byte of the previous one was queued.
                if (queued == chunk.length && !inputEnded) {
                    byteBuffer.clear();
                    read = readerwavChannel.read(byteBuffer);
                    // If no input buffer is free, inputEnded stays false, and the next pass reads
                    // -1 again and retries.
                    if (read == -1) {
                        // End of stream is signalled with an empty input buffer flagged
                        // END_OF_STREAM; the output is then drained until the encoder ends it.
                        int inputBufferIndex = mediaCodec.dequeueInputBuffer(100);
                        if (inputBufferIndex >= 0) {
                            // Timestamps are byte offsets turned into microseconds at 4 bytes per
                            // frame. Example: 176400 bytes are 44100 frames, 1000000 microseconds.
                            mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, currlen / 4 * 1000000 / SAMPLE_RATE, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputEnded = true;
                        }
                    } else {
                        byteBuffer.flip();
                        if (byteBuffer.remaining() < chunk.length) {
                            chunk = new byte[byteBuffer.remaining()];
                            byteBuffer.get(chunk);
                        } else {
                            byteBuffer.get(chunk);
                        }
                        long readlen = currlen + chunk.length;
                        if (isFade) {
                            chunk = applyFade(currlen, readlen, zeroPosition, fadecount, fadelen, chunk);
                        }
                        currlen = readlen;
                        queued = 0;
                    }
                }

                if (queued < chunk.length) {
                    int inputBufferIndex = mediaCodec.dequeueInputBuffer(100);
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                        inputBuffer.clear();//清除原有的数据，装入新的数据
                        int n = Math.min(chunk.length - queued, inputBuffer.remaining());
                        inputBuffer.put(chunk, queued, n);
                        // The presentation time is the position of these bytes in the stream.
                        mediaCodec.queueInputBuffer(inputBufferIndex, 0, n, (currlen - chunk.length + queued) / 4 * 1000000 / SAMPLE_RATE, 0);
                        queued += n;
                    }
                }

                int outputBufferIndex = mediaCodec.dequeueOutputBuffer(aabufferInfo, 100);
                // Every dequeued output buffer is released; codec config data goes to the
                // container through the output format, not as a sample.
                if (outputBufferIndex >= 0) {
                    if (aabufferInfo.size > 0 && (aabufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        outputBuffers[outputBufferIndex].position(aabufferInfo.offset);
                        outputBuffers[outputBufferIndex].limit(aabufferInfo.offset + aabufferInfo.size);
                        muxer.writeSampleData(track, outputBuffers[outputBufferIndex], aabufferInfo);
                    }
                    mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The muxer track is added and the muxer started when the encoder reports its
                    // output format, which MediaCodec does before handing out encoded samples, so
                    // track is set by the time writeSampleData runs.
                    track = muxer.addTrack(mediaCodec.getOutputFormat());
                    muxer.start();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = mediaCodec.getOutputBuffers();
                }

                // The loop ends only when the encoder passes END_OF_STREAM out, after the queued
                // input has been drained.
                if ((aabufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }

            // After encoding, the temp MP4 is copied byte for byte into desFile through the
            // one-second buffer.
            muxer.stop();
            mediaCodec.stop();
            mediaCodec.release();
            //新建文件
            wfos = new FileOutputStream(desFile);
            //编码后的临时文件
            fis = new FileInputStream(dstPath);
            reader = fis.getChannel();
            writer = wfos.getChannel();

            while (true) {
                //清空与文件关联的缓冲区
                byteBuffer.clear();
                int hasread = reader.read(byteBuffer);
                if (hasread == -1) {
                    break;
                } else {
                    //还原标记值
                    byteBuffer.flip();
                    writer.write(byteBuffer);
                }
            }
        } finally {
            // Every resource is closed even if an earlier close fails; the last close error is
            // rethrown after all of them.
            IOException closeError = null;
            if (muxer != null) {
                muxer.release();
            }
            if (pcmIs != null) {
                try {
                    pcmIs.close();
                } catch (IOException error) {
                    closeError = error;
                }
            }
            if (readerwavChannel != null) {
                try {
                    readerwavChannel.close();
                } catch (IOException error) {
                    closeError = error;
                }
            }
            if (byteBuffer != null) {
                byteBuffer.clear();
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException error) {
                    closeError = error;
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException error) {
                    closeError = error;
                }
            }
            if (wfos != null) {
                try {
                    wfos.close();
                } catch (IOException error) {
                    closeError = error;
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException error) {
                    closeError = error;
                }
            }
            // The PCM input is only marked for deletion when the process exits.
            pcmFile.deleteOnExit();
            if (closeError != null) {
                throw closeError;
            }
        }
    }

    public void deleteTempFile() {
        String path = tempFilePath;
        if (path != null) {
            FileUtils.delete(path);
        }
    }

    /**
     * Cuts the first track with this pad id short: its end time becomes offsetMS, and once
     * readBlock reaches the new endBlock the track returns null and mixLoop drops it. Does nothing
     * if no such track remains.
     */
    void seekPad(int elementId, long offsetMS) {
        synchronized (trackLock) {
            for (PadTrack track : tracks) {
                if (track.getPadId() == elementId) {//找到了
                    track.updateEndBlock(offsetMS);
                    break;
                }
            }
        }
    }

    /**
     * Fixes the exact number of blocks the recording must contain and marks the end with
     * seekPositionMs, then wakes mixLoop, which writes up to that count, flushes, returns and
     * reports through stateListener. Only a nonzero offsetMs ends the loop, since 0 is the value
     * it treats as still running.
     */
    void startRecording(long offsetMs, StateListener listener) {
        stateListener = listener;

        // Example with offsetMs 5000, startOffsetMs 0 and no pause: 5 s * 44100 = 220500 frames, *
        // 4 = 882000 bytes, / 1024 = 861 (861.3 truncated), plus one gives 862 blocks. The length
        // of every pause is subtracted; a recording still paused is resumed first.
        if (paused) resumeRecording();
        tickCount.set((int) ((double) (offsetMs - pausedTotalMs - startOffsetMs) / 1000 * SAMPLE_RATE)
                * CHANNELS * 2 / FRAME_LENGTH + 1);
        seekPositionMs = offsetMs;
        wakeWriter();
    }

    /**
     * Stops the tick from adding blocks and makes mixLoop wait after its current block; each track
     * is stamped with the pause start so it can later work out the pause length.
     */
    void pauseRecording() {
        pauseStartMs = System.currentTimeMillis();
        paused = true;

        synchronized (trackLock) {
            for (PadTrack track : tracks) {
                track.markResume(pauseStartMs);
            }
        }
    }

    /**
     * Adds this pause to pausedTotalMs, hands each track the resume time so it records this
     * pause's length, and wakes mixLoop from its wait on pauseLock.
     */
    void resumeRecording() {
        long resumeTs = System.currentTimeMillis();

        pausedTotalMs += System.currentTimeMillis() - pauseStartMs;
        paused = false;

        synchronized (trackLock) {
            for (PadTrack track : tracks) {
                track.setPauseOffset(resumeTs);
            }
        }

        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    /**
     * Passes the volume to the pad of the first track with this id; mixing picks up volume only
     * through the pad's getVolumeAt, read once per block.
     */
    void setPadVolume(int elementId, int volume) {
        synchronized (trackLock) {
            for (PadTrack track : tracks) {
                if (track.getPadId() == elementId) {
                    track.setVolume(volume);
                    break;
                }
            }
        }
    }

    /**
     * Adds one pad while recording; like addPads it seeks to startOffsetMs, not to the current
     * position.
     */
    void addPad(MusicPad pad) {
        PadTrack track = new PadTrack(pad);
        track.seekTo(startOffsetMs);

        synchronized (trackLock) {
            tracks.add(track);
        }
    }

    /**
     * Runs on the single-thread executor, so it starts only after any mixLoop already queued has
     * returned and tempFilePath is final. Only names ending in .wav or .mp3 are converted. On an
     * exception the partial output is deleted and a null Uri is sent; the temp PCM file is deleted
     * in every case, and MSG_SAVED reaches saveListener through the handler.
     */
    public void saveRecord(final String fileName, final boolean isFade) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Message msg = handler.obtainMessage();
                msg.what = RecordHandler.MSG_SAVED;

                File result = null;
                try {
                    result = new File(MusicFileResolver.getRecordDir(MyApp.getContext()) + File.separator + fileName);
                    if (tempFilePath != null) {
                        if (fileName.endsWith(".wav")) {
                            writeWavFile(result, new File(tempFilePath), isFade);
                        } else if (fileName.endsWith(".mp3")) {
                            writeMp3File(result, new File(tempFilePath), isFade);
                        }
                        msg.obj = MusicFileResolver.toUri(result);
                        Bundle bundle = new Bundle();
                        bundle.putString(RecordHandler.KEY_FILE_NAME, fileName);
                        msg.setData(bundle);
                    } else {
                        msg.obj = null;
                    }
                } catch (Exception e) {
                    msg.obj = null;
                    LogUtils.error("saveRecord error.", e);
                } finally {
                    if (result != null && msg.obj == null) {
                        FileUtils.delete(result);
                    }
                    FileUtils.delete(tempFilePath);
                    msg.sendToTarget();
                }
            }
        });
    }

    /**
     * Pairs a sample width in bytes with the matching AudioFormat encoding; only PCM_16BIT is used
     * here, by computeBufferSize.
     */
    public enum PCMFormat {

        PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT),

        PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);

        private int bytesPerFrame;

        private int audioFormat;

        PCMFormat(int bytesPerFrame, int audioFormat) {
            this.bytesPerFrame = bytesPerFrame;
            this.audioFormat = audioFormat;
        }

        public int getAudioFormat() {
            return audioFormat;
        }

        public int getBytesPerFrame() {
            return bytesPerFrame;
        }

    }

    /**
     * Encodes the raw PCM to MP3 through LameUtil in chunks sized by computeBufferSize, fading
     * when asked, then flushes the encoder's last frames into the same output.
     */
    private void writeMp3File(File desFile, File wavFile, boolean isFade) throws IOException {
        boolean isBigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
        FileOutputStream outputStream = null;
        FileInputStream fis = null;
        FileChannel mp3Channel = null;
        FileChannel channel = null;
        ByteBuffer buffer = null;

        try {
            LogUtils.debug("writeMp3File start");
            outputStream = new FileOutputStream(desFile);
            fis = new FileInputStream(wavFile);
            mp3Channel = fis.getChannel();
            channel = outputStream.getChannel();

            final long waveLength = mp3Channel.size();     //pcm stream filesize
            LameUtil.init(SAMPLE_RATE, CHANNELS, SAMPLE_RATE, MP3_BITRATE, LAME_QUALITY);
            byte[] mp3Buffer = new byte[8480];
            int bufferSize = computeBufferSize();
            buffer = ByteBuffer.allocate(bufferSize);
            byte[] pcmBuffer = new byte[bufferSize];

            long currlen = 0;
            int fadelen;
            long zeroPosition;
            if (waveLength < SAMPLE_RATE * CHANNELS * 2 * 2 * 2) {
                fadelen = (int) waveLength / 4;
            } else {
                fadelen = SAMPLE_RATE * CHANNELS * 2 * 2;
            }
            zeroPosition = waveLength - fadelen;
            int fadecount[] = new int[]{0, 0};

            while (true) {
                buffer.clear();
                if (mp3Channel.read(buffer) == -1) {
                    break;
                }
                buffer.flip();
                // The last chunk may be shorter, so the array is replaced by one of the exact
                // size.
                if (buffer.remaining() < pcmBuffer.length) {
                    pcmBuffer = new byte[buffer.remaining()];
                    buffer.get(pcmBuffer);
                } else {
                    buffer.get(pcmBuffer);
                }

                long readlen = currlen + pcmBuffer.length;
                if (isFade) {
                    pcmBuffer = applyFade(currlen, readlen, zeroPosition, fadecount, fadelen, pcmBuffer);
                }
                currlen = readlen;

                // 把 buffer 拆分为左右声道的 short 数组
                final short[] samples = new short[pcmBuffer.length / 2];
                final short[] left = new short[pcmBuffer.length / 2 / CHANNELS];
                final short[] right = new short[pcmBuffer.length / 2 / CHANNELS];

                for (int i = 0; i < samples.length; i++) {
                    samples[i] = SampleCodec.toShort(pcmBuffer[2 * i], pcmBuffer[2 * i + 1], isBigEndian);
                    // Even-index samples go to left and odd-index ones to right, and samples.length / 2 is
                    // the sample count per channel. Example: 8960 bytes give 4480 samples, 2240
                    // per channel.
                    if (i % 2 == 0) {
                        left[i / 2] = samples[i];
                    } else {
                        right[(i - 1) / 2] = samples[i];
                    }
                }

                //pcm to mp3
                int byteEncoded = LameUtil.encode(left, right, samples.length / 2, mp3Buffer);


                if (byteEncoded > 0) {
                    ByteBuffer byteBuffer = ByteBuffer.allocate(byteEncoded);
                    byteBuffer.put(mp3Buffer, 0, byteEncoded);
                    byteBuffer.flip();
                    channel.write(byteBuffer);
                }
            }

            // flush returns the bytes the encoder still held after the last chunk.
            int byteEncoded = LameUtil.flush(mp3Buffer);

            if (byteEncoded > 0) {
                ByteBuffer byteBuffer = ByteBuffer.allocate(byteEncoded);
                byteBuffer.put(mp3Buffer, 0, byteEncoded);
                byteBuffer.flip();
                channel.write(byteBuffer);
            }
            LogUtils.debug("writeMp3File end");
        } finally {
            IOException closeError = null;
            if (outputStream != null) {
                try {
                    outputStream.flush();
                } catch (IOException error) {
                    closeError = error;
                }
                try {
                    outputStream.close();
                } catch (IOException error) {
                    closeError = error;
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException error) {
                    closeError = error;
                }
            }
            if (mp3Channel != null) {
                try {
                    mp3Channel.close();
                } catch (IOException error) {
                    closeError = error;
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException error) {
                    closeError = error;
                }
            }
            if (buffer != null) {
                buffer.clear();
            }
            if (closeError != null) {
                throw closeError;
            }
        }
    }

    /**
     * Writes a WAV header followed by the raw PCM in one-second chunks of 176400 bytes, fading
     * when asked and swapping the two samples of each frame.
     */
    private void writeWavFile(File desFile, File wavFile, boolean isFade) throws IOException {
        FileInputStream fis = null;
        FileOutputStream outputStream = null;
        FileChannel mp3Channel = null;
        FileChannel channel = null;
        ByteBuffer byteBuffer = null;

        try {
            outputStream = new FileOutputStream(desFile);
            fis = new FileInputStream(wavFile);
            mp3Channel = fis.getChannel();
            channel = outputStream.getChannel();

            long fileSize = mp3Channel.size();
            // fileSize / 4 is the number of stereo 16-bit frames, passed to the header builder.
            final long totalAudioLen = fileSize / 4;
            byteBuffer = ByteBuffer.allocate(176400);
            byte[] pcmBuffer = new byte[176400];

            // The header passes through the same buffer before any audio, so it is written first.
            byteBuffer.put(WavHeaderWriter.buildHeader(SAMPLE_RATE, CHANNELS, (int) totalAudioLen));
            byteBuffer.flip();
            channel.write(byteBuffer);

            int fadelen;
            long zeroPosition;
            long currlen = 0;
            int fadecount[] = new int[]{0, 0};
            if (fileSize < SAMPLE_RATE * CHANNELS * 2 * 2 * 2) {
                fadelen = (int) fileSize / 4;
            } else {
                fadelen = SAMPLE_RATE * CHANNELS * 2 * 2;
            }
            zeroPosition = fileSize - fadelen;
            while (true) {
                byteBuffer.clear();
                //从输入通道把数据读到byteBuffer中
                if (mp3Channel.read(byteBuffer) == -1) {
                    break;
                }
                byteBuffer.flip();
                if (byteBuffer.remaining() < pcmBuffer.length) {
                    pcmBuffer = new byte[byteBuffer.remaining()];
                    byteBuffer.get(pcmBuffer);
                } else {
                    byteBuffer.get(pcmBuffer);
                }

                long readlen = currlen + pcmBuffer.length;

                if (isFade) {
                    pcmBuffer = applyFade(currlen, readlen, zeroPosition, fadecount, fadelen, pcmBuffer);
                }

                currlen = readlen;
                // The two samples of each frame are swapped after the fade; a final chunk whose
                // length is not a multiple of 4 is written unswapped.
                swapBytePairs(pcmBuffer);
                byteBuffer.clear();//清空，准备下一次写入
                byteBuffer.put(pcmBuffer);
                byteBuffer.flip();
                channel.write(byteBuffer);//将缓冲中的数据写入输出通道中
            }
        } finally {
            IOException closeError = null;
            if (outputStream != null) {
                try {
                    outputStream.flush();
                } catch (IOException error) {
                    closeError = error;
                }
                try {
                    outputStream.close();
                } catch (IOException error) {
                    closeError = error;
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException error) {
                    closeError = error;
                }
            }
            if (mp3Channel != null) {
                try {
                    mp3Channel.close();
                } catch (IOException error) {
                    closeError = error;
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException error) {
                    closeError = error;
                }
            }
            if (byteBuffer != null) {
                byteBuffer.clear();
            }
            if (closeError != null) {
                throw closeError;
            }
        }
    }

    /**
     * Holds the record through a WeakReference, so a pending tick or result does not keep it
     * alive; once it is collected, messages are dropped.
     */
    private static class RecordHandler extends Handler {
        private static final String KEY_FILE_NAME = "BUNDLE_KEY_FILE_NAME";

        private static final int MSG_TICK = 1;

        private static final int MSG_COMPLETE = 2;

        private static final int MSG_SAVED = 3;

        private static final int MSG_ERROR = 4;

        private WeakReference<ElectronicMusicPadsRecord> recordRef;

        RecordHandler(ElectronicMusicPadsRecord record) {
            recordRef = new WeakReference<>(record);
        }

        @Override
        public void handleMessage(Message msg) {
            if (recordRef == null || recordRef.get() == null) {
                return;
            }
            ElectronicMusicPadsRecord record = recordRef.get();
            switch (msg.what) {
                case MSG_TICK: {
                    // Once the end is set the tick neither adds blocks nor reschedules, so the
                    // ticks stop.
                    if (record.seekPositionMs != 0) {
                        return;
                    }
                    if (!record.paused) {
                        // While paused the tick still calls wakeWriter but adds no blocks.
                        record.tickCount.set(record.tickCount.get() + TICK_STEP);
                    }
                    record.wakeWriter();//每秒唤醒一次
                    sendEmptyMessageDelayed(MSG_TICK, 1000);
                    break;
                }
                case MSG_COMPLETE: {
                    if (record.stateListener != null) {
                        record.stateListener.onFinished();
                    }
                    break;
                }
                case MSG_SAVED: {
                    Uri uri = (Uri) msg.obj;
                    // getData() gives an empty Bundle when none was set, so fileName is null for
                    // failed saves.
                    String fileName = msg.getData().getString(KEY_FILE_NAME);
                    if (record.saveListener != null) {
                        record.saveListener.onSaved(uri, fileName);
                    }
                    break;
                }
                // With a listener, onError is called; without one the case falls through to
                // default, which also only breaks.
                case MSG_ERROR:
                    if (record.stateListener != null) {
                        record.stateListener.onError();
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * onFinished follows MSG_COMPLETE and onError follows MSG_ERROR, both on the handler's thread.
     */
    public interface StateListener {
        void onFinished();

        void onError();
    }

    /**
     * uri is null when saving failed.
     */
    public interface SaveListener {
        void onSaved(Uri uri, String fileName);
    }


}
