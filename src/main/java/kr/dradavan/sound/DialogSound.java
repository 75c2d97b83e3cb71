/*
 * Lets the user step or type a sound calibration offset and save it to preferences. onCreate fills
 * the text field from SmartSound.soundCalibration. It also publishes two static text views, which
 * SoundMeter.sample fills with the live amplitude and the computed level while isForeground is
 * true. The arrow buttons change SmartSound.soundCalibration at once, so the meter shows each step
 * right away. The save listener calls saveCalibration to store the typed value, and
 * SmartSound.onResume later reloads whatever is stored.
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

// 声音校准对话框

public class DialogSound extends Activity implements View.OnClickListener {
	/**
	 * Static so SoundMeter can write to them without a reference to this activity; they keep
	 * pointing at the last dialog's views after it closes.
	 */
	static TextView levelText;
	static TextView calibrationText;
	private EditText calibrationInput;
	/**
	 * Bounds shared by the arrow buttons and saveCalibration: -30 to 30.
	 */
	private final int maxCalibration = 30;
	private final int minCalibration = -30;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sound);
       
        // 横向显示的设备上显示该布局
 		if (SmartSound.isSensor30 && (SmartSound.deviceWidth > 150 || SmartSound.deviceWidth <= 0)) {
 			LinearLayout dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
 			dialogLayout.setVisibility(View.VISIBLE);
 		}

 		calibrationInput = (EditText) findViewById(R.id.calibration);
 		calibrationInput.setText(Integer.toString(SmartSound.soundCalibration));
 		
 		levelText = (TextView) findViewById(R.id.realtimelevel);
		calibrationText = (TextView) findViewById(R.id.levelcalibration);

 		ImageView sensorUp = (ImageView) findViewById(R.id.sensor_up);
 		sensorUp.setOnClickListener(this);
 		
 		ImageView sensorDown = (ImageView) findViewById(R.id.sensor_down);
 		sensorDown.setOnClickListener(this);
 		
 		Button saveButton = (Button) findViewById(R.id.dialog_save);
 		saveButton.setOnClickListener(new DialogSoundSaveListener(this));
 		
 		Button cancelButton = (Button) findViewById(R.id.dialog_cancel);
 		cancelButton.setOnClickListener(new DialogSoundCancelListener(this));
    }
    
    /**
     * Empty text saves 0 and out-of-range values are clamped (45 saves 30, -50 saves -30).
     * Non-numeric text shows a toast and saves nothing. The finally block closes the dialog in
     * every case.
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
		    editor.putString("soundcalibrate", Integer.toString(calibrationValue)); // value to store
		    editor.commit();// Commit to storage
    	} catch(NumberFormatException nfe) {
        	Toast.makeText(this, "请仅输入数字！", Toast.LENGTH_SHORT).show();
        	nfe.printStackTrace();
    	} finally{
    		finish();
    	}
    }    

    public void onClick(View v) {
    	// Steps from the live static value, not the text field, so typed but unsaved text is lost
    	// on the next arrow press. The arrows never write preferences, so SmartSound.onResume
    	// replaces an unsaved value with the stored one.
    	int calibrationValue = SmartSound.soundCalibration;
    	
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
    	SmartSound.soundCalibration = calibrationValue;
    }
    
    protected void onResume() {
    	super.onResume();

    	SmartSound.isForeground = true;
    }
    
    protected void onPause() {
    	super.onPause();
    
    	// Leaving the foreground closes the dialog, and clearing isForeground stops SoundMeter
    	// from updating its text views.
    	SmartSound.isForeground = false;
    	finish();
    }
}
