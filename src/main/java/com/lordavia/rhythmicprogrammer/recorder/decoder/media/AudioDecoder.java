/*
 * Turns a sample file, or a byte range of a descriptor, into a raw 16-bit PCM file at the rate and
 * channel count given to the constructor. decode reads the range once to check for a RIFF/WAVE
 * header; WAV data is parsed by hand, and anything else goes through the platform extractor and
 * decoder. Both paths yield float samples in about -1..1 laid out [channel][frame], plus the
 * source channel count and rate in a two-slot array. convert then mixes and linearly resamples
 * them, and the shorts are written in the device's native byte order.
 */
package com.lordavia.rhythmicprogrammer.recorder.decoder.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.lordavia.rhythmicprogrammer.recorder.codec.error.DecodeException;
import com.lordavia.rhythmicprogrammer.recorder.codec.pcm.SampleCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes a sample to raw 16-bit PCM in the recorder's channel count and sample rate, in the
 * device's byte order. WAV files are read directly; other formats go through MediaExtractor and
 * MediaCodec.
 */
public class AudioDecoder {
    /**
     * How long each codec buffer dequeue waits, in microseconds, before the loop turns to the
     * other side.
     */
    private static final long TIMEOUT_US = 10000;
    private final int channels;
    private final int sampleRate;

    /**
     * bytesPerSample is only checked, not kept; everything downstream produces shorts, so any
     * other width is refused at once.
     */
    public AudioDecoder(int channels, int bytesPerSample, int sampleRate) {
        if (bytesPerSample != 2) {
            throw new IllegalArgumentException("only 16-bit output is supported");
        }
        this.channels = channels;
        this.sampleRate = sampleRate;
    }

    public void decode(String inputPath, String outputPath) throws DecodeException {
        try (FileInputStream in = new FileInputStream(inputPath)) {
            decode(in.getFD(), outputPath, 0, new File(inputPath).length());
        } catch (IOException e) {
            throw new DecodeException("cannot read " + inputPath, e);
        }
    }

    public void decode(FileDescriptor fd, String outputPath, long offset, long length) throws DecodeException {
        float[][] source;
        int rate;
        try {
            // The bytes serve WAV parsing; for other formats they only decide the path, and the
            // codec re-reads the same descriptor range itself.
            byte[] bytes = read(fd, offset, length);
            // Out-parameter filled by either reader: slot 0 is the source channel count, slot 1
            // its sample rate.
            int[] format = new int[2];
            source = isWav(bytes) ? readWav(bytes, format) : decodeWithCodec(fd, offset, length, format);
            rate = format[1];
        } catch (IOException e) {
            throw new DecodeException("cannot decode the sample", e);
        }
        short[] pcm = convert(source, rate);
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            // Byte order follows the device, matching the platform's native short order.
            out.write(SampleCodec.toBytes(pcm, ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN)));
        } catch (IOException e) {
            // A write failing part-way leaves no half-written output file behind.
            new File(outputPath).delete();
            throw new DecodeException("cannot write " + outputPath, e);
        }
    }

    /**
     * Moves the descriptor's channel to offset, which moves the shared file position too, then
     * copies at most length bytes; end of file stops it early with fewer bytes.
     */
    private static byte[] read(FileDescriptor fd, long offset, long length) throws IOException {
        FileInputStream in = new FileInputStream(fd);
        in.getChannel().position(offset);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        long left = length;
        int n;
        // Each read asks for no more than what is left, so nothing past offset + length is read.
        while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
            out.write(buffer, 0, n);
            left -= n;
        }
        return out.toByteArray();
    }

    private static boolean isWav(byte[] bytes) {
        // A WAV file has the RIFF id at byte 0 and the WAVE form type at byte 8, so anything under
        // 12 bytes cannot be one.
        return bytes.length >= 12 && new String(bytes, 0, 4).equals("RIFF") && new String(bytes, 8, 4).equals("WAVE");
    }

    /**
     * Reads the samples of a PCM or float WAV file as [channel][frame] in -1..1; format receives
     * the channel count and the sample rate.
     */
    private static float[][] readWav(byte[] bytes, int[] format) throws DecodeException {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int encoding = 0, bits = 0, dataStart = -1, dataLength = 0;
        // Chunks start after the 12-byte RIFF header, and each is a 4-byte id and 4-byte
        // little-endian size before its body.
        int position = 12;
        while (position + 8 <= bytes.length) {
            String id = new String(bytes, position, 4);
            int size = buffer.getInt(position + 4);
            if (id.equals("fmt ")) {
                // fmt body fields sit at fixed offsets: format code at +8, channels at +10, rate
                // at +12, bits per sample at +22.
                encoding = buffer.getShort(position + 8) & 0xffff;
                format[0] = buffer.getShort(position + 10);
                format[1] = buffer.getInt(position + 12);
                bits = buffer.getShort(position + 22);
                // For the extensible format code, the real code is the first two bytes of the
                // subformat GUID, 24 bytes into the body, so extensible PCM or float passes like
                // the plain forms.
                if (encoding == 0xFFFE) {
                    encoding = buffer.getShort(position + 32) & 0xffff;
                }
            } else if (id.equals("data")) {
                dataStart = position + 8;
                // Clamping to the bytes present lets a truncated file decode whatever audio it
                // holds.
                dataLength = Math.min(size, bytes.length - dataStart);
                // Stopping at data ignores later chunks; a fmt chunk placed after data is never
                // read, so the encoding stays 0 and the file is refused.
                break;
            }
            // Bodies are padded to an even length: a 17-byte chunk advances 8 + 17 + 1 = 26 bytes.
            position += 8 + size + (size & 1);
        }
        // Only format code 1 (integer PCM) and 3 (IEEE float) pass; a missing data chunk, zero
        // channels or zero rate is refused.
        if (dataStart < 0 || format[0] < 1 || format[1] < 1 || (encoding != 1 && encoding != 3)) {
            throw new DecodeException("unsupported WAV file");
        }
        int bytesPerSample = bits / 8;
        // Whole frames only: 4000 bytes of 16-bit stereo give 4000 / (2 × 2) = 1000 frames, and a
        // partial last frame is dropped.
        int frames = dataLength / (bytesPerSample * format[0]);
        float[][] samples = new float[format[0]][frames];
        for (int frame = 0; frame < frames; frame++) {
            for (int channel = 0; channel < format[0]; channel++) {
                // Samples are interleaved, so channel c of frame f sits (f × channels + c) sample
                // widths past the data start.
                int at = dataStart + (frame * format[0] + channel) * bytesPerSample;
                samples[channel][frame] = sample(buffer, at, bits, encoding == 3);
            }
        }
        return samples;
    }

    /**
     * Normalises one sample by its bit width; widths other than 8, 16, 24 and 32 throw.
     */
    private static float sample(ByteBuffer buffer, int at, int bits, boolean isFloat) throws DecodeException {
        switch (bits) {
            case 8:
                // 8-bit WAV is unsigned with 128 as silence: 0 maps to -1 and 255 to 127/128.
                return ((buffer.get(at) & 0xff) - 128) / 128f;
            case 16:
                return buffer.getShort(at) / 32768f;
            case 24:
                // The two low bytes are masked and only the top byte keeps its sign, so bytes 00
                // 00 80 give -8388608, or -1.0.
                return ((buffer.get(at) & 0xff) | ((buffer.get(at + 1) & 0xff) << 8) | (buffer.get(at + 2) << 16)) / 8388608f;
            case 32:
                // 32 bits means float when the format code is 3, otherwise a signed int scaled by
                // 2^31.
                return isFloat ? buffer.getFloat(at) : buffer.getInt(at) / 2147483648f;
        }
        throw new DecodeException("unsupported sample size " + bits);
    }

    /**
     * Decodes any other format with the platform codec to 16-bit PCM.
     */
    private static float[][] decodeWithCodec(FileDescriptor fd, long offset, long length, int[] format) throws IOException, DecodeException {
        // Codec and extractor are both released in the finally block, on success or failure.
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(fd, offset, length);
            MediaFormat input = null;
            // The first track whose MIME type starts with audio/ is selected, and the loop ends
            // once input is set.
            for (int i = 0; i < extractor.getTrackCount() && input == null; i++) {
                MediaFormat candidate = extractor.getTrackFormat(i);
                if (candidate.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    extractor.selectTrack(i);
                    input = candidate;
                }
            }
            if (input == null) {
                throw new DecodeException("no audio track");
            }
            // These track values are provisional; an announced output format replaces them below.
            format[0] = input.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            format[1] = input.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            codec = MediaCodec.createDecoderByType(input.getString(MediaFormat.KEY_MIME));
            codec.configure(input, null, null, 0);
            codec.start();
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            // Feeding and draining alternate in one loop; the only normal exit is an output buffer
            // flagged end-of-stream, and errors leave as exceptions.
            while (true) {
                if (!inputDone) {
                    int index = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(index), 0);
                        // A negative size means the track is exhausted; that last buffer is queued
                        // empty with the end-of-stream flag so the decoder flushes.
                        inputDone = size < 0;
                        codec.queueInputBuffer(index, 0, Math.max(size, 0), extractor.getSampleTime(),
                                inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        extractor.advance();
                    }
                }
                int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // The PCM bytes are in the decoder's output format, which can differ from the
                // track's, so its channel count and rate win.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat output = codec.getOutputFormat();
                    format[0] = output.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    format[1] = output.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                } else if (index >= 0) {
                    byte[] chunk = new byte[info.size];
                    ByteBuffer out = codec.getOutputBuffer(index);
                    // Only info.size bytes from info.offset are valid; the buffer goes back to the
                    // codec right after copying.
                    out.position(info.offset);
                    out.get(chunk);
                    pcm.write(chunk);
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            ByteBuffer buffer = ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.nativeOrder());
            // Output is read as interleaved 16-bit in native order: 8192 bytes of stereo give 8192
            // / 2 / 2 = 2048 frames.
            int frames = buffer.capacity() / 2 / format[0];
            float[][] samples = new float[format[0]][frames];
            for (int frame = 0; frame < frames; frame++) {
                for (int channel = 0; channel < format[0]; channel++) {
                    samples[channel][frame] = buffer.getShort((frame * format[0] + channel) * 2) / 32768f;
                }
            }
            return samples;
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    /**
     * Mixes or copies channels to the target count and resamples linearly to the target rate.
     */
    private short[] convert(float[][] source, int sourceRate) {
        // Both readers give every channel the same length, so channel 0's length is the frame
        // count.
        int sourceFrames = source[0].length;
        // Length scales by the rate ratio, in long so large products cannot overflow int: 44100
        // frames at 44100 Hz become 48000 at 48000 Hz.
        int frames = (int) ((long) sourceFrames * sampleRate / sourceRate);
        short[] pcm = new short[frames * channels];
        for (int frame = 0; frame < frames; frame++) {
            // Each output frame maps back to a fractional source position: at 44100 to 48000,
            // frame 1 maps to 0.91875, so index 0 and fraction 0.91875.
            double position = (double) frame * sourceRate / sampleRate;
            int index = (int) position;
            float fraction = (float) (position - index);
            for (int channel = 0; channel < channels; channel++) {
                float value;
                // A mono target averages the first two source channels; otherwise channel i reads
                // source channel i, or the last one when the source has fewer, so mono fills both
                // stereo sides and extra source channels are dropped.
                if (channels == 1 && source.length > 1) {
                    value = (at(source[0], index, fraction) + at(source[1], index, fraction)) / 2;
                } else {
                    value = at(source[Math.min(channel, source.length - 1)], index, fraction);
                }
                // Scaled by 32767 and clamped, so 1.0 gives 32767 and out-of-range float samples
                // saturate instead of wrapping.
                pcm[frame * channels + channel] = (short) Math.max(-32768, Math.min(32767, Math.round(value * 32767)));
            }
        }
        return pcm;
    }

    /**
     * Linear interpolation between index and index + 1, both clamped to the last sample, so frames
     * past the end repeat it.
     */
    private static float at(float[] samples, int index, float fraction) {
        float a = samples[Math.min(index, samples.length - 1)];
        float b = samples[Math.min(index + 1, samples.length - 1)];
        return a + (b - a) * fraction;
    }
}
