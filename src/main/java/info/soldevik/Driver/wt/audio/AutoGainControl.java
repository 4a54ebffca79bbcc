/*
 * Applies a slowly adapting gain to 16-bit samples. process sums absolute values over frames of
 * frameSize samples and passes each frame mean to onBlockPeak, which keeps the largest of
 * blockCount means and hands it to recordPeak. recordPeak stores that value in a circular history,
 * picks a high-ranked entry with quickselect, and updateGain turns it into the gain that later
 * samples are multiplied by. reset must run before process, because it allocates the history
 * arrays.
 */
package info.soldevik.Driver.wt.audio;

import android.util.Log;

import java.util.Random;

public class AutoGainControl implements AudioProcessor {
	private int blockCount, blockPos;
	private int historyLength, historyPos;
	private short[] history;
	private int minBlock = 20;
	private int historyMs = 200;
	private int historyMaxMs = 10000;
	private double targetRatio = 0.1;
	private short targetLevel = 7936;
	private short blockPeak;
	private short[] sorted;
	private long startTime;
	private boolean warmingUp = true;
	private double gain;
	private int sumAbs;
	private int sampleCount;
	private int frameSize;

	AutoGainControl() {
	}

	// sorts descending around a random pivot
	private int partition(short[] a, int left, int right) {
		Random rand = new Random();
		int pivotIndex = rand.nextInt(right - left + 1) + left;
		swap(a, right, pivotIndex);
		int w = left;

		for (int i = left; i < right; i++)
			if (a[i] > a[right]) {
				swap(a, i, w);
				w++;
			}
		swap(a, w, right);
		return w;
	}

	private short select(short[] a, int left, int right, int k) {
		if (left <= right) {
			int partitionIndex = partition(a, left, right);
			if (partitionIndex == k) {
				return a[k];
			} else if (partitionIndex > k) {
				return select(a, left, partitionIndex - 1, k);
			} else {
				return select(a, partitionIndex + 1, right, k);
			}
		}
		// Reached only when the range is empty, for example for a negative k; updateGain treats
		// this value as gain 1.
		return Short.MIN_VALUE;
	}

	private void onBlockPeak(short peak) {
		if (peak > blockPeak)
			blockPeak = peak;
		blockPos++;
		if (blockPos == blockCount) {
			recordPeak(blockPeak);
			blockPeak = 0;
			blockPos = 0;
		}
	}

	private void recordPeak(short peak) {
		history[historyPos] = peak;
		historyPos++;
		if (historyPos >= historyLength)
			historyPos = 0;
		System.arraycopy(history, 0, sorted, 0, historyLength);
		// With 50 entries and ratio 0.1 this is 5, and percentile takes rank 5 as index 4, which
		// is the fifth largest peak.
		int percentileIndex = (int) (historyLength * targetRatio);
		short p = percentile(sorted, percentileIndex);
		updateGain(p);
	}

	private void swap(short[] a, int i, int j) {
		short t = a[i];
		a[i] = a[j];
		a[j] = t;
	}

	private void updateGain(short level) {
		if (warmingUp) {
			if (System.currentTimeMillis() - startTime < 1500) {
				gain = 1.0;
				return;
			} else
				warmingUp = false;
		}
		if (level <= 0)
			gain = 1;
		else {
			double newGain = (double) targetLevel / level;
			double ratio = newGain / gain;
			// Increases are capped at 1.5 times per update, while decreases apply at once.
			// Example: level 1000 gives 7936 / 1000 = 7.936, so from gain 1.0 the gain becomes
			// 1.5.
			if (ratio > 1.5)
				gain = (gain * 1.5);
			else
				gain = newGain;
		}
		Log.v("w201", "Gain: " + Double.toString(gain));
	}

	public short percentile(short[] a, int index) {
		return select(a, 0, a.length - 1, index - 1);
	}

	@Override
	public void reset() {
		frameSize = minBlock * 8;
		sampleCount = 0;
		sumAbs = 0;
		// With the defaults, 200 / 20 gives 10 frame means per history entry, and 10000 / 200
		// gives 50 history entries.
		blockCount = historyMs / minBlock;
		blockPos = 0;
		blockPeak = 0;
		historyLength = historyMaxMs / historyMs;
		history = new short[historyLength];
		sorted = new short[historyLength];
		historyPos = 0;
		for (int i = 0; i < historyLength; i++)
			history[i] = 0;
		startTime = System.currentTimeMillis();
	}

	@Override
	public void process(short[] input, short[] output, int length) {
		for (int i = 0; i < length; i++) {
			sumAbs += Math.abs(input[i]);
			sampleCount++;
			if (sampleCount == frameSize) {
				onBlockPeak((short) (sumAbs / frameSize));
				sampleCount = 0;
				sumAbs = 0;
			}
			double newSample = gain * input[i];
			if (newSample > Short.MAX_VALUE)
				newSample = Short.MAX_VALUE;
			if (newSample < Short.MIN_VALUE)
				newSample = Short.MIN_VALUE;
			output[i] = (short) newSample;
		}
	}
}
