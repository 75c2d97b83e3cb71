/*
 * Bins integer readings and converts the counts to percentages. When meterKind is 0 there is one
 * bin per value from 30 to 100, with values outside that range clamped. Otherwise bins run from 0
 * to 120, with larger values clamped to 120.
 */
package kr.dradavan.sound.chart;

import kr.dradavan.sound.SmartSound;

public class Histogram {

	private int[] counts;
	private float[] percents;

	private final int minLevel = 30;
	private final int maxLevel = 100;
	private final int baseIndex = 0;
	private final int maxMmi = 120;
	
	public Histogram() {
		// Gives 71 bins for kind 0, otherwise 121. The size is fixed here, so meterKind must not
		// change during this object's life.
		int size = (SmartSound.meterKind == SmartSound.KIND_SOUND) ? (maxLevel - minLevel + 1) : (maxMmi + 1);
		counts = new int[size];
		percents = new float[size];
	}

	public void clear() {	
		for (int i = 0; i < counts.length; i++) 
			counts[i] = 0;
	}
	
	public void addSample(int value) {
		int index = 0;
		if (SmartSound.meterKind == SmartSound.KIND_SOUND) {
			if (value > maxLevel) 
				value = maxLevel;
			else if (value < minLevel)
				value = minLevel;
			
			// e.g. 45 maps to bin 15, and 20 is clamped to 30, landing in bin 0.
			index = value - minLevel;
		} else {
			if (value > maxMmi) 
				value = maxMmi;
			index = value + baseIndex;
		}
		counts[index]++;
	}

	public int[] getCounts() {
		return counts;
	}
	
	public float[] getPercents() {
		int total = 0;
		for (int i = 0; i < counts.length; i++) 
			total += counts[i];
		
		for (int i = 0; i < percents.length; i++)
			percents[i] = 100f * counts[i] / total;
		return percents;
	}

}
