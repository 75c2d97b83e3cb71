/*
 * Owns the accelerometer subscription behind the vibration meter. start fetches the sensor service
 * and registers a SoundSensorListener, and stop unregisters it. While registered, the listener
 * reads interval, context and view from this object and writes each computed reading back into
 * level, so setView must be called before events arrive. sensorManager doubles as the registered
 * flag, so repeated start or stop calls do nothing.
 */
package kr.dradavan.sound;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.text.DecimalFormat;
import java.util.List;

import kr.dradavan.tools.ToolUtils;

public class SoundMeter2 {
	
	final float maxLevel = 129f;			// Max level
	final int offset = 30;					// Calibration offset
	/**
	 * Length of the averaging window the listener waits for before publishing a level; the
	 * constructor raises it to 160 on one device model.
	 */
	int interval = 100;								// Update interval in ms

	CustomView view;
	Context context;

	float level;

	private SensorManager sensorManager = null;
	private final SoundSensorListener sensorListener = new SoundSensorListener(this);
	
	public SoundMeter2(Context context) {
		this.context = context;
		if (Build.MODEL.equals("Nexus 7")) interval = 160;		// longer interval on Nexus 7
	}
	
	/**
	 * Values below 1000 skip the formatter. Larger ones get grouping, e.g. 12345 becomes "12,345"
	 * in a locale that groups with commas.
	 */
	String formatValue(int value) {
		return value < 1000 ? Integer.toString(value) : (new DecimalFormat("#,###")).format(value);
	}
	
	protected void start() {
		if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);   
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensors.size() > 0) {
				// The first window starts now, not at the last stop.
				sensorListener.lastTime = System.currentTimeMillis();
				sensorManager.registerListener(sensorListener,
						sensors.get(0), SensorManager.SENSOR_DELAY_GAME);
			} else {
				// With no accelerometer, sensorManager stays non-null, so further start calls do
				// nothing until stop clears it.
				ToolUtils.showMessage(context, context.getString(R.string.err_sensor));
			}
		}
	}
	
	public void setView(CustomView view) {
		this.view = view;
	}
	
	protected void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
			sensorManager = null;
		}
	}	
	
}
