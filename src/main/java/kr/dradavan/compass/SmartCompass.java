package kr.dradavan.compass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import kr.dradavan.tools.ToolUtils;

/**
 * Compass and metal detector. The target (qibla) lives in statics so DialogQibla and CompassView
 * can read it; onResume reloads it from the default SharedPreferences.
 */
public class SmartCompass extends Activity {

	public static String  qiblaTitle = "麦加朝向";
	public static double  qiblaLatitude = 21.4225;
	public static double  qiblaLongitude = 39.8262;
	/**
	 * Set when the device has no magnetic sensor. OrientationListener then names that as the cause
	 * when no magnetic reading arrives.
	 */
	public static boolean isNonCompassDevice = false;

	// Menu item IDs
	private final int MENU_SWITCH = Menu.FIRST;
	private final int MENU_QIBLA = Menu.FIRST + 1;
	private final int MENU_SMS = Menu.FIRST + 2;

	CompassView    compassView;
	MetalView      metalView;
	CompassSensors compassSensors;
	MetalSensor    metalSensor;
	boolean        metalMode = false;

	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compass_main);
		compassView = (CompassView) findViewById(R.id.compassView);
		metalView = (MetalView) findViewById(R.id.metalView);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The views are handed over before any start, as the listeners draw into them at once.
		compassSensors = new CompassSensors(this);
		compassSensors.setCompassView(compassView);
		metalSensor = new MetalSensor(this);
		metalSensor.setMetalView(metalView);

		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		boolean hasAccelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0;
		isNonCompassDevice = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() == 0;
		// Without the accelerometer and magnetometer pair, the orientation sensor is used if there is one.
		if ((!hasAccelerometer || isNonCompassDevice) && sensorManager.getSensorList(Sensor.TYPE_ORIENTATION).size() > 0) {
			compassSensors.setUseAccelerometer(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// DialogQibla stores the target as strings.
		qiblaTitle = prefs.getString("qiblatitle", "麦加朝向");
		qiblaLatitude = Double.parseDouble(prefs.getString("qiblalat", "21.4225"));
		qiblaLongitude = Double.parseDouble(prefs.getString("qiblalong", "39.8262"));

		// Paired with ToolUtils.detach in onPause. LocationHelper reads the attached context.
		ToolUtils.attach(this);
		startSensors();
	}

	@Override
	protected void onPause() {
		super.onPause();
		compassSensors.stopSensors();
		metalSensor.stop();
		ToolUtils.detach();
	}

	// Shows the view of the current mode and starts its sensors.
	private void startSensors() {
		compassView.setVisibility(metalMode ? View.GONE : View.VISIBLE);
		metalView.setVisibility(metalMode ? View.VISIBLE : View.GONE);
		if (metalMode) {
			metalSensor.start();
		} else {
			compassSensors.startSensors();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_SWITCH, 0, R.string.compass_menu_metal);
		menu.add(0, MENU_QIBLA, 0, R.string.compass_menu_qibla);
		menu.add(0, MENU_SMS, 0, R.string.compass_menu_sms);
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The switch item names the mode it switches to.
		menu.findItem(MENU_SWITCH).setTitle(metalMode ? R.string.compass_menu_compass : R.string.compass_menu_metal);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case MENU_SWITCH:
			compassSensors.stopSensors();
			metalSensor.stop();
			metalMode = !metalMode;
			startSensors();
			break;
		case MENU_QIBLA:
			startActivity(new Intent(this, DialogQibla.class));
			break;
		case MENU_SMS:
			Intent sms = new Intent(this, DialogSMS.class);
			sms.putExtra("SmartCompass", metalMode ? metalView.readingText() : compassView.readingText());
			startActivity(sms);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks before leaving.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
				.setMessage(R.string.compass_exit)
				.setPositiveButton(R.string.close, new CompassActionListener(this))
				.setNegativeButton(android.R.string.cancel, new DialogDismissListener(this))
				.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// The leaving dialog's confirm button
	void onDialogConfirm() {
		finish();
	}
}
