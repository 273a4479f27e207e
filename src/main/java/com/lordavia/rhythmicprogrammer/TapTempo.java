/*
 * Turns the times of repeated taps into a tempo: tap records the current time, and getBpm averages
 * the gaps between consecutive taps and converts that average to beats per minute.
 */
package com.lordavia.rhythmicprogrammer;

import java.util.ArrayList;

/**
 * 根据点击间隔计算BPM
 */
public class TapTempo {

	private final static Long MILLIS_PER_MINUTE = 60000L;
	public ArrayList<Long> taps = new ArrayList<>();

	private boolean started = false;

	private ArrayList<Long> computeIntervals()
	{
		// 统计间隔
		ArrayList<Long> intervals = new ArrayList<>();

		// n taps give n - 1 gaps, so fewer than two taps leave this list empty.
		for (int i = 0; i < taps.size() - 1; i++) {
			Long interval = taps.get(i + 1) - taps.get(i);
			intervals.add(interval);
		}

		return intervals;
	}

	public void reset() {
		taps.clear();
		started = false;
	}

	public int getBpm() {
		return averageToBpm(computeIntervals());
	}

	public boolean isStarted() {
		return started;
	}

	public void tap() {
		// 创建点击
		Long tap = System.currentTimeMillis();
		taps.add(tap);
		started = true;
	}

	private int averageToBpm(ArrayList<Long> intervals) {
		Long averageInterval = 0L;

		for (Long interval : intervals) {
			averageInterval += interval;
		}
		// An empty list makes this a division by zero, so getBpm needs at least two taps. For
		// example, taps at 0, 500 and 1000 ms give gaps of 500 and 500 and an average of 500.
		averageInterval = averageInterval / intervals.size();
		// Integer division truncates, so 60000 / 500 gives 120 and 60000 / 700 gives 85; an
		// average gap of 0 also divides by zero.
		return (int) (MILLIS_PER_MINUTE / averageInterval);
	}


}
