/*
 * Builds the 44-byte header of a 16-bit PCM WAV file and prepends it to raw sample data. The
 * constructor derives blockAlign from the channel count and fills the header right away, so
 * getHeader and toString only read the stored array. convertFile reads a whole raw PCM file into
 * memory, counts its frames, writes the header from createHeader, then copies the samples in
 * fixed-size chunks.
 */
package com.lordavia.rhythmicprogrammer.wav;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class WavWriter{
	private int sampleRate;
	private int channels;
	private long frameCount;
	private int blockAlign;
	private byte[] header;
	public WavWriter(int sampleRate, int channels, long frameCount) {
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.frameCount = frameCount;
		// Two bytes per sample per channel, matching the 16 bits per sample declared in the
		// header; stereo gives 4 bytes per frame.
		blockAlign = (this.channels * 2);
		header = null;
		buildHeader();
	}

	private void buildHeader() {

		byte[] header = new byte[44];

		int pos = 0;

		System.arraycopy("RIFF".getBytes(), 0, header, pos, 4);
		pos += 4;
		// RIFF size is the data size plus the 36 header bytes that follow this field, written low
		// byte first. Example: 44100 Hz stereo with 1000 frames gives 1000 * 4 + 36 = 4036. Only
		// the low four bytes of the long are stored.
		long dataLen = (frameCount * blockAlign) + 36;
		header[pos++] = (byte) (dataLen & 0xFF);
		header[pos++] = (byte) ((dataLen >> 8) & 0xFF);
		header[pos++] = (byte) ((dataLen >> 16) & 0xFF);
		header[pos++] = (byte) ((dataLen >> 24) & 0xFF);

		System.arraycopy("WAVE".getBytes(), 0, header, pos, 4);
		pos += 4;

		System.arraycopy("fmt ".getBytes(), 0, header, pos, 4);
		pos += 4;

		// fmt chunk length 16, followed by format tag 1 for uncompressed PCM.
		System.arraycopy(new byte[] {16, 0, 0, 0}, 0, header, pos, 4);
		pos += 4;

		System.arraycopy(new byte[] {1, 0}, 0, header, pos, 2);
		pos += 2;

		header[pos++] = (byte) (channels & 0xFF);
		header[pos++] = (byte) ((channels >> 8) & 0xFF);

		header[pos++] = (byte) (sampleRate & 0xFF);
		header[pos++] = (byte) ((sampleRate >> 8) & 0xFF);
		header[pos++] = (byte) ((sampleRate >> 16) & 0xFF);
		header[pos++] = (byte) ((sampleRate >> 24) & 0xFF);

		// Byte rate is sampleRate * blockAlign, for example 44100 * 4 = 176400, stored
		// little-endian as 10 B1 02 00.
		int bytesPerSecond = sampleRate * blockAlign;
		header[pos++] = (byte) (bytesPerSecond & 0xFF);
		header[pos++] = (byte) ((bytesPerSecond >> 8) & 0xFF);
		header[pos++] = (byte) ((bytesPerSecond >> 16) & 0xFF);
		header[pos++] = (byte) ((bytesPerSecond >> 24) & 0xFF);

		header[pos++] = (byte) (blockAlign & 0xFF);
		header[pos++] = (byte) ((blockAlign >> 8) & 0xFF);

		// Bits per sample, fixed at 16 to agree with blockAlign.
		System.arraycopy(new byte[] {16, 0}, 0, header, pos, 2);
		pos += 2;

		System.arraycopy("data".getBytes(), 0, header, pos, 4);
		pos += 4;

		// The data chunk size counts sample bytes only: 4000 in the example above.
		dataLen = (frameCount * blockAlign);
		header[pos++] = (byte) (dataLen & 0xFF);
		header[pos++] = (byte) ((dataLen >> 8) & 0xFF);
		header[pos++] = (byte) ((dataLen >> 16) & 0xFF);
		header[pos++] = (byte) ((dataLen >> 24) & 0xFF);

		this.header = header;
	}

	public byte[] getHeader() {
		return header;
	}

	@Override
	public String toString() {
		if (null == header) {
			return "";
		}
		String ret = "";
		boolean newLine = false;
		boolean space = false;
		for (int i = 0; i < header.length; i++) {
			// Prints a space between 4-byte groups and a line break every 32 bytes, so the 44-byte
			// header shows as one line of eight groups and a second line of three.
			newLine = i > 0 && i % 32 == 0;
			space = i > 0 && i % 4 == 0 && !newLine;
			
			if(newLine){
				ret += "\n";
			}
			if(space){
				ret += " ";
			}
			ret += String.format("%02X", header[i]);
		}
		return ret;
	}

	//Utilities
	
	public static byte[] createHeader(int sampleRate, int channels,
			long frameCount) {
		WavWriter w = new WavWriter(sampleRate, channels, frameCount);
		return w.getHeader();
	}

	public static void convertFile(File inFile, File outFile, int channels,
			int sampleRate) throws IOException {
		FileChannel in = new FileInputStream(inFile).getChannel();
		ByteBuffer bytes = ByteBuffer.allocate((int)in.size());

		// Loops until read returns 0 (buffer full) or -1 (end of file); position then equals the
		// number of bytes read.
		while (in.read(bytes) > 0) {
		}
		in.close();

		int dataLen = bytes.position();
		// Counts whole frames, each channels * 2 bytes long.
		int frameCount = dataLen / (channels * 2);
		FileOutputStream out = new FileOutputStream(outFile);
		out.write(createHeader(sampleRate, channels, frameCount));

		// Copies 1024 frames per write. For example, a 5000-byte mono file gives two 2048-byte
		// writes and a 904-byte tail.
		int bufLen = channels * 1024 * 2;
		byte[] buf = new byte[bufLen];
		int remaining = dataLen;

		// Resets position to 0 so that get reads from the first sample; the limit stays at the
		// buffer's capacity.
		bytes.rewind();

		while (remaining >= buf.length) {
			if (bytes.remaining() < buf.length) {
				for (int i = bytes.remaining(); i < buf.length; i++) {
					buf[i] = 0;
				}
				bytes.get(buf, 0, bytes.remaining());
			} else {
				bytes.get(buf);
			}
			out.write(buf);
			remaining -= buf.length;
		}

		if (remaining > 0) {
			if (bytes.remaining() < remaining) {
				for (int i = bytes.remaining(); i < remaining; i++) {
					buf[i] = 0;
				}
				bytes.get(buf, 0, bytes.remaining());
			} else {
				bytes.get(buf, 0, remaining);
			}
			out.write(buf, 0, remaining);
		}

		out.close();
	}

	/**
	 * Swaps the two 2-byte halves of every 4-byte group, so bytes A B C D become C D A B. An array
	 * whose length is not a multiple of 4 is left untouched.
	 */
	private static void swapBytePairs(byte[] data) {
		byte[] tmp1 = new byte[2];
		byte[] tmp2 = new byte[2];
		if (data.length % 4 != 0) {
			return;
		}

		for (int i = 0; i < data.length; i += 4) {
			tmp1[0] = data[i];
			tmp1[1] = data[i + 1];
			tmp2[0] = data[i + 2];
			tmp2[1] = data[i + 3];

			data[i] = tmp2[0];
			data[i + 1] = tmp2[1];
			data[i + 2] = tmp1[0];
			data[i + 3] = tmp1[1];
		}
	}
}
