/*
 * Form activity for editing a named location's latitude and longitude. The fields are prefilled
 * from SmartCompass's static values. OK parses the fields, clamps them, stores them as strings in
 * the default shared preferences and closes. The GPS button fills the fields from the last known
 * location, and Cancel closes without saving.
 */
package kr.dradavan.compass;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import kr.dradavan.tools.LocationHelper;

public class DialogQibla extends Activity implements View.OnClickListener {

	//Declare variables
    private EditText titleField, latitudeField, longitudeField;
    private SharedPreferences preferences;   

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.dialog_qibla);

	    //Find the input fields
	    titleField = (EditText)findViewById(R.id.mTitle);
        latitudeField = (EditText)findViewById(R.id.mLatitude);
        longitudeField = (EditText)findViewById(R.id.mLongitude);
	   
	    preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    //Get the values
        titleField.setText(SmartCompass.qiblaTitle);
        latitudeField.setText(Double.toString(SmartCompass.qiblaLatitude));
        longitudeField.setText(Double.toString(SmartCompass.qiblaLongitude));
	   
	    //Button
	    Button okButton = (Button)findViewById(R.id.okButton);
	    okButton.setOnClickListener(this);
	    Button locationButton = (Button)findViewById(R.id.gpsButton);
	    locationButton.setOnClickListener(this);
        Button cancelButton = (Button)findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);	    
	    
	}
	
	@Override
	protected void onResume() {
		super.onResume();	

	}
	
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.okButton:
			// If either number fails to parse, the toast is shown, nothing is stored, and the
			// activity still closes at finish below.
			try {	
				String  title;
				double  latitude, longitude;
		
				title = titleField.getText().toString();
				latitude = Double.parseDouble(latitudeField.getText().toString());
				longitude = Double.parseDouble(longitudeField.getText().toString());
			
				// An empty title sets the static title to a single space, but the empty string
				// itself is what is stored.
				if (title.length() == 0) {
					SmartCompass.qiblaTitle =  " ";
					}					
				// Out-of-range input is pulled just inside the limits, so 95 is saved as
				// 89.9999008178711 and -200 longitude as -179.99989318847656.
				if (latitude >= 90) {
					latitude = 89.9999008178711;
				} else if (latitude <= -90) {
					latitude = -89.9999008178711;
				}
				if (longitude >= 180) {
					longitude = 179.99989318847656;
				} else if (longitude <= -180) {
					longitude = -179.99989318847656;
				}	
			
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("qiblatitle", title);
				editor.putString("qiblalat", String.valueOf(latitude));
				editor.putString("qiblalong", String.valueOf(longitude));
				// commit writes synchronously, so the values are stored before the activity
				// closes.
				editor.commit();		
				
				Toast.makeText(this, title+" => "+latitude+" , "+longitude, Toast.LENGTH_LONG).show();
			
			} catch (NumberFormatException e) {
				Toast.makeText(this, "请仅输入数字。", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		
			finish();
			break;
					
		case R.id.gpsButton:
			// When this is null, only a toast is shown and the fields keep their text.
			Location location = LocationHelper.getLastLocation();
			if (location != null) {
		
				// The title is replaced with the string resource only when it exactly equals this
				// fixed literal.
				if(titleField.getText().toString().equals("麦加朝向")){
					titleField.setText(getString(R.string.mecca));
				}		
			
				latitudeField.setText(Double.toString(location.getLatitude()));
				longitudeField.setText(Double.toString(location.getLongitude()));			
			} else {
				Toast.makeText(this, "没有 GPS！", Toast.LENGTH_LONG).show();
			}
			break;
			
		case R.id.cancelButton:
			finish();
			break;		      	
		}
	}
}
