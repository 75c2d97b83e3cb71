/*
 * Robolectric tests that open SmartCompass the way Main's compass button does and feed it fake
 * sensor events. They check what compassView and metalView show, the missing-sensor toasts, the
 * target saved through DialogQibla, the text sent through DialogSMS, and the back-key
 * confirmation. Sensors have to be added to the shadow SensorManager before startCompass, and send
 * delivers each event synchronously, so asserts can follow it at once. isNonCompassDevice,
 * qiblaTitle and qiblaLatitude are statics of SmartCompass, so their values outlive the activity
 * that set them.
 */
package kr.dradavan.compass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import kr.dradavan.tools.Main;

@RunWith(RobolectricTestRunner.class)
public class SmartCompassTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

	/**
	 * Registers a new shadow sensor of the given type, so the compass's lookups for that type find
	 * it. It only affects compasses started after the call.
	 */
	private Sensor addSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensorManager).addSensor(sensor);
		return sensor;
	}

	/**
	 * Wraps the values in one event for that sensor and hands it to every listener currently
	 * registered on the shadow manager, before returning.
	 */
	private void send(Sensor sensor, float... values) {
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
	}

	// Starts the compass the way Main's compass button does, on a fresh install.
	private ActivityController<SmartCompass> startCompass() {
		// setup runs create, start and resume, so Main stores its launch state before the click
		// records the intent it starts.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.compassButton).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SmartCompass.class, intent).setup();
	}

	// Picks a menu item and builds the activity it starts.
	private <T extends android.app.Activity> T openFromMenu(SmartCompass compass, int itemId, Class<T> type) {
		shadowOf(compass).clickMenuItem(itemId);
		return Robolectric.buildActivity(type, shadowOf(compass).getNextStartedActivity()).setup().get();
	}

	private String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Each reading is sent twenty times so that the heading smoother can settle on the final value
	 * before the asserts.
	 */
	@Test
	public void headingAndFieldReachCompassView() {
		Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		SmartCompass compass = startCompass().get();
		// Held upright and facing east: north lies to the left (-x), the field dips down (-y).
		for (int i = 0; i < 20; i++) {
			send(accelerometer, 0, 9.81f, 0);
			send(magnetometer, -30, -40, 0);
		}
		assertEquals("90˚E", compass.compassView.headingText());
		// The magnitude is sqrt(30² + 40²) = 50, which is independent of the signs that set the
		// heading.
		assertEquals(50, compass.compassView.magnitude);
		assertTrue(compass.compassView.readingText().endsWith(" 50 µT"));
	}

	@Test
	public void orientationSensorAloneDrivesTheCompass() {
		Sensor orientation = addSensor(Sensor.TYPE_ORIENTATION);
		SmartCompass compass = startCompass().get();
		for (int i = 0; i < 20; i++) {
			// The asserts below fix the mapping: the view's pitch takes the third value (20), and
			// its roll takes the negated second value (10).
			send(orientation, 30, -10, 20);
		}
		// The legacy azimuth is shifted by 90 to the upright frame.
		assertEquals("120˚SE", compass.compassView.headingText());
		assertEquals(20f, compass.compassView.pitch, 0.01f);
		assertEquals(10f, compass.compassView.roll, 0.01f);
		// No field strength is measured in this mode, so none is shown or sent.
		assertFalse(compass.compassView.readingText().contains("µT"));

		// Headings of 270-360 reach the smoother as 360-450.
		for (int i = 0; i < 20; i++) {
			// Here 300 + 90 = 390 reaches the smoother, and the heading reads as 390 - 360 = 30,
			// which is NE.
			send(orientation, 300, -120, 40);
		}
		assertEquals("30˚NE", compass.compassView.headingText());
	}

	@Test
	public void metalReadingsReachMetalView() {
		Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		SmartCompass compass = startCompass().get();
		// Menu.FIRST switches from the compass to the metal view.
		shadowOf(compass).clickMenuItem(android.view.Menu.FIRST);
		assertTrue(compass.metalView.isShown());
		send(magnetometer, 30, -40, 0);
		assertEquals("50 µT  X: 30  Y: -40  Z: 0", compass.metalView.readingText());
		// The reading is also the newest point of the graph, which draws over graphImage.
		assertEquals(50f, compass.metalView.graph.samples[compass.metalView.graph.writeIndex], 0f);
		send(magnetometer, 60, 80, 0);
		send(magnetometer, 120, 160, 0);
		send(magnetometer, 15, 20, 0);
		compass.metalView.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		// The line goes through the readings, oldest first, and nothing else.
		SensorGraph graph = compass.metalView.graph;
		List<ShadowPath.Point> points = shadowOf(graph.path).getPoints();
		// The first two path points are skipped. Each later point's height above baseY, divided by
		// scaleY, turns back into one reading.
		float[] drawn = new float[points.size() - 2];
		for (int i = 0; i < drawn.length; i++) {
			drawn[i] = (graph.baseY - points.get(i + 2).getY()) / graph.scaleY;
		}
		// The readings are |(30, -40)| = 50, |(60, 80)| = 100, |(120, 160)| = 200 and |(15, 20)| =
		// 25, in the order they were sent.
		assertArrayEquals(new float[] { 50, 100, 200, 25 }, drawn, 0.01f);
	}

	@Test
	public void missingOrSilentMagnetometerIsReported() {
		Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
		SmartCompass compass = startCompass().get();
		// With no magnetometer registered, the flag is set as soon as the compass starts.
		assertTrue(SmartCompass.isNonCompassDevice);
		for (int i = 0; i < 200; i++) {
			send(accelerometer, 0, 9.81f, 0);
		}
		assertEquals(context.getString(R.string.error_noncompass), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		shadowOf(compass).clickMenuItem(android.view.Menu.FIRST);
		assertEquals(context.getString(R.string.error_noncompass), ShadowToast.getTextOfLatestToast());

		// With a magnetometer that never reports, the other message shows.
		addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// A second compass is started after the magnetometer is added, and it recomputes the
		// static flag as false.
		startCompass();
		assertFalse(SmartCompass.isNonCompassDevice);
		for (int i = 0; i < 200; i++) {
			send(accelerometer, 0, 9.81f, 0);
		}
		assertEquals(context.getString(R.string.error_notcompass), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedTargetGivesGreatCircleBearing() {
		// Without this grant, LocationHelper's getLastKnownLocation calls fall into its
		// SecurityException catch and it returns null.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(0);
		here.setLongitude(0);
		here.setTime(System.currentTimeMillis());
		// The timestamp is the current time, so this GPS fix is the newest one LocationHelper can
		// pick.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ActivityController<SmartCompass> controller = startCompass();
		SmartCompass compass = controller.get();

		DialogQibla dialog = openFromMenu(compass, android.view.Menu.FIRST + 1, DialogQibla.class);
		// Before GPS is used, the field holds the dialog's default latitude.
		assertEquals("21.4225", text(dialog, R.id.mLatitude));
		// GPS fills in the location and swaps the default title for the localized one.
		dialog.findViewById(R.id.gpsButton).performClick();
		assertEquals(context.getString(R.string.mecca), text(dialog, R.id.mTitle));
		// The fix at (0, 0) is written into the field as "0.0".
		assertEquals("0.0", text(dialog, R.id.mLatitude));
		((EditText) dialog.findViewById(R.id.mTitle)).setText("Target");
		((EditText) dialog.findViewById(R.id.mLatitude)).setText("45");
		((EditText) dialog.findViewById(R.id.mLongitude)).setText("90");
		dialog.findViewById(R.id.okButton).performClick();
		assertTrue(dialog.isFinishing());

		// Pausing and resuming makes the compass load the saved target into its statics.
		controller.pause().resume();
		assertEquals("Target", SmartCompass.qiblaTitle);
		compass.compassView.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		// On a sphere, from (0, 0) towards (45N, 90E) the route starts out at 45 degrees
		// (a rhumb line would head 60.6, a flat map 63.4).
		assertEquals(45f, compass.compassView.targetBearing, 0.01f);

		// A bad number only gives the toast and keeps the saved target.
		dialog = openFromMenu(compass, android.view.Menu.FIRST + 1, DialogQibla.class);
		((EditText) dialog.findViewById(R.id.mLatitude)).setText("north");
		dialog.findViewById(R.id.okButton).performClick();
		// This exact toast text is expected for a latitude that does not parse.
		assertEquals("请仅输入数字。", ShadowToast.getTextOfLatestToast());
		controller.pause().resume();
		// The earlier value of 45 survives, because the failed save wrote nothing.
		assertEquals(45.0, SmartCompass.qiblaLatitude, 0);
	}

	@Test
	public void readingIsSentBySms() {
		Sensor orientation = addSensor(Sensor.TYPE_ORIENTATION);
		SmartCompass compass = startCompass().get();
		// One orientation event is enough to give the reading that the dialog copies.
		send(orientation, 30, 0, 0);
		String reading = compass.compassView.readingText();

		DialogSMS dialog = openFromMenu(compass, android.view.Menu.FIRST + 2, DialogSMS.class);
		assertEquals(reading, text(dialog, R.id.messageText));
		((EditText) dialog.findViewById(R.id.messageText)).setText("ab가");
		// The counter shows 4 for this three-character text, out of 80, with two trailing spaces.
		assertEquals("4 / 80  ", text(dialog, R.id.sms_count));

		// No number: the prompt shows and the dialog stays.
		dialog.findViewById(R.id.smsOkButton).performClick();
		assertEquals(context.getString(R.string.sms_phone), ShadowToast.getTextOfLatestToast());
		// The dialog stays open, so the user can enter the number and tap again.
		assertFalse(dialog.isFinishing());

		((EditText) dialog.findViewById(R.id.phoneText)).setText("5551234");
		dialog.findViewById(R.id.smsOkButton).performClick();
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5551234", sent.getDestinationAddress());
		// The message text typed in the dialog is sent, not the compass reading.
		assertEquals("ab가", sent.getText());
		assertEquals(context.getString(R.string.sms_result_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());

		// The number is remembered for the next message.
		dialog = openFromMenu(compass, android.view.Menu.FIRST + 2, DialogSMS.class);
		assertEquals("5551234", text(dialog, R.id.phoneText));

		// SmsManager refuses an empty message: the failure is shown.
		((EditText) dialog.findViewById(R.id.messageText)).setText("");
		dialog.findViewById(R.id.smsOkButton).performClick();
		// The dialog turns SmsManager's refusal into the failure toast instead of crashing.
		assertEquals(context.getString(R.string.sms_result_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksBeforeLeaving() {
		SmartCompass compass = startCompass().get();
		compass.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the queued dismissal, so isShowing reflects the button
		// press.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(compass.isFinishing());
		compass.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Confirming with the positive button finishes the compass.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(compass.isFinishing());
	}
}
