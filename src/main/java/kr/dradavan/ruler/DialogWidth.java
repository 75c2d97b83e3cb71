/*
 * Lets the user enter the device's screen width, prefilled from the "SmartRuler" intent extra in
 * the current unit. The unit label follows SmartRuler.distanceUnit. The save and cancel buttons
 * hand off to SaveWidthListener and CancelListener, and both end by calling finish().
 */
package kr.dradavan.ruler;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class DialogWidth extends Activity
{
	/**
	 * Read by SaveWidthListener to write "devicewidth"; onCreate assigns it before the buttons are
	 * wired.
	 */
	SharedPreferences prefs;
	/**
	 * Inclusive bounds that SaveWidthListener enforces on the typed width, in whichever unit is
	 * currently shown.
	 */
	final float minWidthMm = 50f, maxWidthMm = 250f;
	final float minWidthInch = 2f, maxWidthInch = 10f;

	final void showToast(String msg)
	{
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widthinput);

        // show current width
        Intent intent = getIntent();
        String deviceWidth = intent.getStringExtra("SmartRuler");
		((EditText) findViewById(R.id.editWidth)).setText(deviceWidth);

		// show milimeter or inch
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (SmartRuler.distanceUnit == 1)
			((TextView) findViewById(R.id.milimeterInch)).setText(R.string.inch);
		else
			((TextView) findViewById(R.id.milimeterInch)).setText(R.string.milimeter);

		// save
		((Button) findViewById(R.id.saveButton)).setOnClickListener(new SaveWidthListener(this, deviceWidth));

     	// cancel
		((Button) findViewById(R.id.cancelButton)).setOnClickListener(new CancelListener(this));
    }
}
