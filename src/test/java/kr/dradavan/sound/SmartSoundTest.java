/*
 * Robolectric tests for SmartSound in its sound and vibration kinds: the sound meter is fed a
 * fixed amplitude through a MediaRecorder swapped in by reflection, and vibration through
 * accelerometer events. They check the dial level, the max and min texts, the histogram in
 * soundChart, hold, long-press reset, chart averaging, beeps, both calibration dialogs and the
 * screenshot button. start(), microphone() and drawn() are static and take no state from setUp, so
 * they can be called from other test classes too. The vibration tests move the listener's lastTime
 * back by 100 ms so that the next reading falls into a new 100 ms window.
 */
package kr.dradavan.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import kr.dradavan.tools.Main;

@RunWith(RobolectricTestRunner.class)
public class SmartSoundTest {

	public static final int MENU_CHART = 2;		// SmartSound's Menu.FIRST + 1
	static final int MENU_CALIBRATE = 4;	// SmartSound's Menu.FIRST + 3

	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/* SmartSound as Main's sound button starts it, the meter kind stored as the menu stores it */
	public static SmartSound start(int kind) {
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("meterkind", "" + kind).commit();
		// Main's button id comes from kr.cyvevel.tools.R rather than this package's R.
		main.findViewById(kr.cyvevel.tools.R.id.soundButton).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SmartSound.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SmartSound.class, intent).setup().get();
	}

	/* the microphone reports this amplitude from now on: 1000 is 60 dB */
	public static void microphone(SmartSound sound, final int amplitude) {
		// Replaces the meter's private recorder field with a subclass whose getMaxAmplitude always
		// returns the given value.
		ReflectionHelpers.setField(sound.soundMeter, "recorder", new MediaRecorder() {
			@Override
			public int getMaxAmplitude() {
				return amplitude;
			}
		});
	}

	static CustomView drawn(SmartSound sound) {
		CustomView view = (CustomView) sound.findViewById(R.id.custom_view);
		// The tests read centerX, centerY, dialBitmap and the text fields after this draw.
		view.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		return view;
	}

	private static void touch(CustomView view, float x, float y) {
		// A down and an up at the same moment make a tap, not a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void soundLevelReachesDialAndHistogramHoldAndResetByLongPress() {
		SmartSound sound = start(SmartSound.KIND_SOUND);
		CustomView view = drawn(sound);
		microphone(sound, 1000);
		// 200 ms of main-looper time lets the meter poll the recorder.
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(60f, view.level, 0.01f);
		assertEquals("60", view.maxText);
		// The histogram starts at 30 dB, so 60 dB falls in bin 30.
		assertEquals(1, SmartSound.soundChart.getCounts()[60 - 30]);

		// the hold toggle, bottom left of the dial: readings no longer move the dial
		touch(view, view.centerX - view.dialBitmap.getWidth() / 2, view.centerY + view.dialBitmap.getHeight() / 2 - 20);
		assertFalse(view.soundToggle);
		microphone(sound, 10000);
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(60f, view.level, 0.01f);
		// The held dial took no new samples: the count is still 1.
		assertEquals(1, view.sampleCount);

		// a long press in the centre restarts the statistics and the histogram
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, view.centerX, view.centerY, 0));
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(0, SmartSound.soundChart.getCounts()[60 - 30]);
		// The restarted statistics start from the current level of 60.
		assertEquals("60", view.minText);
		drawn(sound);

		// a recorder whose stop fails for lack of data is still released, so the next start opens a new one
		ReflectionHelpers.setField(sound.soundMeter, "recorder", new MediaRecorder() {
			@Override
			public void stop() {
				throw new RuntimeException("stop failed");
			}
		});
		// Switching the meter stops the recorder; even though stop() throws, the recorder field
		// ends up null.
		shadowOf(sound).clickMenuItem(3);	// SmartSound's Menu.FIRST + 2, the meter switch
		assertNull(ReflectionHelpers.getField(sound.soundMeter, "recorder"));
	}

	@Test
	public void chartPointOfAGroupOfTwoAveragesJustThoseTwo() {
		// 6000 samples on 3000 points: two readings a point
		prefs.edit().putString("duration", "6000").commit();
		SmartSound sound = start(SmartSound.KIND_SOUND);
		CustomView view = drawn(sound);
		microphone(sound, 1000);
		// 400 ms gives at least the two readings the second chart point averages.
		ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
		// Both readings were 60, so their average is 60.
		assertEquals(60, view.waveform.samples[1]);
	}

	@Test
	public void vibrationReachesDisplayAndBeepsOverLevel() {
		// The beep level is 50 on the vibration scale.
		prefs.edit().putString("beeplevel_vib", "50").commit();
		ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor must be added before start(), so it is present when the vibration meter
		// registers.
		sensors.addSensor(accel);
		SmartSound sound = start(SmartSound.KIND_VIBRATION);
		CustomView view = drawn(sound);
		// Tones played during setup are cleared, so the counts below cover only this test.
		ShadowToneGenerator.reset();

		// the listener times its 100 ms windows by the wall clock: each window is moved 100 ms back,
		// from now where a reading is checked to a tenth
		SoundSensorListener listener = (SoundSensorListener) sensors.getListeners().get(0);

		// still: a window of tiny changes stays under the beep level
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 0, 9.8f, 0 }).build());
		// Moving lastTime back 100 ms lets the next reading close a window.
		listener.lastTime -= 100;
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 0, 9.81f, 0 }).build());
		assertTrue(view.level < 50);
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());

		// shaken: changes of 30, 40 and 0 over 100 ms give 500 a second, log10(501) * 30 = 81
		listener.lastTime = System.currentTimeMillis() - 100;
		// Only the y change counts once the x change of 30 is in place: sqrt(30² + 40²) = 50 over
		// 0.1 s gives 500 a second, and 30 × log10(501) = 80.99.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 30, 49.81f, 0 }).build());
		assertEquals(81f, view.level, 0.2f);
		// The max text shows the level divided by ten, with one decimal.
		assertEquals("8.1", view.maxText);
		// Vibration levels have a bin of their own each, from 0, so 81 falls in bin 81.
		assertEquals(1, SmartSound.soundChart.getCounts()[81]);
		// 81 is over the beep level of 50, so one tone was played.
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		drawn(sound);

		// a short tap in the centre keeps the statistics
		touch(view, view.centerX, view.centerY);
		// Idling after a tap shows that no long press fires.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(1, SmartSound.soundChart.getCounts()[81]);

		// a long press restarts them from the level, and the next reading averages with it
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, view.centerX, view.centerY, 0));
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(0, SmartSound.soundChart.getCounts()[81]);
		// The level the reset restarted from.
		float first = view.level;
		listener.lastTime = System.currentTimeMillis() - 100;
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 0, 9.81f, 0 }).build());
		// The average after the reset covers just the level it restarted from and this one new
		// reading.
		assertEquals((first + view.level) / 2, view.avgLevel, 0.01f);
	}

	@Test
	public void noAccelerometerSaysSo() {
		// No accelerometer is added here, so the vibration kind has none to use.
		start(SmartSound.KIND_VIBRATION);
		assertEquals(context.getString(R.string.err_sensor), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void soundCalibrationShowsLiveLevelStepsSavesAndRefusesNonNumbers() {
		SmartSound sound = start(SmartSound.KIND_SOUND);
		drawn(sound);
		microphone(sound, 1000);
		shadowOf(sound).clickMenuItem(MENU_CALIBRATE);
		Intent intent = shadowOf(sound).getNextStartedActivity();
		assertEquals(DialogSound.class.getName(), intent.getComponent().getClassName());
		ActivityController<DialogSound> controller = Robolectric.buildActivity(DialogSound.class, intent).setup();
		DialogSound dialog = controller.get();

		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		// The raw amplitude is shown with grouping separators.
		assertEquals("1,000", DialogSound.levelText.getText().toString());
		// The calibration line shows the computed level and the current offset.
		assertEquals(context.getString(R.string.level_calibrate) + " = (60 +0) dB", DialogSound.calibrationText.getText().toString());

		dialog.findViewById(R.id.sensor_up).performClick();
		dialog.findViewById(R.id.sensor_up).performClick();
		dialog.findViewById(R.id.sensor_down).performClick();
		// Two steps up and one down leave an offset of 1.
		assertEquals("1", ((EditText) dialog.findViewById(R.id.calibration)).getText().toString());
		dialog.findViewById(R.id.dialog_save).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals("1", prefs.getString("soundcalibrate", null));
		controller.pause();

		controller = Robolectric.buildActivity(DialogSound.class, intent).setup();
		dialog = controller.get();
		((EditText) dialog.findViewById(R.id.calibration)).setText("12a");
		dialog.findViewById(R.id.dialog_save).performClick();
		// The toast text is written literally in the dialog rather than looked up from resources.
		assertEquals("请仅输入数字！", ShadowToast.getTextOfLatestToast());
		// Refused input still closes the dialog.
		assertTrue(dialog.isFinishing());
		// The refused "12a" left the saved offset at 1.
		assertEquals("1", prefs.getString("soundcalibrate", null));
		controller.pause();
	}

	@Test
	public void vibrationCalibrationShowsItsFactorAndClampsToItsRange() {
		ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accel);
		SmartSound sound = start(SmartSound.KIND_VIBRATION);
		shadowOf(sound).clickMenuItem(MENU_CALIBRATE);
		Intent intent = shadowOf(sound).getNextStartedActivity();
		assertEquals(DialogVibration.class.getName(), intent.getComponent().getClassName());
		ActivityController<DialogVibration> controller = Robolectric.buildActivity(DialogVibration.class, intent).setup();
		DialogVibration dialog = controller.get();
		((SoundSensorListener) sensors.getListeners().get(0)).lastTime -= 100;
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 0, 9.81f, 0 }).build());
		// The vibration dialog shows the level and offset without a dB unit.
		assertEquals("Calibration 30 = (30 +0)", DialogVibration.calibrationText.getText().toString());

		((EditText) dialog.findViewById(R.id.calibration)).setText("-20");
		dialog.findViewById(R.id.dialog_save).performClick();
		// -20 is clamped to the range's lower end, -15.
		assertEquals("-15", prefs.getString("vibcalibrate", null));
		controller.pause();
	}

	/* Robolectric's MediaStore cannot decode the saved PNG to add it to the gallery */
	@Implements(MediaStore.Images.Media.class)
	public static class ShadowMedia {
		@Implementation
		protected static String insertImage(ContentResolver resolver, String path, String name, String description) {
			// Returning null lets the save go on without a gallery entry.
			return null;
		}
	}

	@Test
	@Config(shadows = ShadowMedia.class)
	public void screenshotButtonSavesPngOrSaysNoSdcard() {
		SmartSound sound = start(SmartSound.KIND_SOUND);
		CustomView view = drawn(sound);
		// 10 px below the top right corner of the dial bitmap, where the screenshot button sits.
		float x = view.centerX + view.dialBitmap.getWidth() / 2, y = view.centerY - view.dialBitmap.getHeight() / 2 + 10;
		touch(view, x, y);
		// Without mounted external storage the button only shows the no_sdcard toast.
		assertEquals(context.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		touch(view, x, y);
		// The PNG goes into a smart-tools folder on external storage.
		File[] files = new File(Environment.getExternalStorageDirectory(), "smart-tools").listFiles();
		assertEquals(1, files.length);
		// The name is "sound_", eight digits, an underscore, four digits and ".png".
		assertTrue(files[0].getName().matches("sound_\\d{8}_\\d{4}\\.png"));
		assertEquals(context.getString(R.string.screenshot_msg) + " " + files[0].getName(), ShadowToast.getTextOfLatestToast());
	}
}
