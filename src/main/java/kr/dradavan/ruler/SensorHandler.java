/*
 * Turns sensor events into angles for SmartRuler's CustomView and redraws it. For the CENTER kind
 * it takes pitch and roll directly from the orientation sensor. For other kinds it caches the
 * latest accelerometer and magnetometer readings. Once per magnetometer reading it derives
 * azimuth, pitch and roll from the rotation matrix, smoothing each angle with its own
 * AngleSmoother. It counts accelerometer readings since the last magnetometer reading and stops
 * listening at 200.
 */
package kr.dradavan.ruler;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import kr.dradavan.tools.ToolUtils;

class SensorHandler implements SensorEventListener
{
	final SmartRuler ruler;
	float[] gravity, geomagnetic, inclinationMatrix, rotationMatrix, remappedMatrix;

	/**
	 * One smoother per angle, in getOrientation's order of azimuth, pitch and roll; they are fed
	 * radians.
	 */
	AngleSmoother[] smoothers;
	float[] orientation;
	int sampleCount;
	float azimuth, pitch, roll;
	/**
	 * Set by each magnetometer reading and cleared after one orientation update, so updates follow
	 * the magnetometer's rate rather than the accelerometer's.
	 */
	boolean hasData;

	SensorHandler(SmartRuler r)
	{
		ruler = r;
		rotationMatrix = new float[9];
		remappedMatrix = new float[9];
		inclinationMatrix = new float[9];
		gravity = new float[3];
		geomagnetic = new float[3];
		hasData = false;
		smoothers = new AngleSmoother[] {
			new AngleSmoother(ruler),
			new AngleSmoother(ruler),
			new AngleSmoother(ruler)
		};
		orientation = new float[3];
		sampleCount = 0;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	public void onSensorChanged(SensorEvent event)
	{
		// CENTER registers only the orientation sensor, whose values[1] and values[2] are pitch
		// and roll in degrees; the offsets subtracted come from the pitch0 and roll0 preferences.
		if (ruler.rulerKind == SmartRuler.RULER_KIND_CENTER)
		{
			pitch = event.values[1] - SmartRuler.pitch0;
			roll = event.values[2] - SmartRuler.roll0;
			ruler.customView.setTilt(ToolUtils.round(pitch), ToolUtils.round(roll));
			ruler.customView.postInvalidate();
			return;
		}

		/* Read accelerometer sensor values*/
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			gravity = event.values.clone();
			/* inform user after 200 accelerometer values without a magnetometer value */
			sampleCount++;
			// Each magnetometer reading resets the count, so 200 means that many accelerometer
			// events in a row; the handler then removes itself until an onResume registers it
			// again.
			if (sampleCount == 200)
			{
				ToolUtils.showMessage(ruler, ruler.getString(R.string.noaccel));
				if (ruler.sensorManager != null)
					ruler.sensorManager.unregisterListener(ruler.sensorListener);
			}
		} else
		{
			/* Read magnetometer values */
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			{
				geomagnetic = event.values.clone();
				hasData = true;
				sampleCount = 0;
			}
		}

		/* Use SensorManager.remapCoordinateSystem to generate a rotation matrix */
		if (geomagnetic != null && gravity != null && hasData)
		{
			/* Calculate rotational matrix of device */
			SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic);
			SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);

			/* Read rotational matrix values */
			SensorManager.getOrientation(remappedMatrix, orientation);

			/* smooth angle values; convert to degrees */
			azimuth = (float) Math.toDegrees(smoothers[0].smooth(orientation[0]));
			// Pitch is taken from 90 degrees and roll is shifted by 90 minus rollZero; toAngle
			// then stretches pitch so that pitch90 lands on 90.
			pitch = 90f - (float) Math.toDegrees(smoothers[1].smooth(orientation[1]));
			roll = (float) Math.toDegrees(smoothers[2].smooth(orientation[2])) + 90f - SmartRuler.rollZero;

			/* use more linear pitch values */
			pitch = ruler.toAngle(pitch);

			ruler.customView.setOrientation(ToolUtils.round(azimuth), ToolUtils.round(pitch), ToolUtils.round(roll));
			ruler.customView.postInvalidate();

			hasData = false;
		}
	}
}
