/*
 * Mixes a set of timed audio sources into one headerless stereo 16-bit 44100 Hz PCM temp file,
 * then turns that file into a WAV or MP3 file; an AAC encoder is also provided. A writer thread
 * running recordLoop mixes one 1024-byte chunk per pass from every active TrackElement until its
 * chunk count reaches totalFrames. A RecordHandler on the starting thread raises totalFrames by
 * 172 chunks each second and wakes the writer, so the file grows in step with wall-clock time.
 * pause() freezes that count and parks the writer; stop() sets the final count from unpaused
 * elapsed time and sets endTime, after which the writer flushes, closes and posts MSG_FINISHED or
 * MSG_ERROR. The call order is construction, start(), any pause/resume/volume/end-time updates,
 * stop(), then saveRecord() or deleteTempFile().
 */
package com.lordavia.rhythmicprogrammer.recorder;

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
import com.lordavia.common.MyApp;
import com.lordavia.common.MediaFileHelper;
import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.recorder.codec.error.DecodeException;
import com.lordavia.rhythmicprogrammer.recorder.codec.pcm.SampleCodec;
import com.lordavia.rhythmicprogrammer.recorder.decoder.media.AudioDecoder;
import com.lordavia.rhythmicprogrammer.wav.WavWriter;
import com.lordavia.rhythmicprogrammer.utils.Logger;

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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 根据提供的音轨元素数据，合成一个立体声、pcm16bit编码、44100采样率的音轨。
 * 写数据的线程以一个缓冲区为单位合成、写入，每隔1秒钟用handler发送一个消息给主线程。
 * 传递给本类使用的时间的单位都是毫秒，在本类中会转换为帧。
 * 所以一共需要维护两个时钟：一个是handler发送的时钟，一个是totalFrames控制的写入时钟。
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";

    //采样率。
    private static final int SAMPLE_RATE = 44100;
    //每一帧的字节数。
    private static final int FRAME_SIZE = 1024;
    //根据SAMPLE_RATE、FRAME_SIZE、CHANNELS算出来的一秒钟=多少个缓冲区
    private static final int TICK_FRAMES = 172;
    //单个pcm16bit编码数据的最大数值
    private static final int PCM_MAX = 32767;
    //单个pcm16bit编码数据的最小数值。
    private static final int PCM_MIN = -32768;
    //代表两个声道，立体声。
    private static final int CHANNELS = 2;
    //16bit 占2个byte
    private static final int BYTES_PER_SAMPLE = 2;
    //mp3编码质量。
    public static final int MP3_QUALITY = 7;
    //mp3编码的比特率(kbps)。
    public static final int MP3_BITRATE = 128;
    //缓冲区大小按此数量的采样对齐。
    public static final int BLOCK_ALIGN = 160;
    //计时并分发回调的Handler。
    private RecordHandler handler;
    //录制的开始时间
    private long startTime = 0;
    //录制的结束时间。
    private volatile long endTime = 0;
    //应写入的总帧数，计时器每秒增加。
    private AtomicInteger totalFrames = new AtomicInteger();
    //写线程是否已启动。
    private AtomicBoolean writing = new AtomicBoolean(false);
    //写线程的锁，写完应写的帧后线程会陷入等待，计时或停止时再唤醒线程继续写数据。
    private final Object writeLock = new Object();
    //录制结果监听
    private RecordStateListener listener;
    //所有音轨元素，音轨数据耗尽的元素会被移除
    private List<TrackElement> elements = new ArrayList<>();
    //同步锁
    private final Object elementsLock = new Object();
    //初始的音轨元素，开始录制时加入。
    private final List<StreamRecord> sourceItems;
    //暂停的总时长，每次恢复时累加。
    private long pausedTotal = 0;

    /**
     * Wall-clock milliseconds of the latest pause() call; resume() adds the time since then to
     * pausedTotal.
     */
    private long pauseStart = 0;
    //录制是否是暂停状态。暂停状态下写线程切换为等待状态，不写数据，时钟停在暂停的时刻。
    private volatile boolean paused = false;
    /**
     * Monitor the writer waits on while paused; resume() sets paused to false before notifying it,
     * so the writer's re-check under the lock sees the change.
     */
    private final Object pauseLock = new Object();

    //pcm16bit编码的增益值，因为合成音频时，有上限值不能超过，这里统一降低音量，然后慢慢增加。
    private double gain = 1;
    //录制的临时pcm文件路径
    private String outputPath;

    /**
     * Receives the MediaStore Uri, or null on failure, plus the file name once saveRecord
     * finishes; it is called on the handler's thread.
     */
    private SaveListener saveListener;

    //构造完毕后调用start()开始计时，调用stop()结束合成数据。
    AudioRecorder(long startTime, List<StreamRecord> elements, SaveListener listener) {
        // startTime is the recording origin in milliseconds that every element offset is measured
        // from; the source items stay as given until start() wraps them in TrackElements.
        this.startTime = startTime;
        this.saveListener = listener;
        this.sourceItems = elements;
    }

    /**
     * The first call flips writing from false to true and launches recordLoop on the shared
     * executor; every later call only notifies writeLock, so a writer that has caught up with
     * totalFrames re-checks it. writing is never set back to false, so a recorder starts at most
     * one writer.
     */
    private void wakeWriter() {
        if (writing.compareAndSet(false, true)) {
            MyApp.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    recordLoop();
                }
            });
        } else synchronized (writeLock) {
            writeLock.notifyAll();
        }
    }

    /**
     * 计算缓冲区大小：取最小录音缓冲区和0.1秒数据中较大者，并按BLOCK_ALIGN个采样对齐。
     */
    private int computeBufferSize() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE
                , AudioFormat.CHANNEL_IN_MONO, PcmFormat.PCM_16BIT.getEncoding());
        // 0.1 s of mono 16-bit audio is 2 × 44100 / 10 = 8820 bytes, used unless the platform
        // minimum is larger.
        int size = PcmFormat.PCM_16BIT.getBytesPerSample() * SAMPLE_RATE / 10;
        if (minSize > size) {
            size = minSize;
        }
        int samples = size / PcmFormat.PCM_16BIT.getBytesPerSample();
        // Rounding up to whole blocks of 160 samples: 8820 bytes is 4410 samples, 4410 % 160 = 90,
        // so the size becomes (4410 + 70) × 2 = 8960 bytes. Any result is a multiple of 320 bytes,
        // and therefore of 4, so stereo chunks keep left/right pairs together.
        int rest = samples % BLOCK_ALIGN;
        if (rest != 0) {
            size = (samples + BLOCK_ALIGN - rest) * PcmFormat.PCM_16BIT.bytesPerSample;
        }

        return size;
    }

    /**
     * 写线程的工作循环体，从开始到停止一直在工作，不会重新进出。
     */
    private void recordLoop() {
        //可缓存10秒的数据
        ByteBuffer buffer = ByteBuffer.allocate(TICK_FRAMES * FRAME_SIZE * 10);
        // The 10-second buffer above holds 172 × 1024 × 10 = 1,761,280 bytes, an exact multiple of
        // the 1024-byte chunk, so it fills exactly and is always written whole.
        FileChannel outChannel = null;
        FileOutputStream out = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);//设置日期格式
            String date = df.format(new Date());// new Date()为获取当前系统时间
            // The temp name is the app name plus a timestamp and ".temp"; outputPath is also read
            // by saveRecord and deleteTempFile, and setting it to null is how a failure is
            // signalled.
            String tempName = MyApp.getAppContext().getString(R.string.app_name_common) + "_" + date + ".temp";
            outputPath = CacheDirs.recordTempDir(MyApp.getAppContext()) + File.separator + tempName;
            out = new FileOutputStream(outputPath);
            outChannel = out.getChannel();
            List<Short[]> results = new ArrayList<>();
            List<TrackElement> removes = new ArrayList<>();


            // Number of 1024-byte chunks written so far, on the recording's timeline; it is
            // compared with each element's delayFrames and with totalFrames.
            int frame = 0;

            for (; ; ) {
                // 512 zero shorts, 1024 bytes, written whenever no element supplies data for this
                // chunk.
                short[] silence = new short[FRAME_SIZE / 2];
                List<TrackElement> toBeCopied = new ArrayList<>();
                // A snapshot is taken so nextChunk, which may decode files and read disk, runs
                // without holding elementsLock; elements added meanwhile join on the next pass.
                synchronized (elementsLock) {
                    toBeCopied.addAll(elements);
                }
                results.clear();
                removes.clear();
                for (TrackElement e : toBeCopied) {
                    // An element whose start lies later is skipped without calling nextChunk, so
                    // its cursor stays at delayFrames until the writer reaches it.
                    if (frame < e.getDelayFrames()) {
                        continue;//暂时没开始
                    }
                    // An IOException here, such as a failed decode, leaves the whole loop through
                    // the outer catch and ends the recording with MSG_ERROR.
                    byte[] bytes = e.nextChunk();
                    //nextChunk方法可能会越界返回null，因此这里处理
                    if (bytes == null) {
                        // null means the element has passed its end chunk or its data is used up;
                        // it is removed once the pass is over.
                        removes.add(e);
                        continue;
                    }
                    // The same native byte order is used to read element bytes and to write the
                    // mix, so samples round-trip consistently through SampleCodec.
                    boolean isBigEndian = ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN);
                    // getVolume runs after nextChunk has advanced the element's cursor and returns
                    // a factor of percent / 100.
                    Short[] result = bytesToShorts(bytes, isBigEndian, e.getVolume());
                    results.add(result);
                }
                //取完之后清除所有越界的元素
                if (removes.size() > 0)
                    synchronized (elementsLock) {
                        elements.removeAll(removes);
                    }
                // Each element array and the mix are 512 shorts, so writeData below is always 1024
                // bytes.
                short[] mixedData = results.size() > 0 ? mixSamples(results) : silence;//没有可用的音轨数据时取静默数据。
                byte[] writeData = SampleCodec.toBytes(mixedData, ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN));
                //缓冲区剩余未使用空间够用则先放到缓冲区里
                if (buffer.remaining() >= writeData.length) {
                    // Because chunks are 1024 bytes and the buffer capacity is a multiple of 1024,
                    // a chunk always fits, and the deferred put further down is only a fallback.
                    buffer.put(writeData);
                    writeData = null;
                }
                //byteBuffer空间用完了，写文件
                if (!buffer.hasRemaining()) {
                    // When the buffer is full, position equals capacity; rewinding before the
                    // write sends the whole buffer, and rewinding after it readies the buffer for
                    // refilling.
                    buffer.rewind();
                    outChannel.write(buffer);
                    out.flush();
                    buffer.rewind();
                }
                //未放入的数据加入到缓冲区
                if (null != writeData) {
                    buffer.put(writeData);
                }

                // Once the written count catches up with the target, the writer either finishes
                // (after stop) or sleeps until the next tick or stop wakes it; after waking it
                // always writes at least one more chunk before checking again.
                if (++frame >= totalFrames.get()) {
                    if (endTime != 0) {
                        //刷出ByteBuffer残留的，然后关闭文件
                        if (buffer.position() > 0) {
                            // flip limits the write to the bytes actually filled since the last
                            // full flush.
                            buffer.flip();
                            outChannel.write(buffer);
                            out.flush();
                            buffer.rewind();
                            outChannel.close();
                            outChannel = null;
                        }
                        break;
                    }
                    synchronized (writeLock) {
                        try {
                            // endTime is re-checked while holding writeLock; stop() and the ticks
                            // notify under the same lock, so a stop that lands after the earlier
                            // check can only notify once this thread is waiting and is not missed.
                            if (endTime == 0) writeLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The writer parks only between chunks; the condition is re-checked under
                // pauseLock so a resume() or stop() that ran in the meantime does not leave it
                // waiting.
                if (paused) {
                    synchronized (pauseLock) {
                        try {
                            if (paused && endTime == 0) pauseLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        } catch (IOException e) {
            // Any I/O failure drops outputPath, which makes the finally block report MSG_ERROR and
            // keeps saveRecord from converting the file.
            outputPath = null;
            e.printStackTrace();
        } finally {
            buffer.clear();
            try {
                // Close errors also count as failure, by nulling outputPath.
                if (out != null) out.close();
                if (outChannel != null) outChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
                outputPath = null;
            }
            // Exactly one MSG_FINISHED or MSG_ERROR is posted each time the loop ends; the handler
            // forwards it to the RecordStateListener on the handler's thread.
            Message msg = handler.obtainMessage();
            if (null == outputPath) {
                msg.what = RecordHandler.MSG_ERROR;
            } else {
                msg.what = RecordHandler.MSG_FINISHED;
            }
            msg.sendToTarget();
        }

    }

    /**
     * pausedTotal grows by the length of this pause so stop() can leave paused time out of the
     * final chunk count.
     */
    void resume() {
        long now = System.currentTimeMillis();
        pausedTotal += (System.currentTimeMillis() - pauseStart);
        paused = false;
        // Each element's elapsed is overwritten with the length of the pause that just ended,
        // measured from the offset stored by pause(); updateEndFrame subtracts it.
        synchronized (elementsLock) {
            for (TrackElement e : elements) {
                e.setElapsed(now);
            }
        }
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    public void start() {
        // Source items become TrackElements here, each with its chunk offset measured from
        // startTime.
        addElements(sourceItems);
        totalFrames.set(0);
        // new Handler() binds to the calling thread's Looper, so start() must run on a thread that
        // has one; ticks, finish, error and save callbacks are all delivered there.
        handler = new RecordHandler(this);
        // The first tick comes after one second, and that tick launches the writer through
        // wakeWriter.
        handler.sendEmptyMessageDelayed(RecordHandler.MSG_TICK, 1000);
    }

    /**
     * 更新指定音轨元素的结束时间。
     *
     * @param itemId
     * @param endTime
     */
    void updateElementTime(int itemId, long endTime) {
        // Only the first element with a matching id is updated; an id whose element has already
        // been removed is ignored.
        synchronized (elementsLock) {
            for (TrackElement e : elements) {
                if (e.getElementId() == itemId) {
                    e.updateEndFrame(endTime);
                    break;
                }
            }
        }
    }

    void pause() {
        // While paused, ticks keep firing but do not raise totalFrames, and the writer parks after
        // its current chunk.
        pauseStart = System.currentTimeMillis();
        paused = true;
        // Each element records when the pause began, for setElapsed to measure the pause length on
        // resume.
        synchronized (elementsLock) {
            for (TrackElement e : elements) {
                e.setPauseOffset(pauseStart);
            }
        }

    }

    /**
     * Mixes one 512-sample chunk from each track with a shared adaptive gain.
     */
    private short[] mixSamples(List<Short[]> tracks) {
        short[] mixed = new short[FRAME_SIZE / 2];
        for (int j = 0; j < mixed.length; j++) {
            // A single track is copied unchanged and is not affected by gain.
            if (tracks.size() == 1) {
                mixed[j] = tracks.get(0)[j];
                continue;
            }
            int sum = 0;
            for (Short[] track : tracks) {
                double d = sum + track[j];
                // The running sum is rescaled after each track is added, so earlier tracks are
                // scaled once per later track. gain is a field, so an attenuation carries over to
                // later samples and later chunks.
                sum = (int) (d * gain);
                if (sum > PCM_MAX) {
                    // Example: two tracks at 20000 with gain 1 give 40000, so gain becomes 32767 /
                    // 40000 ≈ 0.819 and the sum is clamped to 32767. The negative branch works the
                    // same way, since PCM_MIN divided by a negative sum is also positive and below
                    // 1.
                    gain = PCM_MAX / (double) sum;
                    sum = PCM_MAX;
                }
                if (sum < PCM_MIN) {
                    gain = PCM_MIN / (double) sum;
                    sum = PCM_MIN;
                }
                if (gain < 1) {
                    // After each track, gain moves 1/32 of the way back to 1, for example 0.819 to
                    // about 0.825, so the volume recovers gradually.
                    gain = gain + (1 - gain) / 32;
                }
            }
            mixed[j] = (short) sum;
        }
        return mixed;
    }

    void addElement(StreamRecord src) {
        // An element added during recording is measured from the same startTime and is picked up
        // by the writer's next snapshot.
        TrackElement e = new TrackElement(src);
        e.begin(startTime);
        synchronized (elementsLock) {
            elements.add(e);
        }
    }

    /**
     * Writes dest as a WAV file: a header from WavWriter for length / 4 stereo frames, then the
     * source PCM copied in one-second blocks, optionally faded in and out.
     */
    private void copyWav(File dest, File src, boolean fade) throws IOException {
        FileOutputStream copyOut = null;
        FileChannel copyOutChannel = null;
        FileChannel copyInChannel = null;
        FileInputStream copyIn = null;
        ByteBuffer copyBuffer = null;
        try {
            copyOut = new FileOutputStream(dest);
            copyIn = new FileInputStream(src);
            copyInChannel = copyIn.getChannel();
            copyOutChannel = copyOut.getChannel();
            long length = copyInChannel.size();

            int framesLength = (int) (length / 4);
            // One second of stereo 16-bit audio is 2 × 2 × 44100 = 176400 bytes, used both for the
            // read buffer and the working array.
            copyBuffer = ByteBuffer.allocate(PcmFormat.PCM_16BIT.getBytesPerSample() * CHANNELS * SAMPLE_RATE);
            byte[] data = new byte[PcmFormat.PCM_16BIT.getBytesPerSample() * CHANNELS * SAMPLE_RATE];
            copyBuffer.put(WavWriter.createHeader(SAMPLE_RATE, CHANNELS, framesLength));
            copyBuffer.flip();
            copyOutChannel.write(copyBuffer);

            // The fade length is in bytes: a source of at least (44100 × 4) × 2 × 2 = 705600 bytes
            // (4 s) fades over 352800 bytes (2 s) at each end; a shorter one fades over a quarter
            // of its length. For example, a 1 s source of 176400 bytes fades over 44100 bytes.
            int fadedCount = length < (SAMPLE_RATE * 4) * 2 * 2 ? ((int) length / 4) : (SAMPLE_RATE * 4) * 2;
            // cursor is the byte offset within the PCM data where the fade-out begins.
            long cursor = length - fadedCount;
            //[0]为淡入进度，[1]为淡出进度
            int[] fadeProgress = new int[2];
            long readLength = 0;
            while (true) {
                copyBuffer.clear();
                int flag = copyInChannel.read(copyBuffer);
                if (flag == -1) break;
                else copyBuffer.flip();
                // The last block is usually short, so a smaller array is taken and only the bytes
                // actually read are processed and written.
                if (copyBuffer.remaining() < data.length) {
                    data = new byte[copyBuffer.remaining()];
                    copyBuffer.get(data);
                } else copyBuffer.get(data);
                // readLength counts PCM bytes only, not the header; the block's range within the
                // PCM stream is passed to applyFade.
                readLength += data.length;
                if (fade) {
                    data = applyFade(readLength - data.length, readLength, cursor, fadeProgress, fadedCount, data);
                }
                copyBuffer.clear();
                copyBuffer.put(data);
                copyBuffer.flip();
                copyOutChannel.write(copyBuffer);


            }
            // On the normal path the streams are closed here and the last close error is rethrown;
            // the finally block then repeats the closes, which find them already closed, so the
            // files are also released when the copy loop throws.
            IOException ioExceptionToThrow = null;
            try {
                copyOut.flush();
            } catch (IOException e) {
                ioExceptionToThrow = e;
            }
            try {
                copyOut.close();
            } catch (IOException e) {
                ioExceptionToThrow = e;
            }
            try {
                copyIn.close();
            } catch (IOException e) {
                ioExceptionToThrow = e;
            }
            if (copyInChannel != null)
                try {
                    copyInChannel.close();
                } catch (IOException e) {
                    ioExceptionToThrow = e;
                }
            if (copyOutChannel != null)
                try {
                    copyOutChannel.close();
                } catch (IOException e) {
                    ioExceptionToThrow = e;
                }
            if (copyBuffer != null) copyBuffer.clear();

            if (ioExceptionToThrow != null) throw ioExceptionToThrow;
        } finally {
            IOException ioExceptionToThrow = null;
            if (copyOut != null) {
                try {
                    copyOut.flush();
                } catch (IOException e) {
                    ioExceptionToThrow = e;
                }
                try {
                    copyOut.close();
                } catch (IOException e) {
                    ioExceptionToThrow = e;
                }
            }
            if (copyIn != null)
                try {
                    copyIn.close();
                } catch (IOException e) {
                    ioExceptionToThrow = e;
                }
            if (copyInChannel != null) {
                try {
                    copyInChannel.close();
                } catch (IOException e) {
                    ioExceptionToThrow = e;
                }
            }
            if (copyOutChannel != null) {
                try {
                    copyOutChannel.close();
                } catch (IOException e) {
                    ioExceptionToThrow = e;
                }
            }
            if (copyBuffer != null) copyBuffer.clear();
            if (ioExceptionToThrow != null) throw ioExceptionToThrow;
        }

    }

    void stop(long endTime, RecordStateListener rsl) {
        // The listener stored here receives MSG_FINISHED or MSG_ERROR from the writer.
        this.listener = rsl;
        // Resuming first adds the current pause to pausedTotal and unparks the writer, so it can
        // reach its end check.
        if (paused) resume();
        // Unpaused elapsed milliseconds become chunks. For example, 10,000 ms gives 441000 samples
        // × 4 = 1,764,000 bytes, / 1024 = 1722, plus 1 = 1723 chunks.
        totalFrames.set((int) ((endTime - pausedTotal - startTime) / 1000.0 * SAMPLE_RATE) * 2 * 2 / FRAME_SIZE + 1);
        // endTime is set after the final count, so a writer that sees endTime set already has its
        // last target. A nonzero endTime also stops the tick handler from adding chunks or
        // rescheduling.
        this.endTime = endTime;
        wakeWriter();
    }

    void setElementVolume(int elementId, int volume) {
        // The volume goes to the first matching element's StreamRecord through switchSegment,
        // which getVolume later reads back through getVolumeAt.
        synchronized (elementsLock) {
            for (TrackElement e : elements) {
                if (e.getElementId() == elementId) {
                    e.setVolume(volume);
                    break;
                }
            }
        }
    }


    /**
     * 保存录制录制的音频。
     *
     * @param recordName 录制文件名
     * @param isEaseIn   是否淡入淡出
     */
    public void saveRecord(String recordName, boolean isEaseIn) {
        // Runs on the shared executor and always posts one MSG_SAVED to the handler; msg.obj holds
        // the MediaStore Uri, or null when there was no temp file or any step threw.
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = RecordHandler.MSG_SAVED;
                File record = null;
                try {
                    // The temp file is complete only after the writer has posted MSG_FINISHED,
                    // because outputPath is assigned as soon as the writer opens the file.
                    record = new File(CacheDirs.recordTempDir(MyApp.getAppContext()) + File.separator + recordName);
                    if (null != outputPath) {
                        // ".wav" adds a header; ".mp3" encodes with LameUtil. Any other extension
                        // writes nothing, but publishToMediaStore is still called with the target
                        // file.
                        if (recordName.endsWith(".wav")) {
                            copyWav(record, new File(outputPath), isEaseIn);
                        } else if (recordName.endsWith(".mp3")) {
                            encodeToMp3(record, new File(outputPath), isEaseIn);
                        }

                        msg.obj = CacheDirs.publishToMediaStore(record);
                        Bundle b = new Bundle();
                        b.putString(RecordHandler.FILE_NAME_KEY, recordName);
                        msg.setData(b);
                    } else {
                        msg.obj = null;
                    }

                } catch (Exception e) {
                    msg.obj = null;
                    Logger.error("saveRecord error.", e);
                } finally {
                    // Both the cached target file and the raw temp file are deleted whether the
                    // save worked or not, so a recording can be saved only once.
                    if (null != record) {
                        MediaFileHelper.delete(record);
                    }
                    MediaFileHelper.delete(outputPath);

                    msg.sendToTarget();
                }
            }
        });
    }

    public void deleteTempFile() {
        // Discards the raw recording without saving it.
        if (null != outputPath) {
            MediaFileHelper.delete(outputPath);
        }
    }

    private void addElements(List<StreamRecord> unitItems) {
        // Each element is built and offset from startTime before it is added under the lock.
        for (StreamRecord item : unitItems) {
            TrackElement e = new TrackElement(item);
            e.begin(startTime);
            synchronized (elementsLock) {
                elements.add(e);
            }
        }
    }

    /**
     * Static and holding only a WeakReference, so pending delayed ticks do not keep the recorder
     * reachable; once the recorder is collected, messages are dropped.
     */
    private static class RecordHandler extends Handler {
        private static final String FILE_NAME_KEY = "BUNDLE_KEY_FILE_NAME";
        private static final int MSG_TICK = 1;
        private static final int MSG_FINISHED = 2;
        private static final int MSG_SAVED = 3;
        private static final int MSG_ERROR = 4;
        private WeakReference<AudioRecorder> recorderRef;

        RecordHandler(AudioRecorder recorder) {
            this.recorderRef = new WeakReference<>(recorder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null != recorderRef && null != recorderRef.get()) {
                AudioRecorder r = recorderRef.get();
                switch (msg.what) {
                    case MSG_TICK:
                        // A tick after stop() ends the one-second tick chain.
                        if (r.endTime != 0) break;
                        // While paused the target is not advanced; the writer is parked on
                        // pauseLock, so the writeLock notify does not wake it.
                        if (!r.paused) {
                            r.totalFrames.set(r.totalFrames.get() + TICK_FRAMES);
                        }
                        r.wakeWriter();
                        // Each tick is scheduled one second after the previous one was handled, so
                        // this clock can drift, while stop() sets the final count from wall-clock
                        // time.
                        sendEmptyMessageDelayed(MSG_TICK, 1000);
                        break;
                    case MSG_FINISHED:
                        if (null != r.listener) r.listener.onFinished();
                        break;

                    case MSG_SAVED:
                        Uri uriCallback = (Uri) msg.obj;
                        // When the save failed, no bundle was set, and getData returns an empty
                        // Bundle, so fileName is null.
                        String fileName = msg.getData().getString(FILE_NAME_KEY);
                        if (r.saveListener != null)
                            r.saveListener.onSaved(uriCallback, fileName);
                        break;

                    case MSG_ERROR:
                        if (null != r.listener) r.listener.onError();
                        break;
                }
            }


        }
    }

    /**
     * Playback cursor over one source's decoded PCM file, counted in 1024-byte chunks on the
     * recording's timeline. delayFrames is how many chunks pass before the source starts, and
     * lateFrames is how many chunks of the source to skip when it began before the recording.
     * endFrame of -1 means no end limit, and currentFrame advances once per chunk delivered.
     */
    private static class TrackElement {
        private long startTime = 0;
        private long delayFrames = 0;
        private long endFrame = -1;
        private long currentFrame = 0;
        private long lateFrames = 0;
        private long elapsed = 0;
        private long pauseOffset = 0;
        private File file;
        private StreamRecord item;
        private ByteBuffer buffer;

        TrackElement(StreamRecord item) {
            this.item = item;
        }

        /**
         * Example: a source starting 500 ms after the recording gives 0.5 × 44100 = 22050 samples
         * × 4 = 88200 bytes, / 1024 = 86, then minus one gives 85. lateFrames is derived the same
         * way for sources that started earlier.
         */
        private void begin(long startTime) {
            this.startTime = startTime;
            if (item.getStartTime() > startTime) {
                delayFrames = (int) ((item.getStartTime() - startTime) / 1000.0 * SAMPLE_RATE) * 2 * 2 / FRAME_SIZE;
            } else {
                lateFrames = (int) ((startTime - item.getStartTime()) / 1000.0 * SAMPLE_RATE) * 2 * 2 / FRAME_SIZE;
            }

            delayFrames = delayFrames > 0 ? delayFrames - 1 : delayFrames;
            lateFrames = lateFrames > 0 ? lateFrames - 1 : lateFrames;
            // currentFrame starts at delayFrames, which keeps it on the recording's timeline for
            // getVolume and for the endFrame comparisons.
            currentFrame = delayFrames;
        }

        /**
         * Decoded PCM is cached at a path from CacheDirs and reused when it already exists. A
         * source with an empty resource path is decoded from its raw resource descriptor using the
         * asset's offset and length; otherwise it is decoded from the path.
         */
        private File decodeToFile() {
            String fileName = CacheDirs.decodedAudioPath(item, MyApp.getAppContext());
            File decodedRes = new File(fileName);
            if (!decodedRes.exists()) {
                AudioDecoder ad = new AudioDecoder(CHANNELS, BYTES_PER_SAMPLE, SAMPLE_RATE);
                try {
                    if (TextUtils.isEmpty(item.getResPath())) {
                        AssetFileDescriptor afd = MyApp.getAppContext().getResources().openRawResourceFd(item.getResRawId());
                        ad.decode(afd.getFileDescriptor(), fileName, afd.getStartOffset(), afd.getLength());
                    } else {
                        ad.decode(item.getResPath(), fileName);
                    }
                } catch (DecodeException de) {
                    de.printStackTrace();
                    // A decode failure returns null, which nextChunk turns into an IOException
                    // that ends the recording.
                    return null;
                }
            }

            return decodedRes;
        }

        long getDelayFrames() {
            return delayFrames;
        }

        int getElementId() {
            return item.getStreamId();
        }

        void setPauseOffset(long pauseOffset) {
            this.pauseOffset = pauseOffset;
        }

        /**
         * elapsed is the length of the latest pause, measured from the offset set when that pause
         * began.
         */
        void setElapsed(long now) {
            this.elapsed = now - pauseOffset;
        }

        void updateEndFrame(long endTime) {
            this.item.setEndTime(endTime);
            // Example: an end time 3000 ms after startTime with no pause gives 132300 samples × 4
            // = 529200 bytes, / 1024 = 516, plus 1 = 517, so the element stops once currentFrame
            // reaches 517.
            this.endFrame = (int) ((this.item.getEndTime() - elapsed - startTime)
                    / 1000.0 * SAMPLE_RATE) * 2 * 2 / FRAME_SIZE + 1;
        }

        void setVolume(int volume) {
            this.item.switchSegment(volume);
        }

        /**
         * 从音轨片段中读入一帧byte数据。
         *
         * @return 一个FRAME 的byte数据
         * @throws IOException
         */
        public byte[] nextChunk() throws IOException {
            // Returns the next 1024 bytes of this source, or null once it has ended. The file is
            // decoded and loaded lazily on the first call, and an empty or failed decode throws.
            FileInputStream in = null;
            FileChannel inChannel = null;
            try {
                if (null == file) {
                    file = decodeToFile();
                    if (null == file) {
                        throw new IOException("decodeElement fail!");
                    }
                    if (file.length() == 0) {
                        throw new IOException("decodeElement fail!");
                    }
                    // A non-looping source whose skipped part covers its whole length yields
                    // nothing, so it is removed at once.
                    if (!item.isLooping() && lateFrames >= file.length() / FRAME_SIZE + 1) {
                        return null;
                    }
                }
                if (endFrame != -1 && currentFrame >= endFrame) return null;
                // The whole decoded file is held in memory after the first load; only the channel
                // opened here is closed afterwards.
                if (null == buffer) {
                    in = new FileInputStream(file);
                    inChannel = in.getChannel();
                    if (!item.isLooping()) {
                        // For non-looping sources this replaces any endFrame set earlier with
                        // delayFrames plus the file's length in chunks, plus one.
                        endFrame = delayFrames + inChannel.size() / FRAME_SIZE + 1;
                    }
                    buffer = ByteBuffer.allocate((int) inChannel.size());
                    // Each successful read is followed by a rewind, so when the channel reports
                    // end of file the position is back at 0 with the limit at the file size.
                    while (inChannel.read(buffer) > 0) {
                        buffer.rewind();
                    }
                    if (lateFrames != 0) {
                        long size = file.length();
                        if (lateFrames * FRAME_SIZE <= size) {
                            buffer.position((int) lateFrames * FRAME_SIZE);
                        } else if (lateFrames * FRAME_SIZE > size) {
                            // Only looping sources get here, since a non-looping one this far
                            // behind returned null earlier. Example: a 100000-byte file with
                            // lateFrames 200 starts at 204800 % 100000 = 4800.
                            buffer.position((int) ((lateFrames * FRAME_SIZE) % size));
                        }
                    }
                }
                byte[] b = new byte[FRAME_SIZE];
                int pos = 0;
                do {
                    // A looping source wraps to its start mid-chunk; a non-looping one stops,
                    // leaving the rest of b as zeros, which is silence.
                    if (!buffer.hasRemaining()) {
                        if (item.isLooping()) {
                            buffer.rewind();
                        } else break;
                    }
                    if (buffer.remaining() > FRAME_SIZE - pos) {
                        buffer.get(b, pos, FRAME_SIZE - pos);
                        pos = FRAME_SIZE;
                    } else {
                        int n = buffer.remaining();
                        buffer.get(b, pos, n);
                        pos += n;
                    }
                } while (pos < FRAME_SIZE);
                currentFrame++;
                // After the last chunk, clear only resets the buffer; the next call returns null
                // at the endFrame check before reading it.
                if (endFrame != -1 && currentFrame >= endFrame) {
                    buffer.clear();
                }
                return b;
            } finally {
                if (inChannel != null) {
                    try {
                        inChannel.close();
                    } catch (Exception e) {
                        Logger.error("channel.close() error.", e);
                    }
                }
            }
        }

        float getVolume() {
            // Converts the cursor back to milliseconds, at 4 bytes per stereo frame. Example:
            // currentFrame 172 gives 172 × 1024 / 4 = 44032 frames, about 998 ms after startTime.
            long time = startTime + (long) ((double) currentFrame * FRAME_SIZE
                    / CHANNELS / BYTES_PER_SAMPLE * 1000 / SAMPLE_RATE);
            // getVolumeAt is read as a percentage and turned into a factor, so 50 gives 0.5.
            return (float) item.getVolumeAt(time) / 100;
        }
    }

    public interface RecordStateListener {
        void onFinished();

        void onError();
    }

    public interface SaveListener {
        void onSaved(Uri uri, String filename);
    }

    /**
     * Pairs a sample width in bytes with the matching AudioFormat encoding constant; only
     * PCM_16BIT is used here.
     */
    public enum PcmFormat {
        PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT),
        PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);

        private int bytesPerSample;
        private int encoding;

        PcmFormat(int bytesSample, int encoding) {
            this.bytesPerSample = bytesSample;
            this.encoding = encoding;
        }

        public int getEncoding() {
            return encoding;
        }

        public int getBytesPerSample() {
            return bytesPerSample;
        }
    }

    /**
     * Decodes 16-bit samples from byte pairs and scales each by volume; the cast truncates toward
     * zero, so 1001 × 0.5 gives 500.
     */
    private static Short[] bytesToShorts(byte[] inputs, boolean isBigEndian, float volume) {
        if (inputs == null) return null;
        Short[] outputs = new Short[inputs.length / 2];
        for (int i = 0, s = 0; i < outputs.length; i++, s += 2) {
            outputs[i] = (short) (SampleCodec.toShort(inputs[s], inputs[s + 1], isBigEndian) * volume);
        }
        return outputs;
    }


    /**
     * Fades one block spanning bytes [currentStart, currentEnd) of the PCM stream. fadedCount is
     * the fade length in bytes, cursor is where the fade-out begins, and fadeProgress holds sample
     * counters that persist across calls, [0] for fade-in and [1] for fade-out.
     */
    private byte[] applyFade(long currentStart, long currentEnd, long cursor
            , int[] fadeProgress, int fadedCount, byte[] data) {
        byte[] faded = null;
        // A block that falls in the fade-in region gets only fade-in, even if it also reaches past
        // cursor.
        if (currentStart < fadedCount) {
            if (data.length > fadedCount) {
                faded = new byte[fadedCount];
                System.arraycopy(data, 0, faded, 0, fadedCount);
            } else faded = data;
            Short[] shorts = SampleCodec.toShorts(faded, ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN));
            short[] fades = new short[shorts.length];
            for (int i = 0; i < shorts.length; i++) {
                // Gain rises linearly from 0.1 to 1.0 over fadedCount / 2 samples. With fadedCount
                // 352800 that is 176400 samples, so sample 88200 gets 0.1 + 0.45 = 0.55. This
                // local gain shadows the mixing field and leaves it unchanged.
                float gain = 0.1F + ((float) fadeProgress[0] * 0.9F) / (float) (fadedCount / 2);
                fades[i] = (short) (shorts[i] * gain);
                fadeProgress[0]++;
            }
            byte[] results = SampleCodec.toBytes(fades, ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN));
            // When only the head of the block was faded, the result is copied back over the start
            // of data.
            if (results.length != data.length) {
                System.arraycopy(results, 0, data, 0, results.length);
            } else data = results;
        } else if (currentStart >= cursor || currentEnd > cursor) {
            if (currentStart >= cursor) {
                if (data.length > fadedCount) {
                    faded = new byte[fadedCount];
                    System.arraycopy(data, data.length - fadedCount, faded, 0, fadedCount);
                } else faded = data;
            } else if (currentStart < cursor && currentEnd > cursor) {
                int tail = (int) (currentEnd - cursor);
                faded = tail > data.length ? data : new byte[tail];
                if (tail <= data.length)
                    System.arraycopy(data, data.length - tail, faded, 0, tail);
            }
            if (null == faded) return data;
            Short[] shorts = SampleCodec.toShorts(faded, ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN));
            short[] fades = new short[shorts.length];
            for (int i = 0; i < shorts.length; i++) {
                // Gain falls linearly from 1 over fadedCount / 2 samples and is held at a floor of
                // 0.1.
                float gain = 1 - ((float) fadeProgress[1]) / (float) (fadedCount / 2);
                if (gain < 0.1) gain = 0.1F;
                fades[i] = (short) (shorts[i] * gain);
                fadeProgress[1]++;
            }
            byte[] results = SampleCodec.toBytes(fades, ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN));
            // The faded part is copied back over the end of data, since fade-out applies to the
            // tail.
            if (results.length != data.length) {
                System.arraycopy(results, 0, data, data.length - results.length, results.length);
            } else data = results;
        }

        return data;
    }

    /**
     * Swaps each 2-byte sample with the following 2-byte sample in place, so [L0 L1 R0 R1] becomes
     * [R0 R1 L0 L1]. An array whose length is not a multiple of 4 is left unchanged.
     */
    private void swapChannelPairs(byte[]bytes){
        byte[] p1 = new byte[2];
        byte[] p2 = new byte[2];
        if(bytes.length %4 != 0){
            return ;
        }

        for( int i = 0; i < bytes.length; i += 4){
            p1[0] = bytes[i]; p1[1] = bytes[i+1];
            p2[0] = bytes[i+2]; p2[1] = bytes[i+3];

            bytes[i+0] = p2[0];
            bytes[i+1] = p2[1];

            bytes[i+2] = p1[0];
            bytes[i+3] = p1[1];
        }
    }

    /**
     * Encodes PCM to AAC in an MPEG-4 container: one-second blocks, optionally faded, are fed to
     * MediaCodec in pieces that fit its input buffers. Output is muxed into a temp file, which is
     * then copied to targetFile.
     */
    public void encodeToAac(File targetFile, File src, boolean isEaseIn) throws IOException {
        String encodedTempFile = null;
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, CHANNELS);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        FileInputStream wavIn = null;
        FileOutputStream aacOut = null;
        FileChannel wavInChannel = null;
        FileChannel aacOutChannel = null;
        MediaMuxer muxer = null;
        FileInputStream aacIn = null;
        FileChannel aacInChannel = null;
        ByteBuffer buff = null;
        try {
            String tempName = targetFile.getName() + ".temp";
            encodedTempFile = CacheDirs.recordTempDir(MyApp.getAppContext()) + File.separator + tempName;
            //编码结果写入m4a容器
            muxer = new MediaMuxer(encodedTempFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            wavIn = new FileInputStream(src);
            wavInChannel = wavIn.getChannel();
            long length = wavInChannel.size();
            buff = ByteBuffer.allocate(SAMPLE_RATE * 2 * 2);
            byte[] chunk = new byte[SAMPLE_RATE * 2 * 2];


            int fadedCount = length < (SAMPLE_RATE * 4) * 2 * 2 ? ((int) length / 4) : (SAMPLE_RATE * 4) * 2;
            long cursor = length - fadedCount;
            //[0]为淡入进度，[1]为淡出进度
            int[] fadeProgress = new int[2];
            long readLength = 0;
            //chunk中已送入编码器的字节数
            int fed = chunk.length;
            boolean inputEnded = false;
            int track = -1;
            for (; ; ) {
                if (fed == chunk.length && !inputEnded) {
                    buff.clear();
                    if (wavInChannel.read(buff) == -1) {
                        //数据读完，通知编码器输入结束
                        int index = codec.dequeueInputBuffer(100);
                        if (index >= 0) {
                            codec.queueInputBuffer(index, 0, 0, readLength / 4 * 1000000 / SAMPLE_RATE, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputEnded = true;
                        }
                    } else {
                        buff.flip();
                        if (buff.remaining() < chunk.length) {
                            chunk = new byte[buff.remaining()];
                            buff.get(chunk);
                        } else buff.get(chunk);
                        readLength += chunk.length;
                        if (isEaseIn) {
                            chunk = applyFade(readLength - chunk.length, readLength, cursor, fadeProgress, fadedCount, chunk);
                        }
                        fed = 0;
                    }
                }

                //一秒的数据可能大于编码器的输入缓冲区，分多次送入
                if (fed < chunk.length) {
                    int inputBufferIndex = codec.dequeueInputBuffer(100);
                    if (inputBufferIndex >= 0) {
                        inputBuffers[inputBufferIndex].clear();
                        int n = Math.min(chunk.length - fed, inputBuffers[inputBufferIndex].remaining());
                        inputBuffers[inputBufferIndex].put(chunk, fed, n);
                        // Timestamps come from the bytes fed so far: 4 bytes per frame, so 176400
                        // bytes is 44100 frames, which is 1,000,000 µs.
                        long presentationTimeUs = (readLength - chunk.length + fed) / 4 * 1000000 / SAMPLE_RATE;
                        codec.queueInputBuffer(inputBufferIndex, 0, n, presentationTimeUs, 0);
                        fed += n;
                    }
                }

                int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 100);
                if (outputBufferIndex >= 0) {
                    // Codec-config buffers are not written, since the muxer gets that data through
                    // addTrack with the output format.
                    if (bufferInfo.size > 0 && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        outputBuffers[outputBufferIndex].position(bufferInfo.offset);
                        outputBuffers[outputBufferIndex].limit(bufferInfo.offset + bufferInfo.size);
                        muxer.writeSampleData(track, outputBuffers[outputBufferIndex], bufferInfo);
                    }
                    codec.releaseOutputBuffer(outputBufferIndex, false);
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The muxer starts only once the encoder reports its output format, which
                    // gives the track index that sample writes use.
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                }
                // The loop ends when the encoder's output carries the end-of-stream flag.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }

            muxer.stop();
            codec.stop();
            codec.release();
            aacOut = new FileOutputStream(targetFile);
            aacIn = new FileInputStream(encodedTempFile);
            aacInChannel = aacIn.getChannel();
            aacOutChannel = aacOut.getChannel();
            for (; ; ) {
                buff.clear();
                if (aacInChannel.read(buff) == -1) {
                    break;
                }
                buff.flip();
                aacOutChannel.write(buff);
            }
        } finally {
            IOException ioExceptionToThrow = null;
            if (muxer != null) muxer.release();
            if (wavIn != null)
                try {
                    wavIn.close();
                } catch (IOException e) {
                    ioExceptionToThrow = e;
                }
            if (wavInChannel != null) {
                try {
                    wavInChannel.close();
                } catch (IOException e) {
                    ioExceptionToThrow = e;
                }
            }
            if (buff != null) buff.clear();
            // 关闭从临时文件复制到目标文件时使用的流
            if (aacIn != null)
                try {
                    aacIn.close();
                } catch (IOException e) {
                    ioExceptionToThrow = e;
                }
            if (aacInChannel != null) {
                try {
                    aacInChannel.close();
                } catch (IOException e) {
                    ioExceptionToThrow = e;
                }
            }
            if (aacOut != null) {
                try {
                    aacOut.close();
                } catch (IOException e) {
                    ioExceptionToThrow = e;
                }
            }
            if (aacOutChannel != null) {
                try {
                    aacOutChannel.close();
                } catch (IOException e) {
                    ioExceptionToThrow = e;
                }
            }
            // deleteOnExit only registers the source for deletion when the VM exits.
            src.deleteOnExit();
            if (ioExceptionToThrow != null) {
                throw ioExceptionToThrow;
            }
        }
    }

    /**
     * Encodes interleaved stereo PCM to MP3 with LameUtil, chunk by chunk with optional fade;
     * saveRecord passes the headerless temp file.
     */
    private void encodeToMp3(File targetFile, File wavFile, boolean fade) throws IOException {
        Logger.debug("");
        FileInputStream wavIn = null;
        FileOutputStream mp3Out = null;
        FileChannel wavInChannel = null;
        FileChannel mp3OutChannel = null;
        ByteBuffer buff = null;
        try {
            mp3Out = new FileOutputStream(targetFile);
            wavIn = new FileInputStream(wavFile);
            wavInChannel = wavIn.getChannel();
            mp3OutChannel = mp3Out.getChannel();
            long length = wavInChannel.size();
            LameUtil.init(SAMPLE_RATE, CHANNELS, SAMPLE_RATE, MP3_BITRATE, MP3_QUALITY);
            //mp3编码输出缓冲区
            byte[] encoded = new byte[8480];
            // The chunk size comes from computeBufferSize, 8960 bytes in the traced case, always a
            // multiple of 4 bytes, so each chunk holds whole left/right pairs.
            int bufferSize = computeBufferSize();
            buff = ByteBuffer.allocate(bufferSize);
            byte[] chunk = new byte[bufferSize];
            int fadedCount = length < (SAMPLE_RATE * 4) * 2 * 2 ? ((int) length / 4) : (SAMPLE_RATE * 4) * 2;
            long cursor = length - fadedCount;
            //[0]为淡入进度，[1]为淡出进度
            int[] fadeProgress = new int[2];

            long readLength = 0;
            for (; ; ) {
                buff.clear();
                if (wavInChannel.read(buff) == -1) {
                    break;
                } else {
                    buff.flip();
                }
                if (buff.remaining() < chunk.length) {
                    chunk = new byte[buff.remaining()];
                    buff.get(chunk);
                } else buff.get(chunk);
                readLength += chunk.length;
                if (fade) {
                    chunk = applyFade(readLength - chunk.length, readLength, cursor, fadeProgress, fadedCount, chunk);
                }

                //左右声道交错存放，拆分为两个声道
                short[] left = new short[chunk.length / 2 / 2];
                // Even sample indexes are left and odd ones right: bytes 0-1 go to left[0], bytes
                // 2-3 to right[0], bytes 4-5 to left[1].
                short[] right = new short[chunk.length / 2 / 2];
                int sampleCount = chunk.length / 2;
                for (int i = 0; i < sampleCount; i++) {
                    short sample = SampleCodec.toShort(chunk[i * 2], chunk[i * 2 + 1]
                            , ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN));
                    if (i % 2 == 0) {
                        left[i / 2] = sample;
                    } else {
                        right[i / 2] = sample;
                    }
                }
                // bufferSize is reused here as the number of samples per channel in this chunk.
                bufferSize = sampleCount / 2;
                int encodedSize = LameUtil.encode(left, right, bufferSize, encoded);
                if (encodedSize > 0) {
                    ByteBuffer mp3Chunk = ByteBuffer.allocate(encodedSize);
                    mp3Chunk.put(encoded, 0, encodedSize);
                    mp3Chunk.flip();
                    mp3OutChannel.write(mp3Chunk);
                }
            }


            // flush writes out whatever audio LameUtil still holds after the last chunk.
            int encodedSize = LameUtil.flush(encoded);
            if (encodedSize > 0) {
                ByteBuffer mp3Chunk = ByteBuffer.allocate(encodedSize);
                mp3Chunk.put(encoded, 0, encodedSize);
                mp3Chunk.flip();
                mp3OutChannel.write(mp3Chunk);
            }
            Logger.debug("");
        } finally {
            IOException ioExceptionToThrow = null;
            if (mp3Out != null) {
                try {
                    mp3Out.flush();
                } catch (IOException e) {
                    ioExceptionToThrow = e;
                }
                try {
                    mp3Out.close();
                } catch (IOException e) {
                    ioExceptionToThrow = e;
                }
            }
            if (wavIn != null)
                try {
                    wavIn.close();
                } catch (IOException e) {
                    ioExceptionToThrow = e;
                }
            if (wavInChannel != null) {
                try {
                    wavInChannel.close();
                } catch (IOException e) {
                    ioExceptionToThrow = e;
                }
            }
            if (mp3OutChannel != null) {
                try {
                    mp3OutChannel.close();
                } catch (IOException e) {
                    ioExceptionToThrow = e;
                }
            }
            if (buff != null) buff.clear();
            if (ioExceptionToThrow != null) {
                throw ioExceptionToThrow;
            }
        }
    }
}
