/*
 * Lets the user edit the eye height h ("height1"), the extra height H ("height2") and whether H is
 * added ("addheight2"), all kept in the default shared preferences. onResume loads the last values
 * and the unit from "distanceunit" into the fields, then wires the two buttons and the checkbox.
 * On done, each field is parsed and checked against a range for the current unit. An out-of-range
 * value shows a toast and keeps the screen open with nothing saved; otherwise the values are
 * committed and the activity finishes, and SmartMeasure reads them back on its next resume.
 */
package kr.dradavan.measure;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import kr.cyvevel.tools.R;

public class DialogHeight extends Activity implements View.OnClickListener {  

	/**
	 * The parsed floats serve only for the range checks; the preferences receive the text as typed
	 * (or the fallback default), not these numbers.
	 */
	private float height1; 
	private float height2;
	private String height1Default;
	private String height2Default;
	/**
	 * Accepted ranges: h from 0.5 to 2.5 m or 1 to 8 ft, H from 0 to 999.9 m or 0 to 3000 ft.
	 */
	private final float minHeightM = 0.5f;
	private final float maxHeightM = 2.5f;
	private final float minHeight2M = 0.0f;
	private final float maxHeight2M = 999.9f;
	private final float minHeightFt = 1.0f;
	private final float maxHeightFt = 8.0f;
	private final float minHeight2Ft = 0.0f;
	private final float maxHeight2Ft = 3000.0f;  
	private SharedPreferences prefs;
	/**
	 * Boxed flag that stays null until onResume sets it; after that, HeightCheckListener keeps it
	 * in step with the checkbox.
	 */
	Boolean addHeight2;
	private int unit;

	@Override
	public void onClick(View view) {
		Editable etext;
		String value;
		String value2;
		
		switch (view.getId()) {
		case R.id.subbutton_done:
			// height1
			etext = ((EditText)findViewById(R.id.value_height1)).getText();
			value = etext.toString();
			// An empty field falls back to the value that was loaded on resume.
			if (value.length() == 0) {
				value = height1Default;
			}

			try {
				height1 = Float.parseFloat(value);
			} catch (NumberFormatException e) {
				// Unparsable text checks 1.5 against the range, which passes in both units, and
				// saves the previous stored string instead of the bad text.
				height1 = 1.5f;
				value = height1Default;
			}
			// Only the meter and feet units are checked; any other unit value skips validation.
			// Example: 3.0 in meters exceeds 2.5, so a toast appears and the return leaves the
			// screen open.
			if (unit == SmartMeasure.UNIT_METER && (height1 < minHeightM || height1 > maxHeightM) || unit == SmartMeasure.UNIT_FEET && (height1 < minHeightFt || height1 > maxHeightFt)) {
				if (unit == SmartMeasure.UNIT_FEET) {
					Toast.makeText(this,getString(R.string.sheight)+"(h) : "+minHeightFt+" ~ "+maxHeightFt+" ft",Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this,getString(R.string.sheight)+"(h) : "+minHeightM+" ~ "+maxHeightM+" m",Toast.LENGTH_SHORT).show();
				}
				return;
			}

			// height2
			etext = ((EditText)findViewById(R.id.value_height2)).getText();
			value2 = etext.toString();
			if (value2.length() == 0) {
				value2 = height2Default;
			}

			try {
				height2 = Float.parseFloat(value2);
			} catch (NumberFormatException e) {
				// A parse failure uses 0.0 for H, which lies inside both ranges, and keeps the
				// previous stored string.
				height2 = 0.0f;
				value2 = height2Default;
			}
			if (unit == SmartMeasure.UNIT_METER && (height2 < minHeight2M || height2 > maxHeight2M) || unit == SmartMeasure.UNIT_FEET && (height2 < minHeight2Ft || height2 > maxHeight2Ft)) {
				if (unit == SmartMeasure.UNIT_FEET) {
					Toast.makeText(this,getString(R.string.sheight)+"(H) : "+minHeight2Ft+" ~ "+maxHeight2Ft+" ft",Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this,getString(R.string.sheight)+"(H) : "+minHeight2M+" ~ "+maxHeight2M+" m",Toast.LENGTH_SHORT).show();
				}
				return;
			}

			// commit() writes synchronously, so the new values are stored before finish() hands
			// control back to SmartMeasure.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("height1", value);
			editor.putString("height2", value2);
			editor.putBoolean("addheight2", addHeight2);
			editor.commit();

			finish();
			break;
		case R.id.subbutton_exit:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.download_notification);
	}

	@Override
	protected void onResume() {
		super.onResume();  

		prefs = PreferenceManager.getDefaultSharedPreferences(this);  

		// get last value
		height1Default = prefs.getString("height1","1.5");
		((EditText)findViewById(R.id.value_height1)).setText(height1Default);

		height2Default = prefs.getString("height2","0");
		((EditText)findViewById(R.id.value_height2)).setText(height2Default);

		addHeight2 = prefs.getBoolean("addheight2", false);  
		CheckBox checkbox = (CheckBox)findViewById(R.id.checkbox_height2);
		// The box is only ever set to checked here, never cleared, so an unchecked stored flag
		// relies on the layout's initial state.
		if (addHeight2) {
			checkbox.setChecked(true);
		}

		unit = Integer.parseInt(prefs.getString("distanceunit","0"));  
		// Only feet changes the unit labels; for other values the layout's own labels remain.
		if (unit == SmartMeasure.UNIT_FEET) {
			((TextView)findViewById(R.id.label_unit_height1)).setText(R.string.sunit_ft);
			((TextView)findViewById(R.id.label_unit_height2)).setText(R.string.sunit_ft);
		}

		// sub button - done
		Button subbutton_done = (Button)findViewById(R.id.subbutton_done);
		subbutton_done.setOnClickListener(this);

		// sub button - cancel
		Button subbutton_exit = (Button)findViewById(R.id.subbutton_exit);
		subbutton_exit.setOnClickListener(this);

		// listener: checkbox for height+
		CheckBox addheight_checkbox = (CheckBox)findViewById(R.id.checkbox_height2);
		// The listener is attached after the box is set, so loading the stored state does not
		// trigger it.
		addheight_checkbox.setOnCheckedChangeListener(new HeightCheckListener(this));
	}
}
