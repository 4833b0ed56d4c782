/*
 * Derives a heart rate from per-frame camera values. push smooths and filters the brightness,
 * stores it, and hands each change of direction to addSample as an extreme. addSample merges small
 * wiggles and times each rise at its half-height crossing. addBeat screens those beats, and
 * computeBpm averages the gaps near their median, with confidence growing with the milliseconds of
 * consistent gaps. Each frame the state goes to the sink through updateState, and the result goes
 * through process at most once per reset(mode); setPreviewSize must come before the extract
 * methods, and reset before push.
 */
package app.core;

import android.annotation.SuppressLint;
import android.graphics.Point;

import java.util.Arrays;
import java.util.Vector;

public final class PulseMonitor {
	public MovingAverageFilter sampleStats;
	public ResonatorFilter resultStats;
	
	public boolean isMeasuring;
	public boolean hasTrend;
	public boolean hasSignal;
	public boolean hasDelta;

	public int[] sampleValues = new int[500];
	public long[] sampleTimes = new long[500];
	public int sampleIndexCopy;
	
	private Point previewSize;
	public int screenWidth;
	public int screenHeight;
	public int screenArea;
	public int screenAreaK;
	public int rowCount;
	public int peakIndex;
	public int bufferPos;
	public int maxBpm;
	public int timeoutMs;
	public int fpsLimit;
	public SignalState signalState;
	public boolean pendingPublish;
	public DataSink.Config state;
	public HeartRateMeter.StopMode stopMode;
	public DataSink callback;
	public long startTime;
	public long elapsedTime;
	
	private TrendState trendState;
	
	/**
	 * Extremes of the filtered signal and their times; valleyCount counts them.
	 */
	private int[] valueBuffer = new int[500];
	private long[] timeBuffer = new long[500];
	private float[] smoothedValues = null;
	private float[] timeDeltas = null;
	/**
	 * Per beat: beatBpms holds the midpoint level of its rise, beatWidths the rise height, and
	 * beatGaps the time since the previous beat; peakCount counts them.
	 */
	private int[] beatBpms = new int[500];
	private long[] beatTimes = new long[500];
	private long[] beatWidths = new long[500];
	private long[] beatGaps = new long[500];
	public int peakCount = 0;
	public int valleyCount = 0;
	public int intervalCount = 0;
	private int bpmDrift;
	private int confidence;
	private int lastDelta;
	private Vector<HeartRateSample> beatIntervals;
	private int bpmResult;
	private boolean firstSample;
	private int lastResult;
	private int previousValue = Integer.MIN_VALUE;
	private double lastBpm;
	private boolean hasSmoothed;
	private double smoothedBpm = 0;
	private double filteredValue = 500.0;
	private long lastBeatTime;
	/**
	 * Milliseconds of consistent gaps; confidence reaches 100 at 12000.
	 */
	private int beatSum;
	private long[] sortBuffer = new long[500];

	/**
	 * timeoutMs is 30 s on a Droid and 60 s otherwise; the buffers and sink state are created only
	 * by reset().
	 */
	public PulseMonitor(HeartRateMeter meter, boolean isDroid) {
		callback = meter;
		sampleStats = new MovingAverageFilter();
		resultStats = new ResonatorFilter();
		signalState = SignalState.NOT_AVAILABLE;
		trendState = TrendState.NOT_AVAILABLE;
		maxBpm = 220;
		lastBeatTime = 0;
		timeoutMs = isDroid ? 30000 : 60000;
	}

	public final void reset() {
		intervalCount = 0;
		maxBpm = 220;
		previousValue = Integer.MIN_VALUE;
		signalState = SignalState.NOT_AVAILABLE;
		trendState = TrendState.NOT_AVAILABLE;
		sampleValues = new int[500];
		sampleTimes = new long[500];
		valueBuffer = new int[500];
		timeBuffer = new long[500];
		beatBpms = new int[500];
		beatTimes = new long[500];
		beatWidths = new long[500];
		beatGaps = new long[500];
		smoothedValues = new float[100];
		timeDeltas = new float[100];
		for (int i = 0; i < smoothedValues.length; i++) {
			smoothedValues[i] = 2.0F;
		}

		peakIndex = 0;
		bufferPos = 0;
		elapsedTime = 0;
		confidence = 0;
		lastDelta = 0;
		state = new DataSink.Config();
		bpmResult = 0;
		beatSum = 0;
		peakCount = 0;
		valleyCount = 0;
		lastResult = -1;
		lastBpm = 0;
		hasSmoothed = false;
		smoothedBpm = 0;
		beatIntervals = new Vector<HeartRateSample>();
		sampleStats.initCoefficients();
		resultStats.initCoefficients();
		isMeasuring = false;
		hasTrend = false;
		hasDelta = false;
		hasSignal = false;
		firstSample = true;
		lastBeatTime = 0;
		startTime = -1;
	}

	/**
	 * Starts a measurement: everything is cleared and one result is due, which publishResult
	 * delivers once.
	 */
	public final void reset(HeartRateMeter.StopMode mode) {
		reset();
		stopMode = mode;
		pendingPublish = true;
	}

	/**
	 * An empty beat list sends Integer.MAX_VALUE and Integer.MIN_VALUE as min and max.
	 */
	private void publishResult() {
		if (pendingPublish) {
			Vector<HeartRateSample> beats = beatIntervals;
			int minHeart = Integer.MAX_VALUE;
			for (int i = 0; i < beats.size(); i++)
				minHeart = Math.min(minHeart, beats.get(i).heartRate);
			beats = beatIntervals;
			int maxHeart = Integer.MIN_VALUE;
			for (int i = 0; i < beats.size(); i++)
				maxHeart = Math.max(maxHeart, beats.get(i).heartRate);
			beatSum = 12000;
			confidence = 100;
			callback.process(lastResult, System.currentTimeMillis() - startTime, startTime, beatIntervals, smoothedValues, minHeart, maxHeart);
			pendingPublish = false;
		}
	}
	
	/**
	 * The drift test is one-sided, so a single-gap rate far below the window rate passes.
	 */
	public final boolean checkAutoStop() {
		if (this.stopMode == HeartRateMeter.StopMode.AUTOMATIC_STOP) {
			if (confidence > 60 && bpmDrift < 5) {
				publishResult();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Works on the last four extremes e1 to e4, so a rise from e1 to e2 is judged only after two
	 * more extremes arrive, when the noise test could already have merged it.
	 */
	public final void addSample(int sampleIndex) {
		if (valleyCount == valueBuffer.length) {
			valleyCount -= 150;
			System.arraycopy(valueBuffer, 150, valueBuffer, 0, valueBuffer.length - 150);
			System.arraycopy(timeBuffer, 150, timeBuffer, 0, timeBuffer.length - 150);
		}

		valueBuffer[valleyCount] = sampleValues[sampleIndex];
		timeBuffer[valleyCount] = sampleTimes[sampleIndex];
		valleyCount++;

		if (valleyCount >= 4) {
			int end = sampleIndex + 1;
			int deltaOuter = valueBuffer[valleyCount - 4] - valueBuffer[valleyCount - 3];
			int deltaLeft  = valueBuffer[valleyCount - 3] - valueBuffer[valleyCount - 2];
			int deltaRight = valueBuffer[valleyCount - 2] - valueBuffer[valleyCount - 1];
			long span = timeBuffer[valleyCount - 3] - timeBuffer[valleyCount - 4] + (timeBuffer[valleyCount - 2] - timeBuffer[valleyCount - 3]);

			// isNoise
			if (Math.abs(deltaLeft) < Math.abs(deltaOuter / 4) && span < 1500L) {
				if (Math.abs(deltaRight) < Math.abs(deltaLeft)) { 
					valleyCount -= 2; 
					return; 
				}
				valueBuffer[valleyCount - 3] = valueBuffer[valleyCount - 1];
				timeBuffer[valleyCount - 3] = timeBuffer[valleyCount - 1];
				valleyCount -= 2; 
				return;
			}
			
			// handlePeak
			if (deltaOuter < 0 && sampleTimes[peakIndex] < timeBuffer[valleyCount - 4]) {
				int mid = (valueBuffer[valleyCount - 4] + valueBuffer[valleyCount - 3]) / 2;
				while (peakIndex < end && sampleTimes[peakIndex] < timeBuffer[valleyCount - 4])
					peakIndex++;
				while (peakIndex < end && sampleValues[peakIndex] < mid)
					peakIndex++;

				int denom = sampleValues[peakIndex] - sampleValues[peakIndex - 1];
				if (denom == 0) denom = 1;
				// Interpolates the midpoint crossing in thousandths. Samples of 40 and 60 at 1000
				// and 1040 ms with midpoint 50 give frac 500 and a beat at 1020 ms; a flat step
				// counts as 1 to avoid dividing by zero.
				int frac = (mid - sampleValues[peakIndex - 1]) * 1000 / denom;
				long frac2 = (sampleTimes[peakIndex] - sampleTimes[peakIndex - 1]) * frac / 1000L;
				long peakTime = sampleTimes[peakIndex - 1] + frac2;

				addBeat(peakTime, mid, valueBuffer[valleyCount - 3] - valueBuffer[valleyCount - 4]);
			}
		}
	}

	/**
	 * frameSize gets a new bpm unless confidence is 100 and the bpm is within 1 of the last
	 * reported one, in which case it gets Integer.MIN_VALUE. At confidence 100, 72 then 73 reports
	 * nothing, while 72 then 75 reports 75.
	 */
	@SuppressLint("ParserError")
	public final void updateState(DataSink.Config out) {
		// updateModel
		int newValue;
		if (confidence != 100 || Math.abs(lastResult - previousValue) > 1) {
			lastResult = previousValue;
			newValue = lastResult;
		} else {
			newValue = Integer.MIN_VALUE;
		}

		out.window      = timeDeltas;
		out.samples    = smoothedValues;
		out.frameSize    = newValue;
		out.enabled     = hasTrend;
		out.muted      = isMeasuring;
		out.active     = hasSignal;
		out.duration    = elapsedTime;
		out.channelCount      = confidence;
		out.owner      = trendState;

		callback.configure(state);
	}

	private void addBeat(long beatTime, int level, int width) {
		long gap;
		// [pushPeak]
		if (peakCount == beatBpms.length) {
			peakCount -= 150;
			System.arraycopy(beatBpms, 150, beatBpms, 0, beatBpms.length - 150);
			System.arraycopy(beatTimes, 150, beatTimes, 0, beatTimes.length - 150);
			System.arraycopy(beatWidths, 150, beatWidths, 0, beatWidths.length - 150);
			System.arraycopy(beatGaps, 150, beatGaps, 0, beatGaps.length - 150);
		}

		beatTimes[peakCount] = beatTime;
		beatBpms[peakCount] = level;
		beatWidths[peakCount] = width;
		peakCount++;
		if (peakCount <= 1) return;

		// [validateBeat]
		if (beatWidths[peakCount - 2] / 2L > beatWidths[peakCount - 1]) {
			if (beatTime - beatTimes[peakCount - 2] < 1000L) {
				peakCount -= 1;
				return;
			}
		}

		gap = beatTimes[peakCount - 1] - beatTimes[peakCount - 2];
		beatGaps[peakCount - 1] = gap;
		// The midpoint level may change by at most five times the rise height.
		if (Math.abs(beatBpms[peakCount - 2] - beatBpms[peakCount - 1]) <= 5L * Math.abs(beatWidths[peakCount - 1])) {
			if (!recordBeat(beatTime)) {
				trendState = TrendState.NOT_AVAILABLE;
				hasSignal = false;
				return;
			}
			// 4000 ms of consistent gaps make a signal; 1000 ms before the first signal only marks
			// a trend.
			if (previousValue != 0 && beatSum >= 4000) {
				hasSignal = true;
				firstSample = false;
			} else if (previousValue != 0 && beatSum >= 1000 && firstSample) {
				hasTrend = true;
			} else {
				hasSignal = false;
				hasTrend = false;
			}

			if (isMeasuring) {
				// Zero unless isMeasuring; a beatSum of 6000 gives 50.
				float ratio = Math.max(0.0F, beatSum / 12000.0F);
				confidence = (int) (Math.min(1.0F, ratio) * 100.0F);
			} else {
				confidence = 0;
			}

			if (shouldStop()) publishResult();
		} else {
			trendState = TrendState.NOT_AVAILABLE;
			hasSignal = false;
		}
	}

	/**
	 * Keeps a bpm only within 35 to maxBpm; updateTrend compares it with the previous one before
	 * previousValue takes it.
	 */
	private boolean recordBeat(long beatTime) {
		int bpm = computeBpm();
		boolean valid = false;
		if (bpm >= 35 && bpm <= maxBpm) {
			valid = true;
		}

		if (valid) {
			beatIntervals.add(new HeartRateSample(bpm, beatTime));
			lastDelta = previousValue - bpm;
			if (lastDelta != 0) hasDelta = true;

			if (isMeasuring) hasTrend = true;

			updateTrend(bpm);
			previousValue = bpm;

			return true;
		}
		trendState = TrendState.NOT_AVAILABLE;
		hasSignal = false;
		return false;
	}

	private void updateTrend(int bpm) {
		int diff = Math.abs(previousValue - bpm);
		// 70 to 73 is RAISING, while 70 to 71 is STABLE.
		if (diff > 1) {
			if (bpm > previousValue) {
				trendState = TrendState.RAISING;
			} else {
				trendState = TrendState.FALLING;
			}
		} else {
			trendState = TrendState.STABLE;
		}
	}

	/**
	 * Only AUTOMATIC_STOP stops here, at confidence 100 with a signal. stopMode must be set by
	 * reset(mode) first, as a switch on a null enum throws NullPointerException.
	 */
	private boolean shouldStop() {
		if (!hasSignal) return false;
		switch (stopMode) {
			case ENDLESS: return false;
			case AUTOMATIC_STOP: return confidence >= 100;
			default: break;
		}
		return false;
	}

	/**
	 * 800 ms gives 75 bpm; an interval of 0 gives infinity, which casts to Integer.MAX_VALUE and
	 * falls out of range.
	 */
	private int intervalToBpm(long interval) {
		double freq = 1000.0 / (double) interval;
		double bpm = freq * 1.0 * 60.0;

		int bpmInt = (int) bpm;
		boolean valid = (bpmInt >= 35 && bpmInt <= maxBpm);
		double result;

		if (valid) {
			// Once seeded at 4000 ms of consistent gaps, each value moves the average by 5
			// percent: 70 and 80 give 70.5.
			if (hasSmoothed) {
				smoothedBpm = (smoothedBpm * 0.95) + (bpm * 0.05);
				result = smoothedBpm;
			} else {
				result = bpm;
				if (beatSum >= 4000) {
					this.smoothedBpm = bpm;
					result = this.smoothedBpm;
					this.hasSmoothed = true;
				}
			}
		} else {
			result = this.smoothedBpm;
		}

		// If the raw rate stays within 2 of the last one while the smoothed rate lags by more than
		// 5, the smoothed state jumps to the raw rate, used from the next call.
		if (Math.round(Math.abs(lastBpm - ((int) bpm))) <= 2L && Math.abs(Math.abs(result - bpm)) > 5.0) {
			smoothedBpm = bpm;
		}

		if ((int) lastBpm == (int) bpm) {
			smoothedBpm = lastBpm;
			result = lastBpm;
		}

		lastBpm = bpm;
		return (int) Math.round(result);
	}

	/**
	 * Widens the window of last gaps from 4, staying below 40 and peakCount, and averages the gaps
	 * within 100 ms of the median until they cover 12000 ms. For example, gaps 800, 810, 790, 1500
	 * sort to 790, 800, 810, 1500; the median at index 2 is 810, and the first three average 800,
	 * giving 75 bpm and a beatSum of 2400.
	 */
	private int computeBpm() {
		int beatBpm = intervalToBpm(beatGaps[peakCount - 1]);
		int beatTotal = 0;
		int avgPeak = 0;
		int beatCount = 0;
		int beatMax = Math.min(40, peakCount);

		for (int i = 4; i < beatMax; i++) {
			System.arraycopy(beatGaps, peakCount - i, sortBuffer, 0, i);
			Arrays.sort(sortBuffer, 0, i);

			long median = sortBuffer[(int) Math.round((double) i / 2.0)];
			beatCount = 0;
			beatTotal = 0;

			// sum the gaps lying within 100 of the median
			for (int gapValue = 0; gapValue < i; gapValue++) {
				if (Math.abs(sortBuffer[gapValue] - median) <= 100L) {
					beatTotal += sortBuffer[gapValue];
					beatCount++;
				}
			}
			// beatCount is at least 1, as the median is within 100 of itself.
			avgPeak = beatTotal / beatCount;
			if (beatTotal >= 12000) break;
		}

		// With four beats or fewer no window forms and the previous bpmResult stands.
		if (avgPeak > 0) {
			// If consistent time shrank, an automatic stop is tried before confidence and drift
			// are refreshed.
			boolean nearNow = (beatSum - beatTotal) > 0;
			bpmResult = 60000 / avgPeak;
			beatSum = Math.round(beatTotal);
			if (nearNow && checkAutoStop()) {
				return bpmResult;
			}
		}

		if (beatSum >= 4000 && lastBeatTime < 1L) lastBeatTime = System.currentTimeMillis();
		float ratio = Math.max(0.0F, beatSum / 12000.0F);
		confidence = (int) (Math.min((float) 1, ratio) * 100);
		bpmDrift = beatBpm - bpmResult;
		return bpmResult;
	}
	
	/**
	 * The sample enters negated with weight 0.4; filteredValue starts at 500 and is not cleared by
	 * reset. The histories shift by one with the newest at index 0, its time in seconds since
	 * startTime.
	 */
	public final void addFilteredSample(double sample, long now) {
		filteredValue = (0.6F * filteredValue) + (0.4F * (sample * -1.0));
		System.arraycopy(smoothedValues, 0, smoothedValues, 1, smoothedValues.length - 1);
		System.arraycopy(timeDeltas, 0, timeDeltas, 1, timeDeltas.length - 1);
		smoothedValues[0] = (float) filteredValue;
		timeDeltas[0] = (now - startTime) / 1000.0f;
	}
	
	/**
	 * Called about once a second with the frames counted in that second; it is kept as the frame
	 * rate.
	 */
	public final void analyze(int framesPerSecond) {
		fpsLimit = framesPerSecond;
	}

	/**
	 * The brightness of a frame: the Y plane of the NV21 frame summed over all rows, per thousand
	 * pixels (screenAreaK), so a mean brightness of 120 gives 120000 at any preview size.
	 */
	public final int extractRowSum(byte[] frame) {
		// At 176 x 144, screenAreaK is 25, so a mean of 120 gives 3041280 / 25 = 121651. Under
		// 1000 pixels screenAreaK is 0 and the division throws.
		long sum = 0;
		for (int i = 0; i < screenArea; i++) {
			sum += frame[i] & 0xFF;
		}
		return (int) (sum / screenAreaK);
	}

	/**
	 * The red of a frame: the mean V (red chroma) of the NV21 frame, whose interleaved V and U
	 * bytes follow the width * height Y bytes, in tenths. A finger lit by the torch gives about
	 * 2000, a grey or dark image about 1280; above 1500 counts as a finger (the front camera,
	 * without torch, is given 1501 by HeartRateMeter).
	 */
	public final int extractSkinColor(byte[] frame, int width, int height) {
		// At 176 x 144, the 6336 V values start at byte 25344, one at every second byte.
		int start = width * height;
		int count = start / 4;
		long sum = 0;
		for (int i = 0; i < count; i++) {
			sum += frame[start + 2 * i] & 0xFF;
		}
		return (int) (sum * 10 / count);
	}

	/**
	 * One frame's values from HeartRateMeter ({brightness, skin colour}) and its time. The skin
	 * colour tells whether a finger is on the lens; the brightness is smoothed (sampleStats) and
	 * freed of its slow level (resultStats), shown through addFilteredSample and stored; each turn
	 * of its direction is an extreme that goes to addSample, which finds the beats. Then the state
	 * goes to the sink, and a result still due after timeoutMs ends the measurement through flush.
	 */
	public final void push(int[] values, long timestamp) {
		if (startTime < 0) {
			startTime = timestamp;
		}
		elapsedTime = timestamp - startTime;
		isMeasuring = values[1] > 1500;

		double filtered = resultStats.filter(sampleStats.filter(values[0]));
		addFilteredSample(filtered, timestamp);

		// As in addSample, a full buffer drops its oldest 150 samples.
		if (bufferPos == sampleValues.length) {
			bufferPos -= 150;
			System.arraycopy(sampleValues, 150, sampleValues, 0, sampleValues.length - 150);
			System.arraycopy(sampleTimes, 150, sampleTimes, 0, sampleTimes.length - 150);
			// Extremes are matched by timestamp, so only peakIndex needs moving.
			peakIndex = Math.max(0, peakIndex - 150);
		}
		sampleValues[bufferPos] = (int) filtered;
		sampleTimes[bufferPos] = timestamp;
		bufferPos++;

		if (bufferPos >= 2) {
			int delta = sampleValues[bufferPos - 1] - sampleValues[bufferPos - 2];
			SignalState direction = delta > 0 ? SignalState.UP : (delta < 0 ? SignalState.DOWN : SignalState.ZERO);
			// A flat step keeps the direction; a change of direction makes the sample before this
			// one a peak or a valley.
			if (direction != SignalState.ZERO) {
				// Values 5, 8, 8, 6: the flat step keeps UP, then DOWN marks the second 8, at
				// bufferPos - 2.
				if (signalState != SignalState.NOT_AVAILABLE && signalState != direction) {
					addSample(bufferPos - 2);
				}
				signalState = direction;
			}
		}

		updateState(state);
		// A beat is told to the sink once.
		hasTrend = false;

		if (pendingPublish && stopMode == HeartRateMeter.StopMode.AUTOMATIC_STOP && elapsedTime > timeoutMs) {
			pendingPublish = false;
			callback.flush();
		}
	}

	public final void setPreviewSize(Point point) {
		previewSize = point;
		screenWidth = previewSize.x;
		screenHeight = previewSize.y;
		screenArea = screenWidth * screenHeight;
		screenAreaK = (screenWidth * screenHeight) / 1000;
		int x = previewSize.x;
		int y = previewSize.y;
	}

	/**
	 * signalState never holds ZERO: it stays NOT_AVAILABLE until the first rise or fall.
	 */
	enum SignalState {
		NOT_AVAILABLE, 
		DOWN, 
		UP, 
		ZERO
	}
	
	/**
	 * Set by updateTrend for each accepted bpm; beats failing the level check or the bpm range set
	 * NOT_AVAILABLE.
	 */
	public static enum TrendState {
		NOT_AVAILABLE, 
		STABLE, 
		RAISING, 
		FALLING
	}
}
