/*
 * Turns accelerometer and magnetometer readings into smoothed azimuth, pitch and tilt in degrees
 * for SmartMeasure's current point, selected by captureStep / 2. It then computes a ground
 * distance, height, distance between points or area according to measure2nd and pushes the result
 * to the finder view. Readings are ignored in steps 1 and 3, which holds a captured point fixed.
 * The latest gravity and magnetic vectors are kept between events, and an orientation is computed
 * once per magnetic reading.
 */
package kr.dradavan.measure;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import kr.dradavan.tools.ToolUtils;
import kr.cyvevel.tools.R;

class OrientationListener implements SensorEventListener {
	final SmartMeasure measure;
	float heightResult;
	float distanceResult;
	float areaResult;
	float angleDiff;
	float[] rotationMatrix;
	float[] remappedMatrix;
	float[] inclination;
	float[] gravity;
	float[] geomagnetic;
	/**
	 * Set by every magnetic reading and cleared after each computation, so accelerometer events
	 * alone only refresh gravity.
	 */
	boolean hasBothSensors;
	/**
	 * There is one smoother per axis (azimuth, pitch, roll) because each keeps its own six-value
	 * history.
	 */
	AngleSmoother[] smoothers;
	float[] orientation;
	int accelCount;
	
	OrientationListener(SmartMeasure measure) {
		this.measure = measure;
		
		this.rotationMatrix = new float[9];
		this.remappedMatrix = new float[9];
		this.inclination = new float[9];
		this.gravity = new float[3];
		this.geomagnetic = new float[3];
		this.hasBothSensors = false;
		this.smoothers = new AngleSmoother[] { new AngleSmoother(measure),
				new AngleSmoother(measure), new AngleSmoother(measure) };
		this.orientation = new float[3];
		this.accelCount = 0;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (measure.captureStep == 1 || measure.captureStep == 3) return; // during measuring
		
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			gravity = event.values.clone();
			
			// warning if has no sensor
			accelCount++;
			// accelCount counts accelerometer events since the last magnetic reading. Because the
			// test is for exactly 200, the message appears once; unregistering stops both sensor
			// streams for this listener.
			if (accelCount == 200) {
				ToolUtils.showMessage(measure,measure.getString(R.string.snosensor));
				if (measure.sensorManager != null) {
					measure.sensorManager.unregisterListener(measure.orientationListener);
				}
			}

		}
		else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
		{
			geomagnetic = event.values.clone();
			hasBothSensors = true;
			accelCount = 0;
		}

		// gravity and geomagnetic are allocated in the constructor and only replaced by clones, so
		// in practice hasBothSensors alone gates this block.
		if (geomagnetic != null && gravity != null && hasBothSensors)
		{
			SensorManager.getRotationMatrix(rotationMatrix, inclination, gravity, geomagnetic);
			// remap the axes for a device held upright
			SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);

			SensorManager.getOrientation(remappedMatrix, orientation);
			// orientation array: index 0: azimuth, 1: pitch, 2: roll

			measure.azimuths[measure.captureStep / 2] = (float) Math.toDegrees(smoothers[0].smooth(orientation[0]));
			// Raw pitch is 90 minus the device pitch in degrees: a pitch of -30 gives 120 and a
			// pitch of +30 gives 60.
			measure.rawPitches[measure.captureStep / 2] = 90.0f - (float) Math.toDegrees(smoothers[1].smooth(orientation[1]));
			measure.tilts[measure.captureStep / 2] = (float) Math.toDegrees(smoothers[2].smooth(orientation[2])) + 90.0f - measure.rollZero;

			// special case for Nexus 7
			if (Build.MODEL.equals("Nexus 7"))
			{
				measure.rawPitches[measure.captureStep / 2] = 90.0f + (float) Math.toDegrees(smoothers[1].smooth(orientation[1]));
			}

			// toDisplayAngle rescales so the calibrated pitch90 reads as 90.
			measure.pitches[measure.captureStep / 2] = measure.toDisplayAngle(measure.rawPitches[measure.captureStep / 2]);
			
			if (measure.captureStep == 0) {
				// Above 89 degrees the tangent grows without bound (tan 89 is about 57), so no
				// distance is computed and -1 is passed in its place.
				if (measure.pitches[0] > measure.PITCH_THRESHOLD) {
					measure.finderView.updateFirst(ToolUtils.round(measure.azimuths[0]), ToolUtils.round(measure.pitches[0]), ToolUtils.round(measure.tilts[0]), -1.0f);
					
				} else {
					// The display pitch counts from straight down, so the ground distance is
					// height times tan(pitch): with a height of 1.5, a pitch of 45 gives 1.5 and a
					// pitch of 60 gives about 2.6.
					measure.distances[0] = (float) (measure.totalHeight * Math.tan(Math.toRadians(measure.pitches[0])));
					measure.finderView.updateFirst(ToolUtils.round(measure.azimuths[0]), ToolUtils.round(measure.pitches[0]), ToolUtils.round(measure.tilts[0]), ToolUtils.round(measure.distances[0]));
				}
			} else if (SmartMeasure.measure2nd == 0) {
				// pitch minus 90 is the elevation above the horizon. Example: distance 10, pitch
				// 120 gives 1.5 + 10 × tan 30 (about 5.77) + 0.05, about 7.32 for a height of 1.5.
				heightResult = measure.totalHeight + (float) (measure.distances[0] * Math.tan(Math.toRadians(measure.pitches[1] - 90.0f))) + 0.05f;
				measure.finderView.updateHeight(ToolUtils.round(measure.azimuths[1]), ToolUtils.round(measure.pitches[1]), ToolUtils.round(measure.tilts[1]), ToolUtils.round(heightResult));
			} else if (SmartMeasure.measure2nd == 1) {
				if (measure.pitches[1] > measure.PITCH_THRESHOLD) {// pass for unnecessary measure(pitch > 89)
					measure.finderView.updateDistance(ToolUtils.round(measure.azimuths[1]), ToolUtils.round(measure.pitches[1]), ToolUtils.round(measure.tilts[1]), -1.0f, -1.0f);
				} else {
					measure.distances[1] = (float) (measure.totalHeight * Math.tan(Math.toRadians(measure.pitches[1])));
					// The azimuth gap is folded into 0 to 180: 350 and 10 give 340, which becomes
					// 20.
					angleDiff = Math.abs(measure.azimuths[1] - measure.azimuths[0]);
					if (angleDiff > 180.0f) {
						angleDiff = 360.0f - angleDiff;
					}
	
					// Law of cosines on the two ground distances: 3 and 4 with 90 degrees between
					// them give 5.
					distanceResult = (float) (Math.sqrt(measure.distances[0] * measure.distances[0] + measure.distances[1] * measure.distances[1] - 2 * measure.distances[0] * measure.distances[1] * Math.cos(Math.toRadians(angleDiff))));
					measure.finderView.updateDistance(ToolUtils.round(measure.azimuths[1]), ToolUtils.round(measure.pitches[1]), ToolUtils.round(measure.tilts[1]), ToolUtils.round(measure.distances[1]), ToolUtils.round(distanceResult));
				}
			} else if (SmartMeasure.measure2nd == 2) {
				if (measure.pitches[1] > measure.PITCH_THRESHOLD) {// pass for unnecessary measure(pitch > 89)
					measure.finderView.updateArea(ToolUtils.round(measure.azimuths[1]), ToolUtils.round(measure.pitches[1]), ToolUtils.round(measure.tilts[1]), -1.0f, -1.0f);
				} else {
					measure.distances[1] = (float) (measure.totalHeight * Math.tan(Math.toRadians(measure.pitches[1])));
					angleDiff = Math.abs(measure.azimuths[1] - measure.azimuths[0]);
					if (angleDiff > 180.0f) {
						angleDiff = 360.0f - angleDiff;
					}
	
					// d0 × d1 × sin(angle) is the parallelogram spanned by the two ground vectors,
					// twice their triangle: 3 and 4 at 90 degrees give 12.
					areaResult = (float) (measure.distances[0] * measure.distances[1] * Math.sin(Math.toRadians(angleDiff)));
					measure.finderView.updateArea(ToolUtils.round(measure.azimuths[1]), ToolUtils.round(measure.pitches[1]), ToolUtils.round(measure.tilts[1]), ToolUtils.round(measure.distances[1]), ToolUtils.round(areaResult));
				}
			}

			// postInvalidate queues a redraw and can be called from any thread.
			measure.finderView.postInvalidate();

			hasBothSensors = false;
		}
	}

}
