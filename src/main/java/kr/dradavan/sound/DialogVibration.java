/*
 * Lets the user step or type a vibration calibration offset and save it to preferences under
 * vibcalibrate. onCreate fills the field from SmartSound.vibCalibration and publishes two static
 * text views for live readings. The arrows change SmartSound.vibCalibration at once, while the
 * save listener calls saveCalibration. SmartSound.onResume reloads the stored value, so unsaved
 * arrow changes last only until the main screen resumes.
 */
package kr.dradavan.sound;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

// 振动校准对话框

public class DialogVibration extends Activity implements View.OnClickListener {
	/**
	 * Static so other classes can reach them without a reference to this activity.
	 */
	static TextView levelText;
	static TextView calibrationText;
	private EditText calibrationInput;
	/**
	 * Range for both the arrows and saveCalibration: -15 to 30, narrower below zero than the sound
	 * dialog's.
	 */
	private final int maxCalibration = 30;
	private final int minCalibration = -15;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vibration);

        // 横向显示的设备上显示该布局
 		if (SmartSound.isSensor30 && (SmartSound.deviceWidth > 150 || SmartSound.deviceWidth <= 0)) {
 			LinearLayout dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
 			dialogLayout.setVisibility(View.VISIBLE);
 		}
 		
 		calibrationInput = (EditText) findViewById(R.id.calibration);
 		calibrationInput.setText(Integer.toString(SmartSound.vibCalibration));

 		levelText = (TextView) findViewById(R.id.realtimelevel);
		calibrationText = (TextView) findViewById(R.id.levelcalibration);

 		ImageView sensorUp = (ImageView) findViewById(R.id.sensor_up);
 		sensorUp.setOnClickListener(this);
 		
 		ImageView sensorDown = (ImageView) findViewById(R.id.sensor_down);
 		sensorDown.setOnClickListener(this);
 		
 		Button saveButton = (Button) findViewById(R.id.dialog_save);
 		saveButton.setOnClickListener(new DialogVibrationSaveListener(this));
 		
 		Button cancelButton = (Button) findViewById(R.id.dialog_cancel);
 		cancelButton.setOnClickListener(new DialogVibrationCancelListener(this));
    }
    
    /**
     * Empty text saves 0 and values are clamped (40 saves 30, -20 saves -15). Non-numeric text
     * shows a toast and saves nothing, and the finally block closes the dialog either way.
     */
    final void saveCalibration() {
    	try {
	    	int calibrationValue = 0;
        	if (!calibrationInput.getText().toString().equals("")){
        		calibrationValue = Integer.valueOf(calibrationInput.getText().toString());
        	}
        	if (calibrationValue > maxCalibration){
        		calibrationValue = maxCalibration;
        	}else if (calibrationValue < minCalibration) {
        		calibrationValue = minCalibration;
			}
        	
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putString("vibcalibrate", Integer.toString(calibrationValue)); // value to store
		    editor.commit();// Commit to storage
		    
    	} catch(NumberFormatException nfe) {
        	Toast.makeText(this, "请仅输入数字！", Toast.LENGTH_SHORT).show();
        	nfe.printStackTrace();
    	} finally{
    		finish();
    	}
    }
 
    public void onClick(View v) {
    	// Steps from the live static value, not the text field, and clamps at each end of the
    	// range.
    	int calibrationValue = SmartSound.vibCalibration;
    	
    	switch (v.getId()) {
    		case R.id.sensor_up:
    			calibrationValue += 1;
    			if (calibrationValue > maxCalibration){
    	    		calibrationValue = maxCalibration;
    	    	}
	            break;
    		case R.id.sensor_down:
    			calibrationValue -= 1;
    			if (calibrationValue < minCalibration){
    	    		calibrationValue = minCalibration;
    	    	}
    			break;	
    	}
    	calibrationInput.setText(Integer.toString(calibrationValue));
    	SmartSound.vibCalibration = calibrationValue;
    }

    protected void onResume() {
    	super.onResume();

    	SmartSound.isForeground = true;
    }
    
    protected void onPause() {
    	super.onPause();
    
    	// Any move to the background closes the dialog and ends foreground mode.
    	SmartSound.isForeground = false;
    	finish();
    }
}
