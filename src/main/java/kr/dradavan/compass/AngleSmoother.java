/*
 * Keeps a short ring of recent angle samples and returns their mean after dropping the largest and
 * smallest. Each call both records one value and yields the smoothed result, and the ring length
 * follows the shared sensors' delay setting.
 */
package kr.dradavan.compass;

class AngleSmoother {

    final CompassSensors sensors;

    float []               history;
    int                    index;
    final int              windowSize;


    AngleSmoother(CompassSensors sensors) {
        this.sensors = sensors;
        this.windowSize = 10;
        history = new float[windowSize];
        index = 0;
    }

    final float smooth(float currentValue){

        // history[index] still holds the previous sample here. A product below -1, such as 3.1 and
        // -3.1, negates every used slot so the new value is averaged with values of the same sign.
        if( ((history[index] * currentValue) < -1 )) {
            for (int j = 0; j < sensors.sensorDelay + windowSize-3; j++) {
                history[j] = -history[j];
            }
        }

        index++;
        if (index > sensors.sensorDelay + windowSize-4) {
            index=0;
        }
        history[index]=currentValue;

        float smoothedValue=0;
        float maxValue = -Float.MAX_VALUE;
        float minValue = Float.MAX_VALUE;

        // With sensorDelay 1, slots 0 to 7 are summed, the max and min are removed, and the rest
        // is divided by 6. Slots not yet filled count as zero.
        for (int i=0; i < sensors.sensorDelay + windowSize-3;i++) {
            final float value= history[i];
            maxValue=Math.max(maxValue,value);
            minValue=Math.min(minValue,value);
            smoothedValue  = smoothedValue + value;
        }
        smoothedValue = (smoothedValue - maxValue - minValue) / (windowSize + sensors.sensorDelay-5);

        return smoothedValue;
    }
}
