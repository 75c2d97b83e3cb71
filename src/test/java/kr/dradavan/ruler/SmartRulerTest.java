/*
 * Robolectric tests that open SmartRuler through Main's ruler button with a ruler kind preset in
 * preferences, then check which sensors each kind listens to, the drawer that picks the kind, the
 * pixel-per-millimetre scale from the stored device width, where numbers are drawn, the width
 * dialog, the angle and level readouts, and the menu, trial and region checks. setUp adds an
 * accelerometer, a magnetometer and an orientation sensor, so hasListener can report, sensor by
 * sensor, what each kind registers. Most sensor readings are passed to ruler.sensorListener
 * directly rather than through the sensor manager. numbersDrawn() captures every drawText call of
 * one draw by overriding it on a throwaway Canvas.
 */
package kr.dradavan.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import java.util.ArrayList;
import java.util.List;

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

import kr.dradavan.tools.Main;

@RunWith(RobolectricTestRunner.class)
public class SmartRulerTest
{
	private Context context;
	private SharedPreferences prefs;
	/**
	 * All three sensor types a ruler kind may use; the orientation sensor is used only by the
	 * centre kind.
	 */
	private Sensor accel, magnet, orientation;
	private ShadowSensorManager sensors;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		sensors.addSensor(accel);
		sensors.addSensor(magnet);
		// Added before any ruler is built, so registration at setup can find each of them.
		sensors.addSensor(orientation);
	}

	/* the ruler as Main's button starts it, with the kind stored as the drawer stores it */
	private ActivityController<SmartRuler> start(int kind)
	{
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		// The kind is stored as a string, as the drawer stores it, before the button is clicked.
		prefs.edit().putString("rulerkind", "" + kind).commit();
		main.findViewById(R.id.rulerButton).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SmartRuler.class.getName(), intent.getComponent().getClassName());
		// Returns the controller rather than the activity, so callers can drive the lifecycle
		// afterwards.
		return Robolectric.buildActivity(SmartRuler.class, intent).setup();
	}

	private void drawOnce(SmartRuler ruler)
	{
		// A portrait 320x480 frame, enough to run every kind's drawing code once.
		ruler.customView.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void eachKindOpensWithItsSensorsAndDraws()
	{
		// Kinds 0 to 5, each in a freshly built Main and SmartRuler.
		for (int kind = 0; kind <= 5; kind++)
		{
			SmartRuler ruler = start(kind).get();
			assertEquals(kind, ruler.customView.rulerKind);
			// Only the right and bottom edge kinds use the accelerometer and magnetometer, and
			// only the centre kind uses the orientation sensor; every other kind registers none of
			// the three.
			boolean edge = (kind == SmartRuler.RULER_KIND_RIGHT || kind == SmartRuler.RULER_KIND_BOTTOM);
			assertEquals(edge, sensors.hasListener(ruler.sensorListener, accel));
			assertEquals(edge, sensors.hasListener(ruler.sensorListener, magnet));
			assertEquals(kind == SmartRuler.RULER_KIND_CENTER, sensors.hasListener(ruler.sensorListener, orientation));
			drawOnce(ruler);
		}
	}

	@Test
	public void drawerPicksKindAndSwitchesHandleImages()
	{
		SmartRuler ruler = start(SmartRuler.RULER_KIND_TOP).get();
		SlidingDrawer drawer = (SlidingDrawer) ruler.findViewById(R.id.slider);

		drawer.open();
		assertTrue(ruler.drawerOpen);
		// With the drawer open the toggle shows the openup image.
		assertEquals(R.drawable.openup, shadowOf(((ImageView) ruler.findViewById(R.id.toggle)).getDrawable()).getCreatedFromResId());
		// Back closes the open drawer and stays in the ruler
		assertTrue(ruler.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Idling five seconds lets the close finish before drawerOpen is read.
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(ruler.drawerOpen);
		assertFalse(ruler.isFinishing());
		drawer.open();
		drawer.close();
		// After a close the toggle shows the open image again.
		assertEquals(R.drawable.open, shadowOf(((ImageView) ruler.findViewById(R.id.toggle)).getDrawable()).getCreatedFromResId());

		ruler.findViewById(R.id.bottomselect).performClick();
		// Picking a kind in the drawer stores it under rulerkind as "3" and registers that kind's
		// sensors at once, without a restart.
		assertEquals("3", prefs.getString("rulerkind", null));
		assertEquals(SmartRuler.RULER_KIND_BOTTOM, ruler.customView.rulerKind);
		assertTrue(sensors.hasListener(ruler.sensorListener, magnet));
	}

	@Test
	public void scaleFollowsStoredDeviceWidth()
	{
		SmartRuler ruler = start(SmartRuler.RULER_KIND_TOP).get();
		DisplayMetrics metrics = ruler.getResources().getDisplayMetrics();
		// With no stored width the scale is the screen's x density over 25.4 mm per inch.
		assertEquals(metrics.xdpi / 25.4f, ruler.customView.pixelsPerMm(), 0.001f);

		prefs.edit().putString("devicewidth", "64").putString("lengthscale", "0").commit();
		ActivityController<SmartRuler> again = start(SmartRuler.RULER_KIND_DIAGONAL);
		// With a stored width the scale is the screen's shorter side over that width, e.g. 320 px
		// / 64 mm = 5 px/mm.
		assertEquals(Math.min(metrics.widthPixels, metrics.heightPixels) / 64f, again.get().customView.pixelsPerMm(), 0.001f);
		// A lengthscale pref of "0" shows up as a static lengthScale of 1.
		assertEquals(1, SmartRuler.lengthScale);
	}

	/* the numbers a draw of the view writes, each as { value, centre x, baseline y, text size } */
	private static List<float[]> numbersDrawn(CustomView view)
	{
		final List<float[]> numbers = new ArrayList<>();
		// The canvas is sized to the view's own width and height, so positions can be checked
		// against its edges.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				// Every drawn string is parsed as a float, so any text that is not a number makes
				// this throw NumberFormatException.
				numbers.add(new float[] { Float.parseFloat(text), x, y, paint.getTextSize() });
			}
		});
		return numbers;
	}

	@Test
	public void numbersStandOnTheirTicksAndOnScreen()
	{
		// 320 px over 64 mm: 5 px/mm, a number each 50 px
		prefs.edit().putString("devicewidth", "64").commit();
		for (float[] n : numbersDrawn(start(SmartRuler.RULER_KIND_TOP).get().customView))
			assertEquals(n[0] * 50, n[1], 0.01f);

		CustomView diagonal = start(SmartRuler.RULER_KIND_DIAGONAL).get().customView;
		List<float[]> numbers = numbersDrawn(diagonal);
		// The diagonal ruler's first number drawn is 0.
		assertEquals(0f, numbers.get(0)[0], 0f);
		for (float[] n : numbers)
		{
			// The text size stands in for both the width and the height of a number: it must fit
			// within the view from centre minus half a size to centre plus half a size.
			assertTrue(n[1] - n[3] / 2 >= 0 && n[1] + n[3] / 2 <= diagonal.getWidth());
			assertTrue(n[2] - n[3] >= 0 && n[2] <= diagonal.getHeight());
		}
	}

	@Test
	public void widthDialogStoresMmAndRefusesOutOfRange()
	{
		// Inches are chosen and the width stored in millimetres.
		prefs.edit().putString("distanceunit", "1").putString("devicewidth", "70.1").commit();
		ActivityController<SmartRuler> controller = start(SmartRuler.RULER_KIND_TOP);
		SmartRuler ruler = controller.get();
		shadowOf(ruler).clickMenuItem(SmartRuler.MENU_WIDTH);
		Intent intent = shadowOf(ruler).getNextStartedActivity();
		// The stored millimetres reach the dialog in inches: 70.1 / 25.4 = 2.76.
		assertEquals("2.76", intent.getStringExtra("SmartRuler"));

		DialogWidth dialog = Robolectric.buildActivity(DialogWidth.class, intent).setup().get();
		EditText edit = (EditText) dialog.findViewById(R.id.editWidth);
		assertEquals("2.76", edit.getText().toString());
		// A lone "." is refused with the same range toast as a number out of range.
		edit.setText(".");
		dialog.findViewById(R.id.saveButton).performClick();
		assertEquals(dialog.getString(R.string.inputmsg) + "2.0 ~ 10.0 inch", ShadowToast.getTextOfLatestToast());
		edit.setText("11");
		dialog.findViewById(R.id.saveButton).performClick();
		assertEquals(dialog.getString(R.string.inputmsg) + "2.0 ~ 10.0 inch", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());
		// Neither refused value reached the pref.
		assertEquals("70.1", prefs.getString("devicewidth", null));

		edit.setText("2.5");
		dialog.findViewById(R.id.saveButton).performClick();
		assertTrue(dialog.isFinishing());
		// Inches are stored back as millimetres: 2.5 × 25.4 = 63.5.
		assertEquals("63.5", prefs.getString("devicewidth", null));

		// The ruler reads the new width back on resume.
		controller.pause().resume();
		DisplayMetrics metrics = ruler.getResources().getDisplayMetrics();
		assertEquals(Math.min(metrics.widthPixels, metrics.heightPixels) / 63.5f, ruler.customView.pixelsPerMm(), 0.001f);
	}

	@Test
	public void edgeSensorsReachTheAngleReadout()
	{
		SmartRuler ruler = start(SmartRuler.RULER_KIND_BOTTOM).get();
		// device held upright, turned 30 degrees anticlockwise in the screen's plane
		double a = Math.toRadians(30);
		// Gravity split between device x and y by the 30 degree turn, with nothing along z.
		float[] gravity = { (float) (9.81 * Math.sin(a)), (float) (9.81 * Math.cos(a)), 0 };
		float[] field = { (float) (-20 * Math.sin(a)), (float) (-20 * Math.cos(a)), -30 };
		// Five rounds of accelerometer then magnetometer, passed straight to the listener.
		for (int i = 0; i < 5; i++)
		{
			ruler.sensorListener.onSensorChanged(SensorEventBuilder.newBuilder(accel, gravity).build());
			ruler.sensorListener.onSensorChanged(SensorEventBuilder.newBuilder(magnet, field).build());
		}
		assertTrue(ruler.customView.hasAngle);
		// A 30 degree turn in the screen's plane is read as a roll of 60.
		assertEquals(60f, ruler.customView.roll, 0.2f);
		// The pitch is compared with toAngle(90), not with a literal angle.
		assertEquals(ruler.toAngle(90f), ruler.customView.pitch, 0.06f);
		drawOnce(ruler);
	}

	@Test
	public void levelTakesOrientationMinusStoredZero()
	{
		// Stored zeros that the level subtracts from the orientation readings.
		prefs.edit().putString("pitch0", "1.0").putString("roll0", "2.0").commit();
		SmartRuler ruler = start(SmartRuler.RULER_KIND_CENTER).get();
		ruler.sensorListener.onSensorChanged(SensorEventBuilder.newBuilder(orientation, new float[] { 0, 11f, -8f }).build());
		// values[1] minus pitch0: 11 - 1 = 10.
		assertEquals(10f, ruler.customView.pitch, 0.01f);
		// values[2] minus roll0: -8 - 2 = -10.
		assertEquals(-10f, ruler.customView.roll, 0.01f);
	}

	@Test
	public void noMagnetometerShowsNoaccelAfter200Readings()
	{
		SmartRuler ruler = start(SmartRuler.RULER_KIND_RIGHT).get();
		// 199 accelerometer readings with no magnetometer reading among them.
		for (int i = 0; i < 199; i++)
			ruler.sensorListener.onSensorChanged(SensorEventBuilder.newBuilder(accel, new float[] { 0, 9.81f, 0 }).build());
		// After 199 readings the listener is still registered.
		assertTrue(sensors.hasListener(ruler.sensorListener, accel));
		ruler.sensorListener.onSensorChanged(SensorEventBuilder.newBuilder(accel, new float[] { 0, 9.81f, 0 }).build());
		assertEquals(ruler.getString(R.string.noaccel), ShadowToast.getTextOfLatestToast());
		// The 200th reading shows the noaccel toast and removes the listener from every sensor.
		assertFalse(sensors.hasListener(ruler.sensorListener));
		assertFalse(ruler.customView.hasAngle);
	}

	@Test
	public void menuClosesHelpsAndOpensSettingsOnlyInTrial()
	{
		ActivityController<SmartRuler> controller = start(SmartRuler.RULER_KIND_TOP);
		SmartRuler ruler = controller.get();
		shadowOf(ruler).clickMenuItem(SmartRuler.MENU_HELP);
		// The help menu item shows an alert dialog.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		shadowOf(ruler).clickMenuItem(SmartRuler.MENU_SETTINGS);
		Intent intent = shadowOf(ruler).getNextStartedActivity();
		assertEquals(PrefActivity.class.getName(), intent.getComponent().getClassName());
		// During the trial the settings activity stays open.
		assertFalse(Robolectric.buildActivity(PrefActivity.class, intent).setup().get().isFinishing());

		// a unit changed in the settings is announced on return
		prefs.edit().putString("distanceunit", "1").commit();
		controller.pause().stop().restart().start().resume();
		assertEquals(ruler.getString(R.string.changedUnit), ShadowToast.getTextOfLatestToast());
		// The stored eye height is converted: 1.5 m becomes 4.9 ft.
		assertEquals("4.9", prefs.getString("height1", null));

		shadowOf(ruler).clickMenuItem(SmartRuler.MENU_CLOSE);
		assertTrue(ruler.isFinishing());

		// 31 days after the first launch the trial has ended
		prefs.edit().putLong("firstlaunch", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).commit();
		// Main is set up again after the launch time was moved back.
		Robolectric.buildActivity(Main.class).setup();
		// The same settings intent now opens an activity that finishes at once.
		assertTrue(Robolectric.buildActivity(PrefActivity.class, intent).setup().get().isFinishing());
		assertEquals(ruler.getString(R.string.expired), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closesInTheRegionOfKorean()
	{
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.rulerButton).performClick();
		// Built but not yet created, so the network country can be set before onCreate runs.
		ActivityController<SmartRuler> controller = Robolectric.buildActivity(SmartRuler.class, shadowOf(main).getNextStartedActivity());
		shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("kr");
		// Only create() runs, and the ruler is already finishing with the inputarea toast when it
		// returns.
		SmartRuler ruler = controller.create().get();
		assertTrue(ruler.isFinishing());
		assertEquals(ruler.getString(R.string.inputarea), ShadowToast.getTextOfLatestToast());
	}
}
