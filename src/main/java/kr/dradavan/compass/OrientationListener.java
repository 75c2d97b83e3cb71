/*
 * Turns raw sensor events into compass angles and pushes them to the compass view. In
 * accelerometer mode, gravity samples are stored as they arrive, and each magnetometer sample
 * updates the field magnitude and marks a reading as pending. The next pass then computes a
 * rotation matrix, remaps it, extracts orientation, smooths each angle and maps the tilt. In
 * orientation-sensor mode, the sensor's degree values are smoothed directly and folded into range.
 * Settings are read from the shared CompassSensors on every event.
 */
package kr.dradavan.compass;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import kr.dradavan.tools.ToolUtils;

class OrientationListener implements SensorEventListener {

	final CompassSensors sensors;
	
    /**
     * Set by each magnetometer event and cleared after each computation, so angles are computed at
     * most once per magnetic reading.
     */
    boolean hasGeomagnetic;    
    float[] rotationMatrix, remappedMatrix;    
    float[] inclinationMatrix, gravity, geomagnetic;
    float[] orientation;
    float azimuth;
    float pitch;
    float roll;
    
    int magnitude;
    /**
     * Accelerometer events counted since the last magnetometer event.
     */
    int sampleCount;    
    
	private AngleSmoother[] smoothers;
	
    OrientationListener(CompassSensors sensors) {
		super();
		this.sensors = sensors;
		
		rotationMatrix = new float[9];
		remappedMatrix = new float[9];
		
        //Accelerometer and geomagnetic data
        inclinationMatrix = new float[9];

        gravity = new float[3];
        geomagnetic = new float[3];
        hasGeomagnetic = false;
        
        // One smoother per angle, so the histories of azimuth, pitch and roll never mix.
        smoothers = new AngleSmoother[] { new AngleSmoother(sensors), new AngleSmoother(sensors), new AngleSmoother(sensors) };
        
        //Orientation and Dial        
        orientation = new float[3];
        sampleCount = 0;

        azimuth = 0;
        pitch = 0;
        roll = 0;
	}

	// Override the onAccuracyChanged method to take whatever action is necessary
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
  	public void onSensorChanged(final SensorEvent event) {

		final int sensorType = event.sensor.getType(); 
               
    	if (sensors.useAccelerometer) {
    		
	    	//Get data value from Accelerometer Sensor
	        if (sensorType == Sensor.TYPE_ACCELEROMETER) {  	 
                // Copies the values so the stored array is not shared with the event.
                gravity = event.values.clone();
                // Give up when no magnetic field value arrives within 200 samples
                sampleCount++;
                // The check is for equality, so the message fires only once. If the manager was
                // already nulled, counting continues without firing again.
                if (sampleCount == 200) {
					// The message text depends on SmartCompass.isNonCompassDevice.
					ToolUtils.showMessage(sensors.context, sensors.context.getString( (SmartCompass.isNonCompassDevice)? R.string.error_noncompass:R.string.error_notcompass));
					if (sensors.sensorManager != null) {
						sensors.sensorManager.unregisterListener(sensors.sensorListener);
					}
                }
                
            //Get data value from Geomagnetic Field Sensor   
	        } else if (sensorType == Sensor.TYPE_MAGNETIC_FIELD) {             	
                geomagnetic = event.values.clone();
                hasGeomagnetic = true;
                sampleCount = 0;

                // Calculate the field magnitude
                magnitude = (int)Math.sqrt( geomagnetic[0] * geomagnetic[0] +
                                       geomagnetic[1] * geomagnetic[1] +
                                       geomagnetic[2] * geomagnetic[2] );
                sensors.compassView.setMagnitude(magnitude);
            }            
	        
	        // Only a fresh magnetic reading triggers this. gravity may still be the initial zeros
	        // if no accelerometer event has arrived yet.
	        if (geomagnetic != null && gravity != null && hasGeomagnetic) {
	        	
	            SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic);
	            // Remaps X and Z so the angles are measured as if the screen stands upright.
	            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
	            SensorManager.getOrientation(remappedMatrix, orientation);
	
	            // orientation is in radians, convert it to degrees
                azimuth = (float)Math.toDegrees( smoothers[0].smooth(orientation[0]) )+ sensors.azimuthOffset;
                // A raw pitch of 0 becomes 90 here. mapTilt with pivot 89.5 then turns that 90
                // into about 90.5.
                pitch = 90 - (float)Math.toDegrees( smoothers[1].smooth(orientation[1]) );
                roll = (float)Math.toDegrees( smoothers[2].smooth(orientation[2]) ) + 90;                
                
                pitch = sensors.mapTilt(pitch);
	
	            sensors.compassView.setOrientation(ToolUtils.round(azimuth), ToolUtils.round(pitch), ToolUtils.round(roll));
	            sensors.compassView.postInvalidate();
	
	            // Clearing the flag means further accelerometer events reuse no stale magnetic
	            // data until the next reading.
	            hasGeomagnetic = false;
	        }
	        
    	} else {  

    		//Get data value from Orientation Sensor    		
	        geomagnetic = event.values.clone();

			//Upper vertical orientation
	        if (!sensors.reversed){

		        // Orientation values arrive in degrees as azimuth, pitch, roll. In upright mode,
		        // pitch is taken from the roll slot and roll from the negated pitch slot.
		        azimuth = smoothers[0].smooth(geomagnetic[0]+90);  	    
		        pitch = smoothers[1].smooth(geomagnetic[2]);
		        roll = smoothers[2].smooth(-geomagnetic[1]);
		        
		        // Folds roll into -90..90: 120 becomes 60 and -100 becomes -80.
		        if (roll >= 90){
		        	roll = 180 - roll;
		        } else if (roll <= -90){
		        	roll = -roll - 180;
		        }	        	
		    } else {    	
		    	
		    	//Reversed vertical orientation
		    	azimuth = smoothers[0].smooth(geomagnetic[0]+90);
    	        // Reversed mode uses a different axis mapping and applies no roll folding.
    	        pitch = smoothers[1].smooth(-geomagnetic[1]);
    	        roll = smoothers[2].smooth(90-geomagnetic[2]);
		    }      
	    		        
	        // Skip updates near vertical unless reversed
	        if (sensors.reversed || (pitch < 86)) { 
	        	sensors.compassView.setOrientation(ToolUtils.round(azimuth), ToolUtils.round(pitch), ToolUtils.round(roll));
	        }            
            // A redraw is requested even when the update above was skipped, so the previous angles
            // are drawn again.
            sensors.compassView.postInvalidate();
	    }		
   }

}
