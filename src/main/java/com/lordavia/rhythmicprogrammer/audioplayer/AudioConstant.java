/*
 * Holds audio capture constants and computes an AudioRecord buffer size in bytes for mono input
 * that is at least the platform minimum, at least 100 ms of audio, and rounded up to whole
 * 160-sample frames.
 */
package com.lordavia.rhythmicprogrammer.audioplayer;

import android.media.AudioFormat;
import android.media.AudioRecord;

public class AudioConstant {

    public static final int BUFFER_UNIT = 100;

    public static enum PCMFormat {
        /**
         * The first argument is bytes per mono sample, used to convert between bytes and sample
         * counts.
         */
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

    public static final int FRAME_SAMPLES = 160;

    public static int computeBufferSize(int sampleRate, PCMFormat pcmFormat) {
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, pcmFormat.getAudioFormat());

        // Bytes for 100 ms of mono audio
        int bufferSizeBySampleStep =
                sampleRate * pcmFormat.getBytesPerFrame() / 10;

        if (minBufferSize <= bufferSizeBySampleStep) {
            minBufferSize = bufferSizeBySampleStep;
        }

        // Round up to a whole number of FRAME_SAMPLES-sized frames
        int bufferSize = minBufferSize / pcmFormat.getBytesPerFrame();
        // For example, at 44100 Hz with 16-bit audio, 8820 bytes becomes 4410 samples, which
        // leaves a remainder of 90; it is padded to 4480 samples, or 8960 bytes.
        int extra = bufferSize % FRAME_SAMPLES;
        if (extra != 0) {
            return (bufferSize + (FRAME_SAMPLES - extra)) * pcmFormat.getBytesPerFrame();
        }
        // The size already holds a whole number of frames, so the byte size is returned unchanged.
        return minBufferSize;
    }
}
