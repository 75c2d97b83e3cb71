/*
 * A Robolectric test that follows the light widget from its toggle through FlashWMain and
 * FlashWService to the flash-time deadline. The flash, notification and wake lock come on, and all
 * of them go off once the looper clock passes the 30 seconds stored in preferences. Robolectric
 * neither runs the started service nor fires surface callbacks, so the test builds the service
 * from the recorded intent and drives the surface by hand.
 */
package kr.dradavan.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.TimeUnit;

/** FlashWMain and FlashWatchdog compare System.currentTimeMillis: instrumented, it follows the looper's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "kr.dradavan.light")
public class FlashWidgetTest {

	/**
	 * Reads which drawable resource the toggle image was created from, which tells the on state
	 * from the off state.
	 */
	private static int resOf(View widget) {
		return shadowOf(((ImageView) widget.findViewById(R.id.toggle)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void toggleLightsTheFlashAndTheDeadlineTurnsItOff() {
		Application app = RuntimeEnvironment.getApplication();
		// The stored flash time is a string of seconds, and the 30 here matches the idle step
		// below.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("flashtime", "30").commit();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Creating the widget runs FlashWProvider's update and inflates the toggle layout, which
		// starts in the off image.
		int id = widgets.createWidget(FlashWProvider.class, R.layout.bt_toggle);
		View widget = widgets.getViewFor(id);
		assertEquals(R.drawable.widget_light_off, resOf(widget));

		widget.findViewById(R.id.toggle).performClick();
		// The toggle's click is recorded as a started activity, which is then built from that
		// exact intent.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(FlashWMain.class.getName(), open.getComponent().getClassName());
		FlashWMain main = Robolectric.buildActivity(FlashWMain.class, open).setup().get();
		assertTrue(FlashWService.flashOn);

		// the system runs the service that FlashWMain started
		Intent service = shadowOf(app).getNextStartedService();
		// The service is built from the intent FlashWMain recorded, and receives a start command
		// with flags 0 and start id 1.
		ServiceController<FlashWService> controller = Robolectric.buildService(FlashWService.class, service).create().startCommand(0, 1);

		// flashw's surface lights the flash as soon as it has a size
		SurfaceView surface = (SurfaceView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Each callback gets a created surface and then a 1×1 size, since the flash is only lit
		// once a size is known.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 0, 1, 1);
		}
		Camera camera = FlashWService.camera;
		assertEquals("torch", camera.getParameters().getFlashMode());
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the icon3 drawable id under which it was posted.
		assertNotNull(shadowOf(notes).getNotification(R.drawable.icon3));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// After exactly the configured 30 seconds on the looper clock, the deadline has to have
		// switched everything off.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertFalse(FlashWService.flashOn);
		assertNull(shadowOf(notes).getNotification(R.drawable.icon3));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The deadline stops the service, but the camera is only let go when the service is
		// destroyed.
		assertEquals(FlashWService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// the stopped service switches the flash off and releases the camera
		controller.destroy();
		assertEquals("off", camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(FlashWService.camera);
	}
}
