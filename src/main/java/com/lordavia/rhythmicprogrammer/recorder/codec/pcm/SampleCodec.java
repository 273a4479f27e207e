/*
 * Packs and unpacks 16-bit PCM as byte pairs, with a flag picking big- or little-endian order; the
 * decoder writes its output file through toBytes.
 */
package com.lordavia.rhythmicprogrammer.recorder.codec.pcm;

/**
 * 16-bit PCM samples to and from bytes, in either byte order.
 */
public class SampleCodec {

    public static short toShort(byte first, byte second, boolean bigEndian) {
        // The low byte is masked with 0xff because a byte widens with its sign; big-endian 0x12,
        // 0x34 gives 0x1234.
        return bigEndian
                ? (short) ((first << 8) | (second & 0xff))
                : (short) ((second << 8) | (first & 0xff));
    }

    public static Short[] toShorts(byte[] bytes, boolean bigEndian) {
        // An odd trailing byte is dropped, since the length halves rounding down.
        Short[] shorts = new Short[bytes.length / 2];
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] = toShort(bytes[2 * i], bytes[2 * i + 1], bigEndian);
        }
        return shorts;
    }

    public static byte[] toBytes(short[] shorts, boolean bigEndian) {
        byte[] bytes = new byte[shorts.length * 2];
        for (int i = 0; i < shorts.length; i++) {
            byte high = (byte) (shorts[i] >> 8);
            byte low = (byte) shorts[i];
            bytes[2 * i] = bigEndian ? high : low;
            bytes[2 * i + 1] = bigEndian ? low : high;
        }
        return bytes;
    }
}
