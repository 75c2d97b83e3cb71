/*
 * Holds the compass settings and starts or stops sensor delivery to one shared
 * OrientationListener. That listener reads useAccelerometer, reversed, azimuthOffset, pivot and
 * compassView from here, so the setters and setCompassView belong before startSensors.
 * startSensors registers either the accelerometer and magnetometer pair or the orientation sensor,
 * and stopSensors unregisters everything.
 */
package kr.dradavan.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class CompassSensors {

    Context context;	
    private Sensor  accelerometer, magnetometer;	
    private Sensor orientationSensor;
    /**
     * One listener instance is passed to every register call, so a single unregisterListener
     * removes all of them.
     */
    final           SensorEventListener sensorListener = new OrientationListener(this);    

    float  azimuthOffset = 0;
    /**
     * Also read by every AngleSmoother to size its ring, and only applied to registration when
     * startSensors runs.
     */
    int sensorDelay = SensorManager.SENSOR_DELAY_GAME;
    boolean useAccelerometer = true;
    boolean reversed = false;
    
    private float  pivot = 89.5f;
    
    CompassView   compassView;
    SensorManager sensorManager;
    

    // Constructor
    public CompassSensors(Context c) {
    	
    	context = c;
    	
    }
    
    //Map the tilt angle so that the pivot corresponds to 90 degrees
    final float mapTilt(float tilt)
    {
    	
    	// Piecewise linear: 0..pivot maps to 0..90 and pivot..180 maps to 90..180. With pivot
    	// 89.5, 44.75 becomes 45 and 134.75 becomes 90 + 90 * 45.25 / 90.5 = 135.
    	if (tilt < pivot) {
    		tilt = 90 * tilt / pivot;  
    	} else {
    		tilt = 90 + 90 * (tilt - pivot)/(180 - pivot);
    	}	
    	return tilt;
    }
    
    public void startSensors() {   
    	
    	sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    	
    	//Get Sensor      	
    	if (useAccelerometer) {
    		
        	//Get Accelerometer Sensor
        	List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        	// Only the first sensor of each type is used. If a list is empty, the field keeps
        	// whatever it held before it is registered.
        	if (sensors.size() > 0) {
        		accelerometer = sensors.get(0);
        	}	

        	//Get Magnetic Field
        	sensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
        	if (sensors.size() > 0) {	
        		magnetometer = sensors.get(0);
        	}
    		sensorManager.registerListener(sensorListener,accelerometer,sensorDelay);
    		sensorManager.registerListener(sensorListener,magnetometer,sensorDelay);            	    		
    		
    	} else {		

    		//Get Orientation Sensor
    		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
    		if (sensors.size() > 0) {
    			orientationSensor = sensors.get(0);
    		}
    		
    		//register Orientation Listener
    		sensorManager.registerListener(sensorListener,orientationSensor,sensorDelay);

    	}
    }
    
  	public void setAzimuthOffset(float offset) {
  		azimuthOffset = offset;
  	}   	
    
  	public void setSensorDelay(int delay) {     	
  		sensorDelay = delay;
  	}  	
  	
  	public void setCompassView(CompassView view) {     	
  		compassView = view;
  	}
  	
	public void setUseAccelerometer(boolean use) {
		useAccelerometer = use;	
	}	

	public void stopSensors() {
		
		//Stop Sensors if it is runnning
		if (sensorManager != null && sensorListener != null) {
			// Nulling the manager makes a second stop a no-op. It also makes OrientationListener's
			// own unregister step skip.
			sensorManager.unregisterListener(sensorListener);
			sensorManager = null;
		}
	}	
	
	public void setPivot(float value) {
		pivot = value;
	}
	
  	public void setReversed(boolean reversed) {     	
  		this.reversed = reversed;
  	}
}
