/*
 * Checked failure for reading, decoding or writing a sample; the two-argument constructor keeps
 * the underlying I/O cause.
 */
package com.lordavia.rhythmicprogrammer.recorder.codec.error;

/**
 * A sample could not be decoded to PCM.
 */
public class DecodeException extends Exception {
    public DecodeException(String message) {
        super(message);
    }

    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
