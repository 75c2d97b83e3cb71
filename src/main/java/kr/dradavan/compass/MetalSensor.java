package kr.dradavan.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

import kr.dradavan.tools.ToolUtils;

/**
 * Magnetic strength reader for the metal detector view.
 */
public class MetalSensor  {
    
	//Declare Variables
    int magnitude;
    /**
     * Magnitude is scaled by 49/sensitivity, so 49 leaves it unchanged and 98 halves it.
     */
    int sensitivity = 49;
    Context context;

    private Sensor  sensor;
    SensorManager sensorManager;    
    MetalView metalView;     
		
	//Declare SensorEventListener
	final SensorEventListener listener = new MetalSensorListener(this);

    // Constructor
    public MetalSensor(Context c) {
    	context = c;  	
    }    
	
    // get method for value of magnitude
    public int getMagnitude() {
    	return magnitude;
    }    

    // set method for magnetic sensitivity
    public void setSensitivity(int sen) {
    	sensitivity = sen;
    }
    
    // set method for its own view
    public void setMetalView(MetalView view) {
    	metalView = view;
    }    
    
	//Register the magnetic field listener
	public void start() {
		
    	sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        
    	//Get Magnetic Field
    	List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
    	if (sensors.size() > 0) {	
    		sensor = sensors.get(0);
    		
    	} else {
			// With no magnetometer the user is told, and nothing is registered.
			ToolUtils.showMessage(context, context.getString(R.string.error_noncompass));
    	}
    	
    	if (sensor != null) {
    		sensorManager.registerListener(listener,sensor,SensorManager.SENSOR_DELAY_GAME);
    	} 	
	}

	public void stop() {

		//Stop Sensors if it is runnning
		if (sensorManager != null) {
			// The manager is kept, so start() can be called again after stop().
			sensorManager.unregisterListener(listener);
		}
	}
   
}
