/*
 * Robolectric tests that open SmartMeasure through Main's measure button and drive it with fake
 * sensor readings, key presses, touches and menu clicks, then check the captured angles, the
 * distance, height and area results, zoom, roll zero, calibration and the dialogs. setUp must
 * register the accelerometer and magnetometer before start() builds the activity. aim() feeds both
 * sensors through the shadow sensor manager, and key() and touch() dispatch straight to the finder
 * view. The capture state lives in static fields of SmartMeasure and FinderView, such as
 * captureStep, rollZero and sZoomLevel, so the tests read it through the classes rather than the
 * instance.
 */
package kr.dradavan.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import kr.dradavan.tools.Main;

@RunWith(RobolectricTestRunner.class)
public class SmartMeasureTest
{
	private Context context;
	private SharedPreferences prefs;
	private Sensor accel, magnet;
	private ShadowSensorManager sensors;
	private ActivityController<SmartMeasure> controller;
	private SmartMeasure measure;
	/**
	 * The activity's orientationListener cast to OrientationListener, which holds the
	 * heightResult, distanceResult and areaResult the tests read.
	 */
	private OrientationListener listener;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// Both sensors are added before any activity is built, so they are present when start()
		// sets SmartMeasure up.
		sensors.addSensor(accel);
		sensors.addSensor(magnet);
		// calibrated at exactly 90, so a raw pitch is shown as itself
		prefs.edit().putString("pitch90", "90").commit();
	}

	/* SmartMeasure as Main's measure button starts it, in the given pref measure2nd mode */
	private void start(String mode)
	{
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		// The mode is written only after Main is set up, so the value the button launch sees is
		// the one this test picked.
		prefs.edit().putString("measure2nd", mode).commit();
		// Clearing first makes getNextStartedActivity() return the activity the click started and
		// not one queued while Main was being set up.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.measureButton).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SmartMeasure.class.getName(), intent.getComponent().getClassName());
		// SmartMeasure is built from the intent Main produced, so any extras the button adds reach
		// it as they would on a device.
		controller = Robolectric.buildActivity(SmartMeasure.class, intent).setup();
		measure = controller.get();
		listener = (OrientationListener) measure.orientationListener;
		// The finder's buttons are laid out only by a draw, so touchModeIcon() and the roll-bar
		// touches depend on this call.
		draw();
	}

	/* a landscape frame lays out the finder's buttons */
	private void draw()
	{
		measure.finderView.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
	}

	/*
	 * Holds the phone at an azimuth, a pitch from straight down (90 = horizon) and a roll, in
	 * landscape (device x up), long enough for the smoothing; the field points north and down.
	 */
	private void aim(double azimuth, double pitch, double roll)
	{
		// d is the angle below the horizon, so pitch 80 gives d = 10 and, with roll 0, gravity
		// {9.661, 0, 1.703}: mostly along device x, as a landscape hold needs.
		double a = Math.toRadians(azimuth), d = Math.toRadians(90 - pitch), r = Math.toRadians(roll);
		float[] gravity = { (float) (9.81 * Math.cos(d) * Math.cos(r)), (float) (-9.81 * Math.cos(d) * Math.sin(r)), (float) (9.81 * Math.sin(d)) };
		// The field has a horizontal part of 20 toward the azimuth and a downward part of 40; it
		// is turned by the pitch here and by the roll on the next line into device axes.
		double bx = 20 * Math.cos(a) * Math.sin(d) - 40 * Math.cos(d), by = 20 * Math.sin(a);
		float[] field = { (float) (bx * Math.cos(r) + by * Math.sin(r)), (float) (by * Math.cos(r) - bx * Math.sin(r)),
				(float) (-20 * Math.cos(a) * Math.cos(d) - 40 * Math.sin(d)) };
		for (int i = 0; i < 8; i++) {
			// Each round sends the accelerometer reading before the magnetometer one, eight rounds
			// in all.
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, gravity).build());
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, field).build());
		}
	}

	private void key(int code)
	{
		// Only ACTION_DOWN is sent, with no matching ACTION_UP.
		measure.finderView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private void touch(float x, float y)
	{
		measure.finderView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private float pxPerMm()
	{
		// Display density over 25.4 mm per inch; at 160 dpi this is 6.30 px/mm.
		return measure.finderView.getResources().getDisplayMetrics().densityDpi / 25.4f;
	}

	/* touches the mode icon below the dial of an 800x480 frame: on to the second point */
	private void touchModeIcon()
	{
		float margin = 4 * pxPerMm();
		// The integer divisions give 200 and 80, so at 6.30 px/mm the margin is 25.2 and the dial
		// radius 120 - 32.76 = 87.24.
		float dialRadius = 800 / 4 - 480 / 6 - 1.3f * margin;
		// At 6.30 px/mm this touches x = 120, y = 240 + 87.24 - 25.2 = 302.0, inside the dial's
		// lower part.
		touch(800 / 4 - 480 / 6, 480 / 2 + dialRadius - pxPerMm() * 4);
	}

	/* first point at 10 degrees below the horizon: 1.5 * tan 80 = 8.507 */
	private void takeFirstPoint(double azimuth)
	{
		aim(azimuth, 80, 0);
		assertEquals(8.507f, measure.distances[0], 0.005f);
		// The shutter holds the first point (step 1), and only then does the mode icon move on to
		// step 2; the opposite order is not what these checks expect.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(1, SmartMeasure.captureStep);
		touchModeIcon();
		assertEquals(2, SmartMeasure.captureStep);
	}

	private void clickOk()
	{
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Work the click posted to the main looper runs before the caller's asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstPointIsTakenAndCancelledWithTheShutter()
	{
		start("0");
		// before the first reading the bearing is 0
		assertEquals("0˚N", ReflectionHelpers.getField(measure.finderView, "compassText"));
		aim(30, 80, 0);
		assertEquals(30f, measure.azimuths[0], 0.05f);
		assertEquals(80f, measure.pitches[0], 0.05f);
		assertEquals(0f, measure.tilts[0], 0.05f);
		assertEquals(8.507f, measure.distances[0], 0.005f);

		// First press of the shutter holds the point.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(1, SmartMeasure.captureStep);
		// held: new readings leave the first point alone
		aim(30, 60, 0);
		assertEquals(80f, measure.pitches[0], 0.05f);
		// A second press while at step 1 drops the held point and returns to step 0.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(0, SmartMeasure.captureStep);
	}

	@Test
	public void captureIsRefusedWhenTiltedOrWithoutDistance()
	{
		start("0");
		// A roll of -15 is reported as a tilt of 15.
		aim(30, 80, -15);
		assertEquals(15f, measure.tilts[0], 0.05f);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(0, SmartMeasure.captureStep);
		// The refusal toast puts the tilt, with one decimal, between the two message parts.
		assertEquals(measure.getString(R.string.calibration_message1) + "15.0" + measure.getString(R.string.calibration_message2), ShadowToast.getTextOfLatestToast());

		// above 89 degrees there is no ground distance
		aim(30, 89.6, 0);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(0, SmartMeasure.captureStep);
		assertEquals(measure.getString(R.string.calibration_message3), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void heightModeAddsTheRiseAboveTheEye()
	{
		start("0");
		takeFirstPoint(30);
		// 1.5 + 8.507 * tan 30 + 0.05 = 6.46
		aim(30, 120, 0);
		assertEquals(6.46f, listener.heightResult, 0.01f);
		// A press at step 2 fixes the result as step 3.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(3, SmartMeasure.captureStep);
		// measure again
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(0, SmartMeasure.captureStep);
	}

	@Test
	public void distanceModeJoinsBothPoints()
	{
		start("1");
		takeFirstPoint(30);
		// second point 1.5 * tan 70 = 4.121 away, 90 degrees round: sqrt(8.507^2 + 4.121^2) = 9.453
		aim(120, 70, 0);
		assertEquals(4.121f, measure.distances[1], 0.005f);
		assertEquals(9.453f, listener.distanceResult, 0.01f);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(3, SmartMeasure.captureStep);
	}

	@Test
	public void aSecondAimOutOfRangeIsForgottenOnReturnFromSettings()
	{
		// Mode "1" is the distance mode, as distanceModeJoinsBothPoints also uses.
		start("1");
		takeFirstPoint(30);
		// above the horizon: no distance to the second point
		aim(120, 95, 0);
		// The mode switches to height only while SmartMeasure is away, as it would in the settings
		// screen.
		prefs.edit().putString("measure2nd", "0").commit();
		// A full restart cycle, stop and restart included, as on return from another activity.
		controller.pause().stop().restart().start().resume();

		// takeFirstPoint's own asserts expect one press to reach step 1 again, so the out-of-range
		// second aim must not hold over the restart.
		takeFirstPoint(30);
		aim(30, 120, 0);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(3, SmartMeasure.captureStep);
	}

	@Test
	public void areaModeMultipliesBothSidesBySine()
	{
		start("2");
		takeFirstPoint(350);
		// 60 degrees round across north: 8.507 * 4.121 * sin 60 = 30.36
		aim(50, 70, 0);
		assertEquals(30.36f, listener.areaResult, 0.02f);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(3, SmartMeasure.captureStep);
	}

	@Test
	public void zoomIsClampedAndReachesTheCamera()
	{
		start("0");
		// surfaceCreated opens the static Preview.camera that the next lines configure.
		Preview preview = (Preview) measure.findViewById(R.id.preview);
		preview.surfaceCreated(preview.getHolder());
		Camera.Parameters parameters = Preview.camera.getParameters();
		parameters.set("zoom-supported", "true");
		// A maximum of 30 is set on the camera, yet the presses below stop at 5, so the limit they
		// reach is not the camera's own.
		parameters.set("max-zoom", "30");
		Preview.camera.setParameters(parameters);
		// Applying a size lets the preview start, which the assert then checks.
		preview.surfaceChanged(preview.getHolder(), 0, 800, 480);
		assertTrue(shadowOf(Preview.camera).isPreviewing());

		for (int i = 0; i < 7; i++)
			key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(5, FinderView.sZoomLevel);
		assertEquals(5, Preview.camera.getParameters().getZoom());
		for (int i = 0; i < 7; i++)
			key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(0, FinderView.sZoomLevel);
		assertEquals(0, Preview.camera.getParameters().getZoom());

		// the plus icon right of the centre, on the zoom bar a frame touch shows
		FinderView.sZoomBarVisible = false;
		// The first touch, at the frame's centre, shows the zoom bar; the second hits the plus
		// icon 10 px right of the centre near the top.
		touch(400, 240);
		touch(410, 40);
		assertEquals(1, FinderView.sZoomLevel);

		// The camera is kept in a local before the surface goes, so the release check is made on
		// the instance that was opened.
		Camera camera = Preview.camera;
		preview.surfaceDestroyed(preview.getHolder());
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void longPressesSetTheRollZeroAndOpenTheHeights()
	{
		start("0");
		aim(30, 80, -3);
		// the roll bar: middle half of the guide frame's bottom edge; a quick tap there is no long press
		touch(400, 400 - pxPerMm());
		// An ACTION_UP right after the down turns the touch into a short tap.
		measure.finderView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 400, 400 - pxPerMm(), 0));
		// Waiting a second lets any long-press timeout run; rollZero must still be 0 afterwards.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0f, SmartMeasure.rollZero, 0.01f);
		touch(400, 400 - pxPerMm());
		measure.finderView.performLongClick();
		// The long press stores the current roll of -3 as a rollZero of 3, both in the static
		// field and in the rollzero_measure pref.
		assertEquals(3.0f, SmartMeasure.rollZero, 0.01f);
		assertEquals("3.0", prefs.getString("rollzero_measure", null));
		aim(30, 80, -3);
		// The same roll now shows as level once the stored zero is applied.
		assertEquals(0f, measure.tilts[0], 0.05f);

		aim(30, 80, -30);
		touch(400, 400 - pxPerMm());
		measure.finderView.performLongClick();
		assertEquals(measure.getString(R.string.compensation_angle_message), ShadowToast.getTextOfLatestToast());
		// At -30 the long press is refused with a toast and the stored zero stays 3.
		assertEquals(3.0f, SmartMeasure.rollZero, 0.01f);

		// 4 mm plus 5 px from the left edge, near the bottom of the 480 px frame.
		touch(4 * pxPerMm() + 5, 470);
		measure.finderView.performLongClick();
		assertEquals(DialogHeight.class.getName(), shadowOf(measure).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void heightDialogChecksRangesAndSavesHPlusH()
	{
		start("0");
		// Menu item 2 opens the height dialog.
		shadowOf(measure).clickMenuItem(2);
		Intent intent = shadowOf(measure).getNextStartedActivity();
		assertEquals(DialogHeight.class.getName(), intent.getComponent().getClassName());
		DialogHeight dialog = Robolectric.buildActivity(DialogHeight.class, intent).setup().get();
		EditText h = dialog.findViewById(R.id.value_height1);
		EditText bigH = dialog.findViewById(R.id.value_height2);

		h.setText("3");
		dialog.findViewById(R.id.subbutton_done).performClick();
		// An eye height of 3 m is outside 0.5 ~ 2.5, so the dialog shows the range and stays open.
		assertEquals(measure.getString(R.string.sheight) + "(h) : 0.5 ~ 2.5 m", ShadowToast.getTextOfLatestToast());
		h.setText("1.8");
		bigH.setText("1000");
		dialog.findViewById(R.id.subbutton_done).performClick();
		// H = 1000 is outside 0.0 ~ 999.9 m.
		assertEquals(measure.getString(R.string.sheight) + "(H) : 0.0 ~ 999.9 m", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());
		// The default in getString is also "1.5", so this holds whether height1 is still unset or
		// still 1.5: in either case the refused 1.8 was not saved.
		assertEquals("1.5", prefs.getString("height1", "1.5"));

		bigH.setText("10");
		((CheckBox) dialog.findViewById(R.id.checkbox_height2)).setChecked(true);
		dialog.findViewById(R.id.subbutton_done).performClick();
		assertTrue(dialog.isFinishing());
		// SmartMeasure reads the heights back on resume, and the checked box adds H, so 1.8 + 10 =
		// 11.8.
		controller.pause().resume();
		assertEquals(11.8f, measure.totalHeight, 0.001f);

		// in feet the eye height must lie in 1 ~ 8
		prefs.edit().putString("distanceunit", "1").commit();
		// A new dialog from the same intent, built after the unit change, so it reads feet.
		DialogHeight feet = Robolectric.buildActivity(DialogHeight.class, intent).setup().get();
		((EditText) feet.findViewById(R.id.value_height1)).setText("9");
		feet.findViewById(R.id.subbutton_done).performClick();
		assertEquals(measure.getString(R.string.sheight) + "(h) : 1.0 ~ 8.0 ft", ShadowToast.getTextOfLatestToast());
		feet.findViewById(R.id.subbutton_exit).performClick();
		assertTrue(feet.isFinishing());
	}

	@Test
	public void calibrationAcceptsOnlyNearUpright()
	{
		// Without a stored pitch90 the calibration starts from the activity's default.
		prefs.edit().remove("pitch90").commit();
		start("0");
		aim(30, 80, 0);
		shadowOf(measure).clickMenuItem(3);
		// Calibration at a pitch of 80 is refused; the toast shows that reading and pitch90 is
		// 89.5 afterwards.
		clickOk();
		assertEquals(measure.getString(R.string.smode_register_f) + " (80.0\u02da)", ShadowToast.getTextOfLatestToast());
		assertEquals(89.5f, measure.pitch90, 0.001f);

		// halfway from 89.5 to 91.5
		aim(30, 91.5, 0);
		shadowOf(measure).clickMenuItem(3);
		clickOk();
		// The new value is the mean of the old one and the reading: (89.5 + 91.5) / 2 = 90.5,
		// saved to the pitch90 pref.
		assertEquals(90.5f, measure.pitch90, 0.001f);
		assertEquals("90.5", prefs.getString("pitch90", null));
	}

	@Test
	public void settingsAboutAndExitFromTheMenu()
	{
		start("0");
		// Menu item 4 opens the settings activity.
		shadowOf(measure).clickMenuItem(4);
		Intent intent = shadowOf(measure).getNextStartedActivity();
		assertEquals(PrefActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(PrefActivity.class, intent).setup();

		// metres to feet on return: 1.5 / 0.3048 = 4.92, rounded to 4.9
		prefs.edit().putString("distanceunit", "1").commit();
		controller.pause().stop().restart().start().resume();
		assertEquals(measure.getString(R.string.sunit_change), ShadowToast.getTextOfLatestToast());
		// The unit change converts the stored eye height: 1.5 m / 0.3048 = 4.92 ft, kept as "4.9".
		assertEquals("4.9", prefs.getString("height1", null));
		assertEquals(4.9f, measure.totalHeight, 0.001f);
		assertEquals(1, SmartMeasure.unitSystem);

		shadowOf(measure).clickMenuItem(5);
		// Menu item 5 shows a dialog.
		assertNotNull(ShadowAlertDialog.getLatestDialog());
		shadowOf(measure).clickMenuItem(1);
		// Menu item 1 closes the activity.
		assertTrue(measure.isFinishing());
	}

	@Test
	public void endedTrialRefusesTheMenu()
	{
		// first launched 31 days ago
		prefs.edit().putLong("firstlaunch", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).commit();
		start("0");
		shadowOf(measure).clickMenuItem(1);
		assertEquals(measure.getString(R.string.sexpired), ShadowToast.getTextOfLatestToast());
		// Menu item 1, which closes the activity in settingsAboutAndExitFromTheMenu, is refused
		// here.
		assertFalse(measure.isFinishing());
		// start() had written "0", so the "2" read here was written after that, once the trial had
		// run out.
		assertEquals("2", prefs.getString("measure2nd", null));
	}

	@Test
	public void warnsWithoutMagneticReadings()
	{
		start("0");
		// 200 accelerometer readings with no magnetometer reading among them.
		for (int i = 0; i < 200; i++)
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 9.81f, 0, 0 }).build());
		assertEquals(measure.getString(R.string.snosensor), ShadowToast.getTextOfLatestToast());
	}
}
