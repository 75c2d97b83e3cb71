/*
 * Robolectric tests for SmartLight's LED, screen-light and magnifier screens, each started from
 * the intent that Main's light button produced on a fresh install. Preferences are written before
 * start to choose the screen and timer, and openSurface stands in for the surface callbacks and
 * the camera's zoom support. Timers are checked by moving the looper clock, and persisted state is
 * checked by destroying the activity and reading the preferences back.
 */
package kr.dradavan.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kr.dradavan.tools.Main;

@RunWith(RobolectricTestRunner.class)
public class SmartLightTest {
	private SharedPreferences prefs;
	private Intent lightIntent;

	/** A fresh install: Main stores its trial state, then its light button names SmartLight. */
	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.lightButton).performClick();
		lightIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(SmartLight.class.getName(), lightIntent.getComponent().getClassName());
	}

	/**
	 * Each call builds a new SmartLight from the same intent, so a second call acts as a relaunch.
	 */
	private ActivityController<SmartLight> start() {
		return Robolectric.buildActivity(SmartLight.class, lightIntent).setup();
	}

	/** Robolectric's fake holder fires nothing: create the surface and give it a size. */
	private static Camera openSurface(SurfaceView view, int width, int height) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
		// The camera is read from the view's private field, because no public accessor is used
		// here.
		Camera camera = ReflectionHelpers.getField(view, "camera");
		Camera.Parameters p = camera.getParameters();
		// These two parameters make the camera report zoom support with a top level of 10, which
		// the magnifier's zoom steps are measured against.
		p.set("zoom-supported", "true");
		p.set("max-zoom", "10");
		p.setPreviewSize(width, height);
		camera.setParameters(p);
		// The size is only delivered after the parameters are set, so the surface sees the zoom
		// support when it starts the preview.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceChanged(holder, 0, width, height);
		return camera;
	}

	private static int resOf(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static int backgroundOf(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void powerButtonSwitchesTheLedAndTheTimerTurnsItOff() {
		// A flash time of "30" gives the 30-second timer checked below.
		prefs.edit().putString("flashtime", "30").commit();
		SmartLight light = start().get();
		Camera camera = openSurface((SurfaceView) light.findViewById(R.id.surface), 320, 240);
		ImageView power = (ImageView) light.findViewById(R.id.powerbutton);

		power.performClick();
		assertEquals("torch", camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(R.drawable.power_on, resOf(power));
		assertEquals(R.drawable.led_on, backgroundOf(light, R.id.ledlayout));

		power.performClick();
		assertEquals("off", camera.getParameters().getFlashMode());
		assertEquals(R.drawable.power_off, resOf(power));
		assertEquals(R.drawable.led_off, backgroundOf(light, R.id.ledlayout));

		power.performClick();
		// At 29 seconds the LED is still lit, and the last second turns it off along with the
		// power image and flashOn.
		ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
		assertEquals("torch", camera.getParameters().getFlashMode());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("off", camera.getParameters().getFlashMode());
		assertEquals(R.drawable.power_off, resOf(power));
		assertFalse(light.flashOn);

		// the back arrow turns a lit LED off, and its timer no longer cuts the screen light short
		power.performClick();
		light.findViewById(R.id.backbutton).performClick();
		assertEquals("off", camera.getParameters().getFlashMode());
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		light.findViewById(R.id.powerbutton2).performClick();
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertEquals(R.drawable.white, backgroundOf(light, R.id.screenlayout));
		// nor does the screen light's timer cut the LED short
		light.findViewById(R.id.backbutton2).performClick();
		// Coming back from the screen light gives a new surface, so its camera has to be opened
		// again.
		camera = openSurface((SurfaceView) light.findViewById(R.id.surface), 320, 240);
		light.findViewById(R.id.powerbutton).performClick();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals("torch", camera.getParameters().getFlashMode());
	}

	@Test
	public void screenLightSwitchesWhiteAndBlackAndReturns() {
		ActivityController<SmartLight> controller = start();
		SmartLight light = controller.get();
		light.findViewById(R.id.backbutton).performClick();
		// Opening the screen light sets the window to full brightness.
		assertEquals(1.0f, light.getWindow().getAttributes().screenBrightness, 0f);

		ImageView power = (ImageView) light.findViewById(R.id.powerbutton2);
		power.performClick();
		assertEquals(R.drawable.white, backgroundOf(light, R.id.screenlayout));
		assertEquals(R.drawable.ic_power_on, resOf(power));
		power.performClick();
		assertEquals(R.drawable.black, backgroundOf(light, R.id.screenlayout));

		// the screen last shown comes back on the next start
		controller.pause().stop().destroy();
		assertEquals(1, prefs.getInt("lastscreen", 0));
		light = start().get();
		assertNotNull(light.findViewById(R.id.screenlayout));
		light.findViewById(R.id.backbutton2).performClick();
		assertNotNull(light.findViewById(R.id.ledlayout));
		assertNotNull(light.findViewById(R.id.powerbutton));
	}

	@Test
	public void timerTurnsOffTheScreenLightWhenTheLedIsOff() {
		// With the LED off and a 60-second flash time, the timer acts on the screen light instead.
		prefs.edit().putBoolean("isled", false).putString("flashtime", "60").commit();
		SmartLight light = start().get();
		ImageView power = (ImageView) light.findViewById(R.id.powerbutton2);
		power.performClick();
		assertEquals(R.drawable.white, backgroundOf(light, R.id.screenlayout));
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(R.drawable.black, backgroundOf(light, R.id.screenlayout));
		assertEquals(R.drawable.ic_power_off, resOf(power));
	}

	@Test
	public void magnifierZoomClampsAtBothEndsAndLightsTheTorch() {
		// Kind "1" opens the magnifier, and a kept zoom level of 1 is expected on the camera as
		// zoom 2.
		prefs.edit().putString("lightkind", "1").putInt("zoomnum", 1).commit();
		ActivityController<SmartLight> controller = start();
		SmartLight mag = controller.get();
		Camera camera = openSurface((SurfaceView) mag.findViewById(R.id.preview), 64, 48);
		// Idling lets ZoomFlashTask apply the zoom and request focus.
		ShadowLooper.idleMainLooper();
		// ZoomFlashTask applies the kept level and focuses once the preview runs
		assertEquals(2, camera.getParameters().getZoom());
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		// the portrait preview is turned upright like the paused frame
		assertEquals(90, shadowOf(camera).getDisplayOrientation());

		ImageView plus = (ImageView) mag.findViewById(R.id.plusbutton);
		ImageView minus = (ImageView) mag.findViewById(R.id.minusbutton);
		SeekBar seek = (SeekBar) mag.findViewById(R.id.magnifyseek);
		minus.performClick();
		minus.performClick();
		// Two steps down from level 1 stop at 0, and the minus image turns disabled.
		assertEquals(0, seek.getProgress());
		assertEquals(0, camera.getParameters().getZoom());
		assertEquals(R.drawable.minus_disable, resOf(minus));
		for (int i = 0; i < 6; i++) plus.performClick();
		// Six steps up from 0 stop at level 5, which maps to camera zoom 10, the max-zoom set in
		// openSurface.
		assertEquals(5, SmartLight.zoomLevel);
		assertEquals(10, camera.getParameters().getZoom());
		assertEquals(R.drawable.plus_pressed, resOf(plus));
		mag.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// Volume down lowers one level, so 4 maps to camera zoom 8 and the plus image leaves its
		// pressed state.
		assertEquals(4, seek.getProgress());
		assertEquals(8, camera.getParameters().getZoom());
		assertEquals(R.drawable.plus, resOf(plus));

		mag.findViewById(R.id.flashbutton).performClick();
		assertEquals("torch", camera.getParameters().getFlashMode());
		mag.findViewById(R.id.flashbutton).performClick();
		assertEquals("off", camera.getParameters().getFlashMode());

		controller.pause().stop().destroy();
		// Destroying the activity stores the current zoom level.
		assertEquals(4, prefs.getInt("zoomnum", 0));
	}

	@Test
	public void pausedFrameIsSavedOnlyWithStorage() {
		prefs.edit().putString("lightkind", "1").commit();
		SmartLight mag = start().get();
		Camera camera = openSurface((SurfaceView) mag.findViewById(R.id.preview), 64, 48);
		// The frame is 64×48 pixels at 1.5 bytes each (4608 bytes), the size of a YUV 4:2:0
		// preview frame, so the pause button has a frame to freeze.
		shadowOf(camera).invokePreviewCallback(new byte[64 * 48 * 3 / 2]);
		mag.findViewById(R.id.pausebutton).performClick();
		Intent pause = shadowOf(mag).getNextStartedActivity();
		assertEquals(PauseActivity.class.getName(), pause.getComponent().getClassName());
		PauseActivity frame = Robolectric.buildActivity(PauseActivity.class, pause).setup().get();

		frame.findViewById(R.id.save).performClick();
		// Without mounted external storage, saving shows the no-SD-card toast and writes nothing.
		assertEquals(frame.getString(R.string.message_no_sdcard), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			frame.findViewById(R.id.save).performClick();
		} catch (NullPointerException e) {
			// the gallery copy comes last: Robolectric's legacy Bitmap.compress writes no real
			// PNG, so MediaStore cannot decode it
		}
		// The file is written before the gallery step that throws, so exactly one file exists.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "smart-tools").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().startsWith("magnifier_") && saved[0].length() > 0);
		// The success toast ends with the saved file's name.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved[0].getName()));

		frame.findViewById(R.id.exit).performClick();
		assertTrue(frame.isFinishing());
	}

	@Test
	public void menuSwitchesKindRotatesAndOpensSettingsAndAbout() {
		prefs.edit().putString("lightkind", "1").commit();
		SmartLight mag = start().get();

		// Menu.FIRST + 2 stores landscape, and a preview opened afterwards gets display
		// orientation 0 instead of 90.
		shadowOf(mag).clickMenuItem(Menu.FIRST + 2);
		assertTrue(prefs.getBoolean("islandscape", false));
		assertTrue(SmartLight.isLandscape);
		assertEquals(0, shadowOf(openSurface((SurfaceView) mag.findViewById(R.id.preview), 64, 48)).getDisplayOrientation());

		shadowOf(mag).clickMenuItem(Menu.FIRST + 3);
		Intent settings = shadowOf(mag).getNextStartedActivity();
		assertEquals(PrefActivity.class.getName(), settings.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(PrefActivity.class, settings).setup().get().findPreference("flashtime"));

		shadowOf(mag).clickMenuItem(Menu.FIRST + 4);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Menu.FIRST + 1 stores kind "0" and finishes, and SmartLight is only started again after
		// the looper moves on by one second.
		shadowOf(mag).clickMenuItem(Menu.FIRST + 1);
		assertEquals("0", prefs.getString("lightkind", null));
		assertTrue(mag.isFinishing());
		assertNull(shadowOf(mag).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(SmartLight.class.getName(), shadowOf(mag).getNextStartedActivity().getComponent().getClassName());

		SmartLight light = start().get();
		assertNotNull(light.findViewById(R.id.ledlayout));
		// Menu.FIRST finishes the LED screen.
		shadowOf(light).clickMenuItem(Menu.FIRST);
		assertTrue(light.isFinishing());
	}
}
