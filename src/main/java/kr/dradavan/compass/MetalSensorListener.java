package kr.dradavan.compass;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import kr.dradavan.tools.ToolUtils;

/*
Sensor Listener
*/
class MetalSensorListener implements SensorEventListener {

    final MetalSensor owner;
    float[] values;
    int lastValue;
    int stableCount;

    MetalSensorListener(MetalSensor owner) {
        this.owner = owner;
        this.values = new float[3];
        this.lastValue = 0;
        this.stableCount = 0;
    }

    // Override the onAccuracyChanged method to take whatever action is necessary
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // Override the onSensorChanged method to take whatever action is necessary
    public void onSensorChanged(SensorEvent event) {

        values = event.values.clone();

        // For example, a 45 µT field at sensitivity 30 gives 45 * 49 / 30 = 73.5, truncated to 73.
        owner.magnitude = (int) (( Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2])) * 49 / owner.sensitivity);
        // Set timeout exception for non-compass device : It is too sensitive or not responding.
        if( lastValue == owner.magnitude) {
                stableCount++;
            if (stableCount == 1000) {
                ToolUtils.showMessage(owner.context, owner.context.getString(R.string.error_noncompass));
                if (owner.sensorManager != null) {
                    owner.sensorManager.unregisterListener(owner.listener);
                }
            }
        } else {
            stableCount = 0;
            lastValue = owner.magnitude;
        }
        // The cap is applied after the stability check, so the check compares uncapped values.
        if (owner.magnitude > 999) {
            owner.magnitude = 999;
        }
        // Axis values are passed raw, without sensitivity scaling or the cap.
        owner.metalView.setValues(owner.magnitude, (int) values[0], (int) values[1], (int) values[2]);
        owner.metalView.postInvalidate();
    }
}
