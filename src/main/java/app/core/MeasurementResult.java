/*
 * Carries one heart-rate measurement: rate, confidence, time span, validity and final flags, beat
 * samples, signal values and preview size. The -1, false and null defaults are what the
 * no-argument constructor leaves.
 */
package app.core;

import android.graphics.Point;

import java.util.Vector;

public final class MeasurementResult {
	public int bpm = -1;
	public int confidence = -1;
	public long startTime = -1L;
	public long endTime = -1L;
	public boolean isValid = false;
	public boolean isFinal = false;
	
	private int peakCount = -1;
	private int beatCount = -1;
	private Vector<HeartRateSample> beats = null;
	private float[] values = null;
	
	public MeasurementResult() {};
	
	/**
	 * Parameters map by position, not name: beats_ becomes bpm, phases_ becomes the beat list
	 * beats, flag becomes isValid and point becomes previewSize.
	 */
	public MeasurementResult(int beats_, int peakCount_, int beatCount_, 
			Vector<HeartRateSample> phases_, float[] values_, int confidence_, 
			long startTime_, long endTime_, boolean flag, boolean isFinal_, Point point) {
		bpm = beats_;
		peakCount = peakCount_;
		beatCount = beatCount_;
		beats = phases_;
		values = values_;
		confidence = confidence_;
		startTime = startTime_;
		endTime = endTime_;
		isValid = flag;
		isFinal = isFinal_;
		previewSize = point;
	}

	public enum SessionType {
		CUSTOM, 
		REST, 
		BEFORE_SPORT, 
		AFTER_SPORT,
		MAX
	}
	
	public Point previewSize = null;
}
