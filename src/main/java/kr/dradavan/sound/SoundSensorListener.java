/*
 * Turns raw accelerometer events into a vibration level. Each axis goes through its own
 * DeltaFilter, and the length of the three deltas is added to a running sum. Once the elapsed time
 * reaches meter.interval, the sum becomes a per-second rate that is shown in the dialog, mapped to
 * a calibrated log scale, clamped, and handed to the view. Sum and window time are then zeroed, so
 * each level covers exactly one window.
 */
package kr.dradavan.sound;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import kr.dradavan.tools.BeepPlayer;

class SoundSensorListener implements SensorEventListener {
	
	final SoundMeter2 meter;
	DeltaFilter[] filters;
	float[] axes;
	float magnitude;
	float sum;
	long lastTime;
	long elapsed;
	long windowTime;
	
	SoundSensorListener(SoundMeter2 meter) {
		this.meter = meter;
		this.filters = new DeltaFilter[] { new DeltaFilter(meter), new DeltaFilter(meter), new DeltaFilter(meter) };
		this.axes = new float[3];
		this.sum = 0;
		this.lastTime = System.currentTimeMillis();
		this.windowTime = 0;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }

	@Override
	public void onSensorChanged(SensorEvent event) {
		axes[0] = filters[0].filter(event.values[0]);
		axes[1] = filters[1].filter(event.values[1]);
		axes[2] = filters[2].filter(event.values[2]);
		
		// Euclidean length of the per-axis changes, e.g. deltas 3, 4 and 0 give 5.
		magnitude = (float)Math.sqrt((axes[0] * axes[0]) + (axes[1] * axes[1]) + (axes[2] * axes[2]));				
		sum += magnitude;

		// lastTime moves forward by exactly the measured gap, so windowTime counts all wall-clock
		// time however irregularly events arrive.
		elapsed = System.currentTimeMillis() - lastTime;		// advance last time by elapsed
		lastTime = lastTime + elapsed;
		windowTime += elapsed;
		
		if (windowTime >= meter.interval) {
			// Magnitude sum per second, e.g. a sum of 2 over a 100 ms window gives 20.
			meter.level = (sum * 1000f) / windowTime;
			if (SmartSound.isForeground && DialogVibration.levelText != null) {
				DialogVibration.levelText.setText(meter.formatValue((int) meter.level));
				// calibration text
				DialogVibration.calibrationText.setText(meter.context.getString(R.string.calibration_now)
					+ Integer.toString(SmartSound.vibCalibration + meter.offset) + " = (" + Integer.toString(meter.offset)
					+ ((SmartSound.vibCalibration >= 0) ? " +" : " ") + Integer.toString(SmartSound.vibCalibration) + ")");
			}
			// logarithmic scale with calibration
			meter.level = (float)(Math.log10(meter.level + 1) * (SmartSound.vibCalibration + meter.offset)) + SmartSound.vibBaseline;

			if (meter.level > meter.maxLevel) 				// max level
				meter.level = meter.maxLevel;
			else if (meter.level < 0)				// min 0
				meter.level = 0;

			// meter.view must already be set here. Beep and redraw happen only while vibToggle
			// is on.
			if (meter.view.vibToggle) {
				// A vibBeepLevel of 0 or less turns the beep off.
				if (SmartSound.vibBeepLevel > 0 && meter.level >= SmartSound.vibBeepLevel)			
					BeepPlayer.play(-1);
				meter.view.setVibLevel(meter.level);
				meter.view.postInvalidate();
			}
			
			windowTime = 0;
			sum = 0;
		}
	}
	
}
