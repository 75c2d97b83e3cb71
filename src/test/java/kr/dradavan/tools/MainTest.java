/*
 * Checks the launcher screen under Robolectric, along with the trial rules it shares with the tool
 * activities. Main counts launches in a static field and in the default shared preferences under
 * launchcount, and it reads a firstlaunch time. Tests seed those preferences before launching so
 * that the app is pushed past one trial limit or the other. Once the trial has ended, Main starts
 * LicenseCheck and the ruler's PrefActivity finishes as soon as it is set up. The measure tool's
 * menu item 4 then shows the sexpired toast instead of opening its settings.
 */
package kr.dradavan.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import kr.cyvevel.tools.R;
import kr.dradavan.compass.SmartCompass;
import kr.dradavan.light.SmartLight;
import kr.dradavan.measure.SmartMeasure;
import kr.dradavan.ruler.PrefActivity;
import kr.dradavan.ruler.SmartRuler;
import kr.dradavan.sound.SmartSound;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private static SharedPreferences prefs() {
		// Reads the application's default preferences, the same store whose launchcount and
		// firstlaunch keys the tests seed and check.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static Main launch() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	@Test
	public void eachButtonOpensItsTool() {
		Main main = launch();
		// The two arrays are paired by index, so button i must open tools[i]; each click records
		// one started intent, which is consumed before the next click.
		int[] buttons = { R.id.compassButton, R.id.lightButton, R.id.measureButton, R.id.rulerButton, R.id.soundButton };
		Class<?>[] tools = { SmartCompass.class, SmartLight.class, SmartMeasure.class, SmartRuler.class, SmartSound.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(tools[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void launchesAreCountedAcrossStarts() {
		launch();
		launch();
		// Both the static counter and the stored count must reach 2 after two launches.
		assertEquals(2, Main.launchCount);
		assertEquals(2, prefs().getInt("launchcount", 0));
	}

	@Test
	public void freshInstallRunsTheTrial() {
		Main main = launch();
		// On a fresh install Main starts no activity, LicenseCheck included.
		assertNull(shadowOf(main).getNextStartedActivity());

		PrefActivity rulerPrefs = Robolectric.buildActivity(PrefActivity.class).setup().get();
		assertFalse(rulerPrefs.isFinishing());

		SmartMeasure measure = Robolectric.buildActivity(SmartMeasure.class).setup().get();
		// While the trial runs, menu item 4 of the measure tool opens the measure package's own
		// PrefActivity.
		shadowOf(measure).clickMenuItem(4);
		assertEquals(kr.dradavan.measure.PrefActivity.class.getName(), shadowOf(measure).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tooManyLaunchesEndTheTrial() {
		// Seeding the stored count at exactly TRIAL_LAUNCHES is enough to end the trial on the
		// next launch.
		prefs().edit().putInt("launchcount", Main.TRIAL_LAUNCHES).commit();
		Main main = launch();
		assertEquals(LicenseCheck.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		PrefActivity rulerPrefs = Robolectric.buildActivity(PrefActivity.class).setup().get();
		assertTrue(rulerPrefs.isFinishing());
	}

	@Test
	public void pastExpiryEndsTheTrial() {
		// A first launch TRIAL_DAYS + 1 days ago puts the app one day past the limit.
		long firstLaunch = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(Main.TRIAL_DAYS + 1);
		prefs().edit().putLong("firstlaunch", firstLaunch).commit();
		Main main = launch();
		assertEquals(LicenseCheck.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		assertTrue(Robolectric.buildActivity(PrefActivity.class).setup().get().isFinishing());

		SmartMeasure measure = Robolectric.buildActivity(SmartMeasure.class).setup().get();
		shadowOf(measure).clickMenuItem(4);
		assertNull(shadowOf(measure).getNextStartedActivity());
		assertEquals(measure.getString(kr.dradavan.measure.R.string.sexpired), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void licenseCheckOpensTheInstructionsAndCloses() {
		LicenseCheck check = Robolectric.buildActivity(LicenseCheck.class).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is idled after the click so that any work it posted runs before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent viewer = shadowOf(check).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertTrue(check.isFinishing());
	}
}
