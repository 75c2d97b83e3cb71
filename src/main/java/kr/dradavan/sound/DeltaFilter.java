/*
 * Returns the absolute change between consecutive readings of one axis, and 0 for the very first
 * reading. The last call stored its reading at history[i] after advancing i, so history[i] always
 * holds the previous sample.
 */
package kr.dradavan.sound;

class DeltaFilter {
	
	final SoundMeter2 owner;
	final int size;
	float[] history;
	int i;
	boolean first;
	float delta;
	
	DeltaFilter(SoundMeter2 owner) {
		this.owner = owner;
		
		size = 4;
		history = new float[size];
		i = 0;
		first = true;
	}
	
	final float filter(float raw) {
		if (first) {
			delta = 0;
			first = false;
		} else {
			delta = Math.abs(history[i] - raw);				
		}
		
		i++;
		if (i > (history.length - 1)) i = 0;
		history[i] = raw;
		return delta;
	}
	
}
