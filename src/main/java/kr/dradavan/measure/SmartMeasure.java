/*
 * Main measuring activity: a camera preview with a FinderView overlay, driven by an
 * OrientationListener that is registered on the accelerometer and magnetometer in onResume and
 * unregistered in onStop. onResume also reloads every setting from the default preferences into
 * fields, mostly static, that OrientationListener, FinderView and the dialogs read.
 * OrientationListener fills the per-point arrays; captureStep picks which point they describe. The
 * options menu opens the height dialog, calibration, preferences and about screens. onRestart
 * converts the stored heights when the unit preference has changed.
 */
package kr.dradavan.measure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.List;

import kr.dradavan.tools.ActivityHelper;
import kr.dradavan.tools.CommonDialogs;
import kr.dradavan.tools.Main;
import kr.dradavan.tools.ToolUtils;
import kr.cyvevel.tools.R;

public class SmartMeasure extends Activity
{
	// preview function
	private Preview preview;
	/**
	 * Static so that static setZoom can reach it; it is null until onCreate assigns it.
	 */
	static FinderView finderView;
	SensorManager sensorManager;
	
	// sensor
	private Sensor accelSensor;
	private Sensor magSensor;
	/**
	 * captureStep / 2 selects index 0 or 1 of the per-point arrays. Steps 1 and 3 keep the values frozen.
	 */
	static int captureStep = 0; // steps 0 and 2 update the 1st and 2nd point
	static boolean isTablet = false;
	static float screenSize = 0.0f;
	/**
	 * Loaded from "rollzero_measure" and subtracted from the tilt in OrientationListener.
	 */
	static float rollZero = 0.0f;
	static boolean showExplain = true;
	/**
	 * 0 for height, 1 for distance between points, 2 for area, as OrientationListener branches on
	 * it.
	 */
	static int measure2nd = 0;
	static boolean showHorizon = false;
	static boolean zoomEnabled = true;
	static int zoomStep = 1;
	static boolean feedbackEnabled = true;
	static boolean portrait = false;
	static int unitSystem = 0;
	
	static final int UNIT_METER = 0;
	static final int UNIT_FEET = 1;
	static final int MODE_SINGLE = 0;
	static final int MODE_DOUBLE = 1;
	static final int MODE_TRIPLE = 2;

	static int cameraAngle = 34;

	private ActivityHelper helper = new ActivityHelper(this);
	/**
	 * Each array holds index 0 for the first point and index 1 for the second.
	 */
	float[] distances = { 0.0f, 0.0f };
	float[] azimuths = { 0.0f, 0.0f };
	float[] pitches = { 0.0f, 0.0f };
	float[] rawPitches = { 0.0f, 0.0f };
	float[] tilts = { 0.0f, 0.0f };

	private float height1 = 1.5f;
	private float height2 = 0.0f;
	/**
	 * Starts at 1.5 from the field defaults; onResume recomputes it from the preferences.
	 */
	float totalHeight = height1+height2;
	static final float PITCH_THRESHOLD = 89.0f;
	/**
	 * Bounds for an accepted calibration reading, checked by PitchClickListener.
	 */
	final static float PITCH_MIN = 83.0f;
	final static float PITCH_MAX = 97.0f;
	private final static float PITCH_DEFAULT = 89.5f;
	/**
	 * Starts at 89.5; onResume replaces it from "pitch90", and calibration averages new readings
	 * into it.
	 */
	float pitch90 = PITCH_DEFAULT;
	
	private boolean addHeight2Flag;
	
	// preferences
	SharedPreferences prefs;

	/**
	 * One instance receives both sensor streams, which lets it combine gravity and magnetic data.
	 */
	final SensorEventListener orientationListener = new OrientationListener(this);

	// menu ids
	private final int menuIdFinish = 1;
	private final int menuIdHeight = 2;
	private final int menuIdCalibrate = 3;
	private final int menuIdPrefs = 4;
	private final int menuIdAbout = 5;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// set layout
		setContentView(R.layout.main);

		finderView = (FinderView)findViewById(R.id.finderView);

		// preview function
		preview = (Preview)findViewById(R.id.preview);

		preview.setFinderView(finderView);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (getString(R.string.stool).contains("Tools") || getString(R.string.tool_name).contains("er"))
		{
			finish();
		}

		// show first time dialog
		int vCount = Integer.parseInt(prefs.getString("visitcount", "0"));
		if (vCount == 0)
		{
			CommonDialogs firstRunDialog = new CommonDialogs();
			firstRunDialog.createFirstRunDialog(this).show();
		}

		helper.init();
	}

    // maps the raw pitch so that the calibrated pitch90 shows as 90 degrees
    float toDisplayAngle(float rawPitch) {
        // Piecewise linear: raw values 0 to pitch90 map to 0 to 90, and pitch90 to 180 maps to 90
        // to 180. With pitch90 = 89.5, raw 44.75 gives 45 and raw 134.75 gives about 135.
        if (rawPitch < pitch90) {
            return rawPitch * 90.0f / pitch90;
        }
        return 90.0f + (rawPitch - pitch90) * 90.0f / (180 - pitch90);
    }


	static void setZoom(int zoom) {
        // The zoom is clamped to 0 to 5: 7 becomes 5 and -2 becomes 0.
        zoom = Math.max(0, Math.min(zoom, 5));
        Preview.applyState(zoom);
        finderView.setZoomLevel(zoom);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        menu.add(0, menuIdFinish, 0, R.string.smenu_exit).setIcon(R.drawable.ic_menu_exit);
        menu.add(0, menuIdHeight, 0, R.string.smenu_setupheight).setIcon(R.drawable.ic_menu_height);
        menu.add(0, menuIdCalibrate, 0, R.string.smenu_calibration).setIcon(R.drawable.ic_menu_calibrate);
        menu.add(0, menuIdPrefs, 0, R.string.smenu_setup).setIcon(R.drawable.ic_menu_preferences);
        menu.add(0, menuIdAbout, 0, R.string.smenu_about).setIcon(R.drawable.ic_menu_about);

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        CommonDialogs dialogs = new CommonDialogs();

        ToolUtils.onMenuAction(1);

        // check expired date
		if (System.currentTimeMillis() > Main.expiryDate.getTimeInMillis() && !Main.isLicensed) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("measure2nd", "2");
			editor.putString("height1", "100");
			editor.commit();
			Toast toast = Toast.makeText(this, getString(R.string.sexpired), Toast.LENGTH_LONG);
			toast.show();
		} else {
		    // Handle item selection
		    switch (item.getItemId()) {
		    case menuIdFinish:
				finish();
		        break;
		    case menuIdHeight:
		    	Intent intent_height = new Intent(this, DialogHeight.class);
				this.startActivity(intent_height);
		        break;
		    case menuIdCalibrate:
		    	// Calibration reads rawPitches[captureStep / 2], so the step is reset to point one first.
		    	captureStep = 0;
		    	finderView.reset();
				MeasureDialogFactory dialogFactory = new MeasureDialogFactory(this);
				dialogFactory.create(this).show();
		        break;
		    case menuIdPrefs:
		    	Intent intent = new Intent(this, PrefActivity.class);
				this.startActivity(intent);
		        break;
		    case menuIdAbout:
				Dialog about = dialogs.createAboutDialog(this);
				about.show();
		        break;
		    default:
		        result = super.onOptionsItemSelected(item);
		        break;
			}
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with ToolUtils.attach at the end of onResume.
		ToolUtils.detach();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// onRestart runs before onResume, so heights converted here are the ones onResume then
		// reloads. unitSystem still holds the unit from the last resume. One foot is 0.3048 m: 1.5
		// m becomes about 4.92 ft before rounding.
		int unit = Integer.parseInt(prefs.getString("distanceunit", "0"));
		if (unitSystem != unit) {
			Toast.makeText(this,getString(R.string.sunit_change),Toast.LENGTH_LONG).show();
			if (unit == UNIT_FEET) {
				height1 = ToolUtils.round(height1/0.3048f);
				height2 = ToolUtils.round(height2/0.3048f);
			} else {
				height1 = ToolUtils.round(height1*0.3048f);
				height2 = ToolUtils.round(height2*0.3048f);
			}

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("height1", height1+"");
			editor.putString("height2", height2+"");
			editor.commit();
		}

		// initialize;
		FinderView.sZoomLevel = 0;
		FinderView.sZoomBarVisible = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		sensorManager = (SensorManager)getSystemService(Activity.SENSOR_SERVICE);

		// If a sensor type has no entries, the field keeps its earlier value.
		List<Sensor> accelSensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (accelSensors.size() > 0)
		{
			accelSensor = accelSensors.get(0);
		}
		List<Sensor> geomagneticFields = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
		if (geomagneticFields.size() > 0)
		{
			magSensor = geomagneticFields.get(0);
		}
		sensorManager.registerListener(orientationListener, accelSensor, SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(orientationListener, magSensor, SensorManager.SENSOR_DELAY_UI);

		String value = prefs.getString("height1", "1.5");
		try {
			// If either value fails to parse, both heights fall back to 1.5 and 0, even when
			// height1 itself parsed.
			height1 = Float.parseFloat(value);
			height2 = Float.parseFloat(prefs.getString("height2", "0"));
		} catch(NumberFormatException e) { 
			e.printStackTrace();
			height1 = 1.5f;
			height2 = 0.0f;
		}
		addHeight2Flag = prefs.getBoolean("addheight2", false);
		// With the flag set, the eye height and extra height are summed: 1.5 + 10 gives 11.5;
		// otherwise only h is used.
		if (addHeight2Flag == true) {
			totalHeight = ToolUtils.round(height1 + height2);
		} else {
			totalHeight = height1;
		}
		measure2nd = Integer.parseInt(prefs.getString("measure2nd", "0"));

		// get preferences
		unitSystem = Integer.parseInt(prefs.getString("distanceunit","0"));
		showExplain = prefs.getBoolean("isexplain", true);
		showHorizon = prefs.getBoolean("ishorizon", false);
		zoomEnabled = prefs.getBoolean("iszoom_m", true);
		zoomStep = Integer.parseInt(prefs.getString("zoomstep","1"));
		feedbackEnabled = prefs.getBoolean("isshuttersound", true);
		portrait = prefs.getBoolean("isportrait", false);

		// pitch90 is stored as a string, and its default is written the same way.
		pitch90 = Float.parseFloat(prefs.getString("pitch90",PITCH_DEFAULT+""));
		rollZero = Float.parseFloat(prefs.getString("rollzero_measure", "0.0"));
		cameraAngle = prefs.getInt("vcameraangle", 34);
		isTablet = prefs.getBoolean("issensor30", false);
		screenSize = Float.parseFloat(prefs.getString("devicewidth","0"));

		// initialize
		finderView.setHeights(totalHeight,height1,height2,addHeight2Flag);
		captureStep = 0;
		finderView.reset();

		ToolUtils.attach(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (sensorManager != null && orientationListener != null) {
			// Clearing the reference matches the null check in OrientationListener; onResume
			// obtains the manager again.
			sensorManager.unregisterListener(orientationListener);
			sensorManager = null;
		}
	}

}
