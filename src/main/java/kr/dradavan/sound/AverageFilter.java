/*
 * Smooths microphone amplitudes with a four-slot moving average; SoundMeter.readLevel passes every
 * recorder reading through smooth before sample converts it to decibels.
 */
package kr.dradavan.sound;

class AverageFilter {
    final SoundMeter meter;
    final int size;

    float[] window;
    int index;

    AverageFilter(SoundMeter sm) {
        meter = sm;
        size = 4;
        window = new float[size];
        index = 0;
    }
    
    /**
     * A zero reading returns 0 and is not stored. Empty slots count as the current value, so a
     * first reading of 8 gives (8+8+8+8)/4 = 8.
     */
    final float smooth(float value) {
    	// 采样数据不为零时
        if (value != 0) {
            index += 1;
            if (index > window.length - 1) {
                index = 0;
            }

            window[index] = value;
            float sum = 0;

            for (float v: window) {
                if (v == 0) {
                    v = value;
                }
                sum += v;
            }
            return sum / window.length;
        } else {
            return 0;
        }
    }
}
